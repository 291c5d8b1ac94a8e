// Stand-in for Gilead's GileadRPCHelper, written from the project's callers: runs a GWT-RPC call's
// parameters and result through the bean manager.
package net.sf.gilead.gwt;

import com.google.gwt.user.server.rpc.RPCRequest;

import javax.servlet.http.HttpSession;

import net.sf.gilead.core.PersistentBeanManager;

public class GileadRPCHelper {

	/** The store is stateless, so the HTTP session is not used. */
	public static void parseInputParameters(RPCRequest rpcRequest, PersistentBeanManager beanManager, HttpSession session) {
		beanManager.merge(rpcRequest.getParameters());
	}

	public static Object parseReturnValue(Object returnValue, PersistentBeanManager beanManager) {
		return beanManager.clone(returnValue);
	}
}
