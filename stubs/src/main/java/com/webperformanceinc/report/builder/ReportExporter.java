// Stand-in for the Load Tester's report exporter: writes the report to <destination>/index.html, a part at each step.
package com.webperformanceinc.report.builder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class ReportExporter
{
  public ReportExporter(ReportExportConfig config)
  {
    _config = config;
    _sections = config._report.getSections(config._name);
  }

  public boolean hasMoreWork()
  {
    return _done < _sections.size();
  }

  public void doWork() throws IOException
  {
    try (Writer writer = new FileWriter(new File(_config._destination, "index.html"), _done > 0))
    {
      writer.write(_sections.get(_done));
    }
    _done++;
  }

  public int workDone()
  {
    return _done;
  }

  public int workToDo()
  {
    return _sections.size();
  }

  private final ReportExportConfig _config;
  private final List<String> _sections;
  private int _done = 0;
}
