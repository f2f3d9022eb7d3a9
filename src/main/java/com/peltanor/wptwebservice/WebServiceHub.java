/*
 * Builds and starts one embedded Jetty server that listens on an HTTP port and an HTTPS port taken
 * from SystemProperties, both bound to the configured controller host. The constructor fills a
 * HandlerCollection in a fixed order: a secure-scheme handler under /controller, the ping handler,
 * then the report, real-browser-integration, Jersey controller service and static UI handlers that
 * the start arguments select. The static start methods create the shared instance once and ignore
 * later calls. waitForFullLoad polls the controller service's ping URL until it answers pong or 60
 * seconds pass.
 */
package com.peltanor.wptwebservice;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.webperfcenter.trainer.model.SystemProperties;
import com.webperfcenter.util.Debug;
import com.webperfcenter.util.DebugProperties;
import com.peltanor.controller.service.ControllerService;
import com.webperformanceinc.realbrowsers.recording.RealBrowserRecorder;
import com.webperformanceinc.trainer.playback.SSLContextFactory;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.servlet.ServletContainer;

/**
 * Support web-based services. 
 */
public class WebServiceHub
{
	/**
	 * Null until one of the start methods has run.
	 */
	public static WebServiceHub getInstance()
	{
		return INSTANCE;
	}

	public static void start(boolean reports, boolean real_browser_integration, boolean web_services)
	{
		// Only the first call builds a hub; later calls with other flags change nothing.
		if (INSTANCE == null)
		{
			// Start the hub and listen for requests.
			INSTANCE = new WebServiceHub(reports, real_browser_integration, web_services, null);
		}
	}

	public static void start(boolean reports, boolean real_browser_integration, boolean web_services, File web_ui_folder)
	{
		if (INSTANCE == null)
		{
			// Start the hub and listen for requests.
			INSTANCE = new WebServiceHub(reports, real_browser_integration, web_services, web_ui_folder);
		}
	}

	/**
	 * Blocks until a ping returns a JSON object whose response field is pong, retrying for up to
	 * 60 seconds. Once confirmed, later calls return at once; a timeout is only logged, never
	 * thrown.
	 */
	public void waitForFullLoad()
	{
		// Initial loading can take a while so keep pinging until it reports that it's ready.
		if(_full_load_confirmed)
			return;

		// Supply a 60 second timeout and then give up.
		long start_time = System.currentTimeMillis();
		// Attempts run back to back with no pause; a refused connection or other failure just
		// starts the next one.
		while(System.currentTimeMillis() < start_time + 60000)
		{
			// A new client per attempt, closed in the finally block, so none stays open when the
			// loop returns or ends.
			Client client = ClientBuilder.newClient(new ClientConfig(JacksonJsonProvider.class));
			try
			{
				WebTarget target = client.target(getControllerServiceURL("localhost", "ping"));
				Response response = target.request(MediaType.APPLICATION_JSON_TYPE).get();

				if(_debug_setup)
				{
					Debug.log.out("WebServiceHub.waitForFullLoad() - ping response:\n" + response.toString());
				}

				// Deserialize the response
				@SuppressWarnings("unchecked")
				HashMap<String, String> returned = response.readEntity(HashMap.class);

				// A reply that can't be read as a map throws and is caught below, so it counts as
				// a failed attempt.
				if("pong".equals(returned.get("response")))
				{
					if(_debug_setup)
						Debug.log.out("WebServiceHub.waitForFullLoad(): ping successful...WebServiceHub is ready.");
					_full_load_confirmed = true;
					return;
				}
			}
			catch (Exception e)
			{
				// The ping didn't work. We'll loop here.
			}
			finally
			{
				client.close();
			}
		}

		Debug.log.out("WebServiceHub.waitForFullLoad(): ping check failed. Gave up after 60 seconds :(");
	}

	/**
	 * Failures while building or starting are logged and swallowed, so construction still
	 * completes when no port ends up listening.
	 */
	public WebServiceHub(boolean reports, boolean real_browser_integration, boolean web_services, File web_ui_folder)
	{
		try
		{
			// Force all web services into secure mode.
			ContextHandler secure_redirect_handler = new ContextHandler();
			// Added first, so it sees /controller requests before the Jersey context that is added
			// later on the same path.
			secure_redirect_handler.setContextPath("/" + CONTROLLER_PATH);
			secure_redirect_handler.setHandler(new SecureSchemeHandler());
			_handlers.addHandler(secure_redirect_handler);

			//	Add a special ping service to make sure we're alive.
			_handlers.addHandler(new PingHandler());

			// Added without a context, so it receives the full request path such as /report/...
			if (reports)
				_handlers.addHandler(new ReportHandler());

			if (real_browser_integration)
			{
				// The recorder URL points back at this handler's /rbi/ target on the secure port
				// over localhost.
				_handlers.addHandler(new RBIntegrationHandler());

				// Set up the Real Browser Integration (RBI) recorder URL to come back to us.
				RealBrowserRecorder.getInstance().setRecorderURL("https://localhost:" + getSecurePort() + "/rbi/be/");
			}

			// Starting the Jersey support
			if (web_services)
			{
				ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
				context.setContextPath("/" + CONTROLLER_PATH);

				// Jersey serves the ControllerService resource for every path under /controller.
				ServletHolder holder = new ServletHolder(new ServletContainer(new ControllerService()));
				holder.setInitParameter("org.glassfish.jersey.api.json.POJOMappingFeature", "true");
				holder.setInitParameter("jersey.config.server.provider.classnames", "com.peltanor.controller.service.ControllerService");

				context.addServlet(holder, "/*");
				_handlers.addHandler(context);
			}

			if (web_ui_folder != null)
			{
				ServletContextHandler ui_context = new ServletContextHandler(ServletContextHandler.SESSIONS);
				ui_context.setContextPath("/" + CONTROLLER_UI_PATH);

				// Jetty's DefaultServlet serves files from the given folder, e.g.
				// /controllerUI/main.html maps to main.html in that folder.
				ServletHolder ui_holder = new ServletHolder("default", DefaultServlet.class);
				ui_holder.setInitParameter("resourceBase", web_ui_folder.getAbsolutePath());

				ui_context.addServlet(ui_holder, "/*");
				_handlers.addHandler(ui_context);
			}

			// Now start the server.
			Server server = new Server();
			server.setHandler(_handlers);

			// Both connectors must be attached before start; the HTTP one records the secure port
			// so redirects to HTTPS know where to go.
			addHttpConnector(server);
			addSslConnector(server);

			Debug.log.out(String.format("WebServiceHub starting on ports %d and %d.", _port, _secure_port));
			server.start();
		}
		catch (Exception e)
		{
			Debug.log.out("WebServiceHub was unable to start the server: " + e.getMessage(), e);
		}
	}

	private void addHttpConnector(Server server)
	{
		// Create a basic HTTP connector. Requests that must be secure are
		// redirected to the secure port.
		HttpConfiguration config = new HttpConfiguration();
		config.setSecurePort(_secure_port);
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
		connector.setHost(SystemProperties.getInstance().getWebControllerHost());
		connector.setPort(_port);
		server.addConnector(connector);
	}

	private void addSslConnector(Server server) throws InterruptedException, GeneralSecurityException, IOException
	{
		// Add the SSL layer so our traffic will be secure.
		SslContextFactory factory = new SslContextFactory(true);
		// The SSL context comes from the playback SSLContextFactory built for host localhost.
		factory.setSslContext(SSLContextFactory.createBrowserSSLContext("localhost"));

		HttpConfiguration config = new HttpConfiguration();
		// SecureRequestCustomizer marks requests on this connector as secure, so they report the
		// https scheme.
		config.addCustomizer(new SecureRequestCustomizer());
		config.setSecurePort(_secure_port);

		// Create the connector and secure it with SSL.
		ServerConnector ssl_connector = new ServerConnector(server, new SslConnectionFactory(factory, HttpVersion.HTTP_1_1.asString()), new HttpConnectionFactory(config));
		ssl_connector.setHost(SystemProperties.getInstance().getWebControllerHost());
		ssl_connector.setPort(_secure_port);
		server.addConnector(ssl_connector);
	}

	public int getPort()
	{
		return _port;
	}

	public int getSecurePort()
	{
		return _secure_port;
	}

	public String getControllerServiceURL(String hostname, String path)
	{
		return String.format("http://%s:%d/%s/%s", hostname, getPort(), CONTROLLER_PATH, path);
	}

	public String getControllerWebUiUrl(String hostname)
	{
		// Points at main.html in the static UI context served from the web UI folder.
		return String.format("http://%s:%d/%s/%s", hostname, getPort(), CONTROLLER_UI_PATH, "main.html");
	}

	/**
	 * The true argument lets handlers be added while running; a HandlerCollection passes each
	 * request to every handler in the order added.
	 */
	HandlerCollection _handlers = new HandlerCollection(true);

	//
	//	We also need a quick ping service so we can quickly detect when
	//	the WebServiceHub has fully loaded.
	//
	static class PingHandler extends AbstractHandler
	{
		public void handle(String target, Request request, HttpServletRequest httpServletRequest, HttpServletResponse response)
				throws IOException, ServletException
		{
			// Matches /ping and /ping/... but not /pingx, and answers pong as plain text.
			if (target.startsWith("/ping/") || target.equals("/ping"))
			{
				response.setContentType("text/plain;charset=utf-8");
				response.setStatus(HttpServletResponse.SC_OK);

				response.getWriter().println("pong");
				request.setHandled(true);
			}
		}
	}

	/**
	 * Set once a ping succeeds, so later waits return immediately.
	 */
	private boolean _full_load_confirmed = false;

	//	Port for the HTTP website.
	private int _port = SystemProperties.getInstance().getWebControllerUiPort();

	//	Port for the secure HTTP website.
	private int _secure_port = SystemProperties.getInstance().getWebControllerUiSecurePort();

	//	Constants for each context.
	private static final String CONTROLLER_PATH = "controller";
	/**
	 * Context names carry no leading slash; callers prepend it when building paths and URLs.
	 */
	private static final String CONTROLLER_UI_PATH = "controllerUI";

	//	Our singleton instance.
	private static WebServiceHub INSTANCE;

	//	Logging support...
	protected static boolean _debug_setup = DebugProperties.getDebugState("WebServiceHub.setup");
}
