package com.peltanor.controller.client;

/**
 * The phase of work a controller reports inside its ControllerStatus.
 */
public enum ControllerState
{
  IDLE, LOADING_REPO, STARTING_TEST, RUNNING_TEST, UPLOADING_RESULTS
}
