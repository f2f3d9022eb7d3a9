// Stand-in for the Load Tester's report web answer: a file of an exported report.
package com.webperformanceinc.report;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

public class ReportDispatchResult
{
  public ReportDispatchResult(File file)
  {
    _file = file;
  }

  public String getContentType()
  {
    String type = URLConnection.guessContentTypeFromName(_file.getName());
    return (type != null) ? type : "application/octet-stream";
  }

  public void writeContent(OutputStream out) throws IOException
  {
    Files.copy(_file.toPath(), out);
  }

  private final File _file;
}
