package com.peltanor.controller.service.resource.events;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.webperfcenter.util.Debug;
import com.webperfcenter.util.DebugProperties;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.glassfish.jersey.media.sse.EventOutput;
import org.glassfish.jersey.media.sse.OutboundEvent;

/**
 * Manages the relationship between the set of events in a subscription and the
 * server-side outbound stream that will send those events along. 
 */
public class EventSubscription
{

  public EventSubscription( SubscriptionManager manager, String id )
  {
    _manager = manager;
    _id = id;
  }

  public synchronized String getId()
  {
    return _id;
  }

  /**
   * The given set is stored as is, not copied, and the manager is told so routers can react to the
   * new event types.
   */
  public synchronized void setEvents( Set<EventType> events )
  {
    _events = events;
    if( _debug_events )
      Debug.log.out( "updated: " + this.toString() );
    _manager.subscriptionChanged( this );
  }

  /**
   * Format is "id: TYPE1,TYPE2" with the event types in set iteration order.
   */
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append( _id );
    builder.append(  ": " );

    boolean first = true;
    for( EventType type : _events )
    {
      if( !first )
        builder.append( "," );
      builder.append( type.name() );
      first = false;
    }
    return builder.toString();
  }

  public synchronized Set<EventType> getEvents()
  {
    return _events;
  }

  public synchronized void setEventOutput( EventOutput output )
  {
    _output = output;
    _manager.subscriptionChanged( this );
  }

  /**
   * Send an Java object as JSON data.
   */
  public synchronized boolean sendEventObjectAsJson( EventType type, Object object )
  {
    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
    try
    {
      // A new ObjectMapper is created on every call.
      new ObjectMapper().writeValue(outstream, object);
    }
    catch( Exception e )
    {
      Debug.log.out( "EventSubscription.sendEventObjectAsJson() - Unable to JSONify this object: " + object );
      return false;
    }
    // Also returns false when there is no output yet or the type is not subscribed.
    return sendEvent( type, outstream.toString() );
  }

  /**
   * Send the specified data. 
   * @return true if the data was actually sent and not discarded for one reason or another (eg. no output yet, or the type is not subscribed to).
   */
  private synchronized boolean sendEvent( EventType type, String content )
  {
    // A discarded event is not a failure and does not close the output.
    if( _output == null )
      return false;

    if( !_events.contains(type) )
      return false;

    // Any write failure leaves success false, so the finally block closes the output. Later sends
    // return false until setEventOutput supplies a new one.
    boolean success = false;
    try
    {
      OutboundEvent.Builder builder = new OutboundEvent.Builder();
      builder.name( type.name() );
      builder.data( content );
      OutboundEvent event = builder.build();
      _output.write( event );
      success = true;
    }
    catch( EOFException e)
    {
      Debug.log.out( "EventSubscription.sendEvent() - client disconnected." );
    }
    catch( IOException e)
    {
      Debug.log.out( "EventSubscription.sendEvent() - unexpected I/O error.", e );
    }
    finally
    {
      // If the write failed, close the stream so it is no longer used.
      if( !success )
        this.close(); // closes the stream
    }
    return success;
  }

  /**
   * Close the output stream of this subscription.
   */
  public synchronized void close()
  {
    try
    {
      _output.close();
    }
    catch( IOException e )
    {
    }
    _output = null; // keep it from being used
  }

  private Set<EventType> _events = new HashSet<>();
  private EventOutput _output = null;
  private SubscriptionManager _manager;
  private String _id;

  /**
   * The debug flag is read once, when the class loads.
   */
  protected static boolean _debug_events = DebugProperties.getDebugState("EventSubscription.events");
}
