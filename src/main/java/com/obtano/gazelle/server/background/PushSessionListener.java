/*
 * Releases a session's push registration with PushManager when the HTTP session ends; creation
 * needs no action.
 */
package com.obtano.gazelle.server.background;

import com.obtano.gazelle.server.system.PushManager;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class PushSessionListener implements HttpSessionListener {

	public void sessionCreated(HttpSessionEvent event) {
	}

	public void sessionDestroyed(HttpSessionEvent event) {
		PushManager.getInstance().unregisterComet(event.getSession());
	}
}
