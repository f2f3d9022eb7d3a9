// Stand-in for the Load Tester engine's debug switches: a switch is on when the system property of its name is true.
package com.webperfcenter.util;

public class DebugProperties
{
  public static boolean getDebugState(String name)
  {
    return Boolean.getBoolean(name);
  }
}
