// Stand-in for the Load Tester engine's load test result: its profile, duration, errors and metric sets.
// Set 2, the test summary, holds a sample a second: [sample time ms, active users, pages completed, errors].
package com.webperformanceinc.datamodel.metrics.loadtest;

import com.webperfcenter.trainer.model.LoadProfile;
import com.webperfcenter.util.Error;
import com.webperformanceinc.datamodel.metrics.IMetricSet;
import com.webperformanceinc.datamodel.metrics.MetricSetMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoadtestResult implements Serializable
{
  public static final int SUMMARY_SET_ID = 2;

  public static class Definition implements Serializable
  {
    public Definition getTestSummaryDefinition()
    {
      return this;
    }

    public int getSetId()
    {
      return SUMMARY_SET_ID;
    }
  }

  public LoadtestResult(LoadProfile profile)
  {
    _profile = profile;
    _sets.putSet(SUMMARY_SET_ID, new IMetricSet());
  }

  public LoadProfile getLoadProfile()
  {
    return _profile;
  }

  public long getDuration()
  {
    return _duration_ms;
  }

  public void setDuration(long duration_ms)
  {
    _duration_ms = duration_ms;
  }

  public synchronized List<Error> getErrors()
  {
    return new ArrayList<Error>(_errors);
  }

  public synchronized void addError(Error error)
  {
    _errors.add(error);
  }

  public MetricSetMap getMetricSetMap()
  {
    return _sets;
  }

  public Definition getDefinition()
  {
    return new Definition();
  }

  private final LoadProfile _profile;
  private volatile long _duration_ms = 0;
  private final List<Error> _errors = new ArrayList<Error>();
  private final MetricSetMap _sets = new MetricSetMap();
}
