// Stand-in for the Load Tester engine's downloader: GETs a URL into a stream, trying again on failure.
package com.webperfcenter.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileDownloader
{
  public HttpFileDownloader(URL url, OutputStream out)
  {
    _url = url;
    _out = out;
  }

  public void setAttemptLimit(int limit)
  {
    _attempt_limit = limit;
  }

  /**
   * Copies the body into the stream and closes it.
   * @throws IOException after the last failed try, an answer of 400 or more included
   */
  public void download() throws IOException
  {
    try
    {
      for(int attempt = 1; ; attempt++)
      {
        try
        {
          HttpURLConnection connection = (HttpURLConnection)_url.openConnection();
          if(connection.getResponseCode() >= 400)
            throw new IOException(_url + " answered " + connection.getResponseCode());
          try (InputStream in = connection.getInputStream())
          {
            in.transferTo(_out);
          }
          return;
        }
        catch (IOException e)
        {
          if(attempt >= _attempt_limit)
            throw e;
        }
      }
    }
    finally
    {
      _out.close();
    }
  }

  private final URL _url;
  private final OutputStream _out;
  private int _attempt_limit = 1;
}
