/*
 * Builds immutable bucket-and-key pairs for a controller's test data, and each append returns a
 * new S3Path with the name joined by a slash. The factories lay keys out per organization: org 7
 * with test config 42 gives 7/42, results go under 7/42/results and reports under
 * 7/42/reports/name. The bucket and endpoint come from system properties read each time they are
 * used.
 */
package com.peltanor.portal.common.database.controller;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A bucket and a key in S3. The endpoint and the bucket are the system properties
 * s3.endpoint and s3.bucket.
 */
public class S3Path
{
  public S3Path(String bucket, String key)
  {
    _bucket = bucket;
    _key = key;
  }

  public static S3Path orgAndTestConfig(HeadlessControllerTestConfiguration config)
  {
    return new S3Path(defaultBucket(), config.getOrgId() + "/" + config.getTestConfigId());
  }

  public static S3Path toSourceRepository(HeadlessControllerTestConfiguration config)
  {
    return toSourceRepository(Long.toString(config.getOrgId()), config.getRepositoryName());
  }

  public static S3Path toSourceRepository(String org_id, String repository_name)
  {
    return new S3Path(defaultBucket(), org_id + "/repositories/" + repository_name);
  }

  public static S3Path toResultsRepository(HeadlessControllerTestConfiguration config, File file)
  {
    return orgAndTestConfig(config).results().append(file.getName());
  }

  public static S3Path toReportDirectory(HeadlessControllerTestConfiguration config, File file)
  {
    String name = file.getName();
    // Drops only the last extension and keeps a name that starts with a dot whole: report.tar.gz
    // becomes report.tar, and .hidden stays .hidden because its dot is at index 0.
    if(name.lastIndexOf(".") > 0)
      name = name.substring(0, name.lastIndexOf("."));
    return orgAndTestConfig(config).append("reports").append(name);
  }

  public S3Path results()
  {
    return append("results");
  }

  public S3Path append(String name)
  {
    return new S3Path(_bucket, _key + "/" + name);
  }

  public String last()
  {
    // For a key with no slash, lastIndexOf gives -1, so the whole key is returned.
    return _key.substring(_key.lastIndexOf("/") + 1);
  }

  public String getBucketName()
  {
    return _bucket;
  }

  public String asS3Key()
  {
    return _key;
  }

  public URL asURL()
  {
    try
    {
      return new URL(System.getProperty("s3.endpoint", "https://s3.amazonaws.com") + "/" + _bucket + "/" + _key);
    }
    catch (MalformedURLException e)
    {
      throw new IllegalStateException("Not a valid S3 address: " + e.getMessage(), e);
    }
  }

  @Override
  public String toString()
  {
    // toString can throw IllegalStateException when s3.endpoint is not a valid URL.
    return asURL().toString();
  }

  private static String defaultBucket()
  {
    return System.getProperty("s3.bucket", "peltanor-controller");
  }

  private final String _bucket;
  private final String _key;
}
