// Stand-in for the Load Tester engine's listener to the steps of a running test plan.
package com.webperfcenter.trainer.model.testplan;

public interface ILiveTestPlanListener
{
  public enum EventType
  {
    STEP_IN_PROGRESS, STEP_UPCOMMING
  }

  public void testPlanStepProgress(EventType type, IHumanReadableTestPlanStep step);
}
