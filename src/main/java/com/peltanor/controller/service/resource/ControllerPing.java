/*
 * Answers GET at ping with the JSON object {"response":"pong"} and status 200, touching no
 * controller state and carrying no role annotation.
 */
package com.peltanor.controller.service.resource;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("ping")
public class ControllerPing {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response get (@Context HttpServletRequest request) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("response", "pong");
        return Response.status(Status.OK).entity(result).build();
    }
}
