/*
 * Answers GET requests at metadata with a JSON map of two entries: the software version and the
 * installation id, each read from a singleton. The class carries no role annotation, unlike the
 * configuration resources.
 */
package com.peltanor.controller.service.resource;

import com.webperfcenter.trainer.model.SystemProperties;
import com.webperformanceinc.util.usage.UsageLoggingManager;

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

@Path("metadata")
public class ControllerMetadata {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response get (@Context HttpServletRequest request) {
        Map<String, String> result = new HashMap<String, String>();
        
        // The version object is turned into text here, while the installation id at the next line
        // is stored as returned.
        result.put("version", SystemProperties.getInstance().getSoftwareVersion().toString());
        result.put("installation-id", UsageLoggingManager.getInstance().getIID());
        
        return Response.status(Status.OK).entity(result).build();
    }
}
