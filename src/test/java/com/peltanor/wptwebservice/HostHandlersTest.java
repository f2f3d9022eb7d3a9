/*
 * Starts a WebServiceHub once for the whole class, with its HTTP and HTTPS ports set as system
 * properties to free ports, and sends it real HTTP requests through TestHub. One test writes an
 * exported report page under the data folder and checks how it is served. The other posts a
 * real-browser message and checks the acknowledgement. Both tests use the same static hub and
 * build their addresses from its port through url().
 */
package com.peltanor.wptwebservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltanor.controller.TestHub;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hub as the Load Tester host starts it, with the report and real-browser handlers on.
 */
public class HostHandlersTest
{
  @BeforeClass
  public static void startHostHub() throws Exception
  {
    TestHub.start();
    System.setProperty("controller.http.port", Integer.toString(TestHub.freePort()));
    System.setProperty("controller.https.port", Integer.toString(TestHub.freePort()));
    // The hub is built after both port properties are set and is kept in a static field, so every
    // test talks to this one running hub.
    _hub = new WebServiceHub(true, true, false, null);
  }

  @Test
  public void reportHandlerServesExportedReportsWithoutCaching() throws Exception
  {
    // The folder goes under the directory named by the controller.data.folder system property. The
    // request path report/Shop_test_report/index.html is expected to map onto this file.
    File folder = new File(System.getProperty("controller.data.folder"), "Shop_test_report");
    folder.mkdirs();
    Files.write(new File(folder, "index.html").toPath(), "<html>report</html>".getBytes());
    HttpResponse<String> report = TestHub.get(url("report/Shop_test_report/index.html"));
    assertEquals(200, report.statusCode());
    assertEquals("<html>report</html>", report.body());
    assertTrue(report.headers().firstValue("Content-Type").get().startsWith("text/html"));
    assertEquals("no-cache", report.headers().firstValue("Cache-Control").get());
    assertEquals("no-cache", report.headers().firstValue("Pragma").get());
    // A report folder that was never written gives 404.
    assertEquals(404, TestHub.get(url("report/no_such_report/index.html")).statusCode());
  }

  @Test
  public void realBrowserMessagesAreAcknowledged() throws Exception
  {
    HttpResponse<String> answer = TestHub.send(HttpRequest.newBuilder(URI.create(url("rbi/be/page-loaded"))).POST(HttpRequest.BodyPublishers.ofString("hello")));
    assertEquals(200, answer.statusCode());
    // The acknowledgement is JSON with the request path and the body length. The body hello is 5
    // bytes, so received is 5.
    assertEquals("{\"target\":\"/rbi/be/page-loaded\",\"received\":5}", answer.body());
    assertEquals("no-cache", answer.headers().firstValue("Cache-Control").get());
    assertEquals("no-cache", answer.headers().firstValue("Pragma").get());
  }

  /**
   * The path is appended after a single slash, so callers pass it without a leading one. The port
   * comes from the hub rather than from the number chosen for the property.
   */
  private static String url(String path)
  {
    return "http://localhost:" + _hub.getPort() + "/" + path;
  }

  private static WebServiceHub _hub;
}
