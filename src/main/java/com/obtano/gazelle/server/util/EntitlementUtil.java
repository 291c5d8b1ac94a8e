/*
 * Builds a multi-line text summary of a GazelleEntitlement, taking each label from GazelleMessages
 * for the given context and appending the value formatted here. A valid entitlement gives a block
 * of dates and counts, while an invalid one gives a single message. Nothing is stored between
 * calls, so the method can be called at any time.
 */
package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.GazelleEntitlement;

/**
 * The Class EntitlementUtil.
 */
public class EntitlementUtil {

	/** The logger. */
	final static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(EntitlementUtil.class);

	/**
	 * Gets the entitlement string.
	 * 
	 * @param entitlement
	 *            the entitlement
	 * @param gazelleContext
	 *            the gazelle context
	 * @return the entitlement string
	 */
	public static String getEntitlementString(GazelleEntitlement entitlement,
			GazelleContext gazelleContext) {
		final String methodName = "getEntitlementString";
		logger.enterMethod(methodName, entitlement, gazelleContext);

		boolean valid = entitlement.isValid();

		// Starts empty so that either branch builds its result by appending to it.
		String ret = "";

		if (valid) {
			ret += GazelleMessages.getInstance().getUtilMessage(
					gazelleContext, "licensedTo")
					+ entitlement.getName() + "\n";
			ret += GazelleMessages.getInstance().getUtilMessage(
					gazelleContext, "start")
					+ DateUtilServer.formatDate(entitlement.getDateStart())
					+ "\n";

			// The end-date line ends with a double newline, which leaves a blank line between the
			// dates and the count lines.
			ret += GazelleMessages.getInstance().getUtilMessage(
					gazelleContext, "end")
					+ DateUtilServer.formatDate(entitlement.getDateEnd())
					+ "\n\n";

			// A count equal to Integer.MAX_VALUE is shown as the "u" message instead of a number.
			// For example, 2147483647 branches prints the "u" text, while 5 branches prints "5".
			// The customer, item and staff lines below follow the same rule.
			ret += GazelleMessages.getInstance().getUtilMessage(
					gazelleContext, "branch")
					+ (entitlement.getEntitledBranchCount() == Integer.MAX_VALUE ? GazelleMessages
							.getInstance().getUtilMessage(
									gazelleContext, "u")
							: entitlement.getEntitledBranchCount()) + "\n";

			ret += GazelleMessages.getInstance().getUtilMessage(
					gazelleContext, "customer")
					+ (entitlement.getEntitledCustomerCount() == Integer.MAX_VALUE ? GazelleMessages
							.getInstance().getUtilMessage(
									gazelleContext, "u")
							: entitlement.getEntitledCustomerCount()) + "\n";

			ret += GazelleMessages.getInstance().getUtilMessage(
					gazelleContext, "item")
					+ (entitlement.getEntitledItemCount() == Integer.MAX_VALUE ? GazelleMessages
							.getInstance().getUtilMessage(
									gazelleContext, "u")
							: entitlement.getEntitledItemCount()) + "\n";

			ret += GazelleMessages.getInstance().getUtilMessage(
					gazelleContext, "staff")
					+ (entitlement.getEntitledStaffCount() == Integer.MAX_VALUE ? GazelleMessages
							.getInstance().getUtilMessage(
									gazelleContext, "u")
							: entitlement.getEntitledStaffCount()) + "\n";

			// The online-store line is only added when SystemConstant reports a cloud setup, so
			// other setups never show it.
			if (SystemConstant.isCloud()) {
				ret += GazelleMessages.getInstance().getUtilMessage(
						gazelleContext, "onlineStore")
						+ (entitlement.isWWWEnabled() ? GazelleMessages
								.getInstance().getUtilMessage(
										gazelleContext, "enabled")
								: GazelleMessages.getInstance()
										.getUtilMessage(gazelleContext,
												"disabled")) + "\n";
			}

		} else {
			// Unlike the valid branch, this message has no trailing newline.
			ret += GazelleMessages.getInstance().getUtilMessage(
					gazelleContext, "invalidEntitlement");
		}
		logger.exitMethod(methodName, ret);
		return ret;
	}

}
