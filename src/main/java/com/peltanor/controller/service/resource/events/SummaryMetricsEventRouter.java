/*
 * Pushes summary-metrics samples to subscribers while a load test runs. It listens for controller
 * status changes from construction. When the state enters RUNNING_TEST it subscribes once to the
 * live summary metric set, and then sends each new sample to every subscription. A new subscriber
 * gets the latest summary sample at once if a test is running and a result exists.
 */
package com.peltanor.controller.service.resource.events;

import com.webperfcenter.trainer.controller.LoadtestController;
import com.peltanor.controller.ControllerStatusChangeListener;
import com.peltanor.controller.HeadlessController;
import com.peltanor.controller.client.ControllerState;
import com.peltanor.controller.client.ControllerStatus;
import com.peltanor.controller.service.resource.MetricsService;
import com.webperformanceinc.datamodel.metrics.IMetricSet;
import com.webperformanceinc.datamodel.metrics.ISample;
import com.webperformanceinc.datamodel.metrics.MetricSetListener;
import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;
import com.webperformanceinc.datamodel.metrics.operation.LiveMetricService;

public class SummaryMetricsEventRouter
  implements  ControllerStatusChangeListener, MetricSetListener, EventRouter
{

  public SummaryMetricsEventRouter(SubscriptionManager manager)
  {
    _manager = manager;
    HeadlessController.getInstance().getStatusContainer().addControllerStatusChangeListener( this );
  }


  @Override
  public void newListener(EventSubscription subscription)
  {
    // We always send summary metrics if they are available
    if( HeadlessController.getInstance().getStatus().getState().equals( ControllerState.RUNNING_TEST ) )
    {
      // A null result means no test data yet, so nothing is sent.
      LoadtestResult result = LoadtestController.getInstance().getTestResult();
      if( result != null )
      {
        // set id 2 holds the summary metrics
        IMetricSet summary_set = result.getMetricSetMap().getSet(LoadtestResult.SUMMARY_SET_ID);
        ISample    sample      = summary_set.getLastSample();
        sendEvent(subscription, sample);
      }
    }
  }


  @Override
  public void statusChanged(ControllerStatus status)
  {
    // Once the test is running we just watch metrics
    if( status.getState().equals(ControllerState.RUNNING_TEST) && !_subscribed )
    {
      // The flag stops repeated RUNNING_TEST statuses from registering this listener more than
      // once.
      LiveMetricService.getActiveInstance().subscribeTo(LoadtestResult.SUMMARY_SET_ID, this);
      _subscribed = true;
    }
    else if( !status.getState().equals(ControllerState.RUNNING_TEST) )
      _subscribed = false;
  }

  @Override
  public void sampleAdded( IMetricSet metrics, ISample sample )
  {
    // Not a perfect scheme but we assume only one thread and we don't send the same sample event twice.
    if( (_last_sample != null) && (_last_sample.getMetric(0).equals(sample.getMetric(0)) ) )
      return;
    // Only the first metric is compared, so a sample whose first metric differs from the previous
    // one is always sent.
    _last_sample = sample;
    for( EventSubscription subscription : _manager.getAll() )
    {
      sendEvent( subscription, sample );
    }
  }

  private void sendEvent(EventSubscription subscription, ISample sample )
  {
    // Subscriptions without SummaryMetrics in their event set, or with no output yet, discard the
    // event inside sendEventObjectAsJson.
    subscription.sendEventObjectAsJson( EventType.SummaryMetrics, MetricsService.toJsonSerializableSampleWrapper(sample) );
  }

  private boolean _subscribed = false;
  private SubscriptionManager _manager;
  /**
   * Holds the most recent sample broadcast, used only for the repeat check in sampleAdded.
   */
  private ISample _last_sample = null;
}
