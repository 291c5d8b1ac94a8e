/*
 * Checks the tenant's embedded H2 database, with each test starting the test server first. The
 * first test finds the seeded Admin, its group level and a terminal at the HQ branch, and saves a
 * marker country. It then initialises the tenant again and expects the marker to stay and Admin to
 * remain a single row. The second queries every mapped entity and left-joins each of its
 * associations, so a mapping whose table or column is missing from the schema makes a query fail.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The tenant's start on embedded H2: scripts, seed rows and the mappings. */
public class PersistenceTest {

	@Test
	public void tenantStartsOnH2WithSeedAndASecondStartKeepsTheData() throws Exception {
		TestServer.start();
		Session session = HibernateContext.getSessionFactory(TestServer.TENANT).openSession();
		TblStaff admin = (TblStaff) session.createQuery("from TblStaff where userName = 'Admin'").uniqueResult();
		// Only the first of Admin's groups is checked, and it must have a level of at least 100.
		TblStaffGroup group = admin.getTblStaffGroups().iterator().next();
		assertTrue(group.getLevel() >= 100);
		TblBranch hq = (TblBranch) session.createQuery("from TblBranch where type = 'HQ'").uniqueResult();
		assertFalse(hq.getTblTerminals().isEmpty());
		session.beginTransaction();
		session.save(new TblCountry("Marker", 1, "USD", "en", "", 0, false));
		session.getTransaction().commit();
		session.close();

		// A second start of the same tenant must neither wipe tables nor rerun the seed inserts.
		TenantManager.getInstance().initialiseTenant(TestServer.TENANT);

		session = HibernateContext.getSessionFactory(TestServer.TENANT).openSession();
		assertNotNull(session.createQuery("from TblCountry where name = 'Marker'").uniqueResult());
		// count(*) comes back as a Long, hence the expected 1L.
		assertEquals(1L, session.createQuery("select count(*) from TblStaff where userName = 'Admin'").uniqueResult());
		session.close();
	}

	@Test
	public void everyMappedAssociationJoinsInTheSchema() throws Exception {
		TestServer.start();
		Session session = HibernateContext.getSessionFactory(TestServer.TENANT).openSession();
		int joins = 0;
		for (Object value : session.getSessionFactory().getAllClassMetadata().values()) {
			ClassMetadata metadata = (ClassMetadata) value;
			String entity = metadata.getEntityName();
			// setMaxResults(1) keeps each query small; it is run only to prove the entity's table
			// maps, and its result is ignored.
			session.createQuery("from " + entity).setMaxResults(1).list();
			for (int i = 0; i < metadata.getPropertyNames().length; i++) {
				Type type = metadata.getPropertyTypes()[i];
				if (type.isAssociationType()) {
					session.createQuery("select count(*) from " + entity + " e left join e." + metadata.getPropertyNames()[i]).uniqueResult();
					joins++;
				}
			}
		}
		// A lower bound on the join count stops the loop from passing while covering almost
		// nothing.
		assertTrue(joins > 50);
		session.close();
	}
}
