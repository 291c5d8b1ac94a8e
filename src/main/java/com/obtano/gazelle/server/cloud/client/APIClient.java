/*
 * Sends operations to the cloud API server and returns the deserialized reply. The public methods
 * choose the op code (1 to synchronize, 2 to create a sale) and where branch, terminal and
 * credentials come from. All of them end in the core sendToServer. It posts form fields with the
 * payload compressed, reads and decompresses the body, and rebuilds the object through Serializer.
 * One lazily created instance keeps the tenant set by setTenant and an HttpContext whose cookie
 * store carries session cookies between requests. Each request gets its own HttpClient, which is
 * shut down afterwards.
 */
package com.obtano.gazelle.server.cloud.client;

import com.obtano.gazelle.server.cloud.Serializer;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DatabaseResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class APIClient {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(APIClient.class);
	
	private String tenant;
	/* HttpContext to maintain session between subsequent requests */
	private HttpContext httpContext;
	/**
	 * Created on first getInstance call and kept, along with the tenant and cookie context it
	 * holds.
	 */
	private static APIClient INSTANCE = null;
	
	private APIClient() {
		
	}
	
	public static APIClient getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new APIClient();
		}
		return INSTANCE;
	}
	
	
	/**
	 * Get Synchronize data from Cloud Server
	 * @param gazelleContext
	 * @return
	 * @throws IOException 
	 * @throws GazelleException 
	 */
	public DatabaseResponse synchronize(String username, String password, GazelleContext gazelleContext) throws IOException, GazelleException {
		String methodName = "synchronize";
		logger.enterMethod(methodName,gazelleContext);
		// empty payload
		Object reply = sendToServer(1, "", gazelleContext.getHqTblBranch().getBranchId(), ((TblTerminal) gazelleContext.getHqTblBranch().getTblTerminals().iterator().next()).getTerminalId(), username, password, gazelleContext.getPartnerProperties().getPartner());
		// The cast requires the server to reply with a DatabaseResponse; any other type raises
		// ClassCastException.
		DatabaseResponse databaseResponse = (DatabaseResponse)reply;
		logger.exitMethod(methodName,databaseResponse);
		return databaseResponse;
	}


public CreateResponse<TblSale> createSale(String json, GazelleContext gazelleContext) throws IOException, GazelleException {
		String methodName = "createSale";
		logger.enterMethod(methodName, json, gazelleContext);
		// Branch, terminal, user name and the staff password all come from the logged-in context
		// through the shorter sendToServer overload.
		Object reply = sendToServer(2, json, gazelleContext);
		CreateResponse<TblSale> createResponse = (CreateResponse<TblSale>)reply;
		logger.exitMethod(methodName, createResponse);
		return createResponse;
	}
	
	
		/**
		 * @param gazelleContext
		 * @return
		 * @throws IOException
		 * @throws GazelleException 
		 */
	public CreateResponse<TblSale> createSale(String username, String password, String json, GazelleContext gazelleContext)
		throws IOException, GazelleException {
		String methodName = "createSale";
		logger.enterMethod(methodName, username, json, gazelleContext);
	
		// The JSON must deserialize to a Create whose first entity carries its branch and
		// terminal. Those ids, not the context's, go with the request, and the original json
		// string is sent unchanged.
		Create<TblSale> create = (Create<TblSale>) Serializer.deserializeFromJson(json);	
		TblSale tblSale = create.getEntities().get(0);
		
		Object reply = sendToServer(2, json, tblSale.getTblBranch().getBranchId(),
				tblSale.getTblTerminal().getTerminalId(), username, password, gazelleContext.getPartnerProperties()
						.getPartner());
		CreateResponse<TblSale> createResponse = (CreateResponse<TblSale>)reply;
		logger.exitMethod(methodName, createResponse);
		return createResponse;
	}
	
	/**
	 * Invoke APIServer
	 * Wraper Method
	 * @param gazelleContext
	 * @return
	 * @throws IOException
	 * @throws GazelleException 
	 */
	private Object sendToServer(int op, String payload, GazelleContext gazelleContext) throws IOException, GazelleException {
		// Takes branch, terminal and staff from the current context rather than the HQ branch.
		return sendToServer(op, payload, gazelleContext.getTblBranch().getBranchId(), gazelleContext.getTblTerminal().getTerminalId(),
				gazelleContext.getUserName(), gazelleContext.getTblStaff().getPassword(), gazelleContext.getPartnerProperties().getPartner());
	}

	/**
	 * Core method to invoke APIServer
	 */
	private Object sendToServer(int op, String payload, Integer branchId, Integer terminalId, String username, String password, String partner) throws GazelleException,
			IOException {
		String methodName = "sendToServer";
		logger.enterMethod(methodName, payload, branchId, terminalId, username);
		String result = "";

		HttpClient httpClient = new DefaultHttpClient();
		try {
		HttpPost httpPost = new HttpPost("https://cloud.vendor.example/api");
		// The capacity is only a hint; ten fields are added.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("t", tenant));
		nameValuePairs.add(new BasicNameValuePair("bid", branchId + ""));
		nameValuePairs.add(new BasicNameValuePair("tid", terminalId + ""));
		nameValuePairs.add(new BasicNameValuePair("u", username));
		nameValuePairs.add(new BasicNameValuePair("p", password));
		nameValuePairs.add(new BasicNameValuePair("op", op + ""));
		nameValuePairs.add(new BasicNameValuePair("v", "1"));
		nameValuePairs.add(new BasicNameValuePair("i", "offline"));
		// The payload is compressed with ServerUtil.compressString, and the reply is reversed with
		// deCompressString below.
		nameValuePairs.add(new BasicNameValuePair("a", ServerUtil.compressString(payload)));
		nameValuePairs.add(new BasicNameValuePair("pa",partner));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		// Use Http Context to maintain session cookie
		if (httpContext == null) {
			httpContext = new BasicHttpContext();
			httpContext.setAttribute("http.cookie-store", new BasicCookieStore());
		}
		
		HttpResponse response = httpClient.execute(httpPost, httpContext);
		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		String line = "";
		try {
		while ((line = rd.readLine()) != null) {
			// A newline is appended after every line, the last included, before the text is
			// decompressed.
			result += line + "\n";
		}
		} finally {
		rd.close();
		}
		result = ServerUtil.deCompressString(result);
		
		Object ret = Serializer.deserializeFromJson(result);
		// Null means the reply could not be deserialized; the decompressed text becomes the
		// exception message.
		if(ret == null) {
			// Ret not serializable
			throw new GazelleException(result);
		}
		logger.exitMethod(methodName, ret);
		return ret;
		} finally {
			// Runs on success and on every exception path, releasing this request's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}


	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	
}
