// Stand-in for the PayPal NVP SDK's NVPCallerServices, written from the project's callers: posts an
// NVP request, with the profile's credentials, to the profile's endpoint.
package com.paypal.sdk.services;

import com.paypal.sdk.core.nvp.NVPEncoder;
import com.paypal.sdk.exceptions.PayPalException;
import com.paypal.sdk.profiles.APIProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NVPCallerServices {

	private APIProfile profile;

	public void setAPIProfile(APIProfile profile) {
		this.profile = profile;
	}

	/** Returns the response body, an encoded NVP string. */
	public String call(String request) throws PayPalException {
		NVPEncoder credentials = new NVPEncoder();
		credentials.add("USER", profile.getAPIUsername());
		credentials.add("PWD", profile.getAPIPassword());
		credentials.add("SIGNATURE", profile.getSignature());
		if (profile.getSubject() != null && !profile.getSubject().isEmpty()) {
			credentials.add("SUBJECT", profile.getSubject());
		}
		String endpoint = profile.getEndpoint();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write((request + "&" + credentials.encode()).getBytes(StandardCharsets.UTF_8));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new PayPalException("HTTP " + connection.getResponseCode() + " from " + endpoint);
			}
			InputStream in = connection.getInputStream();
			try {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PayPalException("PayPal call to " + endpoint + " failed: " + e.getMessage(), e);
		}
	}
}
