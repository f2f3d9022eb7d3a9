/*
 * Sends one JSON POST per call to a path under a base URL and returns the reply body decoded as
 * UTF-8.
 */
package com.peltanor.portal.common.webservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON bodies to paths under the portal's address, with java.net.
 */
public class JavaHttpTransport
{
  public JavaHttpTransport(URL base)
  {
    _base = base;
  }

  public String post(String path, String json) throws IOException
  {
    String base = _base.toString();
    URL url = new URL(base.endsWith("/") ? base + path : base + "/" + path);
    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json");
    try (OutputStream out = connection.getOutputStream())
    {
      out.write(json.getBytes(StandardCharsets.UTF_8));
    }
    // Any 4xx or 5xx code becomes an IOException that names the URL, before the body is read;
    // getInputStream would throw on those codes anyway.
    int code = connection.getResponseCode();
    if(code >= 400)
      throw new IOException("POST " + url + " answered " + code);
    try (InputStream in = connection.getInputStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private final URL _base;
}
