package com.obtano.gazelle.stub;

import com.paypal.sdk.core.nvp.NVPDecoder;
import com.paypal.sdk.core.nvp.NVPEncoder;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for PayPal's NVP API (a billing service), as server/www/paypal calls it through the PayPal NVP
 * stand-in library (system property paypal.nvp.endpoint=http://localhost:PORT/nvp). SetExpressCheckout
 * hands out a token; DoExpressCheckoutPayment answers unpaid (ACK=Failure): paid() is false here. Each
 * request's name=value pairs are kept in received().
 */
public class PaypalServiceStub {

	private final HttpServer server;
	private final AtomicInteger tokens = new AtomicInteger();
	private final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

	public PaypalServiceStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			NVPDecoder request = new NVPDecoder();
			NVPEncoder answer = new NVPEncoder();
			try {
				request.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				received.add(request.getMap());
				String method = request.get("METHOD");
				if ("SetExpressCheckout".equals(method)) {
					answer.add("ACK", "Success");
					answer.add("TOKEN", "EC-" + tokens.incrementAndGet());
				} else if ("DoExpressCheckoutPayment".equals(method) && paid(request.getMap())) {
					answer.add("ACK", "Success");
					answer.add("TOKEN", request.get("TOKEN"));
					answer.add("PAYMENTINFO_0_PAYMENTSTATUS", "Completed");
					answer.add("PAYMENTINFO_0_TRANSACTIONID", "TX" + request.get("TOKEN"));
					answer.add("PAYMENTINFO_0_AMT", request.get("PAYMENTREQUEST_0_AMT"));
				} else {
					answer.add("ACK", "Failure");
					answer.add("L_ERRORCODE0", "10486");
					answer.add("L_SHORTMESSAGE0", "This transaction couldn't be completed.");
				}
				byte[] body = answer.encode().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** Whether the buyer paid (DoExpressCheckoutPayment's name=value pairs): never, here. */
	protected boolean paid(Map<String, String> request) {
		return false;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public List<Map<String, String>> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	/** Serves on the port given (0 picks a free one) and prints the address. */
	public static void main(String[] args) throws IOException {
		System.out.println("http://localhost:" + new PaypalServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 0).getPort());
	}
}
