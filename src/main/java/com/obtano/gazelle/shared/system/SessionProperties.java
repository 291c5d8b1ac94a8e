/*
 * Carries per-session client details such as session id, address, browser, locale, time zone, time
 * zone offsets and login retry count as a serializable bean. Most fields are plain get/set pairs.
 * The browser setter lowercases its input, and the host page URL setter also derives the mobile
 * flag.
 */
package com.obtano.gazelle.shared.system;

import java.io.Serializable;
import java.util.Date;

public class SessionProperties implements Serializable {

	private static final long serialVersionUID = -3754455205794261370L;
	private String session = "";
	private String IP = "";
	private String browser = "";
	private boolean gazelleMobile = false;
	/**
	 * Null until set. The time zone name and host page URL also start null, while the other
	 * strings start empty and the ints start at 0.
	 */
	private Date sessionStart = null;
	private int clientTimeZoneOffSet = 0;
	private int serverTimeZoneOffSet = 0;
	private String clientLocale = "";
	private String clientTimeZone = null;
	private String clientHostPageBaseURL = null;
	private int loginRetryCount = 0;

	public void setBrowser(String browser) {
		// Stored lowercased. A null browser throws NullPointerException here.
		this.browser = browser.toLowerCase();
	}

	public String getBrowser() {
		return browser;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getIP() {
		return IP;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getSession() {
		return session;
	}

	public void setSessionStart(Date sessionStart) {
		this.sessionStart = sessionStart;
	}

	public Date getSessionStart() {
		return sessionStart;
	}

	public void setClientTimeZoneOffSet(int timeZoneOffSet) {
		this.clientTimeZoneOffSet = timeZoneOffSet;
	}

	public int getClientTimeZoneOffSet() {
		return clientTimeZoneOffSet;
	}

	public void setServerTimeZoneOffSet(int serverTimeZoneOffSet) {
		this.serverTimeZoneOffSet = serverTimeZoneOffSet;
	}

	public int getServerTimeZoneOffSet() {
		return serverTimeZoneOffSet;
	}

	public void setClientLocale(String clientLocale) {
		this.clientLocale = clientLocale;
	}

	public String getClientLocale() {
		return clientLocale;
	}

	public void setClientTimeZone(String clientTimeZone) {
		this.clientTimeZone = clientTimeZone;
	}

	public String getClientTimeZone() {
		return clientTimeZone;
	}

	public void setClientHostPageBaseURL(String clientHostPageBaseURL) {
		// This line only ever sets the flag to true. A URL without the marker leaves an earlier
		// true value in place, so setGazelleMobile is the only way to clear it.
		if (clientHostPageBaseURL.contains("/GazelleMobile")) {
			this.gazelleMobile = true;
		}
		// Every occurrence of the marker is removed: for example, "/app/GazelleMobile/" is stored
		// as "/app/" with the mobile flag set. A null URL throws NullPointerException at the
		// contains check above.
		this.clientHostPageBaseURL = clientHostPageBaseURL.replace("/GazelleMobile", "");
	}

	public String getClientHostPageBaseURL() {
		return clientHostPageBaseURL;
	}

	public void setLoginRetryCount(int loginRetryCount) {
		this.loginRetryCount = loginRetryCount;
	}

	public int getLoginRetryCount() {
		return loginRetryCount;
	}

	public boolean isGazelleMobile() {
		return gazelleMobile;
	}

	public void setGazelleMobile(boolean gazelleMobile) {
		this.gazelleMobile = gazelleMobile;
	}

}
