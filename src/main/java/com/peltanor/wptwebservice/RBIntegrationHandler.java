/*
 * Serves requests whose target begins with /rbi/. The whole request body is read and passed, with
 * the target, to the RealBrowserIntegration singleton, and the returned message is sent back with
 * caching turned off. The reply is built in memory first so its length can be set before any bytes
 * go out; if building it fails, an empty 500 reply is sent instead.
 */
package com.peltanor.wptwebservice;

import com.webperfcenter.net.StreamUtils;
import com.webperfcenter.util.Debug;
import com.webperformanceinc.net.http.HeaderID;
import com.webperformanceinc.realbrowsers.RBIMessageResponse;
import com.webperformanceinc.realbrowsers.RealBrowserIntegration;
import com.webperformanceinc.util.ByteArrayBuffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class RBIntegrationHandler extends AbstractHandler
{
	public void handle(String target, Request request, HttpServletRequest httpServletRequest, HttpServletResponse response)
			throws IOException, ServletException
	{
		// Other targets return without marking the request handled.
		if (target.startsWith("/rbi/"))
		{
			// Read the content and pass it to the RealBrowserIntegration handler.
			ByteArrayBuffer input_content = StreamUtils.readFully(request.getInputStream());
			RBIMessageResponse result = RealBrowserIntegration.getInstance().handleEvent(target, input_content.toString());
			// Expires carries the current time in milliseconds as a plain number, alongside the
			// two no-cache headers below.
			response.setHeader("Expires", Long.toString(System.currentTimeMillis()));
			response.setHeader(HeaderID.CACHE_CONTROL.toString(), "no-cache");
			response.setHeader(HeaderID.PRAGMA.toString(), "no-cache");
			response.setContentType(result.getContentType());

			byte[] content;

			try
			{
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				result.writeContent(buffer);
				content = buffer.toByteArray();
			}
			catch (Exception e)
			{
				Debug.log.out("RBIntegrationHandler.handle()", e);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				content = new byte[0];
			}

			// Zero after a failed render, so the 500 reply has an empty body.
			response.setContentLength(content.length);
			try
			{
				response.getOutputStream().write(content);
			}
			catch (Exception e)
			{
				// Not much we can do here but log the problem and keep going.
				Debug.log.out("RBIntegrationHandler.handle()", e);
			}
			// Marked handled even when writing the body above threw.
			request.setHandled(true);
		}
	}

}
