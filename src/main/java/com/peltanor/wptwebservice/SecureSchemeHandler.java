/*
 * Jetty handler that keeps the controller behind SSL when the security configuration requires it,
 * sending plain requests to the secure scheme and port or refusing them with 403.
 */
package com.peltanor.wptwebservice;

import com.peltanor.controller.client.SecurityConfiguration;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.server.HttpChannel;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.URIUtil;

/**
 * Keep all the content of the controller behind SSL.
 */
public class SecureSchemeHandler extends AbstractHandler
{
    public SecureSchemeHandler()
    {
    }

	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// Returning without marking the request handled lets later handlers serve it normally.
		if (!SecurityConfiguration.getInstance().requireSSL())
		{
			return;
		}

        HttpChannel channel = baseRequest.getHttpChannel();
        // Secure requests, or those with no channel, pass through untouched.
        if (!baseRequest.isSecure() && channel != null)
        {
            HttpConfiguration http_config = channel.getHttpConfiguration();
            if (http_config == null)
            {
                response.sendError(HttpStatus.FORBIDDEN_403, "No http configuration available");
                return;
            }

            // A secure port of 0 or less means there is nowhere to redirect.
            if (http_config.getSecurePort() > 0)
            {
                String scheme = http_config.getSecureScheme();
                int port = http_config.getSecurePort();

                String url = URIUtil.newURI(scheme, baseRequest.getServerName(), port, baseRequest.getRequestURI(), baseRequest.getQueryString());

                response.setContentLength(0);
                response.sendRedirect(url);
            }
            else
            {
                response.sendError(HttpStatus.FORBIDDEN_403, "A secure port# is not provided in the HttpConfiguration. Cannot redirect.");
            }

            // Marking the request handled stops later handlers from writing to the redirect or
            // error response.
            baseRequest.setHandled(true);
        }
	}
}
