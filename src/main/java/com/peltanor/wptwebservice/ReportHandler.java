/*
 * Serves requests whose target begins with /report/ by passing the path segments and request
 * parameters to the ReportManager singleton and streaming the report it returns. Each parameter
 * becomes one Properties entry, and the path info is split on slashes into segments, so null path
 * info gives an empty array. Any throwable raised while servicing or writing goes to the manager's
 * error handler with the parameters, and the output stream is then closed.
 */
package com.peltanor.wptwebservice;

import com.webperfcenter.util.Debug;
import com.webperformanceinc.report.ReportDispatchResult;
import com.webperformanceinc.report.ReportManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class ReportHandler extends AbstractHandler
{
	public void handle(String target, Request request, HttpServletRequest httpServletRequest, HttpServletResponse response)
			throws IOException, ServletException
	{
		if (target.startsWith("/report/"))
		{
			Properties params = new Properties();
			Enumeration<String> names = request.getParameterNames();
			while (names.hasMoreElements())
			{
				String name = names.nextElement();
				// getParameter returns only the first value, so a repeated parameter keeps one
				// value.
				params.setProperty(name, request.getParameter(name));
			}

			ArrayList<String> path_elements = new ArrayList<String>();
			String path = request.getPathInfo();
			if (path != null)
			{
				// StringTokenizer skips empty tokens, so "/a//b/" yields [a, b].
				StringTokenizer tokenizer = new StringTokenizer(path, "/");
				while (tokenizer.hasMoreTokens())
				{
					path_elements.add(tokenizer.nextToken());
				}
			}

			try
			{
				ReportDispatchResult result = ReportManager.getInstance().service(path_elements.toArray(new String[path_elements.size()]), params);
				if (result == null)
				{
					Debug.log.out("ReportHandler.handle() - Unable to service report request: " + target);
					// Returns before setHandled, so a null result leaves the request unhandled
					// here.
					return;
				}
				else
				{
					// Expires is one minute in the past, so the report is already stale on
					// arrival.
					response.setDateHeader("Expires", System.currentTimeMillis() - 60000);
					response.setHeader("Cache-Control", "no-cache");
					response.setHeader("Pragma", "no-cache");
					response.setContentType(result.getContentType());
					result.writeContent(response.getOutputStream());
				}
			}
			catch (Throwable e)
			{
				ReportManager.getInstance().handleGenerationError(params, e);
				response.getOutputStream().close();
			}
			request.setHandled(true);
		}
	}
}
