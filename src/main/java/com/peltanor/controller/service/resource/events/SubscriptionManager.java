/*
 * Registry of live event subscriptions, keyed by string ids taken from a counter that starts at 1.
 * Creation, lookup, removal, listing and the debug dump are synchronized on the manager.
 * Subscription changes are passed to the routers, which run on a separate thread.
 */
package com.peltanor.controller.service.resource.events;

import com.webperfcenter.util.Debug;
import com.webperfcenter.util.DebugProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriptionManager
{

  public SubscriptionManager()
  {

  }

  public synchronized EventSubscription create()
  {
    // Post-increment gives ids "1", "2", ... in creation order, so ids are unique for this
    // manager's lifetime.
    EventSubscription subscription = new EventSubscription( this, Long.toString(_next_event_id++) );
    _subscriptions.put( subscription.getId(), subscription );
    if( _debug_events )
      Debug.log.out( toString("hello: #" + subscription.getId()) );
    return subscription;
  }

  public synchronized EventSubscription get( String id )
  {
    return _subscriptions.get(id);
  }

  public synchronized String toString( String first_line )
  {
    StringBuilder builder = new StringBuilder(first_line);
    builder.append( "\n------ current subscriptions -------" );
    for( EventSubscription sub: _subscriptions.values() )
    {
      builder.append( "\n" );
      builder.append( sub );
    }
    builder.append( "\n------------------------------------\n" );
    return builder.toString();
  }

  /**
   * Removing an unknown id does nothing.
   */
  public synchronized void notifyClosed( String subscription_id )
  {
    _subscriptions.remove( subscription_id );
    if( _debug_events )
      Debug.log.out( this.toString("goodbye: #" + subscription_id) );
  }

  /**
   * Notify this manager that a subscription has changed; the event routers are told about it.
   */
  public void subscriptionChanged( EventSubscription subscription )
  {
    _router.subscriptionChanged( subscription );
  }

  public synchronized List<EventSubscription> getAll()
  {
    // Returns a copy, so routers can iterate and send without holding this lock while
    // subscriptions are added or removed.
    return new ArrayList<EventSubscription>( _subscriptions.values() );
  }

  private long _next_event_id = 1;

  private final Map<String, EventSubscription> _subscriptions = new HashMap<>();
  /**
   * The routers receive this manager so they can call getAll when broadcasting.
   */
  private EventRouters _router = new EventRouters(this);

  protected static boolean _debug_events = DebugProperties.getDebugState("SubscriptionManager.events");
}
