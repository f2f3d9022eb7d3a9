/*
 * Adapts a JavaHttpTransport to PortalServiceDatabase: newTestResult serializes the result with
 * Jackson and posts it to newTestResult under the transport's base address, ignoring the reply
 * body.
 */
package com.peltanor.portal.common.webservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.peltanor.portal.common.database.PortalServiceDatabase;
import com.peltanor.portal.common.database.controller.HeadlessControllerTestResult;

import java.io.IOException;

/**
 * The portal's store reached over its web service.
 */
public class PortalClient
{
  public static PortalServiceDatabase create(final JavaHttpTransport transport)
  {
    return new PortalServiceDatabase()
    {
      @Override
      public void newTestResult(HeadlessControllerTestResult result) throws IOException
      {
        // Jackson names the JSON fields after the getters, so getOrgId becomes orgId.
        transport.post("newTestResult", new ObjectMapper().writeValueAsString(result));
      }
    };
  }
}
