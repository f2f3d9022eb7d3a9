// Stand-in for the Load Tester host's cloud accounts: the log folder is the logger's own.
package com.webperfcenter.trainer.controller.engines;

import com.webperfcenter.util.Debug;

import java.io.File;

public class CloudAccounts
{
  public static void initLogFolder(File folder)
  {
    Debug.log.out("CloudAccounts.initLogFolder(" + folder + ")");
  }
}
