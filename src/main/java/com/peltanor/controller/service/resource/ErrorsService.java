/*
 * Serves the current load test's errors over REST, as a count and as a ranged listing. Both
 * endpoints read errors only while the LoadtestController singleton reports an active test;
 * otherwise they treat the list as empty. The listing accepts negative bounds counted from the
 * end, clamps both bounds into the list, and wraps each error in a LoadtestError built with the
 * test result.
 */
package com.peltanor.controller.service.resource;

import com.webperfcenter.trainer.controller.LoadtestController;
import com.webperfcenter.trainer.model.PlaybackError;
import com.webperfcenter.util.DebugProperties;
import com.webperfcenter.util.Error;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/*
 * Front controller for retrieving Errors Data
 */
@Path("errors")
@RolesAllowed("user")
public class ErrorsService {

    @GET
    @Path("/numerrors")
    @Produces(MediaType.APPLICATION_JSON)
       public Response getNumErrors () {
        
        // With no active test the count is zero rather than an error status.
        int num_errors = 0;
        if (LoadtestController.getInstance().isActive()) {
            num_errors = LoadtestController.getInstance().getTestResult().getErrors().size();
        }
        
        return Response.status(Status.OK).entity(num_errors).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
       public Response getErrors (@DefaultValue("0") @QueryParam("start") int start,
                                  @DefaultValue("-1") @QueryParam("stop") int stop) {
        List<Error> list = new ArrayList<Error>();
        if (LoadtestController.getInstance().isActive()) {
            list = LoadtestController.getInstance().getTestResult().getErrors();
        }

        // A negative start counts back from the end: with 10 errors, start -3 becomes 7, and start
        // -20 floors at 0.
        if ( start < 0 ) {
           // subtract from the list size
           start = Math.max(0, list.size() + start);
        }

        // The default stop of -1 means the end of the list: with 10 errors, -1 becomes 10 and -2
        // becomes 9.
        if ( stop < 0 ) {
           // subtract from the list size
           stop = Math.max(0, list.size() + stop + 1);
        }

        // Clamping keeps 0 <= start <= stop <= size so subList cannot throw; for example start 15
        // with 10 errors gives start 10 and stop 10, an empty result.
        stop = Math.min(list.size(), stop);
        start = Math.min(stop, start);

        List<LoadtestError> result = new ArrayList<LoadtestError>();
        for ( Error err : list.subList(start, stop) ) {
           result.add(new LoadtestError((PlaybackError) err, LoadtestController.getInstance().getTestResult()));
        }

        return Response.status(Status.OK).entity(result).build();
    }

    static protected boolean _debug_updates = DebugProperties.getDebugState("Errors.updates");
}
