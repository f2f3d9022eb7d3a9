package com.peltanor.controller.service.resource;

import com.webperfcenter.util.Debug;
import com.peltanor.controller.service.resource.events.EventSubscription;
import com.peltanor.controller.service.resource.events.EventType;
import com.peltanor.controller.service.resource.events.SubscriptionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Providers;

import org.glassfish.jersey.media.sse.EventOutput;

@Path("events")
@RolesAllowed("user")
public class EventsService {
    
    @POST
    @Path("/subscribe")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response createSubscription() {
        String response_object = getSubscriptions().create().getId();
        return Response.status(Status.OK).entity(response_object).build();
    }
    
    /***
     * Closes the given subscription.
     * 
     * @param sub_id
     *            the string number of the subscription
     * @return true if the subscription existed and was closed.
     */
    @POST
    @Path("/cancel/{sub_id}")
    @Consumes({ MediaType.APPLICATION_JSON })
    @Produces({ MediaType.APPLICATION_JSON })
    public Response cancel(@PathParam("sub_id") String sub_id) {
        EventSubscription subscription = getSubscriptions().get(sub_id);
        Boolean response_object = false;
        if (subscription != null) {
            subscription.close();
            response_object = true;
        }
        
        return Response.status(Status.OK).entity(response_object).build();
    }
    /***
     * Sets the event types to listen for notifications for this subscription
     * 
     * @param subscription_id
     *            The id returned by createSubscription()
     * @param event_list
     *            The list of event types (as produced by EventType.name()) to
     *            listen for.
     * @return the event types set if successful; a bad request response if the
     *         subscription or an event name does not exist
     */
    @POST
    @Path("/types/{subscription_id}")
    @Produces({ MediaType.APPLICATION_JSON })
    public Response setEventTypes(@PathParam("subscription_id") String subscription_id, @QueryParam("event") List<String> event_list) {
        EventSubscription subscription = getSubscriptions().get(subscription_id);
        if (subscription == null) {
            return Response.status(Status.BAD_REQUEST).build();
        }
        Set<EventType> events = new HashSet<EventType>();
        for(String event_name: event_list){
            try{
                events.add(EventType.valueOf(event_name));
            } catch(IllegalArgumentException e){
                return Response.status(Status.BAD_REQUEST).entity(String.format("event type %s does not exist.", event_name)).build();
            }
        }
        subscription.setEvents(events);
        
        return Response.status(Status.OK).entity(subscription.getEvents()).build();
    }
    
    /***
     * Opens a server-sent event stream for the given subscription.
     * 
     * @param subscription_id The id returned by createSubscription()
     * @return the EventOutput object, or null if the subscription does not exist.
     */
    @GET
    @Path("/listen/{subscription_id}")
    @Produces("text/event-stream")
    public EventOutput listenForEvents(
            @PathParam("subscription_id") String subscription_id) {
        EventSubscription subscription = getSubscriptions().get(subscription_id);
        if (subscription == null) {
            Debug.log.out("EventsService.listenForEvents() - id does not correspond to a valid subscription: "+ subscription_id );
            return null;
        }
        
        EventOutput output = new EventOutput();
        subscription.setEventOutput(output);
        return output;
    }

    /***
     * A cross-application map that allows for everyone to access the EventSubscriptions for this session
     * 
     * @return the Subscriptions object that holds all currently active subscriptions.
     */
    private SubscriptionManager getSubscriptions() {
        ContextResolver<SubscriptionManager> resolver = _providers.getContextResolver(SubscriptionManager.class, MediaType.APPLICATION_JSON_TYPE);
        return resolver.getContext(null);
    }

    @Context
    Providers _providers;
}
