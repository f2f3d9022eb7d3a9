package com.peltanor.portal.common.database;

import com.peltanor.portal.common.database.controller.HeadlessControllerTestResult;

import java.io.IOException;

/**
 * The portal's store, as a controller reaches it.
 */
public interface PortalServiceDatabase
{
  public void newTestResult(HeadlessControllerTestResult result) throws IOException;
}
