/*
 * Drives the controller through configuration, repository creation and complete runs against the
 * S3 and portal servers that TestHub starts. Each test calls TestHub.configure itself:
 * repositoryCreationFailures resets the controller, and no test order is fixed here. The full run
 * is checked three ways: through status change events, through the report and result files fetched
 * over HTTP, and through the result the portal records.
 */
package com.peltanor.controller;

import static com.peltanor.controller.TestHub.controller;
import static com.peltanor.controller.TestHub.get;
import static com.peltanor.controller.TestHub.json;
import static com.peltanor.controller.TestHub.post;
import static com.peltanor.controller.TestHub.s3;
import static com.peltanor.controller.TestHub.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.peltanor.controller.client.ControllerState;
import com.peltanor.controller.client.ControllerStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class RunTest
{
  @BeforeClass
  public static void startHub() throws Exception
  {
    TestHub.start();
  }

  @Test
  public void configureSavesKeysAndRefusesALicense() throws Exception
  {
    TestHub.configure();
    File accounts = new File(System.getProperty("controller.config.folder"), "cloud-accounts.properties");
    // Saving the configuration writes the keys into cloud-accounts.properties in the config
    // folder, as access key=secret key.
    assertTrue(new String(Files.readAllBytes(accounts.toPath())).contains("AKTEST=secret"));
    String with_license = "{\"accessKey\":\"AKTEST\",\"secretKey\":\"secret\",\"license\":\"a2V5\",\"returnAddress\":\"x\"}";
    // The same keys sent with a license field are answered false.
    assertEquals("false", post(controller("config"), with_license).body());
  }

  @Test
  public void repositoryCreationFailures() throws Exception
  {
    // After the reset the controller has no configuration, so creation fails at once with 400 and
    // the message checked below.
    HeadlessController.getInstance().resetForTesting();
    String request = "{\"orgId\":7,\"repositoryName\":\"bad.wpt\",\"testName\":\"t\",\"urls\":[\"nothing://x\"],\"maxVUs\":4,\"testDuration\":1000}";
    assertEquals(400, post(controller("repository/create"), request).statusCode());
    assertEquals("The controller has not been initialized", post(controller("repository/create"), request).body());

    TestHub.configure();
    JsonNode unknown = json(get(controller("repository/create/status/no-such-job")));
    // An unknown job id is reported as complete and unsuccessful, not as an error status.
    assertTrue(unknown.get("complete").asBoolean());
    assertFalse(unknown.get("success").asBoolean());

    JsonNode malformed = TestHub.waitForJob(post(controller("repository/create"), request).body());
    assertFalse(malformed.get("success").asBoolean());
    assertTrue(malformed.get("statusMessage").asText(), malformed.get("statusMessage").asText().startsWith("Malformed URLs in the request: "));
  }

  @Test
  public void repositoryNamedWithAFolderIsWrittenInTheWorkingFolder() throws Exception
  {
    TestHub.configure();
    TestHub.createRepository("reports/weekly.wpt", "\"" + web("page") + "\"", 1000);
    // createRepository has already checked that the repository reached S3, yet no reports folder
    // appears in the current directory.
    assertFalse(new File("reports").exists());
  }

  @Test(timeout = 60000)
  public void runUploadsResultsAndReportAndTellsThePortal() throws Exception
  {
    TestHub.configure();
    TestHub.createRepository("shop.wpt", "\"" + web("page") + "\",\"" + web("missing") + "\"", 3000);
    // The status listener fills this list while the test thread reads it later.
    final List<ControllerStatus> statuses = new CopyOnWriteArrayList<ControllerStatus>();
    HeadlessController.getInstance().getStatusContainer().addControllerStatusChangeListener(new ControllerStatusChangeListener()
    {
      @Override
      public void statusChanged(ControllerStatus status)
      {
        statuses.add(status);
      }
    });

    assertEquals("true", TestHub.run("shop.wpt", 3));
    TestHub.waitForState(ControllerState.RUNNING_TEST, 10000);
    assertEquals("shop.wpt", json(get(controller("testconfig"))).get("repositoryName").asText());
    TestHub.waitForState(ControllerState.IDLE, 30000);

    List<ControllerState> states = new ArrayList<ControllerState>();
    // Consecutive repeats of a state collapse into one entry; for example, IDLE, IDLE,
    // LOADING_REPO becomes IDLE, LOADING_REPO.
    for(ControllerStatus status : statuses)
      if(states.isEmpty() || states.get(states.size() - 1) != status.getState())
        states.add(status.getState());
    assertEquals(List.of(ControllerState.IDLE, ControllerState.LOADING_REPO, ControllerState.IDLE, ControllerState.STARTING_TEST,
      ControllerState.RUNNING_TEST, ControllerState.UPLOADING_RESULTS, ControllerState.IDLE), states);
    // The status just before the final IDLE is the one that reports completion.
    ControllerStatus complete = statuses.get(statuses.size() - 2);
    assertEquals("Complete", complete.getTestProgressLabel());
    assertEquals(100, complete.getTestProgressPercent());

    String report = get(complete.getReportUrl()).body();
    assertTrue(report, report.contains("Shop test") && report.contains(web("missing")) && report.contains("404"));
    // Cutting the report URL at its last "/" gives the report's folder, whose page names the saved
    // report's URL.
    String report_folder = complete.getReportUrl().substring(0, complete.getReportUrl().lastIndexOf("/"));
    assertTrue(get(report_folder).body().contains("The report was saved to: " + complete.getReportUrl()));

    JsonNode results = json(get(TestHub.portal("testResults")));
    // Polls up to 50 times, 100 ms apart, until the portal's newest result carries this run's
    // report URL.
    for(int i = 0; i < 50 && !results.get(results.size() - 1).get("reportUrl").asText().equals(complete.getReportUrl()); i++)
    {
      Thread.sleep(100);
      results = json(get(TestHub.portal("testResults")));
    }
    JsonNode last = results.get(results.size() - 1);
    assertEquals(complete.getReportUrl(), last.get("reportUrl").asText());
    assertTrue(results.get(0).get("repositoryUrl").isNull());
    String results_url = last.get("repositoryUrl").asText();
    // Result keys start with org id 7 and config id 3, followed by the test name with its space
    // turned into an underscore.
    assertTrue(results_url, results_url.startsWith(s3("7/3/results/Shop_test_")));
    assertEquals(200, get(results_url).statusCode());
    String repositories = json(get(controller("repositories"))).toString();
    // The repositories listing must name both shop.wpt and the uploaded result file, taken as the
    // text after the URL's last "/".
    assertTrue(repositories, repositories.contains("\"shop.wpt\"") && repositories.contains(results_url.substring(results_url.lastIndexOf("/") + 1)));

    JsonNode problems = json(get(controller("problems")));
    assertNotEquals(0, problems.get("last-completed-timestamp").asLong());
    assertEquals(0, problems.get("number-of-problems").asInt());
    assertEquals("finished normally", problems.get("termination-reason").asText());
  }

  @Test(timeout = 60000)
  public void runOfAMissingRepositoryEndsIdleWithTheReason() throws Exception
  {
    TestHub.configure();
    // A run of a repository missing from S3 is still accepted; the failure shows up only in the
    // problems report.
    assertEquals("true", TestHub.run("absent.wpt", 4));
    JsonNode problems = json(get(controller("problems")));
    // Polls without a pause until a completion time is set, then waits for the controller to reach
    // IDLE.
    while(problems.get("last-completed-timestamp").asLong() == 0)
      problems = json(get(controller("problems")));
    TestHub.waitForState(ControllerState.IDLE, 5000);
    String reason = problems.get("termination-reason").asText();
    assertTrue(reason, reason.startsWith("Could not download file: " + s3("7/repositories/absent.wpt")));
    // The failed download counts as exactly one problem.
    assertEquals(1, problems.get("number-of-problems").asInt());
  }
}
