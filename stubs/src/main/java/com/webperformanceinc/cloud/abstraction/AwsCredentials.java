// Stand-in for the Load Tester's AWS credentials; the S3 stand-in server asks for none.
package com.webperformanceinc.cloud.abstraction;

public class AwsCredentials
{
  public AwsCredentials(String access_key, String secret_key)
  {
    _access_key = access_key;
    _secret_key = secret_key;
  }

  private final String _access_key;
  private final String _secret_key;
}
