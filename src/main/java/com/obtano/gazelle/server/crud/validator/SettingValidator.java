/*
 * Checks that a setting's value string parses as the type named in its type field before the
 * setting is created or updated. The type is upper-cased and then trimmed. It is matched against
 * INTEGER, DOUBLE, BOOLEAN, MAP_JSON, LIST_JSON, STRING or PASSWORD, and any other type is
 * rejected. Update repeats the same value check and also forbids changing the key relative to the
 * stored entity. Delete runs no checks.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.JSONUtil;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Implementation of CRUDValidator interface for TblSetting.
 */
public class SettingValidator implements CRUDValidator<TblSetting> {
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(SettingValidator.class);

	@Override
	public void validateCreate(TblSetting entity, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		// check to see we have values stored properly
		String type = entity.getStype().toUpperCase().trim();
		// Because of the upper-casing and trimming, a type of " integer " matches here. Only parse
		// success matters and the parsed number is discarded. For example, "42" passes, while
		// "4.2", " 42" and a null value fail, since parseInt neither trims nor accepts null.
		if (type.equals("INTEGER")) {
			try {
				Integer.parseInt(entity.getSvalue());
			} catch (NumberFormatException nef) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterIntegerForValue"));
			}
		} else if (type.equals("DOUBLE")) {
			try {
				// parseDouble trims whitespace and accepts forms such as "1e3", "NaN" or
				// "Infinity". It throws NullPointerException for a null value, which is why that
				// exception is caught along with NumberFormatException.
				Double.parseDouble(entity.getSvalue());
			} catch (NumberFormatException | NullPointerException nef) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterDoubleForValue"));
			}
		} else if (type.equals("BOOLEAN")) {
			// The comparison ignores case but does not trim. "TRUE" and "False" pass, while "yes",
			// "1", " true" and null fail.
			if (!("true".equalsIgnoreCase(entity.getSvalue()) || "false"
					.equalsIgnoreCase(entity.getSvalue()))) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterBooleanForValue"));
			}
		} else if (type.equals("MAP_JSON")) {
			try {
				// Any exception from decoding, not only a syntax error, becomes the same
				// validation message. The decoded map is thrown away.
				JSONUtil.decodeToMap(entity.getSvalue());
			} catch (Exception ex) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterJSONMapSetting"));
			}
		} else if (type.equals("LIST_JSON")) {
			try {
				JSONUtil.decodeToList(entity.getSvalue());
			} catch (Exception ex) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterJsonListFor"));
			}
		} else if (type.equalsIgnoreCase("STRING")
				|| type.equalsIgnoreCase("PASSWORD")) {
			// do nothing
		} else {
			// An unrecognised type such as "FLOAT" lands here. Since the type is already
			// upper-case, the equalsIgnoreCase tests above behave the same as the equals tests in
			// validateUpdate.
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "invalidType"));
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblSetting entity, TblSetting currentEntity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		// check to see we have values stored properly
		String type = entity.getStype().toUpperCase().trim();
		// These branches repeat validateCreate's type checks one for one. A change to either copy
		// must be mirrored in the other, or create and update will accept different values.
		if (type.equals("INTEGER")) {
			try {
				Integer.parseInt(entity.getSvalue());
			} catch (NumberFormatException nef) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterIntegerForValue"));
			}
		} else if (type.equals("DOUBLE")) {
			try {
				Double.parseDouble(entity.getSvalue());
			} catch (NumberFormatException | NullPointerException nef) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterDoubleForValue"));
			}
		} else if (type.equals("BOOLEAN")) {
			if (!("true".equalsIgnoreCase(entity.getSvalue()) || "false"
					.equalsIgnoreCase(entity.getSvalue()))) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterBooleanForValue"));
			}
		} else if (type.equals("MAP_JSON")) {
			try {
				JSONUtil.decodeToMap(entity.getSvalue());
			} catch (Exception ex) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterJSONMapSetting"));
			}
		} else if (type.equals("LIST_JSON")) {
			try {
				JSONUtil.decodeToList(entity.getSvalue());
			} catch (Exception ex) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToEnterJsonListFor"));
			}
		} else if (type.equals("STRING")
				|| type.equals("PASSWORD")) {
			// do nothing
		} else {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "invalidType"));
		}

		// make sure key has not changed
		if (!entity.getSkey().equals(currentEntity.getSkey())) {
			// The key comparison runs only after the value check passes. A request that changes
			// both key and an invalid value therefore reports the value error first.
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "notAllowedToModifyKey"));
		}
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblSetting entity, TblSetting currentEntity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);
		// No checks run here: any setting may be deleted as long as the logging calls return.
		logger.exitMethod(methodName);
	}
}
