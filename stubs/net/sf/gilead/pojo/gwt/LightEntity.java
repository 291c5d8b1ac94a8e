// Stand-in for Gilead's LightEntity, written from the project's callers: the Serializable entity
// base class that carries, through GWT-RPC, the lazy associations left out when it was sent.
package net.sf.gilead.pojo.gwt;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class LightEntity implements Serializable {

	private static final long serialVersionUID = -2923155468519093556L;

	/** property name -> encoded id of the uninitialised proxy or collection key */
	private HashMap<String, String> proxyInformations;

	public void addProxyInformation(String property, String id) {
		if (proxyInformations == null) {
			proxyInformations = new HashMap<String, String>();
		}
		proxyInformations.put(property, id);
	}

	public Map<String, String> getProxyInformations() {
		return proxyInformations;
	}
}
