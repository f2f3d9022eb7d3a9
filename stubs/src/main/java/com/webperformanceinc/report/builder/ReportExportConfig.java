// Stand-in for the Load Tester's report export settings: the report, the folder it goes to and its name.
package com.webperformanceinc.report.builder;

import com.webperformanceinc.report.loadtest2.LoadtestReport2;

import java.io.File;

public class ReportExportConfig
{
  public ReportExportConfig(LoadtestReport2 report)
  {
    _report = report;
  }

  public final LoadtestReport2 _report;
  public File _destination;
  public String _name;
}
