package com.obtano.gazelle.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Stands in for the vendor's licence service (entitlement check and trial). It always refuses:
 * every request is answered "valid=false" with no entitlement. Point the system property
 * gazelle.licence.url at http://localhost:PORT to reach it.
 */
public class LicenceServiceStub {

	static final byte[] REFUSAL = "valid=false\nerror=Entitlement refused by the licence service\n".getBytes();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, REFUSAL.length);
			exchange.getResponseBody().write(REFUSAL);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Serves on the port given (0 picks a free one) and prints the address. */
	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://localhost:" + server.getAddress().getPort());
	}
}
