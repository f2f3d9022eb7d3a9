package com.peltanor.controller.service.resource.events;

import java.util.ArrayList;
import java.util.List;

public class EventRouters
{

  public EventRouters(SubscriptionManager manager)
  {
    _routers.add( new Pinger(manager) );
    _routers.add( new ControllerStatusEventRouter(manager) );
    _routers.add( new LoadtestStatusEventRouter(manager) );
    _routers.add( new SummaryMetricsEventRouter(manager) );
  }

  /**
   * Notify all the router that a subscription has 'changed'.
   * This can mean the list of EventType's has changed, or the underlying connection
   * is now active. The key point is that routers can use this notification to decide 
   * whether the should do anything (ie. send an event) or not.
   */
  public void subscriptionChanged( final EventSubscription subscription )
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        for( EventRouter router: _routers )
          router.newListener(subscription);
      }
    }).start();
  }

  private List<EventRouter> _routers = new ArrayList<>();

}
