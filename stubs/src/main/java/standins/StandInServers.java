// Stand-ins for the two servers the controller talks to, on this machine's loopback address:
//  - Amazon S3: PUT /<bucket>/<key> keeps the body, GET answers it (404 when there is none). Keys are flat.
//  - the Peltanor portal: POST /newTestResult keeps the JSON test result, GET /testResults answers all kept as a JSON array.
// Usage: StandInServers <s3 port> <portal port>
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServers
{
  public static void main(String[] args) throws IOException
  {
    HttpServer s3 = startS3(Integer.parseInt(args[0]));
    HttpServer portal = startPortal(Integer.parseInt(args[1]));
    System.out.println("S3 stand-in on http://localhost:" + s3.getAddress().getPort() + ", portal stand-in on http://localhost:" + portal.getAddress().getPort());
  }

  public static HttpServer startS3(int port) throws IOException
  {
    final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    return start(port, "/", new HttpHandler()
    {
      @Override
      public void handle(HttpExchange exchange) throws IOException
      {
        // The bucket stays in the key and no signature is checked, whereas S3 answers NoSuchBucket
        // for a missing bucket and rejects unsigned access to private ones.
        String key = exchange.getRequestURI().getPath().substring(1);
        // Any other method, DELETE included, is served as a GET, whereas S3 deletes the object;
        // the content type is always octet-stream rather than the one given on upload.
        if("PUT".equals(exchange.getRequestMethod()))
        {
          objects.put(key, exchange.getRequestBody().readAllBytes());
          answer(exchange, 200, "application/xml", new byte[0]);
        }
        else if(objects.containsKey(key))
          answer(exchange, 200, "application/octet-stream", objects.get(key));
        else
          answer(exchange, 404, "application/xml", ("<Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>").getBytes(StandardCharsets.UTF_8));
      }
    });
  }

  public static HttpServer startPortal(int port) throws IOException
  {
    final List<String> results = new CopyOnWriteArrayList<String>();
    return start(port, "/", new HttpHandler()
    {
      @Override
      public void handle(HttpExchange exchange) throws IOException
      {
        String path = exchange.getRequestURI().getPath();
        if("POST".equals(exchange.getRequestMethod()) && path.equals("/newTestResult"))
        {
          results.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
          answer(exchange, 200, "application/json", "true".getBytes(StandardCharsets.UTF_8));
        }
        else if("GET".equals(exchange.getRequestMethod()) && path.equals("/testResults"))
          answer(exchange, 200, "application/json", ("[" + String.join(",", results) + "]").getBytes(StandardCharsets.UTF_8));
        else
          answer(exchange, 404, "text/plain", new byte[0]);
      }
    });
  }

  private static HttpServer start(int port, String path, HttpHandler handler) throws IOException
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext(path, handler);
    server.start();
    return server;
  }

  private static void answer(HttpExchange exchange, int code, String content_type, byte[] body) throws IOException
  {
    exchange.getResponseHeaders().set("Content-Type", content_type);
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(body);
    }
  }
}
