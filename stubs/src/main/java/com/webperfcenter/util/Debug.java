// Stand-in for the Load Tester engine's logger (com.webperfcenter.util.Debug): writes to the console.
package com.webperfcenter.util;

public class Debug
{
  public static Debug log = new Debug();

  public static void setLogger(Debug logger)
  {
    log = logger;
  }

  public void out(String message)
  {
    System.out.println(message);
  }

  public void out(String message, Throwable problem)
  {
    out(message + " - " + problem);
    problem.printStackTrace(System.out);
  }
}
