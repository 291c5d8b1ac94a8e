// Stand-in for gwt-comet's CometServletResponse, written from the project's callers: one held HTTP
// response, to which queued messages are written one per line.
package net.zschech.gwt.comet.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CometServletResponse {

	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final List<String> queue = new ArrayList<String>();
	private boolean terminated;

	CometServletResponse(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public synchronized void write(String message) throws IOException {
		if (terminated) {
			throw new IOException("Comet response is terminated");
		}
		queue.add(message);
		notifyAll();
	}

	public synchronized boolean isTerminated() {
		return terminated;
	}

	/** Ends the hold; messages already queued are still written. */
	public synchronized void terminate() throws IOException {
		terminated = true;
		notifyAll();
	}

	/**
	 * Writes queued messages until terminated or timeoutMillis have passed; returns false when the
	 * client has gone (a write failed).
	 */
	boolean hold(long timeoutMillis) throws IOException, InterruptedException {
		response.setContentType("text/plain; charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		PrintWriter out = response.getWriter();
		response.flushBuffer();
		long end = System.currentTimeMillis() + timeoutMillis;
		boolean last;
		do {
			List<String> messages;
			synchronized (this) {
				long left = end - System.currentTimeMillis();
				if (queue.isEmpty() && !terminated && left > 0) {
					wait(left);
				}
				messages = new ArrayList<String>(queue);
				queue.clear();
				last = terminated || System.currentTimeMillis() >= end;
				terminated = last;
			}
			for (String message : messages) {
				out.print(message);
				out.print('\n');
			}
			out.flush();
			if (out.checkError()) {
				terminate();
				return false;
			}
		} while (!last);
		return true;
	}
}
