// Stand-in for the Load Tester host's cloud account settings: access key = secret key lines
// in <config folder>/cloud-accounts.properties.
package com.webperfcenter.trainer.controller.engines;

import com.webperfcenter.trainer.model.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class CloudAccountConfiguration
{
  private CloudAccountConfiguration(String access_key, String secret_key)
  {
    _access_key = access_key;
    _secret_key = secret_key;
  }

  public static List<CloudAccountConfiguration> createConfigurations(String access_key, String secret_key)
  {
    return Collections.singletonList(new CloudAccountConfiguration(access_key, secret_key));
  }

  public static List<CloudAccountConfiguration> readConfigurations() throws IOException
  {
    List<CloudAccountConfiguration> list = new ArrayList<CloudAccountConfiguration>();
    Properties accounts = load();
    for(String key : accounts.stringPropertyNames())
      list.add(new CloudAccountConfiguration(key, accounts.getProperty(key)));
    return list;
  }

  public static void saveConfigurations(List<CloudAccountConfiguration> configurations) throws IOException
  {
    Properties accounts = load();
    for(CloudAccountConfiguration config : configurations)
      accounts.setProperty(config._access_key, config._secret_key);
    store(accounts);
  }

  public static void deleteConfigurations(List<CloudAccountConfiguration> configurations) throws IOException
  {
    Properties accounts = load();
    for(CloudAccountConfiguration config : configurations)
      accounts.remove(config._access_key);
    store(accounts);
  }

  private static Properties load() throws IOException
  {
    Properties accounts = new Properties();
    if(getFile().exists())
    {
      try (InputStream in = new FileInputStream(getFile()))
      {
        accounts.load(in);
      }
    }
    return accounts;
  }

  private static void store(Properties accounts) throws IOException
  {
    getFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(getFile()))
    {
      accounts.store(out, "cloud accounts");
    }
  }

  private static File getFile()
  {
    return new File(SystemProperties.getConfigFileLocation(), "cloud-accounts.properties");
  }

  private final String _access_key;
  private final String _secret_key;
}
