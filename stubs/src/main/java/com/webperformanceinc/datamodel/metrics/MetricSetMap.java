// Stand-in for the Load Tester engine's metric sets of a test, by set id.
package com.webperformanceinc.datamodel.metrics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MetricSetMap implements Serializable
{
  public IMetricSet getSet(int id)
  {
    return _sets.get(id);
  }

  public void putSet(int id, IMetricSet set)
  {
    _sets.put(id, set);
  }

  private final Map<Integer, IMetricSet> _sets = new HashMap<Integer, IMetricSet>();
}
