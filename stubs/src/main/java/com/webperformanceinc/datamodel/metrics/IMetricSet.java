// Stand-in for the Load Tester engine's metric set: samples in time order, and listeners to new ones.
package com.webperformanceinc.datamodel.metrics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class IMetricSet implements Serializable
{
  public synchronized ISample getLastSample()
  {
    return _samples.isEmpty() ? null : _samples.get(_samples.size() - 1);
  }

  public synchronized List<ISample> getRecentSamples(int count)
  {
    return new ArrayList<ISample>(_samples.subList(Math.max(0, _samples.size() - count), _samples.size()));
  }

  public synchronized List<ISample> getSamples()
  {
    return new ArrayList<ISample>(_samples);
  }

  public void addSample(ISample sample)
  {
    synchronized(this)
    {
      _samples.add(sample);
    }
    for(MetricSetListener listener : _listeners)
      listener.sampleAdded(this, sample);
  }

  /**
   * A listener is held once, however often it is added.
   */
  public void addListener(MetricSetListener listener)
  {
    _listeners.add(listener);
  }

  private final List<ISample> _samples = new ArrayList<ISample>();
  private final transient CopyOnWriteArraySet<MetricSetListener> _listeners = new CopyOnWriteArraySet<MetricSetListener>();
}
