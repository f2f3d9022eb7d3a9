/*
 * Serves metric samples as JSON for the current load test. The summary set id and the
 * latest-sample lookup read the LoadtestController's test result, while recent samples come from
 * the active LiveMetricService's live set map. Each sample is turned into a
 * JsonSerializableSampleWrapper holding a plain array of its metric values.
 */
package com.peltanor.controller.service.resource;

import com.webperfcenter.trainer.controller.LoadtestController;
import com.webperfcenter.util.Debug;
import com.webperfcenter.util.DebugProperties;
import com.peltanor.controller.client.JsonSerializableSampleWrapper;
import com.webperformanceinc.datamodel.metrics.IMetricSet;
import com.webperformanceinc.datamodel.metrics.ISample;
import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;
import com.webperformanceinc.datamodel.metrics.operation.LiveMetricService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/***
 * MetricsService is the front controller for metric data requests.
 */
@Path("metrics")
@RolesAllowed("user")
public class MetricsService {

   
    @GET
    @Path("/summarySetId")
    public Response getSummarySetId() {
        
        LoadtestResult result = LoadtestController.getInstance().getTestResult();
        // With no test result loaded, the response is 200 with no entity rather than an error.
        if (result == null) {
            return Response.status(Status.OK).entity(null).build();
        }
        int set_id = result.getDefinition().getTestSummaryDefinition().getSetId();
        return Response.status(Status.OK).entity(set_id).build();
    }

    /***
     * Returns the latest sample in the given metric set.  If nothing exists,
     * the response is sent without an entity.
     */
    @GET
    @Path("/set/{setId}/latest")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getLatestSample(@PathParam("setId") Integer set_id) {
    	
        LoadtestResult result = LoadtestController.getInstance().getTestResult();
        if (result != null) {
            // The set is looked up in the test result's own metric set map, not in the live
            // service used by getRecentSamples.
            IMetricSet summary_set = result.getMetricSetMap().getSet(set_id);
            if (summary_set != null) {
                ISample sample = summary_set.getLastSample();
                return Response.status(Status.OK).entity(MetricsService.toJsonSerializableSampleWrapper(sample)).build();
            }
        }
        return Response.status(Status.OK).entity(null).build();
    }

    /***
     * Get a set of recent samples of the given metric set.
     * @param set_id the id of the metric set whose data is being requested
     * @param number the number of data points to retrieve.
     */
    @GET
    @Path("/set/{setId}/recent/{number}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRecentSamples(@PathParam("setId") Integer set_id, @PathParam("number") Integer number) {

        // An unknown set id is logged and answered with 200 and no entity.
        IMetricSet set = LiveMetricService.getActiveInstance().getLiveSetMap().getSet(set_id);
        if (set == null) {
            Debug.log.out("MetricsService.getRecentSamples() - can't get the set?");
            return Response.status(Status.OK).entity(null).build();
        }
    	
    	// The requested count is passed straight to the set, so how many samples come back is up
    	// to getRecentSamples.
    	List<ISample> samples = set.getRecentSamples(number);
    	return Response.status(Status.OK).entity(MetricsService.toJsonSerializableSampleWrapper(samples)).build();
    }
    
    /**
     * The sample exposes no metric count here, so metrics are read by index until getMetric
     * throws. For a sample with three metrics, indices 0 to 2 are added and index 3 throws, giving
     * an array of length 3. Any exception ends the loop, so a null sample yields an empty array.
     */
    public static JsonSerializableSampleWrapper toJsonSerializableSampleWrapper(ISample sample){
        List<Object> metrics = new ArrayList<Object>();
        int index = 0;
        boolean has_more = true;
        // Read metrics until the sample throws for an index past its end
        while(has_more){
            try{
                metrics.add(sample.getMetric(index));
                index++;
            } catch (Exception e){
                has_more = false;
            }
        }
        
        JsonSerializableSampleWrapper wrapper = new JsonSerializableSampleWrapper();
        wrapper.setMetrics(metrics.toArray());
        return wrapper;
    }

    /**
     * Wraps each sample in list order, giving one wrapper per sample.
     */
    public static List<JsonSerializableSampleWrapper> toJsonSerializableSampleWrapper(List<ISample> samples){
        List<JsonSerializableSampleWrapper> list = new ArrayList<JsonSerializableSampleWrapper>();
        for(ISample sample: samples){
            list.add(toJsonSerializableSampleWrapper(sample));
        }
        return list;
    }

    static protected boolean _debug_updates = DebugProperties.getDebugState("Metrics.updates");
}
