/*
 * Tracks a repository creation job by a message plus success and completion flags, starting
 * incomplete and unsuccessful with an empty message.
 */
package com.peltanor.portal.common.database.controller;

/**
 * How far a repository creation job has come.
 */
public class RepositoryCreationStatus
{
  public String getStatusMessage()
  {
    return _status_message;
  }

  public void setStatusMessage(String status_message)
  {
    _status_message = status_message;
  }

  public boolean isSuccess()
  {
    return _success;
  }

  public void setSuccess(boolean success)
  {
    _success = success;
  }

  public boolean isComplete()
  {
    return _complete;
  }

  public void setComplete(boolean complete)
  {
    _complete = complete;
  }

  /**
   * Sets all three fields together, so a failed job reads as finished rather than still running.
   */
  public void fail(String message)
  {
    _status_message = message;
    _success = false;
    _complete = true;
  }

  private String _status_message = "";
  private boolean _success = false;
  private boolean _complete = false;
}
