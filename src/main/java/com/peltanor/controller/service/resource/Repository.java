/*
 * Starts repository creation jobs and reports their progress. Create runs each job on its own
 * thread and returns a random UUID string; the status endpoint looks that id up in a static map
 * shared by all requests. Clients are expected to call create first and then poll the status
 * endpoint with the returned id.
 */
package com.peltanor.controller.service.resource;

import com.peltanor.controller.HeadlessController;
import com.peltanor.controller.client.ControllerConfiguration;
import com.peltanor.portal.common.database.controller.RepositoryCreationRequest;
import com.peltanor.portal.common.database.controller.RepositoryCreationStatus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("repository")
@RolesAllowed("user")
public class Repository {

    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response create(RepositoryCreationRequest request) {
        ControllerConfiguration config = HeadlessController.getInstance().getConfiguration();
        // Creation is refused with 400 until the HeadlessController has a configuration.
        if (config == null) {
            return Response.status(Status.BAD_REQUEST).entity("The controller has not been initialized").build();
        }
        else {
            RepositoryCreationJob job = new RepositoryCreationJob(request);
            UUID id = UUID.randomUUID();
            // The job is stored before its thread starts, so a status poll made with the returned
            // id always finds it.
            JOBS.put(id.toString(), job);
            new Thread(job).start();
            
            return Response.status(Status.OK).entity(id.toString()).build();
        }
    }
    
    @GET
    @Path("create/status/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getCreationStatus(@PathParam("id") String id) {
        // An unknown id gets a status marked complete and unsuccessful with 200, so a poller sees
        // the job as finished instead of waiting.
        RepositoryCreationJob job = JOBS.get(id);
        if (job == null) {
            RepositoryCreationStatus status = new RepositoryCreationStatus();
            status.setStatusMessage("job " + id + " does not exist on this controller");
            status.setSuccess(false);
            status.setComplete(true);
            
            return Response.status(Status.OK).entity(status).build();
        }
        else {
            return Response.status(Status.OK).entity(job.getStatus()).build();
        }
    }
    
    /**
     * A concurrent map, because request threads add and read jobs at the same time; this class
     * adds entries but never removes them.
     */
    private static Map<String, RepositoryCreationJob> JOBS = new ConcurrentHashMap<String, RepositoryCreationJob>();
}
