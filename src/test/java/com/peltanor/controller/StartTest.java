/*
 * Checks the hub after start-up. It covers the ping, status and web UI answers, and
 * waitForFullLoad both on the running hub and on a hub that must retry. It also covers the
 * metadata endpoint, and a separate process started through HeadlessControllerLauncher that
 * answers requests and then exits with status 0 on shutdown. Most tests use the hub that TestHub
 * starts; two of them build their own.
 */
package com.peltanor.controller;

import static com.peltanor.controller.TestHub.controller;
import static com.peltanor.controller.TestHub.get;
import static com.peltanor.controller.TestHub.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltanor.wptwebservice.WebServiceHub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
    // The hub's own /ping, outside the controller path, answers in plain text, which is trimmed of
    // any line end.
    assertEquals("pong", get("http://localhost:" + hub.getPort() + "/ping").body().trim());
    assertEquals("pong", json(get(controller("ping"))).get("response").asText());
    assertEquals("IDLE", json(get(controller("status"))).get("state").asText());
    // The web UI page must name the status endpoint.
    String page = get(hub.getControllerWebUiUrl("localhost")).body();
    assertTrue(page, page.contains("/controller/status"));
  }

  @Test(timeout = 10000)
  public void waitForFullLoadReturnsOncePingAnswers()
  {
    WebServiceHub.getInstance().waitForFullLoad();
  }

  /**
   * A hub whose ports were taken when it started keeps pinging until its port answers.
   */
  @Test(timeout = 20000)
  public void waitForFullLoadRetriesUntilThePortAccepts() throws Exception
  {
    final WebServiceHub hub;
    // Both sockets hold their ports while the hub is built. Closing them at the end of the try
    // frees the ports for the ping server below.
    try (ServerSocket http = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); ServerSocket https = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      System.setProperty("controller.http.port", Integer.toString(http.getLocalPort()));
      System.setProperty("controller.https.port", Integer.toString(https.getLocalPort()));
      hub = new WebServiceHub(false, false, false, null);
    }
    final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
    // Any throwable from waitForFullLoad is kept for the main thread to assert on; thrown in this
    // thread alone, it would not fail the test.
    Thread waiter = new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          hub.waitForFullLoad();
        }
        catch (Throwable e)
        {
          thrown.add(e);
        }
      }
    };
    waiter.start();
    // For one second the waiter pings a port where nothing listens.
    Thread.sleep(1000);
    // A plain JDK server on the hub's port answers /controller/ping with a pong in JSON, which is
    // what ends the wait.
    HttpServer ping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), hub.getPort()), 0);
    ping.createContext("/controller/ping", new HttpHandler()
    {
      @Override
      public void handle(HttpExchange exchange) throws IOException
      {
        byte[] body = "{\"response\":\"pong\"}".getBytes();
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      }
    });
    ping.start();
    // Waits up to 10 seconds for the waiter. The server stops before the asserts, so a failed
    // assert does not leave the port held.
    waiter.join(10000);
    ping.stop(0);
    assertEquals(List.of(), thrown);
    assertFalse(waiter.isAlive());
  }

  @Test
  public void metadataAnswersVersionAndInstallationId() throws Exception
  {
    String id = json(get(controller("metadata"))).get("installation-id").asText();
    assertEquals("1.0", json(get(controller("metadata"))).get("version").asText());
    // The installation id is 36 characters long and stays the same across calls.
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
    // Starts a new JVM from the current java.home, on this JVM's class path. It gets its own free
    // ports, and config and data folders under the test config folder. Its output is merged with
    // its errors and discarded.
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-Dcontroller.host=127.0.0.1", "-Dcontroller.http.port=" + port, "-Dcontroller.https.port=" + TestHub.freePort(),
      "-Dcontroller.config.folder=" + config, "-Dcontroller.data.folder=" + new File(config, "data"),
      "-cp", System.getProperty("java.class.path"), HeadlessControllerLauncher.class.getName()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    String base = "http://localhost:" + port + "/controller/";
    // Tries up to 200 times, 100 ms apart, about 20 seconds in all, for the process to answer.
    for(int i = 0; i < 200 && !pingAnswers(base); i++)
      Thread.sleep(100);
    // The status is read here but asserted only after shutdown, so a failed check does not leave
    // the process running.
    int summary_set_id_status = get(base + "metrics/summarySetId").statusCode();
    assertEquals("true", TestHub.post(base + "shutdown", "").body());
    assertTrue(process.waitFor(20, TimeUnit.SECONDS));
    assertEquals(0, process.exitValue());
    assertEquals(200, summary_set_id_status);
  }

  private static boolean pingAnswers(String base)
  {
    try
    {
      // A refused connection while the process is still starting counts as no answer.
      return get(base + "ping").statusCode() == 200;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
