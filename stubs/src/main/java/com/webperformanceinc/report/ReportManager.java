// Stand-in for the Load Tester's report server: serves the files of reports exported into the data folder.
package com.webperformanceinc.report;

import com.webperfcenter.trainer.model.SystemProperties;
import com.webperfcenter.util.Debug;

import java.io.File;
import java.util.Properties;

public class ReportManager
{
  public static ReportManager getInstance()
  {
    return INSTANCE;
  }

  /**
   * @param path "report" and then the path of a file under the data folder
   * @return the file, or null when there is none
   */
  public ReportDispatchResult service(String[] path, Properties parameters)
  {
    File file = new File(SystemProperties.getInstance().getHeadlessControllerDataFolder());
    for(int i = 1; i < path.length; i++)
      file = new File(file, path[i]);
    if(path.length < 2 || !file.isFile())
      return null;
    return new ReportDispatchResult(file);
  }

  public void handleGenerationError(Properties parameters, Throwable problem)
  {
    Debug.log.out("ReportManager - unable to serve the report " + parameters, problem);
  }

  private static final ReportManager INSTANCE = new ReportManager();
}
