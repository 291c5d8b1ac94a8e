package com.obtano.gazelle.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for an external JasperServer (a whole report server, not rebuilt here). It serves under
 * http://localhost:PORT/jasperserver, the root URL that the setting jasper.rooturl holds: flow.html answers the
 * ping, and a report URL (flow.html?_flowId=viewReportFlow&reportUnit=..., olap/viewOlap.html?name=...) is looked up
 * in the folder of report definitions it was started with (the unit's last name + ".jrxml") and answered with a page
 * that names the unit, the output and the parameters received, or 404 when no such definition is there.
 */
public class JasperServerStub {

	public static HttpServer start(int port, File definitions) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/jasperserver/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String unit = null;
			StringBuilder page = new StringBuilder("<html><body>");
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
					if (kv[0].equals("reportUnit") || kv[0].equals("name")) {
						unit = value;
					}
					if (!kv[0].equals("j_password")) {
						page.append("<p>").append(kv[0]).append(" = ").append(value).append("</p>");
					}
				}
			}
			int status = 200;
			if (unit != null && !new File(definitions, unit.substring(unit.lastIndexOf('/') + 1) + ".jrxml").isFile()) {
				status = 404;
				page.append("<p>No report unit ").append(unit).append("</p>");
			} else if (unit == null) {
				page.append("<p>JasperServer</p>");
			}
			byte[] body = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Serves the report definitions of the folder given (default: the built ones) on the port given (0 picks a free one). */
	public static void main(String[] args) throws IOException {
		File definitions = new File(args.length > 1 ? args[1] : "war/WEB-INF/classes/com/obtano/gazelle/server/report/def");
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, definitions);
		System.out.println("http://localhost:" + server.getAddress().getPort() + "/jasperserver");
	}
}
