/*
 * Exposes a POST endpoint at config, limited to the user role, that takes a JSON controller
 * configuration and hands it to the shared controller instance, which applies it and returns a
 * boolean outcome.
 */
package com.peltanor.controller.service.resource;

import com.peltanor.controller.HeadlessController;
import com.peltanor.controller.client.ControllerConfiguration;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("config")
@RolesAllowed("user")
public class Configuration {

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response setConfiguration(ControllerConfiguration config) {
        boolean result = HeadlessController.getInstance().setConfiguration(config);
        // The status is 200 whatever happens, so callers learn the outcome only from the boolean
        // body.
        return Response.status(Status.OK).entity(result).build();
    }
}
