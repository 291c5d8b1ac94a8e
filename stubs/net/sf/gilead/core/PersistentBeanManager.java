// Stand-in for Gilead's PersistentBeanManager, written from the project's callers: copies object
// graphs without Hibernate proxies or persistent collections for GWT-RPC, and puts the left-out
// lazy associations back into the graphs that come in.
package net.sf.gilead.core;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.gilead.core.hibernate.HibernateUtil;
import net.sf.gilead.core.store.stateless.StatelessProxyStore;
import net.sf.gilead.pojo.gwt.LightEntity;

import org.hibernate.collection.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

public class PersistentBeanManager {

	private HibernateUtil persistenceUtil;
	private StatelessProxyStore proxyStore;

	public HibernateUtil getPersistenceUtil() {
		return persistenceUtil;
	}

	public void setPersistenceUtil(HibernateUtil persistenceUtil) {
		this.persistenceUtil = persistenceUtil;
	}

	public StatelessProxyStore getProxyStore() {
		return proxyStore;
	}

	public void setProxyStore(StatelessProxyStore proxyStore) {
		this.proxyStore = proxyStore;
	}

	/** Only copying to the same classes is offered. */
	public void setClassMapper(Object classMapper) {
		if (classMapper != null) {
			throw new UnsupportedOperationException("Class mapping is not supported");
		}
	}

	/**
	 * Returns a copy of the graph in which loaded proxies are their entities, loaded persistent
	 * collections are java.util ones, and uninitialised ones are null (recorded in their entity).
	 * JDK values, enums and throwables are shared, not copied.
	 */
	public Object clone(Object object) {
		try {
			return clone(object, null, null, new IdentityHashMap<Object, Object>());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts back, in place, the lazy associations recorded in the entities of the graph. */
	public void merge(Object object) {
		try {
			merge(object, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} finally {
			persistenceUtil.closeCurrentSession();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object clone(Object value, LightEntity owner, String property, Map<Object, Object> copies)
			throws ReflectiveOperationException {
		if (value instanceof HibernateProxy) {
			LazyInitializer initializer = ((HibernateProxy) value).getHibernateLazyInitializer();
			if (initializer.isUninitialized()) {
				return leaveOut(owner, property, initializer.getIdentifier());
			}
			value = initializer.getImplementation();
		}
		if (value instanceof PersistentCollection && !((PersistentCollection) value).wasInitialized()) {
			return leaveOut(owner, property, ((PersistentCollection) value).getKey());
		}
		if (value == null || value instanceof Throwable || value instanceof Enum) {
			return value;
		}
		Object copy = copies.get(value);
		if (copy != null) {
			return copy;
		}
		Class<?> type = value.getClass();
		if (value instanceof Collection) {
			Collection collection = newCollection((Collection) value);
			copies.put(value, collection);
			for (Object element : (Collection) value) {
				collection.add(clone(element, null, null, copies));
			}
			return collection;
		}
		if (value instanceof Map) {
			Map map = newMap((Map) value);
			copies.put(value, map);
			for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
				map.put(clone(entry.getKey(), null, null, copies), clone(entry.getValue(), null, null, copies));
			}
			return map;
		}
		if (value instanceof Object[]) {
			Object[] array = (Object[]) Array.newInstance(type.getComponentType(), Array.getLength(value));
			copies.put(value, array);
			for (int i = 0; i < array.length; i++) {
				array[i] = clone(((Object[]) value)[i], null, null, copies);
			}
			return array;
		}
		if (type.isArray() || type.getName().startsWith("java")) {
			return value;
		}
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		copy = constructor.newInstance();
		copies.put(value, copy);
		LightEntity entity = copy instanceof LightEntity ? (LightEntity) copy : null;
		for (Field field : fields(type)) {
			field.set(copy, clone(field.get(value), entity, field.getName(), copies));
		}
		return copy;
	}

	private Object leaveOut(LightEntity owner, String property, Serializable id) {
		if (owner != null && id != null) {
			proxyStore.store(owner, property, id);
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Collection newCollection(Collection collection) {
		if (collection instanceof SortedSet) {
			return new TreeSet(((SortedSet) collection).comparator());
		}
		if (!(collection instanceof PersistentCollection)) {
			try {
				return collection.getClass().getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// falls back to a plain collection below
			}
		}
		return collection instanceof Set ? new LinkedHashSet() : new ArrayList();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map newMap(Map map) {
		if (map instanceof SortedMap) {
			return new TreeMap(((SortedMap) map).comparator());
		}
		if (!(map instanceof PersistentCollection)) {
			try {
				return map.getClass().getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// falls back to a plain map below
			}
		}
		return new LinkedHashMap();
	}

	private void merge(Object value, Set<Object> seen) throws IllegalAccessException {
		if (value == null || value instanceof HibernateProxy || value instanceof PersistentCollection || !seen.add(value)) {
			return;
		}
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				merge(element, seen);
			}
		} else if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				merge(entry.getKey(), seen);
				merge(entry.getValue(), seen);
			}
		} else if (value instanceof Object[]) {
			for (Object element : (Object[]) value) {
				merge(element, seen);
			}
		} else if (!(value instanceof Throwable || value instanceof Enum)) {
			for (Field field : fields(value.getClass())) {
				merge(field.get(value), seen);
			}
			if (value instanceof LightEntity) {
				for (Map.Entry<String, Serializable> entry : proxyStore.get((LightEntity) value).entrySet()) {
					persistenceUtil.restore(value, entry.getKey(), entry.getValue());
				}
			}
		}
	}

	/** Instance fields that are not transient, declared below the JDK classes, superclass first. */
	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (; !type.getName().startsWith("java"); type = type.getSuperclass()) {
			List<Field> declared = new ArrayList<Field>();
			for (Field field : type.getDeclaredFields()) {
				if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					field.setAccessible(true);
					declared.add(field);
				}
			}
			fields.addAll(0, declared);
		}
		return fields;
	}
}
