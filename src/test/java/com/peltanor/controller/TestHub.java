/*
 * Shared fixture for all controller tests. start brings everything up once and sets the system
 * properties the hub reads. The static helpers build URLs for the controller, S3, the portal and
 * the target server, and send requests through one HttpClient. configure, createRepository and run
 * post the JSON bodies the controller expects; waitForJob and waitForState poll every 100 ms until
 * a job completes or a state is reached. The target server's /slow page blocks on SLOW until
 * releaseSlowPages hands out permits.
 */
package com.peltanor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.peltanor.controller.client.ControllerState;
import com.peltanor.wptwebservice.WebServiceHub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.webperfcenter.util.Debug;
import com.webperfcenter.util.FileAndConsoleLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standins.StandInServers;

/**
 * Starts, once for all tests, the hub as the launcher starts it, the S3 and portal stand-ins and a target web server,
 * all on the loopback address and free ports, with the settings in a temporary folder.
 */
public class TestHub
{
  public static synchronized void start() throws Exception
  {
    // _s3 is set once the servers start, so each later call from another test class returns at
    // once, and all classes share one hub.
    if(_s3 != null)
      return;
    File root = Files.createTempDirectory("controller-test").toFile();
    // These properties are set before the hub starts, because it takes its folders, host and ports
    // from them. The config folder path ends with a separator.
    System.setProperty("controller.config.folder", new File(root, "config").getPath() + File.separator);
    System.setProperty("controller.data.folder", new File(root, "data").getPath());
    System.setProperty("controller.host", "127.0.0.1");
    System.setProperty("controller.http.port", Integer.toString(freePort()));
    System.setProperty("controller.https.port", Integer.toString(freePort()));
    _s3 = StandInServers.startS3(0);
    _portal = StandInServers.startPortal(0);
    _web = startWebServer();
    // The S3 endpoint is known only after the S3 server has bound its port.
    System.setProperty("s3.endpoint", "http://localhost:" + _s3.getAddress().getPort());
    Debug.setLogger(new FileAndConsoleLogger());
    WebServiceHub.start(false, false, true, new File("WebControllerUI"));
  }

  public static int freePort() throws IOException
  {
    // Port 0 lets the system pick a free loopback port. The socket closes on return, so the caller
    // can bind that port itself.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      return socket.getLocalPort();
    }
  }

  public static String controller(String path)
  {
    return WebServiceHub.getInstance().getControllerServiceURL("localhost", path);
  }

  public static String s3(String key)
  {
    // Places the key under /peltanor-controller/ on the S3 endpoint; for example,
    // s3("7/repositories/shop.wpt") gives the endpoint followed by
    // /peltanor-controller/7/repositories/shop.wpt.
    return System.getProperty("s3.endpoint") + "/peltanor-controller/" + key;
  }

  public static String portal(String path)
  {
    return "http://localhost:" + _portal.getAddress().getPort() + "/" + path;
  }

  public static String web(String path)
  {
    return "http://localhost:" + _web.getAddress().getPort() + "/" + path;
  }

  public static HttpResponse<String> get(String url) throws Exception
  {
    return send(HttpRequest.newBuilder(URI.create(url)).GET());
  }

  public static HttpResponse<String> post(String url, String json) throws Exception
  {
    return send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)));
  }

  public static HttpResponse<String> send(HttpRequest.Builder request) throws Exception
  {
    return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  public static JsonNode json(HttpResponse<String> response) throws IOException
  {
    // Each call uses a new ObjectMapper, and readTree throws if the body is not JSON.
    return new ObjectMapper().readTree(response.body());
  }

  public static void configure() throws Exception
  {
    // Sends no license, and gives the portal's base URL as the return address, so results are sent
    // to the portal server.
    String config = "{\"accessKey\":\"AKTEST\",\"secretKey\":\"secret\",\"returnAddress\":\"" + portal("") + "\"}";
    assertEquals("true", post(controller("config"), config).body());
  }

  /**
   * Creates a test repository through the controller and waits until it is in S3.
   */
  public static void createRepository(String name, String urls, long duration_ms) throws Exception
  {
    // urls is spliced into the array as given, so each entry must already be a quoted JSON string,
    // such as "\"" + web("page") + "\"".
    String request = "{\"orgId\":7,\"repositoryName\":\"" + name + "\",\"testName\":\"Shop test\",\"urls\":[" + urls
      + "],\"performanceGoal\":2.5,\"maxVUs\":4,\"testDuration\":" + duration_ms + "}";
    String id = post(controller("repository/create"), request).body();
    JsonNode status = waitForJob(id);
    assertTrue(status.toString(), status.get("success").asBoolean());
    // A successful job is not enough; the repository must also be stored in S3 under org 7.
    assertEquals(200, get(s3("7/repositories/" + name)).statusCode());
  }

  public static JsonNode waitForJob(String id) throws Exception
  {
    // 100 polls, 100 ms apart, give a job about 10 seconds to complete.
    for(int i = 0; i < 100; i++)
    {
      JsonNode status = json(get(controller("repository/create/status/" + id)));
      if(status.get("complete").asBoolean())
        return status;
      Thread.sleep(100);
    }
    throw new AssertionError("repository creation job " + id + " did not complete");
  }

  public static String run(String repository_name, long test_config_id) throws Exception
  {
    // Returns the controller's answer as text, "true" when the run is accepted.
    return post(controller("testconfig/run"), "{\"orgId\":7,\"testConfigId\":" + test_config_id + ",\"temporaryKey\":\"tk\",\"repositoryName\":\"" + repository_name + "\"}").body();
  }

  public static JsonNode waitForState(ControllerState state, long timeout_ms) throws Exception
  {
    long end = System.currentTimeMillis() + timeout_ms;
    while(System.currentTimeMillis() < end)
    {
      JsonNode status = json(get(controller("status")));
      // The state is matched against the status JSON by its enum name.
      if(status.get("state").asText().equals(state.name()))
        return status;
      Thread.sleep(100);
    }
    throw new AssertionError("the controller did not reach " + state);
  }

  /**
   * Lets the requests waiting in the target server's /slow page answer.
   */
  public static void releaseSlowPages()
  {
    // 100 permits free any waiting /slow request, and let later ones answer without waiting until
    // the permits run out.
    SLOW.release(100);
  }

  private static HttpServer startWebServer() throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", new HttpHandler()
    {
      @Override
      public void handle(HttpExchange exchange) throws IOException
      {
        String path = exchange.getRequestURI().getPath();
        // Each /slow request takes a permit or gives up after 30 seconds, then answers like any
        // other page; an interrupt also ends the wait.
        if(path.equals("/slow"))
        {
          try
          {
            SLOW.tryAcquire(30, TimeUnit.SECONDS);
          }
          catch (InterruptedException e)
          {
          }
        }
        byte[] body = "<html>page</html>".getBytes();
        // getPath drops the query, so /missing?again is also answered with 404. Every other path
        // gets 200 with the same body.
        exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
          out.write(body);
        }
      }
    });
    // Without its own executor the server would handle requests on one thread, so a blocked /slow
    // request would hold up every other page.
    server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    server.start();
    return server;
  }

  /**
   * This client follows no redirects and keeps no cookies, so requests sent through it share no
   * session.
   */
  static final HttpClient CLIENT = HttpClient.newHttpClient();
  /**
   * Starts with no permits, so /slow blocks until releaseSlowPages is called.
   */
  private static final Semaphore SLOW = new Semaphore(0);
  private static HttpServer _s3;
  private static HttpServer _portal;
  private static HttpServer _web;
}
