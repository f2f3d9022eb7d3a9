// Stand-in for the Load Tester engine's metric sample: one value per metric of its set.
package com.webperformanceinc.datamodel.metrics;

import java.io.Serializable;

public class ISample implements Serializable
{
  public ISample(Object... metrics)
  {
    _metrics = metrics;
  }

  /**
   * @throws ArrayIndexOutOfBoundsException past the last metric
   */
  public Object getMetric(int index)
  {
    return _metrics[index];
  }

  private final Object[] _metrics;
}
