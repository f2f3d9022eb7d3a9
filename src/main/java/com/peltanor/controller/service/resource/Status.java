/*
 * Returns the headless controller's current status as JSON with status 200, and only to callers in
 * the "user" role, which is set once for the whole class.
 */
package com.peltanor.controller.service.resource;

import com.peltanor.controller.HeadlessController;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("status")
@RolesAllowed("user")
public class Status
{
  public Status()
  {
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getStatus()
  {
    return Response.status( Response.Status.OK).entity( HeadlessController.getInstance().getStatus() ).build();
  }
}
