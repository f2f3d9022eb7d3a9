/*
 * Serves the shared controller's current test configuration as JSON on GET at testconfig. On POST
 * to testconfig/run, it passes a posted configuration to the controller to run and returns the
 * controller's Boolean result. Both methods require the user role.
 */
package com.peltanor.controller.service.resource;

import com.peltanor.controller.HeadlessController;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestConfiguration;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("testconfig")
@RolesAllowed("user")
public class LoadtestConfiguration {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
       public Response getConfiguration () {
        return Response.status(Status.OK).entity(HeadlessController.getInstance().getTestConfiguration()).build();
    }

    @POST
    @Path("run")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response runConfiguration(HeadlessControllerTestConfiguration config) {
        // The status is 200 either way, so whether the run was accepted travels only in the
        // Boolean body.
        Boolean result = HeadlessController.getInstance().runTestConfiguration(config);
        return Response.status(Status.OK).entity(result).build();
    }
}
