/*
 * Holds the latest controller status, starting at IDLE, and passes each change to the listeners
 * added here. It announces a change through the implementation taken from the dispatcher that
 * those listeners are registered with. A status equal to the current one is not announced again.
 */
package com.peltanor.controller;

import com.peltanor.controller.client.ControllerState;
import com.peltanor.controller.client.ControllerStatus;
import com.webperformanceinc.util.MethodDispatcher;

public class ControllerStatusContainer
{
	public ControllerStatus getStatus()
	{
		return _status;			
	}
	
	public void setStatus(ControllerStatus status)
	{
		// The status must not be null, since equals is called on it. An equal status leaves both
		// the field and the listeners untouched.
		if(status.equals(_status) == false)
		{
			_status = status;
			_listener.statusChanged(status);			
		}
	}
			
	public void addControllerStatusChangeListener(ControllerStatusChangeListener listener)
	{
		_listener_manager.addTarget(listener);
		// A newly added listener gets the current status at once, so it does not have to wait for
		// the next change.
		listener.statusChanged(_status);
	}
		
	public void removeControllerStatusChangeListener(ControllerStatusChangeListener listener)
	{
		_listener_manager.removeTarget(listener);
	}
	
	private MethodDispatcher<ControllerStatusChangeListener> _listener_manager = new MethodDispatcher<ControllerStatusChangeListener>(ControllerStatusChangeListener.class);
	protected ControllerStatusChangeListener _listener = MethodDispatcher.getImplementation(_listener_manager);
	ControllerStatus _status = new ControllerStatus(ControllerState.IDLE);
}
