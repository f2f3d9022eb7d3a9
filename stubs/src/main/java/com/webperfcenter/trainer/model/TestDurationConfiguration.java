// Stand-in for the Load Tester engine's test duration setting.
package com.webperfcenter.trainer.model;

import com.webperformanceinc.util.Duration;

import java.io.Serializable;

public abstract class TestDurationConfiguration implements Serializable
{
  /**
   * @return how long a test of the profile runs, or null when the setting does not say
   */
  public abstract Duration getEstimatedDuration(LoadProfile profile);
}
