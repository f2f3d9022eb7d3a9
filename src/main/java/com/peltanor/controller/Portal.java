/*
 * Builds a portal database client that talks over plain Java HTTP to the configured return
 * address. A malformed address throws MalformedURLException before any client exists.
 */
package com.peltanor.controller;

import com.peltanor.controller.client.ControllerConfiguration;
import com.peltanor.portal.common.database.PortalServiceDatabase;
import com.peltanor.portal.common.webservice.JavaHttpTransport;
import com.peltanor.portal.common.webservice.PortalClient;

import java.net.MalformedURLException;
import java.net.URL;

public class Portal
{
  public static PortalServiceDatabase createConnection(ControllerConfiguration config) throws MalformedURLException
  {
    return PortalClient.create(new JavaHttpTransport(new URL(config.getReturnAddress())));
  }
}
