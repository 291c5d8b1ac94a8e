package com.obtano.gazelle.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the vendor's update service (base/update.php), which can't be had here. It knows one latest build and
 * answers each check from the build ("gv") and locale that the server sends: whether that build is older than the
 * latest. Point the system property gazelle.update.url at http://localhost:PORT to reach it.
 */
public class UpdateServiceStub {

	public static HttpServer start(int port, int latestBuild) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/base/update.php", exchange -> {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
			}
			int build = Integer.parseInt(query.getOrDefault("gv", "0"));
			byte[] answer = ("build=" + build + "\nlatest=" + latestBuild + "\nupdate=" + (build < latestBuild) + "\nlocale="
					+ query.getOrDefault("locale", "") + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Serves on the port given (0 picks a free one) with the latest build given (default 1) and prints the address. */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 1);
		System.out.println("http://localhost:" + server.getAddress().getPort());
	}
}
