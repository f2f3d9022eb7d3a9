/*
 * Lists the names of the load profiles in the repository as a JSON array of strings. Only the
 * first repository in the RepositoryManager's list is read.
 */
package com.peltanor.controller.service.resource;

import com.webperfcenter.trainer.model.LoadProfile;
import com.webperformanceinc.repository.RepositoryManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@RolesAllowed("user")
@Path("profiles")
public class Profiles {
    
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response list() {
        List<String> profiles = new ArrayList<String>();
        // With no repositories, an empty list is returned with status 200.
        if (RepositoryManager.getInstance().getRepositoryList().size() > 0) {
        	com.webperformanceinc.repository.Repository repo = RepositoryManager.getInstance().getRepositoryList().get(0);
        	for (LoadProfile profile : repo.getProfileList()) {
	        	profiles.add(profile.getName());
        	}
        }
        
        return Response.status(Status.OK).entity(profiles).build();
    }
}
