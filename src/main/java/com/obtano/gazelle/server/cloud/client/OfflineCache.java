package com.obtano.gazelle.server.cloud.client;

import com.obtano.gazelle.server.cloud.Serializer;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.CurrencyUtilServer;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

public class OfflineCache
{
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(OfflineCache.class);

    // singleton instance of OfflineCache.
    private static OfflineCache INSTANCE = null;

    /**
     * Prefix to all create-sale items in offline.cache.
     */
    private static final String CREATE_SALE_PREFIX = "CSALE";

    private OfflineCache()
    {
        final String methodName = "OfflineCache";

        File offlineCacheFile = getOfflineCacheFile();
        if (!offlineCacheFile.exists())
        {
            try
            {
                File dir = offlineCacheFile.getParentFile();
                if (!dir.exists())
                {
                    dir.mkdirs();
                }
                offlineCacheFile.createNewFile();
            }
            catch (IOException e)
            {
                logger.exception(methodName, e);
            }
        }
    }

    /**
     * Obtain instance of OfflineCache.
     * 
     * @return
     */
    public static OfflineCache getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new OfflineCache();
        }
        return INSTANCE;
    }

    /**
     * Store sale in offline cache.
     * 
     * @param receiptNo
     * @param json
     * @param gazelleContext
     * @throws GazelleException
     */
    public void storeCreateSale(String receiptNo, String json, GazelleContext gazelleContext) throws GazelleException
    {
        final String methodName = "storeCreateSale";
        logger.enterMethod(methodName, json);

        try
        {
            // write to file using create-sale prefix and receipt-no
            File offlineCacheFile = getOfflineCacheFile();
            FileUtil.appendStringToFile(
                offlineCacheFile,
                CREATE_SALE_PREFIX + receiptNo + ServerUtil.compressString(json).replace("\n", ""));
        }
        catch (Exception e)
        {
            if (e instanceof GazelleException)
            {
                // rethrow GazelleException
                throw (GazelleException) e;
            }
            else if (e instanceof IOException)
            {
                // message only
                throw new GazelleException(e.getMessage());
            }
            throw new GazelleException(e);
        }

        logger.exitMethod(methodName);
    }

    /**
     * Flush create sale items in offline cache up to Gazelle Cloud.
     * 
     * @param username
     * @param password
     * @param gazelleContext
     * @return A List containing details of Sale item that could not be synced.
     * @throws GazelleException
     */
    public ArrayList<String> flushCreateSale(String username, String password, GazelleContext gazelleContext)
        throws GazelleException
    {
        final String methodName = "flushCreateSale";
        logger.enterMethod(methodName, gazelleContext);

        // list containing details of failed create-sale items
        ArrayList<String> failedTblSale = new ArrayList<String>();

        Scanner scanner = null;
        try
        {
            // buffer to store failed create-sale items
            String failed = "";

            // read from offline cache
            File offlineCacheFile = getOfflineCacheFile();
            scanner = new Scanner(offlineCacheFile);
            while (scanner.hasNextLine())
            {
                // read next line
                String line = scanner.nextLine();
                // extract json
                String json = ServerUtil.deCompressString(splitCreateSale(line)[1]);
                // attempt to create sale
                try
                {
                    APIClient.getInstance().createSale(username, password, json, gazelleContext);
                }
                catch (GazelleException e)
                {
                    // extract receiptNo for user feedback
                    @SuppressWarnings("unchecked")
                    Create<TblSale> create = (Create<TblSale>) Serializer.deserializeFromJson(json);
                    TblSale tblSale = create.getEntities().get(0);

                    // log exception
                    logger.exception(methodName, e);

                    // store failed item
                    failed += line + "\n";
                    failedTblSale.add("<b>" + tblSale.getReceiptNo() + "</b> - "
                        + DateUtilServer.formatDateTime(tblSale.getDateTime()) + " - "
                        + CurrencyUtilServer.formatCurrency(tblSale.getAmount(), tblSale.getTblBranch()));
                }
                catch (Exception e)
                {
                    // keep this and all remaining items in offline cache, then abort
                    failed += line + "\n";
                    while (scanner.hasNextLine())
                    {
                        failed += scanner.nextLine() + "\n";
                    }
                    FileUtils.writeStringToFile(offlineCacheFile, failed);
                    throw e;
                }
            }
            // write failed items buffer to offline cache
            FileUtils.writeStringToFile(offlineCacheFile, failed);
        }
        catch (Exception e)
        {
            if (e instanceof GazelleException)
            {
                // rethrow GazelleException
                throw (GazelleException) e;
            }
            else if (e instanceof IOException)
            {
                throw new GazelleException(
                    "<b>Gazelle Cloud</b> is not accessible.<br />You may not have an active Internet connection.");
            }
            throw new GazelleException(e);
        }
        finally
        {
            try
            {
                if (scanner != null)
                {
                    scanner.close();
                }
            }
            catch (Exception e)
            {
                logger.exception(methodName, e);
            }
        }
        logger.exitMethod(methodName, failedTblSale);
        return failedTblSale;
    }

    /**
     * Delete cached create-sale details for specified receiptNo.
     * 
     * @param receiptNo
     * @param gazelleContext
     * @return
     */
    public boolean deleteCreateSale(String receiptNo, GazelleContext gazelleContext) throws GazelleException
    {
        final String methodName = "deleteCreateSale";
        logger.enterMethod(methodName, receiptNo, gazelleContext);

        // flag to indicate success
        boolean deleted = false;

        Scanner scanner = null;
        try
        {
            // buffer to store remaining create-sale items
            String writeBack = "";

            // read from offline cache
            File offlineCacheFile = getOfflineCacheFile();
            scanner = new Scanner(offlineCacheFile);
            while (scanner.hasNextLine())
            {
                // read next line
                String line = scanner.nextLine();
                // split line into receiptNo and json
                String[] splitted = splitCreateSale(line);

                // extract receiptNo
                String savedReceiptNo = splitted[0];

                if (!receiptNo.equals(savedReceiptNo))
                {
                    // write to buffer
                    writeBack += line + "\n";
                }
                else
                {
                    // set success flag to true
                    deleted = true;
                }
            }

            // write buffer back to offlineCacheFile
            FileUtils.writeStringToFile(offlineCacheFile, writeBack);
        }
        catch (Exception e)
        {
            if (e instanceof GazelleException)
            {
                // rethrow GazelleException
                throw (GazelleException) e;
            }
            else if (e instanceof IOException)
            {
                // message only
                throw new GazelleException(e.getMessage());
            }
            throw new GazelleException(e);
        }
        finally
        {
            try
            {
                if (scanner != null)
                {
                    scanner.close();
                }
            }
            catch (Exception e)
            {
                logger.exception(methodName, e);
            }
        }

        logger.exitMethod(methodName, deleted);
        return deleted;
    }

    /**
     * Wipes out the offline cache.
     * 
     * @param gazelleContext
     */
    public void clearOfflineCache(GazelleContext gazelleContext) throws GazelleException
    {
        final String methodName = "clearOfflineCache";
        logger.enterMethod(methodName, gazelleContext);

        try
        {
            // clear offline.cache
            File offlineCacheFile = getOfflineCacheFile();
            FileUtils.writeStringToFile(offlineCacheFile, "");
        }
        catch (Exception e)
        {
            if (e instanceof GazelleException)
            {
                // rethrow GazelleException
                throw (GazelleException) e;
            }
            else if (e instanceof IOException)
            {
                // message only
                throw new GazelleException(e.getMessage());
            }
            throw new GazelleException(e);
        }
        logger.exitMethod(methodName);
    }

    /**
     * Obtain reference to offline cache file.
     * 
     * @return
     */
    private File getOfflineCacheFile()
    {
        final String methodName = "getOfflineCacheFile";
        logger.enterMethod(methodName);

        String appDataPath = SettingsManager.getInstance("b0bfa14759").getAppDataPath();
        String offlineCachePath = appDataPath + "/offline.cache";

        File offlineCacheFile = new File(offlineCachePath);
        logger.exitMethod(methodName, offlineCacheFile);
        return offlineCacheFile;
    }

    /**
     * Splits individual offline.cache create-sale lines into 2 elements.
     * <ol>
     * <li>ReceiptNo</li>
     * <li>Serialized json</li>
     * </ol>
     * 
     * @param line
     * @return
     */
    private String[] splitCreateSale(String line)
    {
        // result array
        String[] ret = new String[2];

        // split
        final int prefixLength = CREATE_SALE_PREFIX.length();
        final int midPt = prefixLength + 10;
        ret[0] = line.substring(prefixLength, midPt);
        ret[1] = line.substring(midPt);

        return ret;
    }
}
