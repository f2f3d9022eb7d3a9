// Stand-in for the Load Tester's real-browser recorder: keeps the address that browsers report back to.
package com.webperformanceinc.realbrowsers.recording;

public class RealBrowserRecorder
{
  public static RealBrowserRecorder getInstance()
  {
    return INSTANCE;
  }

  public void setRecorderURL(String url)
  {
    _recorder_url = url;
  }

  private volatile String _recorder_url;
  private static final RealBrowserRecorder INSTANCE = new RealBrowserRecorder();
}
