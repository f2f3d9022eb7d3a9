// Stand-in for the Load Tester engine's running test plan: tells its listeners of each step as it starts
// and of the step after it.
package com.webperfcenter.trainer.model.testplan;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SteppedLiveTestPlanHarness
{
  public static class Step implements IHumanReadableTestPlanStep
  {
    public Step(String name, long start_ms, long duration_ms)
    {
      _name = name;
      _start_ms = start_ms;
      _duration_ms = duration_ms;
    }

    public String getName()
    {
      return _name;
    }

    public long getStartTimeMillis()
    {
      return _start_ms;
    }

    public long getDurationMillis()
    {
      return _duration_ms;
    }

    private final String _name;
    private final long _start_ms;
    private final long _duration_ms;
  }

  public SteppedLiveTestPlanHarness(List<Step> steps)
  {
    _steps = steps;
  }

  public void addListener(ILiveTestPlanListener listener)
  {
    _listeners.add(listener);
  }

  public void removeListener(ILiveTestPlanListener listener)
  {
    _listeners.remove(listener);
  }

  /**
   * Tells the listeners of the steps that have started by this time of the test.
   */
  public void update(long elapsed_ms)
  {
    while(_current + 1 < _steps.size() && _steps.get(_current + 1).getStartTimeMillis() <= elapsed_ms)
    {
      _current++;
      for(ILiveTestPlanListener listener : _listeners)
      {
        listener.testPlanStepProgress(ILiveTestPlanListener.EventType.STEP_IN_PROGRESS, _steps.get(_current));
        if(_current + 1 < _steps.size())
          listener.testPlanStepProgress(ILiveTestPlanListener.EventType.STEP_UPCOMMING, _steps.get(_current + 1));
      }
    }
  }

  private final List<Step> _steps;
  private int _current = -1;
  private final List<ILiveTestPlanListener> _listeners = new CopyOnWriteArrayList<ILiveTestPlanListener>();
}
