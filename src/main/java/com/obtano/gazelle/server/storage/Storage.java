package com.obtano.gazelle.server.storage;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.exception.GazelleException;

/**
 * Interface to the underlying storage to use
 *  - abstracts the Local vs. External
 *  - determines the Local store
 */
public class Storage {

	/** logger */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(Storage.class);

	/**
	 * Singleton instance
	 */
	private static Storage INSTANCE = null;
	
	/**
	 * Constructor made private for singleton
	 */
	private Storage() {
		// nothing to do
	}

	/**
	 * Singleton method to retrieve an instance of the Storage object or build it
	 * if it hasn't been build before
	 * @return instace of the Storage object
	 */
	public static Storage getInstance() {
		// Created lazily on first use and shared by all tenants. Per-tenant state lives in the
		// backend instances.
		if (INSTANCE == null) {
			INSTANCE = new Storage();
		}
		return INSTANCE;
	}

	/**
	 * External store
	 * 
	 * @param filePath				location of the file to store
	 * @param storedFileName		location of the file as it is within the table
	 * @param previousFileName		location of the file within this table from the previous store
	 * @param tenant                tenant
	 * @throws GazelleException if there is a problem with the storage
	 */
	public void externalStore(String filePath, String storedFileName, String previousFileName, String tenant) throws GazelleException {
		// This always uses the backend's private store, even when the external type falls back to
		// LocalStorage.
		getExternalStorage(tenant).privateStore(filePath, storedFileName, previousFileName);
	}
	
	/**
	 * Local store
	 * 
	 * @param filePath				location of the file to store
	 * @param storedFileName		location of the file as it is within the table
	 * @param previousFileName		location of the file within this table from the previous store
	 * @param tenant                tenant
	 * @return URL for the current file
	 * @throws GazelleException if there is a problem with the storage
	 */
	public String localStore(String filePath, String storedFileName, String previousFileName, String tenant) throws GazelleException {
		// When external-for-local is on, public files go through the external backend. For Dropbox
		// that returns a shared link; for any other type it still ends in LocalStorage.
		if (SettingsManager.getInstance(tenant).getStorageExternalForLocal()) {
			// determine the external (storage) type to use for local store
			return getExternalStorage(tenant).publicStore(filePath, storedFileName, previousFileName);
		}
		else {
			// store to local
			return getLocalStorage(tenant).publicStore(filePath, storedFileName, previousFileName);
		}
	}

	/**
	 * Retrieve the appropriate local storage mechanism 
	 * @param tenant                tenant
	 * @return appropriate Storage instance based upon the tenant settings
	 */	
	private StorageInterface getLocalStorage(String tenant) {
		return LocalStorage.getInstance(tenant);
	}
	
	/**
	 * Retrieve the appropriate external storage mechanism 
	 * @param tenant                tenant
	 * @return appropriate Storage instance based upon the tenant settings
	 */	
	private StorageInterface getExternalStorage(String tenant) {
		/** the type of storage */
		String type = SettingsManager.getInstance(tenant).getStorageType();
		// The match is exact and case-sensitive. A null or any other value falls back to
		// LocalStorage. The type is read on every call, but the instances it returns are cached
		// per tenant.
		if (type != null && type.equals("DROPBOX"))
			return DropboxStorage.getInstance(tenant);
		// default to Local
		return LocalStorage.getInstance(tenant);
	}
}
