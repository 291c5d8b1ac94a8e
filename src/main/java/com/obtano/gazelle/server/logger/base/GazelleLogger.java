/*
 * Defines the logging API used by server code: tracing method entry and exit, messages at debug,
 * info, warn and error tagged with a method name, exception logging, and reading or setting a
 * per-logger Level.
 */
package com.obtano.gazelle.server.logger.base;

public interface GazelleLogger {

    public enum Level {
        ALL, DEBUG, INFO, WARN, ERROR, FATAL, TRACE, OFF
    }

    public void enterMethod(String methodName);

    /**
     * Arguments are printed in the order given.
     */
    public void enterMethod(String methodName, Object... args);

    public void exitMethod(String methodName);

    public void exitMethod(String methodName, Object returned);

    public void debug(String methodName, String message);

    public void info(String methodName, String message);

    public void warn(String methodName, String message);

    public void error(String methodName, String message);

    public void exception(String methodName, Exception e);

    public void setLevel(Level level);

    public Level getLevel();

    public boolean isDebug();
}
