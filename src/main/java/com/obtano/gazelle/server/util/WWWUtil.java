/*
 * Works out a shipping and handling charge from a configured string that holds either one fixed
 * amount or a JSON map of mass ranges to amounts; null or empty configuration means no charge.
 */
package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class WWWUtil {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(WWWUtil.class);

	/**
	 * Calculates shipping & handling from a fixed amount or a mass range map.
	 * 
	 * @param shippingHandling
	 * @param mass
	 * @param volume
	 * @param gazelleContext
	 * @return
	 * @throws GazelleException 
	 */
	public static BigDecimal calculateShippingHandling(String shippingHandling, double mass, double volume,
			GazelleContext gazelleContext) throws GazelleException {
		String methodName = "calculateShippingHandling";
		logger.enterMethod(methodName, shippingHandling, mass, volume, gazelleContext);

		if (shippingHandling != null && !shippingHandling.isEmpty()) {
			// Attempt fixed amount
			try {
				// A plain number wins: "4.5" returns 4.50, rounded half up to two places; anything
				// that does not parse falls through to the range map.
				BigDecimal result = new BigDecimal(shippingHandling, NumberUtil.getMathContext()).setScale(2,
						RoundingMode.HALF_UP);
				logger.exitMethod(methodName, result);
				return result;
			} catch (Exception e) {
				// Attempt mass range
				try {
					Map<String, String> map = JSONUtil.decodeToMap(shippingHandling);
					Set<String> keySet = map.keySet();
					for (String key : keySet) {
						// Split key by "-" into lower & upper bound
						Scanner sc = new Scanner(key);
						// Each key is "low-high", e.g. "0-5"; since "-" is the delimiter, bounds
						// cannot be written as negative numbers.
						sc.useDelimiter("-");
						// ROOT locale makes "." the decimal point in the bounds whatever the
						// server's default locale.
						sc.useLocale(Locale.ROOT);

						double low = sc.nextDouble();
						double high = sc.nextDouble();

						// Check if within range
						if (mass >= low && mass < high) {
							// The lower bound is inclusive and the upper exclusive: with
							// {"0-5":"3","5-10":"7"} a mass of 5 gives 7.00. The first matching
							// key in the map's iteration order is used.
							String value = map.get(key);

							BigDecimal result = new BigDecimal(value, NumberUtil.getMathContext())
									.setScale(2, RoundingMode.HALF_UP);
							logger.exitMethod(methodName, result);
							return result;
						}
					}
				} catch (Exception e1) {
				}
			}
			// Reached when no range holds the mass or when any key or value fails to parse, since
			// those errors are swallowed above.
			throw new GazelleException(GazelleMessages.getInstance().getUtilMessage(gazelleContext,
					"invalidShipping"));
		}
		logger.exitMethod(methodName, BigDecimal.ZERO);
		return BigDecimal.ZERO;
	}
}
