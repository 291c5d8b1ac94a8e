package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Utility class for various computations on all entity classes, mainly for server side manipulation.
 */
public class EntityUtil
{
	/**
	 * Shared across all calls; only used for enter, exit, warning and exception tracing.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(EntityUtil.class);

	/**
	 * Checks if the attribute applies for entity restrictions has been defined for.
	 * 
	 * @param fields field map of the entity class
	 * @param attrs restrictions
	 * @return true if at least one restriction applies, false otherwise
	 */
	public static boolean attributeAppliesToEntity(Map<String, Object> fields, Map<String, String> attrs)
	{
		String methodName = "attributeAppliesToEntity";
		logger.enterMethod(methodName, fields, attrs);

		boolean result = false;

		Iterator<String> keys = attrs.keySet().iterator();

		// in case of no restrictions, applies to any entity
		if (!keys.hasNext())
		{
			result = true;
		}

		// Restrictions are tested in key order, and the loop stops at the first match, so later
		// restrictions are not evaluated.
		while (keys.hasNext())
		{
			String restrictionField = keys.next();
			Object value = fields.get(restrictionField);
			String restrictionValue = attrs.get(restrictionField);

			// default check for empty strings, any entity can have a empty attribute
			if (restrictionValue == null || restrictionValue.isEmpty())
			{
				// A null or empty restriction matches even when the field is missing, and it ends
				// the loop.
				result = true;
			}

			// A missing or null field never matches; it is only logged, and the next restriction
			// is tried.
			if (value == null)
			{
				logger.warn(methodName, "Attribute not found : " + restrictionField);
			}
			else if (!result)
			{
				// TODO: move specialized processing routines into separate methods of their own
				// and make value type check extensible
				if (value instanceof Date)
				{
					// The operand is everything after the first character. A non-numeric operand,
					// or a lone qualifier like ">", throws NumberFormatException to the caller.
					char qualifier = restrictionValue.charAt(0);
					Date date = (Date) value;
					int limit = Integer.parseInt(restrictionValue.substring(1, restrictionValue.length()));
					int daysBetween = DateUtil.daysBetween(new Date(), date);

					switch (qualifier)
					{
						case '=':
							if (daysBetween == limit)
							{
								result = true;
							}
							break;
						case '>':
							if (daysBetween > limit)
							{
								result = true;
							}
							break;
						case '<':
							if (daysBetween < limit)
							{
								result = true;
							}
							break;
						// '$' compares the distance regardless of sign, e.g. "$7" matches a date 8
						// days away on either side of today.
						case '$':
							int absDays = daysBetween;
							if (absDays < 0)
							{
								absDays = 0 - absDays;
							}

							if (absDays > limit)
							{
								result = true;
							}
							break;

						// An unrecognised qualifier counts as a match, for every value type below
						// as well.
						default:
							// allow that if qualifier is not recognized, consequently also allow any values
							// assuming this is a warning
							result = true;
							break;
					}
				}
				else if (value instanceof String)
				{
					char qualifier = restrictionValue.charAt(0);
					String restrictedString = restrictionValue.substring(1, restrictionValue.length());
					String string = (String) value;

					switch (qualifier)
					{
						// All string comparisons ignore case. "=" and "!" test equality and
						// inequality; "$" and "^" test containment and non-containment. For
						// example, "$abc" matches "xABCx".
						case '=':
							if (string.equalsIgnoreCase(restrictedString))
							{
								result = true;
							}
							break;
						case '!':
							if (!string.equalsIgnoreCase(restrictedString))
							{
								result = true;
							}
							break;
						case '$':
							if (string.toLowerCase().contains(restrictedString.toLowerCase()))
							{
								result = true;
							}
							break;
						case '^':
							if (!string.toLowerCase().contains(restrictedString.toLowerCase()))
							{
								result = true;
							}
							break;
						default:
							// allow that if qualifier is not recognized, consequently also allow any values
							// assuming this is a warning
							result = true;
							break;
					}
				}
				else if (value instanceof BigDecimal)
				{
					char qualifier = restrictionValue.charAt(0);
					BigDecimal restrictedDecimal = new BigDecimal(restrictionValue.substring(1, restrictionValue.length()));
					BigDecimal decimal = (BigDecimal) value;

					switch (qualifier)
					{
						case '=':
							if (NumberUtil.bigDecimalCompareTo(decimal, restrictedDecimal) == 0)
							{
								result = true;
							}
							break;
						case '>':
							if (NumberUtil.bigDecimalCompareTo(decimal, restrictedDecimal) > 0)
							{
								result = true;
							}
							break;
						case '<':
							if (NumberUtil.bigDecimalCompareTo(decimal, restrictedDecimal) < 0)
							{
								result = true;
							}
							break;
						default:
							// allow that if qualifier is not recognized, consequently also allow any values
							// assuming this is a warning
							result = true;
							break;
					}
				}
				else if (value instanceof Double)
				{
					char qualifier = restrictionValue.charAt(0);
					double fieldDouble = (Double) value;
					double restrictedDouble = Double.parseDouble(restrictionValue.substring(1, restrictionValue.length()));
					switch (qualifier)
					{
						case '=':
							if (fieldDouble == restrictedDouble)
							{
								result = true;
							}

							break;

						case '>':
							if (fieldDouble > restrictedDouble)
							{
								result = true;
							}
							break;

						case '<':
							if (fieldDouble < restrictedDouble)
							{
								result = true;
							}
							break;

						default:
							// allow that if qualifier is not recognized, consequently also allow any values
							// assuming this is a warning
							result = true;
							break;
					}
				}
				else if (value instanceof Integer)
				{
					char qualifier = restrictionValue.charAt(0);
					int fieldInt = (Integer) value;
					// The operand must parse as an int, e.g. "=5"; "=5.0" throws
					// NumberFormatException. It is widened to double for the comparison.
					double restrictedInt = Integer.parseInt(restrictionValue.substring(1, restrictionValue.length()));
					switch (qualifier)
					{
						case '=':
							if (fieldInt == restrictedInt)
							{
								result = true;
							}

							break;

						case '>':
							if (fieldInt > restrictedInt)
							{
								result = true;
							}
							break;

						case '<':
							if (fieldInt < restrictedInt)
							{
								result = true;
							}
							break;

						default:
							// allow that if qualifier is not recognized, consequently also allow any values
							// assuming this is a warning
							result = true;
							break;
					}
				}
			}
			// break on first discovered true value
			if (result == true)
			{
				break;
			}
		}
		logger.exitMethod(methodName, result);
		return result;
	}

	/**
	 * Only "Cash" payments are checked. The "T" entry of the packed information is the tendered
	 * amount, and it must cover the amount after rounding to cents. For example, tendered "20.00"
	 * and amount 20.004 gives -0.004, which rounds HALF_UP to 0.00 and is accepted. A missing or
	 * empty "T" is accepted. A non-numeric "T" throws NumberFormatException.
	 */
	public static boolean isSalePaymentChangeValid(String description, BigDecimal amount, String information)
	{
		if (!description.equals("Cash"))
		{
			// only cash can have change for now
			return true;
		}
		String tendered = (String) com.obtano.gazelle.shared.util.EntityUtil.unpackMKVP(information).get("T");

		if (tendered == null || tendered.isEmpty())
		{
			return true;
		}
		else
		{
			BigDecimal bd = new BigDecimal(tendered, NumberUtil.getMathContext()).subtract(amount, NumberUtil.getMathContext()).setScale(2, RoundingMode.HALF_UP);

			if (NumberUtil.bigDecimalCompareTo(bd, BigDecimal.ZERO) >= 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

	}
}
