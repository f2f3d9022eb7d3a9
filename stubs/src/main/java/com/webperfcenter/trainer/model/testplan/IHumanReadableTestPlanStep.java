// Stand-in for the Load Tester engine's test plan step; times are relative to the test start.
package com.webperfcenter.trainer.model.testplan;

public interface IHumanReadableTestPlanStep
{
  public String getName();

  public long getStartTimeMillis();

  public long getDurationMillis();
}
