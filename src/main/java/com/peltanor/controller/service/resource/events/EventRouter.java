package com.peltanor.controller.service.resource.events;

/**
 * An EventRouter will do something when a new event listener appears.
 * We use this for sending "the latest" info so the client will be up to date immediately.
 * By having it be an interface we can easily have different event routers for different events.
 */
public interface EventRouter
{
  /**
   * Notify the router that a new subscription has appeared
   * @param event_subscription the subscription that appeared or changed
   */
  public void newListener( EventSubscription event_subscription );
}
