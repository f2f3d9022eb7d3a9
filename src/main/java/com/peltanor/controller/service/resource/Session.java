/*
 * Keeps a logged-in username in the servlet HTTP session. A POST with a username query parameter
 * asks the shared SecurityConfiguration whether to accept it and, if it is accepted, stores the
 * name as a session attribute. A GET reads that attribute back, so the two calls must share one
 * session.
 */
package com.peltanor.controller.service.resource;

import com.webperfcenter.util.Debug;
import com.peltanor.controller.client.SecurityConfiguration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("session")
public class Session
{


  @POST
  public Response authenticate( @QueryParam(USERNAME_PARAM ) String username, @Context ContainerRequestContext context, @Context HttpServletRequest request )
  {
    if( SecurityConfiguration.getInstance().authenticateUser( username ) )
    {
      // Passing true creates a session when none exists yet, so the accepted name is bound to this
      // client's session.
      HttpSession session = request.getSession(true);
      session.setAttribute( USERNAME_PARAM, username );
      Debug.log.out( "Session.authenticate() - authenticating user:" + username );
      return Response.status(Response.Status.OK).entity(true).build();
    }
    else
      return Response.status(Response.Status.OK).entity(false).build();
  }

  @GET
  public Response getUsername( @Context ContainerRequestContext context, @Context HttpServletRequest request )
  {
    // For a caller with no session, this creates an empty one, so the reply body is null until
    // authenticate has succeeded in that session.
    HttpSession session = request.getSession(true);
    String username = (String) session.getAttribute( USERNAME_PARAM );
    return Response.status( Response.Status.OK ).entity( username ).build();
  }

  /**
   * Serves both as the query parameter name and as the session attribute key.
   */
  public static final String USERNAME_PARAM = "username";

}
