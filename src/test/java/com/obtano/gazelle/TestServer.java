/*
 * Starts one embedded Jetty server per JVM on a free port, serving the built war folder with a
 * fresh temporary app data folder, and lets tests post form calls to its /api path. start() is
 * synchronized and lazy: each Api.call runs it first, so the shared static context and port fields
 * are set once, on the first call.
 */
package com.obtano.gazelle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtano.gazelle.stub.LicenceServiceStub;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves the built war folder with embedded Jetty as the launcher does (init parameters STANDALONE=h2 and
 * GAZELLE_APPDATA), once per test JVM, with the licence service stand-in behind gazelle.licence.url.
 */
public class TestServer {
	public static final String TENANT = "b0bfa14759";
	static WebAppContext context;
	static int port;

	public static synchronized WebAppContext start() throws Exception {
		if (context == null) {
			// Set before server.start(), with the stub bound to a free port by passing 0.
			System.setProperty("gazelle.licence.url", "http://localhost:" + LicenceServiceStub.start(0).getAddress().getPort());
			File appData = Files.createTempDirectory("gazelle-appdata").toFile();
			// Port 0 lets Jetty pick a free port, read back after start.
			Server server = new Server(0);
			context = new WebAppContext();
			context.setDescriptor("target/run/war/WEB-INF/web.xml");
			context.setResourceBase("target/run/war");
			context.setContextPath("/");
			// Parent-first class loading lets the webapp use classes from the test classpath.
			context.setParentLoaderPriority(true);
			context.getInitParams().put("STANDALONE", "h2");
			context.getInitParams().put("GAZELLE_APPDATA", appData.getAbsolutePath());
			server.setHandler(context);
			server.start();
			port = server.getConnectors()[0].getLocalPort();
		}
		return context;
	}

	/** An API client that keeps its HTTP session in a cookie, as a browser would. */
	public static class Api {
		/**
		 * Each Api instance has its own cookie jar, so separate instances hold separate sessions.
		 */
		final HttpClient http = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();

		public JsonObject call(String... params) throws Exception {
			start();
			StringBuilder body = new StringBuilder("a=" + TENANT);
			for (int i = 0; i < params.length; i += 2) {
				// Parameters come as name/value pairs, and only the values are encoded: call("m",
				// "x y") sends "a=b0bfa14759&m=x+y".
				body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
			}
			HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api"))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
			// The response body must be a JSON object, or getAsJsonObject throws.
			return new JsonParser().parse(http.send(request, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
		}
	}
}
