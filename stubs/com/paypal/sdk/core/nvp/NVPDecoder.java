// Stand-in for the PayPal NVP SDK's NVPDecoder, written from the project's callers: reads a
// URL-encoded NAME=value&... response string.
package com.paypal.sdk.core.nvp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class NVPDecoder {

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	public void decode(String encoded) {
		try {
			for (String pair : encoded.split("&")) {
				if (!pair.isEmpty()) {
					int equals = pair.indexOf('=');
					String name = equals < 0 ? pair : pair.substring(0, equals);
					String value = equals < 0 ? "" : pair.substring(equals + 1);
					map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String get(String name) {
		return map.get(name);
	}

	public Map<String, String> getMap() {
		return map;
	}
}
