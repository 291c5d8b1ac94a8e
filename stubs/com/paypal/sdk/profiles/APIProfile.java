// Stand-in for the PayPal NVP SDK's APIProfile, written from the project's callers: the API
// credentials and the environment, which gives the NVP endpoint.
package com.paypal.sdk.profiles;

public class APIProfile {

	private String apiUsername;
	private String apiPassword;
	private String signature;
	private String environment;
	private String subject;

	APIProfile() {
	}

	public String getAPIUsername() {
		return apiUsername;
	}

	public void setAPIUsername(String apiUsername) {
		this.apiUsername = apiUsername;
	}

	public String getAPIPassword() {
		return apiPassword;
	}

	public void setAPIPassword(String apiPassword) {
		this.apiPassword = apiPassword;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * The system property paypal.nvp.endpoint when set, else PayPal's NVP endpoint for the
	 * environment ("live", or e.g. "sandbox").
	 */
	public String getEndpoint() {
		String environment = this.environment == null ? "" : this.environment.trim();
		String host = environment.equalsIgnoreCase("live") ? "api-3t.paypal.com" : "api-3t." + environment + ".paypal.com";
		return System.getProperty("paypal.nvp.endpoint", "https://" + host + "/nvp");
	}
}
