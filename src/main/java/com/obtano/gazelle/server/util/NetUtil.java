/*
 * Sends HTTP GET and form-encoded POST requests and returns the response body as UTF-8 text. Both
 * go through open, which sets the timeouts, and read, which drains the stream and releases the
 * connection.
 */
package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class NetUtil {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(NetUtil.class);

	/**
	 * In milliseconds, and used for both the connect and the read timeout, so a call can wait up
	 * to about 30 seconds for each.
	 */
	static final int TIMEOUT = 30000;

	/**
	 * GETs url, with query appended when it is not empty, and returns the body. A status of 400 or
	 * more throws IOException.
	 */
	public static String httpGet(String url, String query) throws IOException {
		if (query != null && !query.isEmpty()) {
			// Joins with "&" when the URL already has a query string: "a?x=1" plus "y=2" gives
			// "a?x=1&y=2", while "a" plus "y=2" gives "a?y=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = open(url);
		return read(connection);
	}

	/**
	 * POSTs body as application/x-www-form-urlencoded and returns the response body.
	 */
	public static String httpPost(String url, String body) throws IOException {
		HttpURLConnection connection = open(url);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return read(connection);
	}

	private static HttpURLConnection open(String url) throws IOException {
		String methodName = "open";
		logger.debug(methodName, url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			// The stream is closed before disconnect, inside finally, whether or not the body was
			// read in full.
			in.close();
			connection.disconnect();
		}
	}
}
