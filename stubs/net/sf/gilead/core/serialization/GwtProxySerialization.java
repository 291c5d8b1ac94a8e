// Stand-in for Gilead's GwtProxySerialization, written from the project's callers: turns entity
// ids into strings a GWT client can hold, and back.
package net.sf.gilead.core.serialization;

import java.io.Serializable;

public class GwtProxySerialization {

	/** Returns null for an id type it cannot carry. */
	public String serialize(Serializable id) {
		if (id instanceof Integer || id instanceof Long || id instanceof String) {
			return id.getClass().getSimpleName() + ":" + id;
		}
		return null;
	}

	public Serializable unserialize(String text) {
		int colon = text.indexOf(':');
		String type = text.substring(0, colon);
		String value = text.substring(colon + 1);
		if (type.equals("Integer")) {
			return Integer.valueOf(value);
		}
		if (type.equals("Long")) {
			return Long.valueOf(value);
		}
		if (type.equals("String")) {
			return value;
		}
		throw new IllegalArgumentException("Unsupported id type " + type);
	}
}
