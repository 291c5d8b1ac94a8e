// Stand-in for Gilead's HibernateUtil, written from the project's callers: puts back the lazy
// associations that were left out of an entity sent to the client.
package net.sf.gilead.core.hibernate;

import java.io.Serializable;
import java.util.Arrays;

import org.hibernate.EntityMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.CollectionType;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;

public class HibernateUtil {

	private SessionFactory sessionFactory;
	private final ThreadLocal<Session> currentSession = new ThreadLocal<Session>();

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	private Session getCurrentSession() {
		Session session = currentSession.get();
		if (session == null) {
			session = sessionFactory.openSession();
			currentSession.set(session);
		}
		return session;
	}

	public void closeCurrentSession() {
		Session session = currentSession.get();
		if (session != null) {
			currentSession.remove();
			session.close();
		}
	}

	/**
	 * Where the mapped property is still null, sets an uninitialised collection with the given key,
	 * or the entity with the given id loaded in this util's session.
	 */
	public void restore(Object entity, String property, Serializable id) {
		ClassMetadata metadata = sessionFactory.getClassMetadata(entity.getClass());
		if (metadata == null || !Arrays.asList(metadata.getPropertyNames()).contains(property)
				|| metadata.getPropertyValue(entity, property, EntityMode.POJO) != null) {
			return;
		}
		Type type = metadata.getPropertyType(property);
		Object value;
		if (type.isCollectionType()) {
			CollectionType collectionType = (CollectionType) type;
			PersistentCollection collection = collectionType.instantiate((SessionImplementor) getCurrentSession(),
					((SessionFactoryImplementor) sessionFactory).getCollectionPersister(collectionType.getRole()), id);
			collection.setSnapshot(id, collectionType.getRole(), null);
			value = collection;
		} else if (type.isEntityType()) {
			value = getCurrentSession().get(((EntityType) type).getAssociatedEntityName(), id);
		} else {
			return;
		}
		metadata.setPropertyValue(entity, property, value, EntityMode.POJO);
	}
}
