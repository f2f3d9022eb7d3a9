// Stand-in for the Load Tester engine's usage logging: keeps this installation's id in the config folder.
package com.webperformanceinc.util.usage;

import com.webperfcenter.trainer.model.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class UsageLoggingManager
{
  public static synchronized UsageLoggingManager getInstance()
  {
    if(INSTANCE == null)
      INSTANCE = new UsageLoggingManager();
    return INSTANCE;
  }

  public synchronized String getIID()
  {
    File file = new File(SystemProperties.getConfigFileLocation(), "installation-id");
    try
    {
      if(file.exists())
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
      String id = UUID.randomUUID().toString();
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
      return id;
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Unable to keep the installation id in " + file, e);
    }
  }

  private static UsageLoggingManager INSTANCE;
}
