package com.peltanor.controller;

import static com.peltanor.controller.TestHub.controller;
import static com.peltanor.controller.TestHub.get;
import static com.peltanor.controller.TestHub.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltanor.wptwebservice.WebServiceHub;

import java.io.File;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
  @BeforeClass
  public static void startHub() throws Exception
  {
    TestHub.start();
  }

  @Test
  public void hubAnswersPingsStatusAndTheWebUI() throws Exception
  {
    WebServiceHub hub = WebServiceHub.getInstance();
    assertEquals("pong", get("http://localhost:" + hub.getPort() + "/ping").body().trim());
    assertEquals("pong", json(get(controller("ping"))).get("response").asText());
    assertEquals("IDLE", json(get(controller("status"))).get("state").asText());
    String page = get(hub.getControllerWebUiUrl("localhost")).body();
    assertTrue(page, page.contains("/controller/status"));
  }

  @Test(timeout = 10000)
  public void waitForFullLoadReturnsOncePingAnswers()
  {
    WebServiceHub.getInstance().waitForFullLoad();
  }

  @Test
  public void metadataAnswersVersionAndInstallationId() throws Exception
  {
    String id = json(get(controller("metadata"))).get("installation-id").asText();
    assertEquals("1.0", json(get(controller("metadata"))).get("version").asText());
    assertEquals(36, id.length());
    assertEquals(id, json(get(controller("metadata"))).get("installation-id").asText());
  }

  /**
   * The controller as the README starts it, in a process of its own, ends with status 0 when asked to shut down.
   */
  @Test(timeout = 60000)
  public void launcherStartsAndShutsDown() throws Exception
  {
    int port = TestHub.freePort();
    File config = new File(System.getProperty("controller.config.folder"), "launcher");
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-Dcontroller.host=127.0.0.1", "-Dcontroller.http.port=" + port, "-Dcontroller.https.port=" + TestHub.freePort(),
      "-Dcontroller.config.folder=" + config, "-Dcontroller.data.folder=" + new File(config, "data"),
      "-cp", System.getProperty("java.class.path"), HeadlessControllerLauncher.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    String base = "http://localhost:" + port + "/controller/";
    for(int i = 0; i < 200 && !pingAnswers(base); i++)
      Thread.sleep(100);
    assertEquals("true", TestHub.post(base + "shutdown", "").body());
    assertTrue(process.waitFor(20, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue());
  }

  private static boolean pingAnswers(String base)
  {
    try
    {
      return get(base + "ping").statusCode() == 200;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
