/*
 * Creates log4j-backed GazelleLogger instances and keeps every one in a shared thread-safe list,
 * so that setLevel can later push one level to all loggers created so far. setRootLevel instead
 * changes the log4j root logger and leaves the listed loggers alone.
 */
package com.obtano.gazelle.server.logger;

import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.LoggerUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GazelleLoggerFactory {

    static List<GazelleLogger> loggers = new CopyOnWriteArrayList<GazelleLogger>();

    public static GazelleLogger getLogger(Class clazz) {
        GazelleLogger logger = new GazelleLoggerImpl(clazz);
        // Each call adds a new entry, even for a class already seen, so the list grows with every
        // call and is never pruned.
        loggers.add(logger);
        return logger;
    }

    public static void setLevel(GazelleLogger.Level level) {
        for (GazelleLogger logger : loggers) {
            logger.setLevel(level);
        }
    }

    public static void setRootLevel(GazelleLogger.Level level) {
        Level log4jLevel = LoggerUtil.convertGazelleLevelToLog4j(level);

        // A level the converter maps to null leaves the root level unchanged.
        if (log4jLevel != null) {
            Logger.getRootLogger().setLevel(log4jLevel);
        }
    }
}
