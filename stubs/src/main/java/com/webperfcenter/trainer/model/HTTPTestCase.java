// Stand-in for the Load Tester engine's recorded test case: here a list of page URLs.
package com.webperfcenter.trainer.model;

import com.webperformanceinc.datamodel.goals.PageDurationGoal;

import java.io.Serializable;

public class HTTPTestCase implements Serializable
{
  public HTTPTestCase(String name, String[] urls)
  {
    _name = name;
    _urls = urls;
  }

  public String getName()
  {
    return _name;
  }

  public String[] getUrls()
  {
    return _urls;
  }

  public void setDefaultDurationGoal(PageDurationGoal goal)
  {
    _goal = goal;
  }

  private final String _name;
  private final String[] _urls;
  private PageDurationGoal _goal;
}
