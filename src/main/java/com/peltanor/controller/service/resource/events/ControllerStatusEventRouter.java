/*
 * Sends controller status changes to event subscribers. The constructor records the current status
 * and registers with the controller's status container. Each later status that differs from the
 * last is stored and sent to every subscription the manager holds. A new subscription is sent the
 * last known status right away.
 */
package com.peltanor.controller.service.resource.events;

import com.peltanor.controller.ControllerStatusChangeListener;
import com.peltanor.controller.HeadlessController;
import com.peltanor.controller.client.ControllerStatus;

public class ControllerStatusEventRouter
  implements ControllerStatusChangeListener, EventRouter
{
  public ControllerStatusEventRouter(SubscriptionManager manager)
  {
    _manager      = manager;
    // Read before registering so that newListener has a status to send before the first change
    // arrives.
    _last_status = HeadlessController.getInstance().getStatusContainer().getStatus();
    HeadlessController.getInstance().getStatusContainer().addControllerStatusChangeListener( this );
  }

  @Override
  public void newListener(EventSubscription subscription)
  {
    if( _last_status != null )
      sendEvent(subscription,_last_status);
  }

  public void statusChanged( ControllerStatus status )
  {
    // Compared with equals, so a repeated status sends no events. The incoming status must be
    // non-null, since equals is called on it.
    if( status.equals( _last_status ) )
      return;

    // Stored before the loop, so newListener hands later subscribers this status, not the old one.
    _last_status = status;
    for( EventSubscription subscription : _manager.getAll() )
    {
      this.sendEvent( subscription, status );
    }

  }

  private void sendEvent(EventSubscription subscription, ControllerStatus status )
  {
    subscription.sendEventObjectAsJson( EventType.ControllerStatus, status );
  }

  private ControllerStatus _last_status;
  private SubscriptionManager _manager;
}
