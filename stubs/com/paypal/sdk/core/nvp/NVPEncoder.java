// Stand-in for the PayPal NVP SDK's NVPEncoder, written from the project's callers: builds a
// URL-encoded NAME=value&... request string.
package com.paypal.sdk.core.nvp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class NVPEncoder {

	private final Map<String, String> pairs = new LinkedHashMap<String, String>();

	/** A null value is sent empty. */
	public void add(String name, String value) {
		pairs.put(name, value == null ? "" : value);
	}

	public String encode() {
		StringBuilder encoded = new StringBuilder();
		try {
			for (Map.Entry<String, String> pair : pairs.entrySet()) {
				if (encoded.length() > 0) {
					encoded.append('&');
				}
				encoded.append(URLEncoder.encode(pair.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return encoded.toString();
	}
}
