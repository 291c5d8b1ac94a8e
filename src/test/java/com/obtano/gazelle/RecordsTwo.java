package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblCompany;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ResourceBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Helpers of the Records II tests: a create or update behind the licence check with its child actions, as the outer
 * execute runs them (the main action's pre/post-processing, each child through its own handler with validators on),
 * and the outer path's refusal without a licence.
 */
class RecordsTwo {
	static final String REFUSED = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("invalidEntitlementMsg");

	static String message(String bundle, String key) {
		return ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties." + bundle).getString(key);
	}

	/** The write from the top (RpcTest.Client -> DispatcherUtil.execute) is refused without a licence. */
	static void refused(RpcTest.Client client, Action<?> action) throws Exception {
		try {
			client.execute((com.obtano.gazelle.shared.action.base.GazelleAction<?>) action);
			fail("written without a licence");
		} catch (GazelleException e) {
			assertEquals(REFUSED, e.getMessage());
		}
	}

	/** The message of the first rule that refuses the create behind the licence check. */
	static String refusal(GazelleContext c, Create<?> action, boolean validating) throws Exception {
		try {
			Behind.create(c, action, validating);
		} catch (GazelleException e) {
			return e.getMessage();
		}
		fail("not refused");
		return null;
	}

	static <T> T load(GazelleContext c, Class<T> type, Serializable id) throws Exception {
		return Behind.transaction(c, (s, t) -> {
			T entity = type.cast(s.get(type, id));
			// as the client holds it: its collections and the records it refers to are read
			for (java.lang.reflect.Field field : entity == null ? new java.lang.reflect.Field[0] : type.getDeclaredFields()) {
				field.setAccessible(true);
				if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) org.hibernate.Hibernate.initialize(field.get(entity));
			}
			return entity;
		});
	}

	/** The one result of an HQL query with positional parameters. */
	static Object one(GazelleContext c, String hql, Object... params) throws Exception {
		return Behind.transaction(c, (s, t) -> {
			org.hibernate.Query query = s.createQuery(hql);
			for (int i = 0; i < params.length; i++) query.setParameter(i, params[i]);
			return query.uniqueResult();
		});
	}

	static int stock(GazelleContext c, TblItem item, Object branchId) throws Exception {
		return (Integer) one(c, "select quantity from TblStock where tblItem.itemId = ? and tblBranch.branchId = ?", item.getItemId(), branchId);
	}

	/** A branch (type BRANCH) in the seeded country and company; its quota validator stands in the way. */
	static TblBranch branch(GazelleContext c, String name) throws Exception {
		TblBranch branch = new TblBranch(load(c, TblCountry.class, 1), load(c, TblCompany.class, 1), name, name, true, true, 0, "BRANCH", 0, 0, false, 0);
		return Behind.create(c, new Create<TblBranch>(branch), false).getData().get(0);
	}

	/** An active stock item of the seeded class and brand (Generic from (Self Production)), with a stock row at HQ. */
	static TblItem item(GazelleContext c, String name) throws Exception {
		TblClass all = load(c, TblClass.class, 1);
		TblBrandTblSupplier generic = load(c, TblBrandTblSupplier.class, 1);
		TblItem item = new TblItem(all, generic, name, name, "", "0", "0", 0, new BigDecimal("10"), true, new BigDecimal("4"),
				false, null, 0, 0, false, true, false, false, false);
		Create<TblItem> create = new Create<TblItem>(item);
		create.addCreate(new Create<TblStock>(new TblStock(c.getHqTblBranch(), item, 0, new BigDecimal("10"), 2)));
		return Behind.create(c, create, false).getData().get(0);
	}
}
