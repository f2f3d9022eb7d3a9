// Stand-in for the Load Tester's load test report: an HTML page of the profile, duration, users, pages
// and one row per error.
package com.webperformanceinc.report.loadtest2;

import com.webperfcenter.util.DateUtil;
import com.webperfcenter.util.Error;
import com.webperformanceinc.datamodel.metrics.ISample;
import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoadtestReport2
{
  public LoadtestReport2(LoadtestResult result)
  {
    _result = result;
  }

  /**
   * @return the report's HTML, in the parts that it is written in
   */
  public List<String> getSections(String name)
  {
    int peak_users = 0;
    Object pages = 0;
    for(ISample sample : _result.getMetricSetMap().getSet(LoadtestResult.SUMMARY_SET_ID).getSamples())
    {
      peak_users = Math.max(peak_users, (Integer)sample.getMetric(1));
      pages = sample.getMetric(2);
    }
    List<String> sections = new ArrayList<String>();
    sections.add("<html><head><title>" + escape(name) + "</title></head><body>\n<h1>Load test report: " + escape(name) + "</h1>\n");
    sections.add("<table>\n<tr><th>Profile</th><td>" + escape(_result.getLoadProfile().getName()) + "</td></tr>\n"
      + "<tr><th>Duration</th><td>" + DateUtil.toDurationString(_result.getDuration(), 3) + "</td></tr>\n"
      + "<tr><th>Peak users</th><td>" + peak_users + "</td></tr>\n<tr><th>Pages completed</th><td>" + pages + "</td></tr>\n"
      + "<tr><th>Errors</th><td>" + _result.getErrors().size() + "</td></tr>\n</table>\n");
    StringBuilder errors = new StringBuilder("<h2>Errors</h2>\n<table>\n<tr><th>Time</th><th>Page</th><th>URL</th><th>Error</th></tr>\n");
    for(Error error : _result.getErrors())
    {
      errors.append("<tr><td>").append(new Date(error.getTime())).append("</td><td>").append(escape(error.getTxnTitle(_result)))
        .append("</td><td>").append(escape(error.getURL(_result))).append("</td><td>").append(escape(error.getLongDescription())).append("</td></tr>\n");
    }
    sections.add(errors.append("</table>\n</body></html>\n").toString());
    return sections;
  }

  private static String escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private final LoadtestResult _result;
}
