package com.peltanor.controller.service;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.ext.Provider;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;

/***
 * The ControllerService functions as the Front Control for RESTful services running on a Controller endpoint
 * This class defines what classes are included as request handlers for the service
 *
 */
@Provider
@ApplicationPath("/")
public class ControllerService extends ResourceConfig {

    /**
     * Package scanning is recursive, so resources in the command and resource subpackages are
     * served without being listed here. A resource class moved outside this package is no longer
     * served.
     */
    public ControllerService() {
        // Allows for the @RolesAllowed("user") annotation to authorize users
        register(RolesAllowedDynamicFeature.class);

        // Register all classes annotated with javax.ws.rs.Path
        packages(true, "com.peltanor.controller.service");

        //Connect Multipart support to the servlet
        register(MultiPartFeature.class);
    }
}
