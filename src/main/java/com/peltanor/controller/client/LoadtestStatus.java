/*
 * Carries five display strings for a running load test: elapsed time, total duration, time to the
 * next step, and the current and next step names. Each field starts as an empty string. The copy
 * constructor copies all five, and equals and hashCode cover all five, so a copy equals its
 * original until a setter changes one of them.
 */
package com.peltanor.controller.client;

import java.util.Objects;

/**
 * The running load test's times and test plan steps, as text for the web UI.
 */
public class LoadtestStatus
{
  public LoadtestStatus()
  {
  }

  /**
   * Copies the references field by field; because strings are immutable, a later setter call on
   * either object leaves the other unchanged.
   */
  public LoadtestStatus(LoadtestStatus original)
  {
    _time_elapsed_text = original._time_elapsed_text;
    _time_duration_text = original._time_duration_text;
    _time_to_next_step_text = original._time_to_next_step_text;
    _current_step_name = original._current_step_name;
    _next_step_name = original._next_step_name;
  }

  public String getTimeElapsedText()
  {
    return _time_elapsed_text;
  }

  public void setTimeElapsedText(String text)
  {
    _time_elapsed_text = text;
  }

  public String getTimeDurationText()
  {
    return _time_duration_text;
  }

  public void setTimeDurationText(String text)
  {
    _time_duration_text = text;
  }

  public String getTimeToNextStepText()
  {
    return _time_to_next_step_text;
  }

  public void setTimeToNextStepText(String text)
  {
    _time_to_next_step_text = text;
  }

  public String getCurrentStepName()
  {
    return _current_step_name;
  }

  public void setCurrentStepName(String name)
  {
    _current_step_name = name;
  }

  public String getNextStepName()
  {
    return _next_step_name;
  }

  public void setNextStepName(String name)
  {
    _next_step_name = name;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(!(obj instanceof LoadtestStatus))
      return false;
    LoadtestStatus other = (LoadtestStatus)obj;
    // Compares through Objects.equals because the setters accept null, even though every field
    // defaults to an empty string; a null field and an empty one are not equal.
    return Objects.equals(_time_elapsed_text, other._time_elapsed_text) && Objects.equals(_time_duration_text, other._time_duration_text)
      && Objects.equals(_time_to_next_step_text, other._time_to_next_step_text)
      && Objects.equals(_current_step_name, other._current_step_name) && Objects.equals(_next_step_name, other._next_step_name);
  }

  @Override
  public int hashCode()
  {
    // Uses exactly the fields equals uses, so equal statuses hash alike, for example an original
    // and its fresh copy.
    return Objects.hash(_time_elapsed_text, _time_duration_text, _time_to_next_step_text, _current_step_name, _next_step_name);
  }

  private String _time_elapsed_text = "";
  private String _time_duration_text = "";
  private String _time_to_next_step_text = "";
  private String _current_step_name = "";
  private String _next_step_name = "";
}
