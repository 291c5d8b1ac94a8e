/*
 * A log4j rolling file appender whose configured file name may contain the {baseServerPath}
 * placeholder. Before log4j opens the file, the placeholder is replaced with the server's base
 * path taken from SystemInit.
 */
package com.obtano.gazelle.server.logger.log4j;

import com.obtano.gazelle.server.SystemInit;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;

public class GazelleRollingFileAppender extends RollingFileAppender {

    static final String BASE_SERVER_PATH_VAR = "{baseServerPath}";

    public GazelleRollingFileAppender() {
    }

    public GazelleRollingFileAppender(Layout layout, String fileName) throws IOException {
        super(layout, fileName);
    }

    public GazelleRollingFileAppender(Layout layout, String fileName, boolean append) throws IOException {
        super(layout, fileName, append);
    }

    @Override
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize)
            throws IOException {

        // SystemInit must already know the base path whenever log4j opens or reopens the file
        // here.
        String baseServerPath = SystemInit.getInstance().getBaseServerPath();
        // Every occurrence is replaced, e.g. "{baseServerPath}/logs/server.log" with base "base"
        // becomes "base/logs/server.log"; names without the placeholder pass through unchanged.
        fileName = fileName.replace(BASE_SERVER_PATH_VAR, baseServerPath);

        super.setFile(fileName, append, bufferedIO, bufferSize);
    }
}
