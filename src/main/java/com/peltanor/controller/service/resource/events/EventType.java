package com.peltanor.controller.service.resource.events;

/**
 * These are the different types of events that can be sent to a client.
 * Typically they're specific to a particular concern (eg. controller status or loadtest status);
 * clients subscribe to one or more events and get pushed those events.
 */
public enum EventType
{
  ControllerStatus, LoadtestStatus, SummaryMetrics, Ping
}
