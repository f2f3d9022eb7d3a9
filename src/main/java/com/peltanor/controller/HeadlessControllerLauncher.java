/*
 * Launches the headless controller and keeps the process alive until something asks it to stop.
 * main corrects the config folder location, creates the single LAUNCHER instance and calls its run
 * directly on the calling thread. run sets up logging and cloud-engine shutdown handling, checks
 * for the web UI folder and starts the web service hub. It then blocks on the launcher's monitor
 * until requestStop sets the stop flag and notifies, pauses one second and exits the JVM.
 */
package com.peltanor.controller;

import com.webperfcenter.trainer.controller.engines.CloudAccounts;
import com.webperfcenter.trainer.model.SystemProperties;
import com.webperfcenter.trainer.model.engines.TerminateCloudEnginesOnShutdown;
import com.webperfcenter.util.Debug;
import com.webperfcenter.util.FileAndConsoleLogger;
import com.peltanor.wptwebservice.WebServiceHub;

import java.io.File;

public class HeadlessControllerLauncher implements Runnable
{
  public static void main(String[] args)
  {
    // Runs before run() reads SystemProperties, so any adjusted config location is already in
    // place.
    fixConfigFileLocation();
    // requestStop locks on this static instance, so it must be assigned before a stop can be
    // requested.
    HeadlessControllerLauncher.LAUNCHER = new HeadlessControllerLauncher();
    new Thread(LAUNCHER).run();
  }
  @Override
  public void run()
  {
    Debug.setLogger(new FileAndConsoleLogger());
    CloudAccounts.initLogFolder(null);
    TerminateCloudEnginesOnShutdown.setupShutdownHook();
    File ui_location = new File(SystemProperties.getInstance().getHeadlessControllerUIFolder());
    if (!ui_location.exists() || !ui_location.isDirectory())
    {
      Debug.log.out("HeadlessController.run() - The WebControllerUI folder does not exist. Cannot start the controller. Expected to find it at " + ui_location.getAbsolutePath());
      return;
    }
    Debug.log.out("HeadlessControllerLauncher.run() - WebControllerUIFolder=" + ui_location);
    // Once the hub is started, the thread stays in waitForAWhile and reaches System.exit only
    // after a stop has been requested.
    WebServiceHub.start(false, false, true, ui_location);
    waitForAWhile();
    System.exit(0);
  }

  private void waitForAWhile()
  {
    IdleControllerTerminator.getInstance().start();
    synchronized (this)
    {
      try
      {
        Debug.log.out("HeadlessController.run() - running");
        // The loop re-checks the flag under the lock, so a wakeup that happens before requestStop
        // sets the flag just waits again.
        while (!_stop_requested)
          wait();
      }
      catch (InterruptedException e)
      {
      }
    }
    Debug.log.out("HeadlessController.run() - stopping");
    try
    {
      // Waits one second after the stop request before the caller exits the JVM.
      Thread.sleep(1000);
    }
    catch (InterruptedException e)
    {
    }
  }

  /**
   * Sets the flag and notifies while holding the same monitor that waitForAWhile waits on. It
   * always returns true.
   */
  public static Boolean requestStop()
  {
    synchronized (LAUNCHER)
    {
      Debug.log.out("HeadlessController.requestStop()");
      LAUNCHER._stop_requested = true;
      LAUNCHER.notify();
    }
    return true;
  }

  private static void fixConfigFileLocation()
  {
    final String config = SystemProperties.getConfigFileLocation();
    // A config location that is already an existing directory is left unchanged.
    if(new File(config).isDirectory())
    {
      return; //already correct setting
    }
    //maybe we are inside of wpi/plugin, lets try and adjust the path location
    File fix = new File("plugins/WpiUtils/config");
    if(fix.isDirectory())
    {
      SystemProperties.setConfigFileLocation(fix.getAbsolutePath() + File.separator);
    }
  }
  private static HeadlessControllerLauncher LAUNCHER = null;
  private boolean _stop_requested = false;
}
