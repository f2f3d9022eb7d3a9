// Stand-in for the Load Tester host: it ends the cloud engines it started when it stops; here there are none.
package com.webperfcenter.trainer.model.engines;

import com.webperfcenter.util.Debug;

public class TerminateCloudEnginesOnShutdown
{
  public static void setupShutdownHook()
  {
    Debug.log.out("TerminateCloudEnginesOnShutdown - no cloud engines to end on shutdown");
  }
}
