/*
 * Holds a controller's phase together with a progress label, a percentage and a report address.
 * The state is fixed when the object is built, and the other three can be set later. Equality
 * covers all four fields, so two snapshots compare equal only when nothing in them differs.
 */
package com.peltanor.controller.client;

import java.util.Objects;

/**
 * What the controller is doing, as the portal and the web UI see it.
 */
public class ControllerStatus
{
  /**
   * Starts with an empty label and 0 percent; every constructor leaves the report URL null.
   */
  public ControllerStatus(ControllerState state)
  {
    this(state, "", 0);
  }

  public ControllerStatus(ControllerState state, String label)
  {
    this(state, label, 0);
  }

  public ControllerStatus(ControllerState state, String label, int percent)
  {
    _state = state;
    _test_progress_label = label;
    _test_progress_percent = percent;
  }

  public ControllerState getState()
  {
    return _state;
  }

  public String getTestProgressLabel()
  {
    return _test_progress_label;
  }

  public void setTestProgressLabel(String label)
  {
    _test_progress_label = label;
  }

  public int getTestProgressPercent()
  {
    return _test_progress_percent;
  }

  public void setTestProgressPercent(int percent)
  {
    _test_progress_percent = percent;
  }

  public String getReportUrl()
  {
    return _report_url;
  }

  public void setReportUrl(String report_url)
  {
    _report_url = report_url;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(!(obj instanceof ControllerStatus))
      return false;
    ControllerStatus other = (ControllerStatus)obj;
    // The report URL counts too, so setting only that field makes a status unequal to an otherwise
    // identical one; Objects.equals lets null labels and URLs match each other.
    return _state == other._state && _test_progress_percent == other._test_progress_percent
      && Objects.equals(_test_progress_label, other._test_progress_label) && Objects.equals(_report_url, other._report_url);
  }

  @Override
  public int hashCode()
  {
    // Hashes the same four fields that equals compares; because they are mutable, a status changed
    // after it was put into a hash set or map key is no longer found there.
    return Objects.hash(_state, _test_progress_label, _test_progress_percent, _report_url);
  }

  private ControllerState _state;
  private String _test_progress_label;
  private int _test_progress_percent;
  private String _report_url = null;
}
