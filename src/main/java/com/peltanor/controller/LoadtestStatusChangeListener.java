/*
 * Callback contract for code told when a load test status changes.
 */
package com.peltanor.controller;

import com.peltanor.controller.client.LoadtestStatus;

public interface LoadtestStatusChangeListener
{
 public void statusChanged(LoadtestStatus status);
}
