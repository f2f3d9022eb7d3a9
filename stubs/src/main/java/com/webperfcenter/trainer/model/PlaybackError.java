// Stand-in for the Load Tester engine's error in a page played back during a load test.
package com.webperfcenter.trainer.model;

import com.webperfcenter.util.Error;

public class PlaybackError extends Error
{
  public PlaybackError(String description, String long_description, long time, String url, String txn_title)
  {
    super(description, long_description, time, url, txn_title);
  }
}
