package com.peltanor.controller.service.resource.events;

import com.peltanor.controller.HeadlessController;
import com.peltanor.controller.LoadtestStatusChangeListener;
import com.peltanor.controller.client.LoadtestStatus;

/**
 * Notify all the subscribers on each status change. Also make sure to notify new subscribers.
 */
public class LoadtestStatusEventRouter
  implements LoadtestStatusChangeListener, EventRouter
{
  public LoadtestStatusEventRouter(SubscriptionManager manager)
  {
    _manager      = manager;
    _last_status = HeadlessController.getInstance().getLoadtestStatus();
    HeadlessController.getInstance().getLoadtestStatusContainer().addLoadtestStatusChangeListener( this );
  }

  @Override
  public void newListener(EventSubscription subscription)
  {
    // If we have a last status we immediately tell the new subscriber
    if( _last_status != null )
      sendEvent(subscription,_last_status);
  }

  public void statusChanged( LoadtestStatus status )
  {
    if( status.equals( _last_status ) )
      return;

    _last_status = status;
    for( EventSubscription subscription : _manager.getAll() )
    {
      this.sendEvent( subscription, status );
    }

  }

  private void sendEvent(EventSubscription subscription, LoadtestStatus status )
  {
    subscription.sendEventObjectAsJson( EventType.LoadtestStatus, status );
  }

  private LoadtestStatus _last_status;
  private SubscriptionManager _manager;
}
