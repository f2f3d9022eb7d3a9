// Stand-in for the Load Tester engine's listener to new samples of a metric set.
package com.webperformanceinc.datamodel.metrics;

public interface MetricSetListener
{
  public void sampleAdded(IMetricSet set, ISample sample);
}
