// Stand-in for the Load Tester engine's error record (com.webperfcenter.util.Error).
package com.webperfcenter.util;

import com.webperformanceinc.datamodel.metrics.loadtest.LoadtestResult;

import java.io.Serializable;

public class Error implements Serializable
{
  public Error(String description, String long_description, long time, String url, String txn_title)
  {
    _description = description;
    _long_description = long_description;
    _time = time;
    _url = url;
    _txn_title = txn_title;
  }

  public String getDescription()
  {
    return _description;
  }

  public String getLongDescription()
  {
    return _long_description;
  }

  public long getTime()
  {
    return _time;
  }

  public String getURL(LoadtestResult result)
  {
    return _url;
  }

  public String getTxnTitle(LoadtestResult result)
  {
    return _txn_title;
  }

  private final String _description;
  private final String _long_description;
  private final long _time;
  private final String _url;
  private final String _txn_title;
}
