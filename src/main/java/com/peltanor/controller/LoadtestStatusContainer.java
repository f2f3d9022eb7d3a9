/*
 * Keeps the latest load test status and notifies registered listeners whenever it really changes.
 * update derives the elapsed and planned-duration texts from the controller's state and result.
 * testPlanStepProgress derives the step names and a countdown from test plan events. Both copy the
 * current status, change the copy and pass it to setStatus. setStatus replaces the status and
 * calls the dispatcher only when the copy no longer equals the stored one.
 */
package com.peltanor.controller;

import com.webperfcenter.trainer.controller.LoadtestController;
import com.webperfcenter.trainer.model.SystemProperties;
import com.webperfcenter.trainer.model.TestDurationConfiguration;
import com.webperfcenter.trainer.model.testplan.IHumanReadableTestPlanStep;
import com.webperfcenter.trainer.model.testplan.ILiveTestPlanListener;
import com.webperfcenter.util.DateUtil;
import com.peltanor.controller.client.ControllerState;
import com.peltanor.controller.client.ControllerStatus;
import com.peltanor.controller.client.LoadtestStatus;
import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;
import com.webperformanceinc.util.Duration;
import com.webperformanceinc.util.MethodDispatcher;

public class LoadtestStatusContainer implements ILiveTestPlanListener
{
  public LoadtestStatusContainer()
  {

  }
  public LoadtestStatus getStatus()
  {
    return _status;
  }
  /**
   * Replaces both the dispatcher and its proxy, so listeners added earlier stop getting events and
   * must be added again.
   */
  public void reset()
  {
    _listener_manager = new MethodDispatcher<LoadtestStatusChangeListener>(LoadtestStatusChangeListener.class);
    _listener = MethodDispatcher.getImplementation(_listener_manager);
    _status = new LoadtestStatus();
  }
  public void setStatus(LoadtestStatus status)
  {
    // An equal status returns early, so listeners fire only on real changes as defined by
    // LoadtestStatus.equals.
    if(status.equals(_status))
      return;
    else
      _status = status;
    _listener.statusChanged(status);
  }
  public void update(ControllerStatus controller_status, LoadtestController controller)
  {
    LoadtestStatus status = new LoadtestStatus(_status);
    // Any state other than RUNNING_TEST blanks both time texts.
    if(! controller_status.getState().equals(ControllerState.RUNNING_TEST))
    {
      status.setTimeElapsedText("");
      status.setTimeDurationText("");
    }
    else
    {
      LoadtestResult result = controller.getTestResult();
      if(result == null)
      {
        status.setTimeElapsedText("");
      }
      else
      {
        status.setTimeElapsedText(DateUtil.toDurationString(result.getDuration(), 1));
      }
      TestDurationConfiguration duration_config = controller.getTestDurationConfiguration();
      if(duration_config == null)
      {
        status.setTimeDurationText("");
      }
      else if(result == null)
      {
        status.setTimeDurationText("");
      }
      else
      {
        Duration duration = duration_config.getEstimatedDuration(result.getLoadProfile());
        // With no estimate from the load profile, the playback duration is taken as minutes; for
        // example, 30 becomes 1,800,000 ms.
        if(duration == null)
        {
          duration = new Duration(SystemProperties.getInstance().getPlaybackDuration(),
                  Duration.Unit.MINUTES);
        }
        status.setTimeDurationText(DateUtil.toDurationString(duration.toMilliSeconds(), 1));//todo set duration/end time
      }
    }
    //todo set next step time
    setStatus(status);
  }
  public void testPlanStepProgress(ILiveTestPlanListener.EventType type, IHumanReadableTestPlanStep step)
  {
    LoadtestStatus status = new LoadtestStatus(_status);
    switch(type)
    {
      case STEP_IN_PROGRESS:
        long ends_at = step.getStartTimeMillis() + step.getDurationMillis();
        // Step times are offsets from the test start, so adding the start time and subtracting now
        // gives the remaining milliseconds. For example, a step starting at 60,000 that runs
        // 120,000, checked 100,000 ms into the test, leaves 80,000 ms.
        ends_at += LoadtestController.getInstance().getStartTime() - System.currentTimeMillis();
        // Less than a second left, including overdue steps with a negative value, shows "..."
        // instead of a duration.
        if(ends_at < 1000)
          status.setTimeToNextStepText("...");
        else
          status.setTimeToNextStepText(DateUtil.toDurationString(ends_at, 1));
        status.setCurrentStepName(step.getName());
        break;
      // Other event types leave the copy unchanged before setStatus.
      case STEP_UPCOMMING:
        status.setNextStepName(step.getName());
        break;
    }
    setStatus(status);
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////////////  Listener support
  public void addLoadtestStatusChangeListener(LoadtestStatusChangeListener listener)
  {
    _listener_manager.addTarget(listener);
  }
  public void removeLoadtestStatusChangeListener(LoadtestStatusChangeListener listener)
  {
    _listener_manager.removeTarget(listener);
  }
  private MethodDispatcher<LoadtestStatusChangeListener> _listener_manager = new MethodDispatcher<LoadtestStatusChangeListener>(LoadtestStatusChangeListener.class);
  /**
   * Calls on this proxy are forwarded to every target registered through _listener_manager. reset
   * rebuilds it together with that manager.
   */
  protected LoadtestStatusChangeListener _listener = MethodDispatcher.getImplementation(_listener_manager);

  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  ////////////  Private members
  LoadtestStatus _status = new LoadtestStatus();
}
