package com.peltanor.controller.client;

/**
 * What the portal sends to set a controller up: the cloud account keys, an optional license
 * and the portal's address for test result reports.
 */
public class ControllerConfiguration
{
  public String getAccessKey()
  {
    return _access_key;
  }

  public void setAccessKey(String access_key)
  {
    _access_key = access_key;
  }

  public String getSecretKey()
  {
    return _secret_key;
  }

  public void setSecretKey(String secret_key)
  {
    _secret_key = secret_key;
  }

  public byte[] getLicense()
  {
    return _license;
  }

  public void setLicense(byte[] license)
  {
    _license = license;
  }

  public String getReturnAddress()
  {
    return _return_address;
  }

  public void setReturnAddress(String return_address)
  {
    _return_address = return_address;
  }

  private String _access_key;
  private String _secret_key;
  private byte[] _license = null;
  private String _return_address;
}
