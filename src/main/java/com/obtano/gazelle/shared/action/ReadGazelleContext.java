/*
 * Asks the server for the GazelleContext, answered with a ReadResponse of that type, and sends the
 * client's date, time zone, locale and page base URL along with the request. Every field has a
 * default, so an action built with no setters still sends UTC, en, an offset of 0, an empty URL, a
 * null date and start set to false.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Date;

/**
 * Action to read the GazelleContext from the server
 */
public class ReadGazelleContext extends GazelleAction<ReadResponse<GazelleContext>>{
	
	private static final long serialVersionUID = -7565028601865531512L;
	
	private Date clientDate=null;
	/**
	 * Stored as a bare int with no unit stated here; its default of 0 matches the UTC time zone
	 * default.
	 */
	private int clientTimezoneOffSet=0;
	private String timeZone="UTC";
	private String locale="en";
	private String clientHostPageBaseURL="";
	private boolean start=false;
	
	public ReadGazelleContext() {
		super();
	}

	public void setClientDate(Date clientDate) {
		this.clientDate = clientDate;
	}

	public Date getClientDate() {
		return clientDate;
	}

	public void setClientTimezoneOffSet(int clientTimezoneOffSet) {
		this.clientTimezoneOffSet = clientTimezoneOffSet;
	}

	public int getClientTimezoneOffSet() {
		return clientTimezoneOffSet;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}

	public void setClientHostPageBaseURL(String clientHostPageBaseURL) {
		this.clientHostPageBaseURL = clientHostPageBaseURL;
	}

	public String getClientHostPageBaseURL() {
		return clientHostPageBaseURL;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isStart() {
		return start;
	}
}
