// Stand-in for the Load Tester engine's live metrics: the metric sets of the running (or last) test.
package com.webperformanceinc.datamodel.metrics.operation;

import com.webperformanceinc.datamodel.metrics.IMetricSet;
import com.webperformanceinc.datamodel.metrics.MetricSetListener;
import com.webperformanceinc.datamodel.metrics.MetricSetMap;

public class LiveMetricService
{
  public static LiveMetricService getActiveInstance()
  {
    return INSTANCE;
  }

  public MetricSetMap getLiveSetMap()
  {
    return _live_sets;
  }

  public void setLiveSetMap(MetricSetMap sets)
  {
    _live_sets = sets;
  }

  public void subscribeTo(int set_id, MetricSetListener listener)
  {
    IMetricSet set = _live_sets.getSet(set_id);
    if(set != null)
      set.addListener(listener);
  }

  private volatile MetricSetMap _live_sets = new MetricSetMap();
  private static final LiveMetricService INSTANCE = new LiveMetricService();
}
