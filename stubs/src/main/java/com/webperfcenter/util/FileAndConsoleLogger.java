// Stand-in for the Load Tester engine's file logger: writes each line to the console and to
// <config folder>/logs/controller.log.
package com.webperfcenter.util;

import com.webperfcenter.trainer.model.SystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class FileAndConsoleLogger extends Debug
{
  public FileAndConsoleLogger()
  {
    _log_file = new File(SystemProperties.getConfigFileLocation(), "logs/controller.log");
    _log_file.getParentFile().mkdirs();
    write(new Date() + " log started");
  }

  public File getLogFile()
  {
    return _log_file;
  }

  @Override
  public void out(String message)
  {
    super.out(message);
    write(new Date() + " " + message);
  }

  @Override
  public void out(String message, Throwable problem)
  {
    super.out(message, problem);
    try (PrintWriter writer = new PrintWriter(new FileWriter(_log_file, true)))
    {
      problem.printStackTrace(writer);
    }
    catch (IOException e)
    {
    }
  }

  private synchronized void write(String line)
  {
    try (PrintWriter writer = new PrintWriter(new FileWriter(_log_file, true)))
    {
      writer.println(line);
    }
    catch (IOException e)
    {
      System.out.println("FileAndConsoleLogger - unable to write " + _log_file + ": " + e.getMessage());
    }
  }

  private final File _log_file;
}
