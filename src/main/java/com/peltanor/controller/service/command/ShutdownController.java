/*
 * Handles authenticated POST requests to shutdown by calling the launcher's requestStop and
 * returning that result's string form as the JSON response.
 */
package com.peltanor.controller.service.command;

import com.peltanor.controller.HeadlessControllerLauncher;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("shutdown")
@RolesAllowed("user")
public class ShutdownController {
    
    @POST
    @Produces(MediaType.APPLICATION_JSON)
	public String shutdown () {
		return HeadlessControllerLauncher.requestStop().toString();
	}
}
