/*
 * Adapts GazelleLogger calls onto one log4j Logger for the given class, prefixing each message
 * with the method name and " : ". The enter and exit tracing builds its message only when trace is
 * enabled, so that string work is skipped otherwise. Levels are translated both ways through
 * LoggerUtil.
 */
package com.obtano.gazelle.server.logger;

import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.LoggerUtil;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class GazelleLoggerImpl implements GazelleLogger {

	protected Logger logger;

	public GazelleLoggerImpl(Class clazz) {
		logger = Logger.getLogger(clazz);
	}

	public void enterMethod(String methodName) {
		if (logger.isTraceEnabled()) {
			logger.trace(methodName + " : ENTER");
		}
	}

	public void enterMethod(String methodName, Object... args) {
		String s;

		// Example: enterMethod("save", 5, null, session) logs "save : ENTER (5, null,
		// hibernateSession)"; a Hibernate Session is shown by a fixed label instead of its
		// toString.
		if (logger.isTraceEnabled()) {
			s = methodName + " : ENTER (";
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null) {
					s += "null";
				} else if (args[i] instanceof Session) {
					s += "hibernateSession";
				} else {
					s += args[i].toString();
				}
				if (i < args.length - 1) {
					s += ", ";
				} else {
					s += ")";
				}
			}
			logger.trace(s);
		}
	}

	public void exitMethod(String methodName) {
		if (logger.isTraceEnabled()) {
			logger.trace(methodName + " : EXIT");
		}
	}

	public void debug(String methodName, String message) {
		logger.debug(methodName + " : " + message);
	}

	public void error(String methodName, String message) {
		logger.error(methodName + " : " + message);
	}

	public void info(String methodName, String message) {
		logger.info(methodName + " : " + message);
	}

	public void exception(String methodName, Exception e) {
		// The method name becomes the message and the exception is passed as the throwable, so
		// log4j records its stack trace.
		logger.error(methodName, e);
	}

	public void exitMethod(String methodName, Object returned) {
		if (logger.isTraceEnabled()) {
			String ret = (returned == null ? "null" : returned.toString());
			logger.trace(methodName + " : EXIT (" + ret + ")");
		}
	}

	public void warn(String methodName, String message) {
		logger.warn(methodName + " : " + message);
	}

	public void setLevel(Level level) {
		org.apache.log4j.Level log4jLevel = LoggerUtil.convertGazelleLevelToLog4j(level);

		if (log4jLevel != null) {
			logger.setLevel(log4jLevel);
		}
	}

	public Level getLevel() {
		// log4j returns only the level assigned to this logger itself, not one inherited from a
		// parent, so it can be null.
		org.apache.log4j.Level level = logger.getLevel();
		GazelleLogger.Level gazelleLevel = LoggerUtil.convertLog4jLevelToGazelle(level);
		return gazelleLevel;
	}

	public boolean isDebug() {
		// Uses the effective level, which includes levels inherited from parent loggers, unlike
		// getLevel.
		return logger.isDebugEnabled();
	}
}
