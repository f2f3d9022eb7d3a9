// Stand-in for the Load Tester engine's load profile: test cases, a test plan and a duration.
package com.webperfcenter.trainer.model;

import com.webperfcenter.trainer.model.testplan.factories.LegacyTestPlan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoadProfile implements Serializable
{
  public LoadProfile(String name)
  {
    _name = name;
  }

  public String getName()
  {
    return _name;
  }

  public LegacyTestPlan getTestPlan()
  {
    return _test_plan;
  }

  public void setTestPlan(LegacyTestPlan plan)
  {
    _test_plan = plan;
  }

  public TestDurationConfiguration getTestDurationConfiguration()
  {
    return _duration_configuration;
  }

  public void setTestDurationConfiguration(TestDurationConfiguration configuration)
  {
    _duration_configuration = configuration;
  }

  public void add(LoadProfileEntry entry)
  {
    _entries.add(entry);
  }

  public List<LoadProfileEntry> getEntries()
  {
    return _entries;
  }

  private final String _name;
  private LegacyTestPlan _test_plan = LegacyTestPlan.createDefault();
  private TestDurationConfiguration _duration_configuration = null;
  private final List<LoadProfileEntry> _entries = new ArrayList<LoadProfileEntry>();
}
