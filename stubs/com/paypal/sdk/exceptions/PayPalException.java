// Stand-in for the PayPal NVP SDK's PayPalException, written from the project's callers: the
// exception a PayPal call throws.
package com.paypal.sdk.exceptions;

public class PayPalException extends Exception {

	private static final long serialVersionUID = 2319441745287946215L;

	public PayPalException(String message) {
		super(message);
	}

	public PayPalException(String message, Throwable cause) {
		super(message, cause);
	}
}
