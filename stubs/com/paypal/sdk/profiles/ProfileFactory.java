// Stand-in for the PayPal NVP SDK's ProfileFactory, written from the project's callers.
package com.paypal.sdk.profiles;

public class ProfileFactory {

	/** A profile for API signature credentials. */
	public static APIProfile createSignatureAPIProfile() {
		return new APIProfile();
	}
}
