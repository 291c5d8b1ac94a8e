/*
 * Renders a throwable as text: its toString line, one line per stack frame, then "Caused by: " and
 * the cause rendered the same way.
 */
package com.obtano.gazelle.shared.exception;

public class ExceptionUtils {

	public static String getStackTrace(final Throwable aThrowable) {
		final StringBuilder result = new StringBuilder();

		result.append(aThrowable.toString());
		result.append("\n");

		for(StackTraceElement element : aThrowable.getStackTrace()) {
			result.append(element);
			result.append("\n");
		}

		// Recursing on the cause repeats this down the chain until a throwable has no cause.
		if(aThrowable.getCause() != null) {
			result
					.append(new StringBuilder()
							.append("Caused by: ")
							.append(getStackTrace(aThrowable.getCause()))
							.toString());
		}
		return result.toString();
	}

}
