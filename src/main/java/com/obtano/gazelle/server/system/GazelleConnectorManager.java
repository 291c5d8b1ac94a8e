/*
 * Accepts connector registrations on TCP port 10103 in a background thread and keeps one open
 * socket per tenant and terminal in socketMap, which both the listener thread and callers use.
 * Each accepted connection sends one line such as "REGISTER 1.0,t1,POS1,abc,true,false". It is
 * stored only if the tenant is initialised and the key field equals the tenant's configured
 * connector key, and it replaces any older socket for the same tenant and terminal.
 * sendToGazelleConnector and sendHeartbeats write one line and wait for one reply line on a stored
 * socket, and drop the entry when that fails.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblTerminal;

import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class GazelleConnectorManager {

	/**
	 * Set on every accepted socket, so each nextLine on it, here and in the send methods, gives up
	 * after 7.5 seconds instead of blocking on a silent connector.
	 */
	private final int SO_TIMEOUT_MS = 7500;

	static GazelleLogger logger = GazelleLoggerFactory
	    .getLogger(GazelleConnectorManager.class);

	/**
	 * Registered socket plus the devices the connector reported; the two flags gate operations "2"
	 * and "0" in sendToGazelleConnector.
	 */
	class ConnectorMetadata {
		public ConnectorMetadata(Socket socket, boolean cashDrawer,
		    boolean lineDisplay) {
			super();
			this.LINEDISPLAY = lineDisplay;
			this.CASHDRAWER = cashDrawer;
			this.SOCKET = socket;
		}

		public boolean CASHDRAWER;
		public boolean LINEDISPLAY;
		public Socket SOCKET;
	}

	ServerSocket serverSocket = null;

	// key : tenantId,terminal
	private Map<String, ConnectorMetadata> socketMap = new ConcurrentHashMap<String, ConnectorMetadata>();

	/**
	 * Lazily created in the synchronized getInstance, so concurrent first calls still share one
	 * instance.
	 */
	private static GazelleConnectorManager INSTANCE = null;

	private GazelleConnectorManager() {

	}

	public static synchronized GazelleConnectorManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GazelleConnectorManager();
		}
		return INSTANCE;
	}

	public void start() {
		final String methodName = "start";

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					serverSocket = new ServerSocket(10103);

					// Connections are handled one at a time on this thread, so a client that never
					// sends its line holds up the others until the read timeout.
					while (true) {

						Socket clientSocket = serverSocket.accept();

						try {

							clientSocket.setSoTimeout(SO_TIMEOUT_MS);
							Scanner is = new Scanner(
							    clientSocket.getInputStream());
							PrintWriter os = new PrintWriter(
							    clientSocket.getOutputStream());

							// read in connection string, check gazelle
							// connector key against the settings, if okay
							// then register
							String token = is.nextLine();
							logger.debug(methodName,
							    "Received : " + maskConnectorKey(token));

							// Worked example: "REGISTER 1.0,t1,POS1,abc,true,false" splits into
							// six fields; a line with fewer than six throws
							// ArrayIndexOutOfBoundsException, which the catch below handles by
							// closing the socket without a reply.
							token = token.replace("REGISTER ", "");

							String[] splitted = token.split(",");
							String version = splitted[0];
							String tenantId = splitted[1];
							String terminal = splitted[2];
							String gazelleConnectorKey = splitted[3].trim();
							// Only the exact text "true" enables a device; "TRUE" or "yes" leave
							// it false.
							boolean cashDrawer = splitted[4].equals("true");
							boolean lineDisplay = splitted[5].equals("true");

							if (!TenantManager.getInstance()
							    .isInitialised(tenantId)) {
								os.write("ERROR : Uninitialized\n");
								os.flush();
								clientSocket.close();
								continue;
							}

							SettingsManager settings = SettingsManager
							    .getInstance(tenantId);

							String serverKey = settings
							    .getServerGazelleConnector();

							// A tenant with no key configured rejects every connector.
							if (serverKey == null || serverKey.isEmpty()
							    || !serverKey.equals(gazelleConnectorKey)) {
								os.write(
								    "ERROR : Invalid Gazelle Connector Key\n");
								os.flush();
								clientSocket.close();
								continue;
							}

							String mapKey = tenantId + "," + terminal;

							try {
								// When nothing is registered for mapKey, get returns null and the
								// NullPointerException falls into the empty catch, so registration
								// simply continues.
								Socket existingSocket = socketMap.get(mapKey).SOCKET;
								if (existingSocket != null) {
									try {
										// Closing first disconnects the earlier connector for this
										// terminal before the new socket takes its place.
										existingSocket.close();
									} catch (Exception e) {
									}
									socketMap.remove(mapKey);
								}
							} catch (Exception e) {

							}

							ConnectorMetadata metaData = new ConnectorMetadata(
							    clientSocket, cashDrawer, lineDisplay);

							socketMap.put(mapKey, metaData);

							logger.debug(methodName,
							    "Registered : " + mapKey);
							// Confirmation echoes the key and flags, e.g. "Server Key t1,POS1 -
							// true - false"; the socket is left open because socketMap now owns
							// it.
							os.write("Server Key " + mapKey + " - "
							    + cashDrawer + " - " + lineDisplay + "\n");
							os.flush();

						} catch (Exception e) {
							logger.exception(methodName, e);
							try {
								clientSocket.close();
							} catch (Exception e1) {
							}
							continue;
						}

					}
				} catch (Exception e) {
					// Reached only when creating the server socket or accept fails, which ends the
					// listener thread.
					logger.error(methodName,
					    "Unable to start Gazelle Connector service");
				}
			}
		};
		thread.start();
	}

	// hides the connector key (fourth field) of a registration line
	private static String maskConnectorKey(String token) {
		// Limit -1 keeps trailing empty fields, so join rebuilds the same field count; "REGISTER
		// 1.0,t1,POS1,abc,true,false" becomes "REGISTER 1.0,t1,POS1,****,true,false".
		String[] parts = token.split(",", -1);
		if (parts.length > 3) {
			parts[3] = "****";
		}
		return String.join(",", parts);
	}

	public void sendToGazelleConnector(String operation, String message,
	    String tenantId, TblTerminal tblTerminal) {
		final String methodName = "sendToGazelleConnector";

		if (message != null && !message.isEmpty()) {
			// With operation "2" and message "open" the line sent is "2,,,open"; a null or empty
			// message sends just "2".
			message = operation + ",,," + message;
		} else {
			message = operation;
		}

		// Must match the mapKey format used at registration, tenantId + "," + terminal name.
		String key = tenantId + "," + tblTerminal.getName();

		ConnectorMetadata metadata = socketMap.get(key);

		if (metadata != null) {

			// Cash drawer ("2") and line display ("0") commands are silently skipped when the
			// connector did not report that device.
			if (operation.equals("2") && metadata.CASHDRAWER == false)
				return;

			if (operation.equals("0") && metadata.LINEDISPLAY == false)
				return;

			logger.debug(methodName, "Send To : " + key);

			Socket storedClientSocket = metadata.SOCKET;
			try {
				Scanner is = new Scanner(storedClientSocket.getInputStream());
				PrintWriter os = new PrintWriter(
				    storedClientSocket.getOutputStream());

				os.write(message + "\n");
				os.flush();

				// Blocks the caller until the connector answers or the socket timeout expires.
				String response = is.nextLine();

				logger.debug(methodName, response);
			} catch (Exception e) {
				logger.exception(methodName, e);
				try {
					storedClientSocket.close();
				} catch (Exception e1) {
				}
				// Any write or read failure closes the socket and forgets it, so the connector
				// must register again.
				socketMap.remove(key);
			}
		}
	}

	/**
	 * Keys are collected first and removed after the loop, so the map is not changed by this
	 * method while its entrySet is iterated.
	 */
	public void sendHeartbeats() {
		final String methodName = "sendHeartbeats";

		List<String> toBeRemoved = new ArrayList<String>();

		// ConcurrentHashMap iteration tolerates registrations made by the listener thread during
		// this loop.
		for (Map.Entry<String, ConnectorMetadata> entry : socketMap.entrySet()) {
			String key = entry.getKey();
			Socket clientSocket = entry.getValue().SOCKET;

			try {
				PrintWriter os = new PrintWriter(
				    clientSocket.getOutputStream());
				Scanner is = new Scanner(clientSocket.getInputStream());

				// Heartbeat "1"; a connector that does not reply within the timeout is collected
				// for removal.
				os.write("1\n");
				os.flush();
				String response = is.nextLine();

				logger.debug(methodName, response);
			} catch (Exception e) {
				toBeRemoved.add(key);
			}
		}

		for (String key : toBeRemoved) {
			try {
				// If the entry was already removed elsewhere, get returns null and the exception
				// is ignored.
				socketMap.get(key).SOCKET.close();
			} catch (Exception e) {
			}
			socketMap.remove(key);
		}
	}
}
