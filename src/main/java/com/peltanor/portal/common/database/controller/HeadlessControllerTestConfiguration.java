package com.peltanor.portal.common.database.controller;

/**
 * The test the portal asks a controller to run: whose it is and which repository in S3 holds it.
 */
public class HeadlessControllerTestConfiguration
{
  public long getOrgId()
  {
    return _org_id;
  }

  public void setOrgId(long org_id)
  {
    _org_id = org_id;
  }

  public long getTestConfigId()
  {
    return _test_config_id;
  }

  public void setTestConfigId(long test_config_id)
  {
    _test_config_id = test_config_id;
  }

  public String getTemporaryKey()
  {
    return _temporary_key;
  }

  public void setTemporaryKey(String temporary_key)
  {
    _temporary_key = temporary_key;
  }

  public String getRepositoryName()
  {
    return _repository_name;
  }

  public void setRepositoryName(String repository_name)
  {
    _repository_name = repository_name;
  }

  private long _org_id;
  private long _test_config_id;
  private String _temporary_key;
  private String _repository_name;
}
