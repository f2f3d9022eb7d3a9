/*
 * Declares a single-method callback whose implementers receive a ControllerStatus value.
 */
package com.peltanor.controller;

import com.peltanor.controller.client.ControllerStatus;

public interface ControllerStatusChangeListener
{
    public void statusChanged(ControllerStatus status);
}
