/*
 * Declares the GWT remote service the client uses to send a GazelleAction to the server's
 * dispatcher path and get back the typed response the action declares.
 */
package com.obtano.gazelle.client.system;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.base.Response;

@RemoteServiceRelativePath("../dispatcher")
public interface Dispatcher<T extends Response> extends RemoteService {
	
	public T execute(GazelleAction<T> action) throws GazelleException;
	
}
