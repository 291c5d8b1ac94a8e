package com.obtano.gazelle.server.cloud.server;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.DateUtilServer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton for tracking Gazelle Cloud events in a log file.
 */
public class CloudTracker
{
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(CloudTracker.class);

    // cached events that will be dumped into file later
    private List<String> cache;

    // is static logfile valid or not?
    private boolean fileValid = false;

    /**
     * The number of events we cache before dumping to file.
     */
    private static final int CACHE_LIMIT = 15;
    private static final String DIR_PATH = "/.gazellecloud";
    private static final String FILE_PATH = DIR_PATH + "/cloudtracker.log";

    /**
     * Singleton instance.
     */
    private static CloudTracker INSTANCE = null;

    private CloudTracker()
    {
        final String methodName = "CloudTracker";

        cache = new ArrayList<String>();

        File dir = new File(DIR_PATH);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        File file = new File(FILE_PATH);
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
                fileValid = true;
            }
            catch (IOException e)
            {
                logger.exception(methodName, e);
                fileValid = false;
            }
        }
        else
        {
            if (file.canWrite())
            {
                fileValid = true;
            }
        }
    }

    /**
     * Obtain instance of CloudTracker.
     * 
     * @return
     */
    public static synchronized CloudTracker getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new CloudTracker();
        }
        return INSTANCE;
    }

    /**
     * Track an event.
     * 
     * @param event
     */
    public synchronized void trackEvent(String event)
    {
        // datetime now, shifted forward by 8 hours
        Date date = new Date(new Date().getTime() + (8 * 60 * 60 * 1000));

        // tracked event
        String entry = DateUtilServer.formatDateTime(date) + "," + event;

        // add to cache
        cache.add(entry);

        // dump cache to file?
        if (cache.size() > CACHE_LIMIT)
        {
            flushCache();
        }
    }

    /**
     * Flush cached entries into file.
     */
    public synchronized void flushCache()
    {
        final String methodName = "flushCache";

        if (fileValid)
        {
            PrintWriter out = null;
            try
            {
                out = new PrintWriter(new BufferedWriter(new FileWriter(FILE_PATH, true)));

                for (String event : cache)
                {
                    out.println(event);
                }
            }
            catch (Exception e)
            {
                logger.exception(methodName, e);
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        // clear cache
        cache.clear();
    }
}
