// Stand-in for the Load Tester engine's classic test plan: start with the initial users, add the ramp users
// each ramp period, up to the maximum.
package com.webperfcenter.trainer.model.testplan.factories;

import com.webperfcenter.trainer.model.testplan.SteppedLiveTestPlanHarness;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LegacyTestPlan implements Serializable
{
  public static LegacyTestPlan createDefault()
  {
    return new LegacyTestPlan();
  }

  public void setInitialVUs(int users)
  {
    _initial_vus = users;
  }

  public void setRampVUs(int users)
  {
    _ramp_vus = users;
  }

  public void setRampMilliseconds(long ms)
  {
    _ramp_ms = ms;
  }

  public void setHoldMilliseconds(long ms)
  {
    _hold_ms = ms;
  }

  public void setLoadtestMilliseconds(long ms)
  {
    _loadtest_ms = ms;
  }

  public void setMaximumVUs(int users)
  {
    _maximum_vus = users;
  }

  public int getUsers(long elapsed_ms)
  {
    return (int)Math.min(_maximum_vus, _initial_vus + _ramp_vus * (elapsed_ms / _ramp_ms));
  }

  /**
   * @return a step for each change in the number of users before the end of the test
   */
  public List<SteppedLiveTestPlanHarness.Step> getSteps(long duration_ms)
  {
    List<Long> starts = new ArrayList<Long>();
    for(long start = 0; start < duration_ms && (start == 0 || getUsers(start) > getUsers(start - _ramp_ms)); start += _ramp_ms)
      starts.add(start);
    List<SteppedLiveTestPlanHarness.Step> steps = new ArrayList<SteppedLiveTestPlanHarness.Step>();
    for(int i = 0; i < starts.size(); i++)
    {
      long end = (i + 1 < starts.size()) ? starts.get(i + 1) : duration_ms;
      steps.add(new SteppedLiveTestPlanHarness.Step(getUsers(starts.get(i)) + " virtual users", starts.get(i), end - starts.get(i)));
    }
    return steps;
  }

  private int _initial_vus = 1;
  private int _ramp_vus = 1;
  private long _ramp_ms = 60 * 1000;
  private long _hold_ms = 0;
  private long _loadtest_ms = 0;
  private int _maximum_vus = 1;
}
