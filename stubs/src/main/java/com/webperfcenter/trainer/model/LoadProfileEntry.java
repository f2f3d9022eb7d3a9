// Stand-in for the Load Tester engine's load profile entry: a test case and the pause after each pass of it.
package com.webperfcenter.trainer.model;

import java.io.Serializable;

public class LoadProfileEntry implements Serializable
{
  public LoadProfileEntry(HTTPTestCase testcase)
  {
    _testcase = testcase;
  }

  public HTTPTestCase getTestcase()
  {
    return _testcase;
  }

  public long getDelayMs()
  {
    return _delay_ms;
  }

  public void setDelayMs(long delay_ms)
  {
    _delay_ms = delay_ms;
  }

  private final HTTPTestCase _testcase;
  private long _delay_ms = 0;
}
