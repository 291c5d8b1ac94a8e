package com.obtano.gazelle.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for an SMS gateway (an outside HTTP service). It receives the GET requests that
 * server/communicate/SMS sends through the setting sms.urlpattern (for example
 * http://localhost:PORT/send?token={TOKEN}&from={ORIGINATOR}&to={TO}&text={MESSAGE}), keeps each
 * request's decoded parameters in received(), and answers as a gateway does on receipt: the
 * message id it gave the message.
 */
public class SmsGatewayStub {

	private final HttpServer server;
	private final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

	public SmsGatewayStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> message = new LinkedHashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				message.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			received.add(message);
			byte[] answer = ("OK id=" + received.size() + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The messages received so far, each as its request parameters. */
	public List<Map<String, String>> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves on the port given (0 picks a free one) and prints the address. */
	public static void main(String[] args) throws IOException {
		SmsGatewayStub gateway = new SmsGatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://localhost:" + gateway.getPort());
	}
}
