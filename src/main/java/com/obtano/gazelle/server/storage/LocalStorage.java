package com.obtano.gazelle.server.storage;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.exception.GazelleException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Local storage
 */
public class LocalStorage implements StorageInterface {

	/** logger */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(LocalStorage.class);

	/** singleton tenant */
	private String tenant = null;

	/** user inner storage directory, null if full storage goes to externally accessible directory */
	private String appDataStoragePath = null;

	/**
	 * Map of LocalStorage instances, one per tenant
	 */
	private static Map<String, LocalStorage> INSTANCES = new HashMap<String, LocalStorage>();

	/**
	 * Constructor made private for singleton
	 * @param tenant tenant
	 */
	private LocalStorage(String tenant) {
		super();

		// initDir reads settings by tenant, so the tenant is assigned first.
		this.tenant = tenant; 
		initDir();
	}

	/**
	 * Singleton method to retrieve an instance of the LocalStorage object or build it
	 * if it hasn't been build before
	 * @param tenant tenant
	 * @return instace of the LocalStorage object
	 */
	public static synchronized LocalStorage getInstance(String tenant) {
		// Each tenant key maps to one shared instance, and its paths are computed only once, in
		// the constructor.
		LocalStorage instance = INSTANCES.get(tenant);
		if (instance == null) {
			instance = new LocalStorage(tenant); 
			INSTANCES.put(tenant, instance); 
		}
		return instance;
	}

	/**
	 * Remove the instance for the tenant
	 * @param tenant tenant
	 */
	public static synchronized void removeInstance(String tenant) {
		// The next getInstance runs initDir again, so changed directory settings take effect only
		// after removal.
		INSTANCES.remove(tenant);
	}

	/**
	 * Initialize the storage location for this tenant
	 */
	private void initDir() {
		final String methodName = "initDir";
		logger.enterMethod(methodName);

        /** the storage directory */
        File storageDir = new File(SettingsManager.getInstance(tenant).getLocalStorageDirectory(true));
        // Only the public directory is created here. The private one from
        // getLocalStorageDirectory(false) is not.
        if (!storageDir.exists()) {
        	storageDir.mkdirs();
        }
        /** get any private storage location */
        String appDataPath = SettingsManager.getInstance(tenant).getAppDataPath();
        // A null or empty app data path leaves appDataStoragePath null. Both store methods use
        // that as the switch for the inner copy.
        if (appDataPath != null && ! appDataPath.isEmpty()) {
        	// For example, "/data" gives "/data/storage", with public files in
        	// "/data/storage/__public". mkdirs creates both levels.
        	this.appDataStoragePath = appDataPath + "/storage";
        	/** private storage location */
            File appDataPublicStorageDir = new File(this.appDataStoragePath + "/__public");
            if (!appDataPublicStorageDir.exists()) {
            	appDataPublicStorageDir.mkdirs();
            }
        } else {
        	this.appDataStoragePath = null;
        }

		logger.exitMethod(methodName);
	}

	/**
	 * Store a file in the public location
	 * 
	 * @param filePath				location of the file to store
	 * @param storedFileName		location of the file as it is within the table
	 * @param previousFileName		location of the file within this table from the previous store
	 * @return URL for the current file
	 * @throws GazelleException if there is a problem with the storage
	 */
	@Override
	public String publicStore(String filePath, String storedFileName, String previousFileName) throws GazelleException {
		final String methodName = "publicStore";
		logger.enterMethod(methodName, filePath);

		/** returned url */
        String returnedUrl;
		try {
			// store file within the configured storage directory
			String storageFilePath = SettingsManager.getInstance(tenant).getLocalStorageDirectory(true) + "/" + storedFileName;
			/** storage file */
	        File storageFile = new File(storageFilePath);
	        // FileUtils.moveFile fails if the target exists, so an existing file with that name is
	        // deleted first.
	        if (storageFile.exists()) {
	        	// clean up the previous one if it has changed
		        storageFile.delete();
	        }
	        // The move removes the source at filePath, so the inner copy below is taken from
	        // storageFile.
	        FileUtils.moveFile(new File(filePath), storageFile);

			// store file within the user defined location
	        if (this.appDataStoragePath != null) {
				String appDataStorageFilePath = this.appDataStoragePath + "/__public" + "/" + storedFileName;
				/** storage file */
		        File appDataStorageFile = new File(appDataStorageFilePath);
		        if (appDataStorageFile.exists()) {
		        	// clean up the previous one if it has changed
		        	appDataStorageFile.delete();
		        }
	        	FileUtils.copyFile(storageFile, appDataStorageFile);
				
				// previousFileName must be null or differ from storedFileName. An equal name
				// deletes the file just written.
				if (previousFileName != null) {
					// remove the previous inner file
					String previousAppDataStorageFilePath = this.appDataStoragePath + "/__public" + "/" + previousFileName;
		        	/** previous file */
			        File previousAppDataStorageFile = new File(previousAppDataStorageFilePath);
			        if (previousAppDataStorageFile.exists()) {
			        	// reclaim the space
			        	previousAppDataStorageFile.delete();
			        }
				}
	        }
	        
	        // The same rule applies to the outer directory as to the inner one.
	        if (previousFileName != null) {
				// remove the previous outer file
				String previousFilePath = SettingsManager.getInstance(tenant).getLocalStorageDirectory(true) + "/" + previousFileName;
	        	/** previous file */
		        File previousFile = new File(previousFilePath);
		        if (previousFile.exists()) {
		        	// reclaim the space
		        	previousFile.delete();
		        }
	        }

	        // The URL is the public directory URL, then "/", then storedFileName.
	        returnedUrl = SettingsManager.getInstance(tenant).getLocalStorageDirectoryURL(true) + "/" + storedFileName;
	        
		} catch (Exception e) {
			// Steps finished before a failure, such as the move, are not undone.
			throw new GazelleException(e);
		}

		logger.exitMethod(methodName, returnedUrl);
        return returnedUrl;
	}

	/**
	 * Store a file in the private location
	 * 
	 * @param filePath				location of the file to store
	 * @param storedFileName		location of the file as it is within the table
	 * @param previousFileName		location of the file within this table from the previous store
	 * @throws GazelleException if there is a problem with the storage
	 */
	@Override
	public void privateStore(String filePath, String storedFileName, String previousFileName) throws GazelleException {
		final String methodName = "privateStore";
		logger.enterMethod(methodName, filePath);

		try {
	        // With an app data path, private files go straight into appDataStoragePath and not
	        // under "__public", and nothing is written to the configured directory.
	        // previousFileName is not used here.
	        if (this.appDataStoragePath != null) {
				// store file within the user defined location
				String appDataStorageFilePath = this.appDataStoragePath + "/" + storedFileName;
				/** storage file */
		        File appDataStorageFile = new File(appDataStorageFilePath);
		        // Deleted first because moveFile fails on an existing target.
		        if (appDataStorageFile.exists()) {
		        	// clean up the previous one if it has changed
		        	appDataStorageFile.delete();
		        }
	        	FileUtils.moveFile(new File(filePath), appDataStorageFile);
	        }
	        else {
				// store file within the configured storage directory
				String storageFilePath = SettingsManager.getInstance(tenant).getLocalStorageDirectory(false) + "/" + storedFileName;
				/** storage file */
		        File storageFile = new File(storageFilePath);
		        if (storageFile.exists()) {
		        	// clean up the previous one if it has changed
			        storageFile.delete();
		        }
		        FileUtils.moveFile(new File(filePath), storageFile);
	        }
	        
		} catch (Exception e) {
			throw new GazelleException(e);
		}

		logger.exitMethod(methodName);
	}
}
