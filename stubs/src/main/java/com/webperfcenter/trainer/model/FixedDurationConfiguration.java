// Stand-in for the Load Tester engine's fixed test duration.
package com.webperfcenter.trainer.model;

import com.webperformanceinc.util.Duration;

public class FixedDurationConfiguration extends TestDurationConfiguration
{
  public FixedDurationConfiguration(Duration duration)
  {
    _duration = duration;
  }

  @Override
  public Duration getEstimatedDuration(LoadProfile profile)
  {
    return _duration;
  }

  private final Duration _duration;
}
