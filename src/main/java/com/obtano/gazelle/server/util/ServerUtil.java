/*
 * Server-side helpers for four jobs: session attributes kept per instance, gzip-plus-Base64 string
 * packing, formatted ID generation and SHA-256 password hashing. Every session method builds its
 * key through getAttributeInstanceId, so a value stored by setSessionAttribute is only found by
 * get or remove called with the same attribute and instance id. One HTTP session can therefore
 * hold separate copies of one attribute name. The ID formatters are shared static state, which is
 * why generateId formats under a lock on the class.
 */
package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

public class ServerUtil {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ServerUtil.class);

	// Generator
	final static DecimalFormat generatorNumberFormatterOld = new DecimalFormat("000000000");
	/**
	 * Pads the reserved number to at least five digits for the date-prefixed format, e.g. 42
	 * becomes 00042; longer numbers are written in full, not cut.
	 */
	final static DecimalFormat generatorNumberFormatterCounter = new DecimalFormat("00000");
	/**
	 * Year and month, two digits each, placed between the prefix and the counter in the newer ID
	 * format; SimpleDateFormat is not thread-safe, so it is only used inside the synchronized
	 * block in generateId.
	 */
	final static DateFormat generatorDateFormatter = new SimpleDateFormat("yyMM");

	/**
	 * Gets object from session attributes
	 * 
	 * @param httpSession
	 * @param attribute
	 * @param sessionInstanceId
	 * @return
	 */
	public static Object getSessionAttribute(HttpSession httpSession, String attribute, String sessionInstanceId) {
		String methodName = "getSessionAttribute";
		logger.enterMethod(methodName, httpSession, attribute, sessionInstanceId);

		// Key example: attribute "cart" with instance id "3" gives "cart_3"; a null instance id
		// yields the suffix "null".
		String attributeInstanceId = getAttributeInstanceId(attribute, sessionInstanceId);

		Object result = httpSession.getAttribute(attributeInstanceId);
		logger.exitMethod(methodName, result);
		return result;
	}

	/**
	 * Sets object to session attributes
	 * 
	 * @param httpSession
	 * @param attribute
	 * @param object
	 * @param sessionInstanceId
	 */
	public static void setSessionAttribute(HttpSession httpSession, String attribute, Object object,
			String sessionInstanceId) {
		String methodName = "setSessionAttribute";
		logger.enterMethod(methodName, httpSession, attribute, object, sessionInstanceId);
		String attributeInstanceId = getAttributeInstanceId(attribute, sessionInstanceId);

		httpSession.setAttribute(attributeInstanceId, object);
		logger.exitMethod(methodName);
	}

	/**
	 * Removes object from session attributes
	 * 
	 * @param httpSession
	 * @param attribute
	 * @param sessionInstanceId
	 */
	public static void removeSessionAttribute(HttpSession httpSession, String attribute, String sessionInstanceId) {
		String methodName = "removeSessionAttribute";
		logger.enterMethod(methodName, httpSession, attribute, sessionInstanceId);
		String attributeInstanceId = getAttributeInstanceId(attribute, sessionInstanceId);

		httpSession.removeAttribute(attributeInstanceId);
		logger.exitMethod(methodName);
	}

	/**
	 * Characters instance id for session attributes
	 * 
	 * @param attribute
	 * @param sessionInstanceId
	 * @return
	 */
	private static String getAttributeInstanceId(String attribute, String sessionInstanceId) {
		return attribute + "_" + sessionInstanceId;
	}

	public static String compressString(String str) {

		// Null and empty strings come back unchanged; any failure while compressing yields an
		// empty string rather than an exception.
		if (str == null || str.length() == 0) {
			return str;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			GZIPOutputStream gzip = new GZIPOutputStream(out);
			// Uses the platform default charset, as deCompressString does, so a round trip only
			// restores the text when both run with the same default.
			gzip.write(str.getBytes());
			gzip.close();
			return new String(Base64.encode((out.toByteArray())));
		} catch (Exception e) {
			return "";
		}

	}

	public static String deCompressString(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		try {

			String outStr = "";
			// Expects the Base64 text of a gzip stream as produced by compressString; bad Base64
			// or gzip data falls to the catch and returns an empty string.
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str)));

			outStr = new String(IOUtils.toByteArray(gis));
			gis.close();
			return outStr;
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * Given date part & number generates ID e.g. R000000001
	 * 
	 * @param prefix
	 * @param tblBranch 
	 * @param reservedId
	 * @param gazelleContext
	 * @return
	 */
	public static String generateId(String prefix, TblBranch tblBranch, int reservedId, GazelleContext gazelleContext) {
		// The tenant setting picks the format: with it on, prefix R, reserved id 42 and the
		// client's year and month give R + yyMM + 00042; with it off, the same id gives
		// R000000042. The reservedId is used as given, so its uniqueness must come from the
		// caller.
		if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourNewReceiptNo()) {
			// The month is taken in the client's time, converted from the server clock through the
			// context, so IDs near a month boundary follow the client's calendar.
			Date clientDate = DateUtil.convertFromServerTime(new Date(), gazelleContext);
			synchronized (ServerUtil.class) {
				return prefix + generatorDateFormatter.format(clientDate) + generatorNumberFormatterCounter.format(reservedId);
			}
		} else {
			synchronized (ServerUtil.class) {
				return prefix + generatorNumberFormatterOld.format(reservedId);
			}
		}
	}

	/**
	 * Hashes a password
	 * 
	 * @param password
	 * @return
	 */
	public static String hashPassword(String password) {
		String methodName = "hashPassword";
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(password.getBytes("UTF-8"));
			byte[] digest = md.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 makes every byte a three-digit hex number, and dropping the first
				// digit keeps two with a leading zero, e.g. 0x0A gives 266 = "10a", then "0a"; the
				// result is 64 lowercase hex characters.
				sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
			}

			result = sb.toString();
		} catch (Exception e) {
			// On any failure the error is logged and an empty string is returned, so callers get
			// no exception.
			logger.exception(methodName, e);
		}
		return result;
	}
}
