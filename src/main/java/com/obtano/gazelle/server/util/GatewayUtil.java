/*
 * Pulls the first track-one segment out of a reference string with a precompiled pattern, falling
 * back to the whole reference when no segment matches, and logs the chosen value.
 */
package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayUtil
{
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(GatewayUtil.class);

	/**
	 * Group 1 holds the text after a '%' up to and including the first '?', so "x%AB^C?rest"
	 * yields "AB^C?".
	 */
	static Pattern track1Pattern = Pattern.compile("%([^\\?]+\\?)");

	public static String getTrack1(String reference)
	{
		String methodName = "getTrack1";
		String track1 = "";
		Matcher matcher = track1Pattern.matcher(reference);
		if (matcher.find())
		{
			track1 = matcher.group(1);
		}
		else
		{
			// no correct track one was found in the result, just return reference
			track1 = reference;
		}
		logger.debug(methodName, "track1 : " + track1);
		return track1;
	}
}
