/*
 * Callback contract for code told when a load test error changes.
 */
package com.peltanor.controller;

import com.peltanor.controller.service.resource.LoadtestError;

public interface LoadtestErrorChangeListener
{
  public void statusChanged(LoadtestError status);
}
