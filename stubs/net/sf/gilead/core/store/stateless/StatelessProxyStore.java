// Stand-in for Gilead's StatelessProxyStore, written from the project's callers: keeps the details
// of left-out lazy associations in the entities themselves, none on the server.
package net.sf.gilead.core.store.stateless;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.sf.gilead.core.serialization.GwtProxySerialization;
import net.sf.gilead.pojo.gwt.LightEntity;

public class StatelessProxyStore {

	private GwtProxySerialization proxySerializer;

	public void setProxySerializer(GwtProxySerialization proxySerializer) {
		this.proxySerializer = proxySerializer;
	}

	public void store(LightEntity entity, String property, Serializable id) {
		String text = proxySerializer.serialize(id);
		if (text != null) {
			entity.addProxyInformation(property, text);
		}
	}

	public Map<String, Serializable> get(LightEntity entity) {
		Map<String, Serializable> ids = new HashMap<String, Serializable>();
		if (entity.getProxyInformations() != null) {
			for (Map.Entry<String, String> entry : entity.getProxyInformations().entrySet()) {
				ids.put(entry.getKey(), proxySerializer.unserialize(entry.getValue()));
			}
		}
		return ids;
	}

	/** Nothing is kept on the server, so only the serializer is released. */
	public void cleanUp() {
		proxySerializer = null;
	}
}
