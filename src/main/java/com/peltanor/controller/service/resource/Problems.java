/*
 * Reports on the last load test as JSON on GET at problems, for the user role, by reading the
 * controller's problem reporter. When a reporter exists, the map holds the last commit timestamp,
 * the problem count and a termination reason. Without a reporter, the reply is an empty JSON
 * object, still with status 200.
 */
package com.peltanor.controller.service.resource;

import com.peltanor.controller.HeadlessController;
import com.peltanor.controller.ProblemReporter;
import com.webperformanceinc.commandline.HeadlessLoadtestExecutor;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("problems")
@RolesAllowed("user")
public class Problems {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response get (@Context HttpServletRequest request) {
        Map<String, Object> result = new HashMap<String, Object>();
        ProblemReporter problems = HeadlessController.getInstance().getProblems();
        
        if ( problems != null ) {
           HeadlessLoadtestExecutor.HeadlessLoadTestException termination_reason = problems.getLoadTestTerminationReason();
           result.put("last-completed-timestamp", problems.getLastCommitTimestamp());
           result.put("number-of-problems", problems.getNumberOfProblems());
           // A null termination exception is read as a normal finish, so the termination-reason
           // key is present whenever a reporter exists.
           if ( termination_reason != null ) {
              result.put("termination-reason", termination_reason.getMessage());
           }
           else {
              result.put("termination-reason","finished normally");
           }
        }
        
        return Response.status(Status.OK).entity(result).build();
    }
}
