/*
 * Carries out cloud work for the server: uploading sales, deleting unsynced ones, synchronizing
 * the database and keeping the cloud settings file. Sales go through APIClient. When the upload
 * throws IOException, the sale's receipt number is rewritten with "X" and its JSON is stored in
 * OfflineCache, and that "X" prefix is what deleteSale later checks. Synchronize asks the API for
 * a database location and hands it to DatabaseHandler as a restore. The single lazy instance loads
 * the compressed cloud.properties on construction, and writeCloudProperties reloads after saving,
 * so getCloudProperties matches the file.
 */
package com.obtano.gazelle.server.cloud.client;

import com.obtano.gazelle.server.actionhandler.DatabaseHandler;
import com.obtano.gazelle.server.cloud.Serializer;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Database;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DatabaseResponse;
import com.obtano.gazelle.shared.system.CloudProperties;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class CloudClient {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CloudClient.class);
	/**
	 * Created on the first getInstance call; constructing it reads the properties file.
	 */
	private static CloudClient INSTANCE = null;
	
	// Property Keys
	private static final String TENANT_KEY = "tenant";
	private static final String USERNAME_KEY = "username";
	private static final String PASSWORD_KEY = "password";
	private static final String SYNCDATE_KEY = "syncdate";
	
	/**
	 * Holds the values last read from cloud.properties and is refreshed in place by
	 * readCloudProperties.
	 */
	private CloudProperties cloudProperties = new CloudProperties();
	
	private CloudClient() {
		readCloudProperties();
	}
	
	public static CloudClient getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new CloudClient();
		} 
		return INSTANCE;
	}

	/**
	 * Create & Upload Sale to Cloud
	 * @param gazelleContext
	 * @return
	 * @throws GazelleException 
	 */
	public CreateResponse<TblSale> createSale(Create<TblSale> create, GazelleContext gazelleContext) throws GazelleException {
		String methodName = "createSale";
		logger.enterMethod(methodName, create, gazelleContext);
		// Serialized before the upload attempt; the offline branch serializes again after changing
		// the receipt number.
		String json = Serializer.serializeToJson(create);
		CreateResponse<TblSale> response = null;
		try {
			response = APIClient.getInstance().createSale(json, gazelleContext);
		} catch (IOException e) {
			// Assume no Internet connection
			// Change RecieptNo to X instead of S
			// This is done to differentiate between synced and unsycned
			TblSale tblSale = create.getEntities().get(0);
			// replace swaps every "S", not just the first, e.g. "S12S" becomes "X12X". Only
			// IOException reaches here; GazelleException propagates, and on this path the method
			// returns null.
			tblSale.setReceiptNo(tblSale.getReceiptNo().replace("S", "X"));
			json = Serializer.serializeToJson(create);
			
			String receiptNo = create.getEntities().get(0).getReceiptNo();
			logger.warn(methodName, "Stored in Offline Cache : "+receiptNo);
			OfflineCache.getInstance().storeCreateSale(receiptNo, json, gazelleContext);
		}
		logger.exitMethod(methodName,response);
		return response;
	}
	
	/**
	 * Delete the sale
	 * @param receiptNo
	 * @param gazelleContext
	 * @throws GazelleException 
	 */
	public void deleteSale(String receiptNo, GazelleContext gazelleContext) throws GazelleException {
		String methodName = "deleteSale";
		logger.enterMethod(methodName,receiptNo,gazelleContext);
		
		// Delete from offline cache if exist
		// Sale cannot be deleted if not stored in offline cache
		if(! receiptNo.startsWith("X")) {
			throw new GazelleException("You can't delete sales that have been synchronized");
		}
		// False from the cache also ends in an exception, so a normal return means the sale was
		// removed.
		boolean deleted = OfflineCache.getInstance().deleteCreateSale(receiptNo, gazelleContext);
		
		if(! deleted) {
			throw new GazelleException("You can't delete this sale");
		}
		
		logger.exitMethod(methodName);
	}
	
	/**
	 * Synchronize from Gazelle HQ
	 * @throws Exception 
	 */
	public void synchronize(String username, String password, GazelleContext gazelleContext) throws Exception {
		String methodName = "synchronize";
		logger.enterMethod(methodName, gazelleContext);
		
		try {
			DatabaseResponse databaseResponse = APIClient.getInstance().synchronize(username, password, gazelleContext);
			
			// Every "./" in the server's result becomes the cloud base address, turning a relative
			// path into an absolute URL for the restore.
			String url = databaseResponse.getResult().replace("./", "https://cloud.vendor.example/");

			// Restore Database file
			Database databaseAction = new Database(Database.DatabaseOperation.RESTORE);
			databaseAction.setDatabaseOperationParameterType(Database.DatabaseOperationParameterType.URL);
			databaseAction.setParameter(url);
			
			DatabaseHandler handler = new DatabaseHandler();
			handler.setAlterDatabaseSchema(true);
			handler.execute(databaseAction, gazelleContext);
		} catch (IOException e){
			// Gazelle Cloud not reachable
			throw new GazelleException("<b>Gazelle Cloud</b> is not accessible.<br />You may not have an active Internet connection.");
		}
		
		logger.exitMethod(methodName);
	}

	/**
	 * Set Tenant for the API Server
	 * @param tenant
	 */
	public void setTenant(String tenant) {
		// The tenant lives on the APIClient singleton, not in cloudProperties, so it must be set
		// before calls that send it.
		APIClient.getInstance().setTenant(tenant);
	}
	
	/**
	 * Read properties from file
	 * @return 
	 */
	private CloudProperties readCloudProperties() {
		String methodName = "readCloudProperties";
		try {
			Properties properties = new Properties();
			File file = new File(SettingsManager.getInstance("b0bfa14759").getAppDataPath()+"/cloud.properties");
			// With no file the Properties stay empty, so all four fields are set from null values.
			if (file.exists()) {
				String contents = FileUtils.readFileToString(file);
				// The file is stored compressed by writeCloudProperties and must be decompressed
				// before parsing.
				contents = ServerUtil.deCompressString(contents);
				StringReader stringReader = new StringReader(contents);
				properties.load(stringReader);
			}
			getCloudProperties().setTenant(properties.getProperty(TENANT_KEY));
			getCloudProperties().setUsername(properties.getProperty(USERNAME_KEY));
			getCloudProperties().setPassword(properties.getProperty(PASSWORD_KEY));
			getCloudProperties().setSyncDate(DateUtilServer.parseDateTimeFull(properties.getProperty(SYNCDATE_KEY)));
		} catch (IOException e) {
			logger.exception(methodName, e);
		}
		// The constructor ignores this return value; the field is updated either way.
		return getCloudProperties();
	}
	
	/**
	 * Write the properties file
	 * @param tenant
	 * @param username
	 * @param password
	 * @param syncDate
	 */
	public void writeCloudProperties(String tenant, String username, String password, Date syncDate) {
		String methodName = "writeCloudProperties";
		try {
			Properties properties = new Properties();
			File file = new File(SettingsManager.getInstance("b0bfa14759").getAppDataPath()+"/cloud.properties");
			// Properties rejects null values with NullPointerException, which is not caught here,
			// so tenant, username and password must be non-null; a null sync date is written as an
			// empty string.
			properties.setProperty(TENANT_KEY,tenant);
			properties.setProperty(USERNAME_KEY,username);
			properties.setProperty(PASSWORD_KEY,password);
			String dateStr = "";
			if(syncDate != null) {
				dateStr = DateUtilServer.formatDateTimeFull(syncDate);
			}
			properties.setProperty(SYNCDATE_KEY,dateStr);
			StringWriter writer = new StringWriter();
			properties.store(new PrintWriter(writer),"");
			String propertiesText = writer.toString();
			// Compressed with the scheme readCloudProperties reverses.
			FileUtils.writeStringToFile(file, ServerUtil.compressString(propertiesText));
			// Reloads so the in-memory properties match what was written; after an IOException
			// they stay as before.
			readCloudProperties();
		} catch (IOException e) {
			logger.exception(methodName, e);
		}
	}

	/**
	 * Returns the shared field itself, which later reads replace in place.
	 */
	public CloudProperties getCloudProperties() {
		return cloudProperties;
	}
}
