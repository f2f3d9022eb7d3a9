// Stand-in for the Load Tester engine's settings: each is a Java system property with a default, read when asked for.
package com.webperfcenter.trainer.model;

import java.io.File;

public class SystemProperties
{
  public static SystemProperties getInstance()
  {
    return INSTANCE;
  }

  public static String getConfigFileLocation()
  {
    return System.getProperty("controller.config.folder", "config" + File.separator);
  }

  public static void setConfigFileLocation(String location)
  {
    System.setProperty("controller.config.folder", location);
  }

  public String getHeadlessControllerDataFolder()
  {
    return System.getProperty("controller.data.folder", "ControllerData");
  }

  public String getHeadlessControllerUIFolder()
  {
    return System.getProperty("controller.ui.folder", "WebControllerUI");
  }

  /**
   * @return the address the web services listen on; null for every address of this machine
   */
  public String getWebControllerHost()
  {
    return System.getProperty("controller.host");
  }

  public int getWebControllerUiPort()
  {
    return Integer.getInteger("controller.http.port", 8080);
  }

  public int getWebControllerUiSecurePort()
  {
    return Integer.getInteger("controller.https.port", 8443);
  }

  /**
   * @return the test duration when a test plan gives none, in minutes
   */
  public long getPlaybackDuration()
  {
    return Long.getLong("playback.duration", 10);
  }

  public String getSoftwareVersion()
  {
    return System.getProperty("software.version", "1.0");
  }

  private static final SystemProperties INSTANCE = new SystemProperties();
}
