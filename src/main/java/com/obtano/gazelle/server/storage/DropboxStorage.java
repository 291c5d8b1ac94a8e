package com.obtano.gazelle.server.storage;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.WebAuthSession;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.exception.GazelleException;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * External storage to store on Dropbox
 */
public class DropboxStorage implements StorageInterface {

	/** logger */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(DropboxStorage.class);

	/** singleton tenant */
	private String tenant = null;

	/** user authentication information */
	private WebAuthSession.WebAuthInfo authInfo;
	
	/** api for Dropbox */
	private DropboxAPI<WebAuthSession> mDBApi;
	
	/** the application key */
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	/** the application code */
	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	/** the type of access to request */
	private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

	/**
	 * Map of DropboxStorage instances, one per tenant
	 */
	private static Map<String, DropboxStorage> INSTANCES = new HashMap<String, DropboxStorage>();

	/**
	 * Constructor made private for singleton
	 * @param tenant tenant
	 */
	private DropboxStorage(String tenant) {
		// Tokens are not set here. The session starts without them, and dropboxStore applies the
		// tenant's stored tokens before every upload.
		this.tenant = tenant; 

		AppKeyPair		appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		WebAuthSession	session = new WebAuthSession(appKeys, ACCESS_TYPE);
		this.mDBApi       	    = new DropboxAPI<WebAuthSession>(session);
	}

	/**
	 * Singleton method to retrieve an instance of the DropboxStorage object or build it
	 * if it hasn't been build before
	 * @param tenant tenant
	 * @return instace of the DropboxStorage object
	 */
	public static synchronized DropboxStorage getInstance(String tenant) {
		// Each tenant key maps to one shared instance, so authInfo and mDBApi are shared by every
		// caller for that tenant. HashMap also accepts a null tenant as a key.
		DropboxStorage instance = INSTANCES.get(tenant);
		if (instance == null) {
			instance = new DropboxStorage(tenant); 
			INSTANCES.put(tenant, instance); 
		}
		return instance;
	}

	/**
	 * Remove the instance for the tenant
	 * @param tenant tenant
	 */
	public static void removeInstance(String tenant) {
		// A later getInstance builds a new instance with no authInfo. completeAuthentication must
		// therefore run on the same instance that produced the authentication URL.
		INSTANCES.remove(tenant);
	}

	/**
	 * Start a new Dropbox authentication for the user
	 * @return URL to visit in a browser to authorize the application
	 * @throws GazelleException if there is a problem with the service
	 */
	public String getAuthenticationURL() throws GazelleException {
		final String methodName = "getAuthenticationURL";
		logger.enterMethod(methodName);

		String url = "";

		try {
			/** key pair */
			AppKeyPair		appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
			/** session */
			WebAuthSession	session = new WebAuthSession(appKeys, ACCESS_TYPE);
			// This replaces the API and session each time. Any access tokens set on the previous
			// session are dropped, and dropboxStore sets them again before the next upload.
			mDBApi = new DropboxAPI<WebAuthSession>(session);

			// getAuthInfo fetches a new request token from Dropbox. authInfo keeps it for
			// completeAuthentication, so this method must run first.
			authInfo = ((WebAuthSession)mDBApi.getSession()).getAuthInfo();
			url = authInfo.url;

		} catch (DropboxException e) {
			throw new GazelleException(e);
		}

		logger.exitMethod(methodName, url);
		return url;
	}

	/**
	 * Complete the auhentication process
	 * @return OAuth access token
	 * @throws GazelleException if there is a problem with the service
	 */
	public String completeAuthentication() throws GazelleException {
		final String methodName = "completeAuthentication";
		logger.enterMethod(methodName);

		String id = "";
		try {
			((WebAuthSession)mDBApi.getSession()).retrieveWebAccessToken(authInfo.requestTokenPair);
			/** it will be necessary to save this token to permit other work besides authentication */
			AccessTokenPair tokens = ((WebAuthSession)mDBApi.getSession()).getAccessTokenPair();
			// The token is kept as "key,secret", e.g. "k1,s1", and dropboxStore reads it back by
			// splitting on the comma. Neither part may contain a comma.
			id = tokens.key + "," +tokens.secret;

		} catch (DropboxException e) {
			throw new GazelleException(e);
		}

		// the access token is not logged
		logger.exitMethod(methodName);
		return id;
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
		logger.enterMethod(methodName, filePath, storedFileName);
		
		// previousFileName is not used, so an earlier upload stays on Dropbox.
		dropboxStore(filePath, storedFileName);
		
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
		logger.enterMethod(methodName, filePath, storedFileName);

		String url;
		
		// Public files go under "/__public/", e.g. "a.png" becomes "/__public/a.png", which keeps
		// them apart from private uploads.
		try {
			/** stored file on Dropbox */
			DropboxAPI.Entry returned = dropboxStore(filePath, "/__public/"+storedFileName);
	
			/** share the file */
			DropboxAPI.DropboxLink link = mDBApi.share(returned.path);
			// The share link is returned as is if the redirect lookup below fails, because
			// failures there are only logged.
			url = link.url;
	
			/** follow the redirects to identify a media link to this file */
	        HttpURLConnection conn = null;
	        try {
	            URL newUrl = new URL(link.url);
	            conn = (HttpURLConnection)newUrl.openConnection();
	            conn.setInstanceFollowRedirects(false);
	            conn.connect();
	            String location = conn.getHeaderField("location");
	            // allow it to be embedded
	            if (location != null) {
	                url = location.replace("https://www.", "http://dl.");
	            }
	        } catch (Exception e) {
	        	logger.exception(methodName, e);
	        } finally {
	            if (conn != null) {
	                try {
	                	// Errors on disconnect are ignored so they cannot replace the result.
	                	conn.disconnect();
	                } catch (Exception e) {}
	            }
	        }
	        
		} catch (Exception e) {
			// Upload and share failures end up here. Failures in the redirect lookup do not.
			throw new GazelleException(e);
		}
		
		logger.exitMethod(methodName, url);
        return url;
	}


	/**
	 * Store a file to Dropbox
	 * 
	 * @param filePath				location of the file to store
	 * @param storedFileName		location of the file as it is within the table
	 * @return entry for the file
	 * @throws GazelleException if there is a problem with the storage
	 */
	private DropboxAPI.Entry dropboxStore(String filePath, String storedFileName) throws GazelleException {
		final String methodName = "dropboxStore";
		logger.enterMethod(methodName, filePath, storedFileName);
		
		/** input stream */
	    FileInputStream inputStream = null;
	    try {
		    // The setting is expected in the "key,secret" form built by completeAuthentication.
		    // With fewer than two parts, indexing throws and is wrapped below. Tokens are set on
		    // every call because getAuthenticationURL may have replaced the session.
		    String[] keys = SettingsManager.getInstance(tenant).getStorageConfig().split(",");
			/** tokens acquired for this tenant */
			AccessTokenPair tokens = new AccessTokenPair(keys[0], keys[1]);
			/** api used for this whole upload */
			DropboxAPI<WebAuthSession> api = mDBApi;
		    ((WebAuthSession)api.getSession()).setAccessTokenPair(tokens);
	
			/** file to store */
	        File file = new File(filePath);
	        inputStream = new FileInputStream(file);
			/** the file */
	        DropboxAPI.Entry returned = api.putFile(storedFileName, inputStream, file.length(), null, null);

	        logger.exitMethod(methodName, returned);
	        return returned;
		} catch (Exception e) {
			throw new GazelleException(e);
		} finally {
			// The stream is closed on both success and failure. A close error is ignored so it
			// does not hide the result or the original exception.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ee) {}
			}
		}
	}
}
