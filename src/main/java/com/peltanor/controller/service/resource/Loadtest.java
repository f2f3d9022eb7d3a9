/*
 * Exposes stop and status endpoints for the current load test. Stop acts on the LoadtestController
 * singleton, while status is read through the HeadlessController singleton.
 */
package com.peltanor.controller.service.resource;

import com.webperfcenter.trainer.controller.LoadtestController;
import com.peltanor.controller.HeadlessController;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("loadtest")
@RolesAllowed("user")
public class Loadtest {

    @POST
    @Path("stop")
    public Response stop () {
        LoadtestController controller = LoadtestController.getInstance();
        // Stop escalates by status: a running test is asked to end, a second stop while it is
        // ending halts it, and any other status gets a 500 response.
        if ( controller.getStatus() == LoadtestController.ENDING ) {
            controller.halt();
        }
        else if ( controller.getStatus() == LoadtestController.RUNNING ) {
            controller.endTest();
        }
        else {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        
        
        return Response.status(Status.OK).build();
    }
    

    @GET
    @Path("status")
    @Produces(MediaType.APPLICATION_JSON)
       public Response getStatus () {
        return Response.status(Status.OK).entity(HeadlessController.getInstance().getLoadtestStatus()).build();
    }
}
