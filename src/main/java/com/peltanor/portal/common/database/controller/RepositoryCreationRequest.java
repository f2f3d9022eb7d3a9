/*
 * Carries an org id, a repository name, a test name, the URLs to test, a page duration goal in
 * seconds, the max VUs and a test duration in milliseconds. The fields are plain get/set pairs
 * with no checks, so units and ranges depend on whoever fills them.
 */
package com.peltanor.portal.common.database.controller;

/**
 * The portal's request for a new test repository made from a list of URLs.
 */
public class RepositoryCreationRequest
{
  public long getOrgId()
  {
    return _org_id;
  }

  public void setOrgId(long org_id)
  {
    _org_id = org_id;
  }

  public String getRepositoryName()
  {
    return _repository_name;
  }

  public void setRepositoryName(String repository_name)
  {
    _repository_name = repository_name;
  }

  public String getTestName()
  {
    return _test_name;
  }

  public void setTestName(String test_name)
  {
    _test_name = test_name;
  }

  public String[] getUrls()
  {
    return _urls;
  }

  /**
   * Stores the caller's array itself, so later changes the caller makes to it show through
   * getUrls.
   */
  public void setUrls(String[] urls)
  {
    _urls = urls;
  }

  /**
   * @return the page duration goal, in seconds
   */
  public double getPerformanceGoal()
  {
    return _performance_goal;
  }

  public void setPerformanceGoal(double performance_goal)
  {
    _performance_goal = performance_goal;
  }

  public int getMaxVUs()
  {
    return _max_vus;
  }

  public void setMaxVUs(int max_vus)
  {
    _max_vus = max_vus;
  }

  /**
   * @return the test duration, in milliseconds
   */
  public long getTestDuration()
  {
    return _test_duration;
  }

  public void setTestDuration(long test_duration)
  {
    _test_duration = test_duration;
  }

  private long _org_id;
  private String _repository_name;
  private String _test_name;
  private String[] _urls;
  /**
   * Seconds, while _test_duration is in milliseconds: a 2.5-second goal with a 10-minute test is
   * stored as 2.5 and 600000.
   */
  private double _performance_goal;
  private int _max_vus;
  private long _test_duration;
}
