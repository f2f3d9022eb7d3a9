/*
 * Lets an admin replace the process-wide SecurityConfiguration with one posted as JSON, and
 * reports the roles that configuration gives the calling user. Both methods go through
 * SecurityConfiguration's static instance, so a POST changes what later role lookups return.
 */
package com.peltanor.controller.service.resource;

import com.peltanor.controller.client.SecurityConfiguration;

import java.security.Principal;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

@Path("security")
public class Security
{

  public Security()
  {
  }

  @Consumes(MediaType.APPLICATION_JSON)
  @POST
  @RolesAllowed("admin")
  public Response setSecurity( SecurityConfiguration security_config)
  {
    // The posted configuration replaces the shared instance, so later getRoles and
    // Session.authenticate calls use it.
    SecurityConfiguration.setInstance( security_config );
    return Response.status( Response.Status.OK ).entity( true ).build();
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @Path("roles")
  public Response getRoles( @Context SecurityContext security_context )
  {
    Principal user = security_context.getUserPrincipal();
    // Without an authenticated principal, getRoles is still called, with a null name, rather than
    // the request being rejected.
    String username = null;
    if( user != null )
      username = user.getName();
    String[] roles = SecurityConfiguration.getInstance().getRoles( username );
    return Response.status( Response.Status.OK ).entity( roles ).build();
  }


}
