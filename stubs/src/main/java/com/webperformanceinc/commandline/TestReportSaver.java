// Stand-in for the Load Tester's report saver: exports a test result's report to folder/index.html.
package com.webperformanceinc.commandline;

import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;
import com.webperformanceinc.report.builder.ReportExportConfig;
import com.webperformanceinc.report.builder.ReportExporter;
import com.webperformanceinc.report.loadtest2.LoadtestReport2;

import java.io.File;
import java.io.IOException;

public class TestReportSaver
{
  public interface Listener
  {
    public void progressUpdate(int percent_done);
  }

  public TestReportSaver(LoadtestResult result, File folder)
  {
    _result = result;
    _folder = folder;
  }

  public void setListener(Listener listener)
  {
    _listener = listener;
  }

  public void execute() throws IOException
  {
    ReportExportConfig config = new ReportExportConfig(new LoadtestReport2(_result));
    config._destination = _folder;
    config._name = _folder.getName();
    _folder.mkdirs();
    ReportExporter exporter = new ReportExporter(config);
    while(exporter.hasMoreWork())
    {
      exporter.doWork();
      if(_listener != null)
        _listener.progressUpdate(exporter.workDone() * 100 / exporter.workToDo());
    }
  }

  private final LoadtestResult _result;
  private final File _folder;
  private Listener _listener = null;
}
