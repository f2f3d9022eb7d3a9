/*
 * Checks that sessions, roles and the SSL requirement set through the controller's security
 * endpoint decide which requests the hub accepts. Each test starts from a SecurityConfiguration
 * with no users list, which accepts every name in every role. openSecurityAgain restores such a
 * configuration after each test, so a users list or SSL requirement set here never reaches the
 * next test. Each client keeps its own cookies, so a name given to session stays with that
 * client's later requests.
 */
package com.peltanor.controller;

import static com.peltanor.controller.TestHub.controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltanor.controller.client.SecurityConfiguration;
import com.peltanor.wptwebservice.WebServiceHub;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityTest
{
  @BeforeClass
  public static void startHub() throws Exception
  {
    TestHub.start();
  }

  @After
  public void openSecurityAgain()
  {
    SecurityConfiguration.setInstance(new SecurityConfiguration());
  }

  @Test
  public void sessionKeepsTheAcceptedName() throws Exception
  {
    HttpClient ann = sessionClient();
    assertEquals("true", send(ann, "POST", "session?username=ann", "").body());
    // The cookie manager sends the session cookie back, so GET session reads the name stored by
    // the POST.
    assertEquals("ann", send(ann, "GET", "session", null).body());
  }

  @Test
  public void rolesDecideWhoMayDoWhat() throws Exception
  {
    HttpClient nobody = sessionClient();
    // Before any users list is set, even a client with no session name gets 200.
    assertEquals(200, send(nobody, "GET", "status", null).statusCode());
    assertEquals(200, send(nobody, "POST", "security", USERS).statusCode());
    // Once the list is set, a client without a name has no roles and is refused with 403,
    // including for shutdown.
    assertEquals(403, send(nobody, "GET", "status", null).statusCode());
    assertEquals(403, send(nobody, "POST", "shutdown", null).statusCode());

    HttpClient ann = sessionClient();
    assertEquals("true", send(ann, "POST", "session?username=ann", "").body());
    assertEquals(200, send(ann, "GET", "status", null).statusCode());
    // ann, holding only user, may read the status but not post a security configuration; root,
    // holding user and admin, may do both.
    assertEquals(403, send(ann, "POST", "security", USERS).statusCode());
    assertEquals("[\"user\"]", send(ann, "GET", "security/roles", null).body());

    HttpClient root = sessionClient();
    assertEquals("true", send(root, "POST", "session?username=root", "").body());
    assertEquals(200, send(root, "GET", "status", null).statusCode());
    assertEquals("[\"user\",\"admin\"]", send(root, "GET", "security/roles", null).body());
    assertEquals(200, send(root, "POST", "security", USERS).statusCode());

    // A name missing from the users list is refused a session.
    assertEquals("false", send(sessionClient(), "POST", "session?username=bob", "").body());
  }

  @Test
  public void requireSSLRedirectsToTheSecurePort() throws Exception
  {
    HttpClient client = sessionClient();
    // This body sets no users list, so roles stay open and only the scheme requirement changes.
    assertEquals(200, send(client, "POST", "security", "{\"requireSSL\":true}").statusCode());
    HttpResponse<String> redirect = send(client, "GET", "status", null);
    int secure_port = WebServiceHub.getInstance().getSecurePort();
    // HttpClient follows no redirects by default, so the test sees the 302 and its Location header
    // directly.
    assertEquals(302, redirect.statusCode());
    assertEquals("https://localhost:" + secure_port + "/controller/status", redirect.headers().firstValue("Location").get());

    SSLContext trust_all = SSLContext.getInstance("TLS");
    // The trust manager checks nothing, so the handshake completes with whatever certificate the
    // secure port presents. Its subject is checked below.
    trust_all.init(null, new TrustManager[] { new X509TrustManager()
    {
      public void checkClientTrusted(X509Certificate[] chain, String type)
      {
      }

      public void checkServerTrusted(X509Certificate[] chain, String type)
      {
      }

      public X509Certificate[] getAcceptedIssuers()
      {
        return new X509Certificate[0];
      }
    } }, null);
    HttpResponse<String> secure = HttpClient.newBuilder().sslContext(trust_all).build()
      .send(HttpRequest.newBuilder(URI.create(redirect.headers().firstValue("Location").get())).build(), HttpResponse.BodyHandlers.ofString());
    assertEquals(200, secure.statusCode());
    assertTrue(secure.body().contains("IDLE"));
    X509Certificate certificate = (X509Certificate)secure.sslSession().get().getPeerCertificates()[0];
    assertEquals("CN=localhost", certificate.getSubjectX500Principal().getName());
  }

  private static HttpClient sessionClient()
  {
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }

  private static HttpResponse<String> send(HttpClient client, String method, String path, String json) throws Exception
  {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(controller(path)))
      .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
    if(json != null)
      request.header("Content-Type", "application/json");
    return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  /**
   * This body sets requireSSL to false along with the users list, so posting it never turns SSL
   * on.
   */
  private static final String USERS = "{\"requireSSL\":false,\"users\":{\"ann\":[\"user\"],\"root\":[\"user\",\"admin\"]}}";
}
