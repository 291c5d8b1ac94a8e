/*
 * Logs Hibernate entity events for one session, tagging each line with the context's user name and
 * a transaction tag fixed at construction. Saves, deletes and dirty flushes log the entity class
 * with its property values rendered by getPropertyString. Transaction completion logs whether it
 * committed or rolled back. None of the callbacks changes entity state: onSave, onFlushDirty and
 * onLoad all return false.
 */
package com.obtano.gazelle.server.database.hibernate;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;

public class HibernateInterceptor extends EmptyInterceptor {
	private static final long serialVersionUID = -3914336335186875652L;

	/**
	 * Read on every logged event for the user name, so it must be non-null before any logging
	 * callback runs.
	 */
	private GazelleContext gazelleContext = null;
	private String transactionTag = null;

	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(HibernateInterceptor.class);

	public HibernateInterceptor(GazelleContext gazelleContext,
			String transactionTag) {
		this.gazelleContext = gazelleContext;
		this.transactionTag = transactionTag;
	}

	private static boolean modifyCurrentState(Object[] currentState,
			String[] propertyNames, String propertyName, Object newValue) {
		int index = -1;
		for (int i = 0; i < propertyNames.length; i++) {
			if (propertyNames[i].equals(propertyName)) {
				index = i;
				break;
			}
		}

		if (index == -1) {
			return false;
		}
		currentState[index] = newValue;

		return true;
	}

	/**
	 * Renders names and values as {a=1, c=3}; a null value drops its pair but keeps the separator,
	 * so values [1, null, 3] give {a=1, , c=3}.
	 */
	private static String getPropertyString(String[] propertyNames,
			Object[] propertyValues) {
		// A null state array prints as {}.
		if (propertyValues == null) {
			return "{}";
		}
		String ret = "";
		// Any exception, such as fewer names than values, is swallowed and the text built so far
		// is returned without its closing brace.
		try {
			ret += "{";
			for (int i = 0; i < propertyValues.length; i++) {
				if (propertyValues[i] != null) {
					ret += propertyNames[i] + "=" + propertyValues[i];
				}
				if (i != propertyValues.length - 1) {
					ret += ", ";
				}
			}
			ret += "}";
		} catch (Exception e) {
		}
		return ret;
	}

	public void onDelete(Object entity, Serializable id, Object[] state,
			String[] propertyNames, Type[] types) {
		String methodName = "onDelete";
		logger.debug(
				methodName,
				new StringBuilder("(").append(gazelleContext.getUserName())
						.append("-").append(transactionTag).append(") ")
						.append(entity.getClass()).append(" : ")
						.append(getPropertyString(propertyNames, state))
						.toString());
	}

	public boolean onFlushDirty(Object entity, Serializable id,
			Object[] currentState, Object[] previousState,
			String[] propertyNames, Type[] types) {
		String methodName = "onFlushDirty";
		logger.debug(
				methodName,
				new StringBuilder("(").append(gazelleContext.getUserName())
						.append("-").append(transactionTag).append(") ")
						.append(entity.getClass()).append(" FROM : ")
						.append(getPropertyString(propertyNames, previousState))
						.append(" TO : ")
						.append(getPropertyString(propertyNames, currentState))
						.toString());
		// Returning false tells Hibernate the current state was not modified.
		return false;
	}

	public boolean onLoad(Object entity, Serializable id, Object[] state,
			String[] propertyNames, Type[] types) {
		// Loads are neither logged nor altered.
		return false;
	}

	public boolean onSave(Object entity, Serializable id, Object[] state,
			String[] propertyNames, Type[] types) {
		String methodName = "onSave";
		logger.debug(
				methodName,
				new StringBuilder("(").append(gazelleContext.getUserName())
						.append("-").append(transactionTag).append(") ")
						.append(entity.getClass()).append(" : ")
						.append(getPropertyString(propertyNames, state))
						.toString());
		return false;
	}

	public void afterTransactionCompletion(Transaction tx) {
		String methodName = "afterTransactionCompletion";
		// The two flags are checked separately, so a transaction that is neither committed nor
		// rolled back logs nothing.
		if (tx.wasCommitted()) {
			logger.debug(
					methodName,
					new StringBuilder("(")
							.append(gazelleContext.getUserName()).append("-")
							.append(transactionTag)
							.append(") - <Committed>").toString());
		}
		if (tx.wasRolledBack()) {
			logger.debug(
					methodName,
					new StringBuilder("(")
							.append(gazelleContext.getUserName()).append("-")
							.append(transactionTag)
							.append(") - <RolledBack>").toString());
		}
	}
}
