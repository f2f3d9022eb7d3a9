/*
 * Lists, on GET at repositories for the user role, the names of entries in the controller's data
 * folder that end in .wpt or .wptx, returned as a JSON array of names.
 */
package com.peltanor.controller.service.resource;

import com.peltanor.controller.HeadlessController;

import java.io.File;
import java.io.FileFilter;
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
@Path("repositories")
public class Repositories {
    
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response list() {
        List<String> repositories = new ArrayList<String>();
        for (File file : HeadlessController.getInstance().getDataFolder().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
               // Only the name suffix is checked, and the check is case-sensitive: a directory
               // named like a repository is listed too, while a file named A.WPT is skipped.
               if ( pathname.getName().endsWith(".wpt")  ||
                    pathname.getName().endsWith(".wptx") ) {
                  return true;
               }
               else {
                  return false;
               }
            }
        })) {
            repositories.add(file.getName());
        }

        return Response.status(Status.OK).entity(repositories).build();
    }
}
