package com.obtano.gazelle.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the till connector, the device program on a POS computer that drives its cash drawer and customer line
 * display. It registers with the server's connector port (10103) with the line GazelleConnectorManager reads
 * ("REGISTER version,tenant,terminal,key,cashDrawer,lineDisplay"), then answers each line the server writes: "1" is a
 * heartbeat, "2" opens the cash drawer, "0,,,text" writes text to the line display. It records what arrives instead of
 * driving a device.
 */
public class ConnectorStub implements Runnable {

	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;
	/** The server's answer to the registration. */
	public final String registration;

	public ConnectorStub(String host, int port, String tenant, String terminal, String key, boolean cashDrawer, boolean lineDisplay) throws IOException {
		socket = new Socket(host, port);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new PrintWriter(socket.getOutputStream(), true);
		out.println("REGISTER 1," + tenant + "," + terminal + "," + key + "," + cashDrawer + "," + lineDisplay);
		registration = in.readLine();
		Thread thread = new Thread(this, "connector " + terminal);
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] operation = line.split(",,,", 2);
				switch (operation[0]) {
					case "1" -> received.add("HEARTBEAT");
					case "2" -> received.add("CASHDRAWER");
					case "0" -> received.add("LINEDISPLAY " + (operation.length > 1 ? operation[1].replace("{n}", "\n") : ""));
					default -> received.add("UNKNOWN " + line);
				}
				out.println("OK " + operation[0]);
			}
		} catch (IOException e) {
			// the server closed the connection
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	/** Registers as: tenant terminal key [host] and prints what arrives. */
	public static void main(String[] args) throws Exception {
		ConnectorStub stub = new ConnectorStub(args.length > 3 ? args[3] : "localhost", 10103, args[0], args[1], args[2], true, true);
		System.out.println(stub.registration);
		for (int shown = 0;; Thread.sleep(500)) {
			while (shown < stub.received.size()) {
				System.out.println(stub.received.get(shown++));
			}
		}
	}
}
