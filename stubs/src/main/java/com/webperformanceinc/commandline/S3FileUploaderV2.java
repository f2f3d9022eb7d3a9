// Stand-in for the Load Tester's S3 file upload: a PUT of the file to <s3.endpoint>/<bucket>/<key>.
package com.webperformanceinc.commandline;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class S3FileUploaderV2
{
  public S3FileUploaderV2(String bucket, String key, File file)
  {
    _bucket = bucket;
    _key = key;
    _file = file;
  }

  /**
   * @throws UncheckedIOException when the file can't be read or S3 does not take it
   */
  public void execute()
  {
    try
    {
      URL url = new URL(System.getProperty("s3.endpoint", "https://s3.amazonaws.com") + "/" + _bucket + "/" + _key);
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
      connection.setRequestMethod("PUT");
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream())
      {
        Files.copy(_file.toPath(), out);
      }
      if(connection.getResponseCode() >= 300)
        throw new IOException("PUT " + url + " answered " + connection.getResponseCode());
    }
    catch (IOException e)
    {
      throw new UncheckedIOException("Unable to upload " + _file + ": " + e.getMessage(), e);
    }
  }

  private final String _bucket;
  private final String _key;
  private final File _file;
}
