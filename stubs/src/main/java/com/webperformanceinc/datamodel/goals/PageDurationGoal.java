// Stand-in for the Load Tester engine's page duration goal, in seconds.
package com.webperformanceinc.datamodel.goals;

import java.io.Serializable;

public class PageDurationGoal implements Serializable
{
  public PageDurationGoal(double seconds)
  {
    _seconds = seconds;
  }

  private final double _seconds;
}
