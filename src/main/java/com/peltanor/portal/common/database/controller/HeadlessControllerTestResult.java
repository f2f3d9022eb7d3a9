/*
 * Carries one test run's ids, timestamps, repository and report addresses and user count to the
 * portal. Every setter returns this so calls can chain, e.g. new
 * HeadlessControllerTestResult().setOrgId(1).setTestConfigId(2). clone gives a field-by-field
 * copy. All fields are primitives or strings, so changing the copy never changes the original.
 */
package com.peltanor.portal.common.database.controller;

/**
 * What a controller tells the portal about a test it runs.
 */
public class HeadlessControllerTestResult implements Cloneable
{
  public long getOrgId()
  {
    return _org_id;
  }

  public HeadlessControllerTestResult setOrgId(long org_id)
  {
    _org_id = org_id;
    return this;
  }

  public long getTestConfigId()
  {
    return _test_config_id;
  }

  public HeadlessControllerTestResult setTestConfigId(long test_config_id)
  {
    _test_config_id = test_config_id;
    return this;
  }

  public long getStartingTimestamp()
  {
    return _starting_timestamp;
  }

  public HeadlessControllerTestResult setStartingTimestamp(long timestamp)
  {
    _starting_timestamp = timestamp;
    return this;
  }

  public long getOngoingTimestamp()
  {
    return _ongoing_timestamp;
  }

  /**
   * Unlike the other setters it takes no value: it stores the current wall-clock time in
   * milliseconds since the epoch, so each call sets the ongoing time to now.
   */
  public HeadlessControllerTestResult touchOngoingTimestamp()
  {
    _ongoing_timestamp = System.currentTimeMillis();
    return this;
  }

  public String getTemporaryKey()
  {
    return _temporary_key;
  }

  public HeadlessControllerTestResult setTemporaryKey(String temporary_key)
  {
    _temporary_key = temporary_key;
    return this;
  }

  public String getRepositoryUrl()
  {
    return _repository_url;
  }

  public HeadlessControllerTestResult setRepositoryUrl(String repository_url)
  {
    _repository_url = repository_url;
    return this;
  }

  public String getReportUrl()
  {
    return _report_url;
  }

  public HeadlessControllerTestResult setReportUrl(String report_url)
  {
    _report_url = report_url;
    return this;
  }

  public int getNumberOfUsers()
  {
    return _number_of_users;
  }

  public HeadlessControllerTestResult setNumberOfUsers(int number_of_users)
  {
    _number_of_users = number_of_users;
    return this;
  }

  @Override
  public HeadlessControllerTestResult clone()
  {
    try
    {
      // Object.clone copies every field; it succeeds because the class implements Cloneable, and
      // the catch turns the checked exception into an unchecked one.
      return (HeadlessControllerTestResult)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Until set, the numbers read 0 and the strings read null; a 0 starting or ongoing timestamp
   * means none was recorded.
   */
  private long _org_id;
  private long _test_config_id;
  private long _starting_timestamp;
  private long _ongoing_timestamp;
  private String _temporary_key;
  private String _repository_url;
  private String _report_url;
  private int _number_of_users;
}
