/*
 * Runs one load test for the whole class and checks what the controller reports while it runs: the
 * error list and its slices, the event stream, load test status, metric sets, profiles and the
 * refusal of a second run. startTest creates and starts the test, then waits until both missing
 * pages are counted, so every test sees the same two errors. endTest releases the slow page and
 * halts the load test controller. NAME_ASCENDING puts stopEnds after secondRun, as both begin with
 * s.
 */
package com.peltanor.controller;

import static com.peltanor.controller.TestHub.controller;
import static com.peltanor.controller.TestHub.get;
import static com.peltanor.controller.TestHub.json;
import static com.peltanor.controller.TestHub.post;
import static com.peltanor.controller.TestHub.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.peltanor.controller.client.ControllerState;
import com.webperfcenter.trainer.controller.LoadtestController;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs on a running load test. Its one user requests a page, two missing pages, then waits in a slow page
 * that answers only when the test releases it; the stop test comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiveTest
{
  @BeforeClass
  public static void startTest() throws Exception
  {
    TestHub.start();
    TestHub.configure();
    // The four URLs are quoted and spliced into the JSON array. "missing" and "missing?again"
    // share the path /missing, which the target server answers with 404. The 60000 ms duration is
    // what the status later shows as "1m".
    TestHub.createRepository("live.wpt", "\"" + web("page") + "\",\"" + web("missing") + "\",\"" + web("missing?again") + "\",\"" + web("slow") + "\"", 60000);
    assertEquals("true", TestHub.run("live.wpt", 5));
    TestHub.waitForState(ControllerState.RUNNING_TEST, 10000);
    // Polls every 100 ms until errors/numerrors reads 2, so no test sees a partial error list.
    while(!get(controller("errors/numerrors")).body().equals("2"))
      Thread.sleep(100);
  }

  @AfterClass
  public static void endTest()
  {
    // Releasing first lets the request waiting in /slow answer at once rather than after its
    // 30-second wait.
    TestHub.releaseSlowPages();
    LoadtestController.getInstance().halt();
  }

  @Test
  public void errorsAreListedAndSliced() throws Exception
  {
    JsonNode errors = json(get(controller("errors")));
    assertEquals(2, errors.size());
    assertEquals("HTTP status 404", errors.get(0).get("summary").asText());
    assertEquals(web("missing"), errors.get(0).get("urltext").asText());
    // The page title "4 URLs" matches the four URLs in live.wpt.
    assertEquals("4 URLs", errors.get(0).get("pageTitle").asText());
    assertTrue(errors.get(0).get("message").asText().contains("404"));
    assertFalse(errors.get(0).get("timestampText").asText().isEmpty());
    // Negative indexes count from the end. With two errors, start=-1 returns only the second one,
    // and stop=-2 leaves just one.
    assertEquals(web("missing?again"), json(get(controller("errors?start=-1"))).get(0).get("urltext").asText());
    assertEquals(1, json(get(controller("errors?start=-1"))).size());
    assertEquals(web("missing"), json(get(controller("errors?start=0&stop=1"))).get(0).get("urltext").asText());
    assertEquals(1, json(get(controller("errors?stop=-2"))).size());
  }

  @Test(timeout = 30000)
  public void eventsStreamUntilCancelled() throws Exception
  {
    String id = post(controller("events/subscribe"), "").body();
    // An unknown event name and an unknown subscription id are both answered with 400.
    assertEquals(400, post(controller("events/types/" + id + "?event=Weather"), "").statusCode());
    assertEquals(400, post(controller("events/types/unknown?event=Ping"), "").statusCode());
    JsonNode types = json(post(controller("events/types/" + id + "?event=ControllerStatus&event=LoadtestStatus&event=SummaryMetrics&event=Ping"), ""));
    assertEquals(4, types.size());

    HttpResponse<Stream<String>> stream = TestHub.CLIENT.send(
      HttpRequest.newBuilder(URI.create(controller("events/listen/" + id))).build(), HttpResponse.BodyHandlers.ofLines());
    // Lines of the event stream are read until "event:" lines have named four different types.
    Iterator<String> lines = stream.body().iterator();
    Set<String> seen = new HashSet<String>();
    while(seen.size() < 4)
    {
      String line = lines.next();
      if(line.startsWith("event:"))
        seen.add(line.substring("event:".length()).trim());
    }
    assertEquals("true", post(controller("events/cancel/" + id), "").body());
    // Reading to the end shows that the stream closes after cancel; if it stayed open, the
    // 30-second timeout would fail the test.
    while(lines.hasNext())
      lines.next();
    assertEquals("false", post(controller("events/cancel/unknown"), "").body());
  }

  @Test
  public void loadtestStatusNamesTimesAndSteps() throws Exception
  {
    JsonNode status = json(get(controller("loadtest/status")));
    assertFalse(status.get("timeElapsedText").asText().isEmpty());
    assertEquals("1m", status.get("timeDurationText").asText());
    assertEquals("1 virtual users", status.get("currentStepName").asText());
    assertEquals("2 virtual users", status.get("nextStepName").asText());
  }

  @Test
  public void metricsOfTheSummarySet() throws Exception
  {
    assertEquals("2", get(controller("metrics/summarySetId")).body());
    // Three seconds of running give the summary set enough samples for the three requested below.
    Thread.sleep(3000);
    JsonNode latest = json(get(controller("metrics/set/2/latest"))).get("metrics");
    assertEquals(4, latest.size());
    assertEquals(1, latest.get(1).asInt());
    assertEquals(2, latest.get(3).asInt());
    JsonNode recent = json(get(controller("metrics/set/2/recent/3")));
    assertEquals(3, recent.size());
    // The first value of each sample grows from the first returned sample to the third.
    assertTrue(recent.get(0).get("metrics").get(0).asLong() < recent.get(2).get("metrics").get(0).asLong());
  }

  @Test
  public void profilesOfTheRunningRepository() throws Exception
  {
    assertEquals("[\"Shop test\"]", get(controller("profiles")).body());
  }

  @Test
  public void secondRunIsRefusedWhileOneRuns() throws Exception
  {
    // A run requested while another runs is answered false, the problem count stays 0, and the
    // config id stays 5 rather than 6.
    assertEquals("false", TestHub.run("live.wpt", 6));
    assertEquals(0, json(get(controller("problems"))).get("number-of-problems").asInt());
    assertEquals(5, json(get(controller("testconfig"))).get("testConfigId").asInt());
  }

  @Test(timeout = 30000)
  public void stopEndsTheTestEarlyAndASecondStopHaltsIt() throws Exception
  {
    assertEquals(200, post(controller("loadtest/stop"), "").statusCode());
    assertEquals(3, LoadtestController.getInstance().getStatus());
    assertEquals(200, post(controller("loadtest/stop"), "").statusCode());
    TestHub.waitForState(ControllerState.IDLE, 20000);
    // With no test running, a third stop is answered with 500.
    assertEquals(500, post(controller("loadtest/stop"), "").statusCode());
  }
}
