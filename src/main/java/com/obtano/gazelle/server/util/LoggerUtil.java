/*
 * Converts log levels both ways between the gazelle logger's Level enum and log4j's Level, mapping
 * each constant to its same-named counterpart. Null in either direction gives null back.
 */
package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.logger.base.GazelleLogger;

import org.apache.log4j.Level;

/**
 * A utility class converting between gazelle and log4j log levels.
 */
public class LoggerUtil {

    /**
     * Convert gazelleLevel to log4jLevel
     *
     * @param level gazelleLevel
     * @return log4jLevel
     */
    public static Level convertGazelleLevelToLog4j(GazelleLogger.Level level) {
        if (level == null) {
            return null;
        }
        // Each of the eight gazelle levels maps to the log4j level with the same name.
        switch (level) {
            case ALL:
                return Level.ALL;
            case DEBUG:
                return Level.DEBUG;
            case INFO:
                return Level.INFO;
            case WARN:
                return Level.WARN;
            case ERROR:
                return Level.ERROR;
            case FATAL:
                return Level.FATAL;
            case TRACE:
                return Level.TRACE;
            case OFF:
                return Level.OFF;
            // Any gazelle level without a case here yields null rather than a log4j level.
            default:
                return null;
        }
    }

    /**
     * Convert log4jLevel to gazelleLevel
     *
     * @param level log4jLevel
     * @return gazelleLevel
     */
    public static GazelleLogger.Level convertLog4jLevelToGazelle(Level level) {
        if (level == null) {
            return null;
        }
        // The log4j levels are checked one by one with equals, in order from ALL to OFF.
        if (level.equals(Level.ALL)) {
            return GazelleLogger.Level.ALL;
        } else if (level.equals(Level.TRACE)) {
            return GazelleLogger.Level.TRACE;
        } else if (level.equals(Level.DEBUG)) {
            return GazelleLogger.Level.DEBUG;
        } else if (level.equals(Level.INFO)) {
            return GazelleLogger.Level.INFO;
        } else if (level.equals(Level.WARN)) {
            return GazelleLogger.Level.WARN;
        } else if (level.equals(Level.ERROR)) {
            return GazelleLogger.Level.ERROR;
        } else if (level.equals(Level.FATAL)) {
            return GazelleLogger.Level.FATAL;
        } else if (level.equals(Level.OFF)) {
            return GazelleLogger.Level.OFF;
        } else {
            // A log4j level that matches none of the eight listed, such as a custom level, yields
            // null.
            return null;
        }
    }

}
