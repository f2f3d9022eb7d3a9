package com.peltanor.controller.service.resource.events;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends a Ping to each new listener and to every subscription every 10 seconds,
 * so a stream whose client has gone is found and closed.
 */
public class Pinger
  implements EventRouter
{
  public Pinger(SubscriptionManager manager)
  {
    _manager = manager;
    _timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        for( EventSubscription subscription : _manager.getAll() )
          sendEvent(subscription);
      }
    }, PING_INTERVAL_MS, PING_INTERVAL_MS);
  }

  @Override
  public void newListener(EventSubscription subscription)
  {
    sendEvent(subscription);
  }

  private void sendEvent(EventSubscription subscription)
  {
    subscription.sendEventObjectAsJson( EventType.Ping, System.currentTimeMillis() );
  }

  private static final long PING_INTERVAL_MS = 10 * 1000;
  private final Timer _timer = new Timer("event pinger", true);
  private SubscriptionManager _manager;
}
