package com.obtano.gazelle.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for Authorize.Net's card-present gateway (a billing service). It answers the anet-java-sdk's
 * AIM card-present POST to /gateway/transact.dll with the XML response the SDK reads, and DECLINES every
 * transaction: approve() is false here. Point the gateway at it with the payment method parameter
 * "login,key,md5,CUSTOM" and the system property authorizenet.url=http://localhost:PORT.
 */
public class AuthorizeNetStub {

	private final HttpServer server;
	private final AtomicInteger transactions = new AtomicInteger(1000);

	public AuthorizeNetStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/gateway/transact.dll", exchange -> {
			Map<String, String> request = new HashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					request.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String track1 = request.getOrDefault("x_track1", "");
			String number = track1.replaceAll("^%?B?(\\d+)\\^.*$", "$1");
			boolean approved = approve(request);
			String xml = "<?xml version=\"1.0\" ?><response><ResponseCode>" + (approved ? 1 : 2) + "</ResponseCode>"
					+ (approved ? "<Messages><Message><Code>1</Code><Description><![CDATA[This transaction has been approved.]]></Description></Message></Messages>"
							: "<Errors><Error><ErrorCode>2</ErrorCode><ErrorText><![CDATA[This transaction has been declined.]]></ErrorText></Error></Errors>")
					+ "<AuthCode>" + (approved ? "A" + transactions.get() : "") + "</AuthCode><TransID>" + transactions.incrementAndGet()
					+ "</TransID><TransHash></TransHash><TestMode>0</TestMode>"
					+ "<AccountNumber>XXXX" + (number.length() > 4 ? number.substring(number.length() - 4) : number) + "</AccountNumber>"
					+ "<AccountType>" + (number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "") + "</AccountType></response>";
			byte[] answer = xml.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	/** Whether the transaction (its x_ fields) is approved: never, here. */
	protected boolean approve(Map<String, String> request) {
		return false;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves on the port given (0 picks a free one) and prints the address. */
	public static void main(String[] args) throws IOException {
		System.out.println("http://localhost:" + new AuthorizeNetStub(args.length > 0 ? Integer.parseInt(args[0]) : 0).getPort());
	}
}
