package com.peltanor.controller.client;

/**
 * One metric sample as a plain array, so it can be written as JSON.
 */
public class JsonSerializableSampleWrapper
{
  public Object[] getMetrics()
  {
    return _metrics;
  }

  public void setMetrics(Object[] metrics)
  {
    _metrics = metrics;
  }

  private Object[] _metrics;
}
