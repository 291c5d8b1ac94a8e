package com.obtano.gazelle;

import com.obtano.gazelle.server.actionhandler.CreateHandler;
import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostProcessorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostTransactionDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPreProcessorDispatcher;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.hibernate.Session;
import org.hibernate.Transaction;

import java.io.Serializable;
import java.util.List;

/**
 * Runs a write behind the licence check, as CSVImporter does: in one transaction of its own, what the handler's outer
 * execute does after that check (merge, main pre-processing, the inner execute(action, context, session, tag, true) and
 * each child action through a fresh handler's inner execute, a Create's children first when it prioritises them, main
 * post-processing), then the post-transaction work. The licence check itself is never passed: the outer execute still
 * refuses (tests show that once from the top).
 */
public class Behind {
	public interface Work<R> {
		R run(Session session, String tag) throws Exception;
	}

	public static <R> R transaction(GazelleContext context, Work<R> work) throws Exception {
		return transaction(context, CRUDHelper.generateTransactionTag(), work);
	}

	public static <R> R transaction(GazelleContext context, String tag, Work<R> work) throws Exception {
		Session session = HibernateContext.getSessionFactory(context.getTenant()).openSession(new HibernateInterceptor(context, tag));
		Transaction tx = session.beginTransaction();
		try {
			R result = work.run(session, tag);
			tx.commit();
			return result;
		} catch (Exception e) {
			tx.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

	/** Each child action through a fresh handler, with setValidating(false) only for the entity classes named (a licence quota or feature validator). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void children(List<Action<?>> actions, GazelleContext c, Session s, String t, List<Class<?>> unvalidated) throws Exception {
		for (Action<?> a : actions) {
			if (a instanceof Create) {
				CreateHandler h = new CreateHandler();
				h.setValidating(!unvalidated.contains(((Create<?>) a).getEntities().get(0).getClass()));
				h.execute((Create) a, c, s, t);
			} else if (a instanceof Update) {
				UpdateHandler h = new UpdateHandler();
				h.setValidating(!unvalidated.contains(((Update<?>) a).getEntities().get(0).getClass()));
				h.execute((Update) a, c, s, t);
			} else if (a instanceof Delete) {
				new DeleteHandler().execute((Delete) a, c, s, t);
			} else {
				new ReadHandler().execute((Read) a, c, s, t);
			}
		}
	}

	/**
	 * Create with the handler's validators on, or off (setValidating(false)) where a quota or feature validator stands in
	 * the way; the children of the classes named likewise.
	 */
	public static <T extends Serializable> CreateResponse<T> create(GazelleContext c, Create<T> action, boolean validating, Class<?>... unvalidatedChildren) throws Exception {
		CreateHandler<T> handler = new CreateHandler<T>();
		handler.setValidating(validating);
		String tag = CRUDHelper.generateTransactionTag();
		CreateResponse<T> response = transaction(c, tag, (s, t) -> {
			CRUDHelper.mergeAction(action, s);
			ActionPreProcessorDispatcher.preProcessCreateAction(action, c, s, t, true);
			if (action.isPrioritiseChildActions()) children(action.getAdditionalActions(), c, s, t, List.of(unvalidatedChildren));
			CreateResponse<T> r = handler.execute(action, c, s, t, true);
			if (!action.isPrioritiseChildActions()) children(action.getAdditionalActions(), c, s, t, List.of(unvalidatedChildren));
			ActionPostProcessorDispatcher.postProcessCreateAction(action, c, s, t, r, true);
			return r;
		});
		ActionPostTransactionDispatcher.postTransactionCreateAction(action, c, tag, response, true);
		return response;
	}

	public static <T extends Serializable> UpdateResponse<T> update(GazelleContext c, Update<T> action, boolean validating, Class<?>... unvalidatedChildren) throws Exception {
		UpdateHandler<T> handler = new UpdateHandler<T>();
		handler.setValidating(validating);
		String tag = CRUDHelper.generateTransactionTag();
		UpdateResponse<T> response = transaction(c, tag, (s, t) -> {
			CRUDHelper.mergeAction(action, s);
			ActionPreProcessorDispatcher.preProcessUpdateAction(action, c, s, t, true);
			UpdateResponse<T> r = handler.execute(action, c, s, t, true);
			children(action.getAdditionalActions(), c, s, t, List.of(unvalidatedChildren));
			ActionPostProcessorDispatcher.postProcessUpdateAction(action, c, s, t, r, true);
			return r;
		});
		ActionPostTransactionDispatcher.postTransactionUpdateAction(action, c, tag, response, true);
		return response;
	}

	public static <T extends Serializable> DeleteResponse delete(GazelleContext c, Delete<T> action, boolean validating) throws Exception {
		DeleteHandler<T> handler = new DeleteHandler<T>();
		handler.setValidating(validating);
		String tag = CRUDHelper.generateTransactionTag();
		DeleteResponse response = transaction(c, tag, (s, t) -> {
			CRUDHelper.mergeAction(action, s);
			ActionPreProcessorDispatcher.preProcessDeleteAction(action, c, s, t, true);
			// the delete handler runs the children first unless told otherwise
			if (handler.isPrioritiseChildActions()) children(action.getAdditionalActions(), c, s, t, List.of());
			DeleteResponse r = handler.execute(action, c, s, t, true);
			if (!handler.isPrioritiseChildActions()) children(action.getAdditionalActions(), c, s, t, List.of());
			ActionPostProcessorDispatcher.postProcessDeleteAction(action, c, s, t, r, true);
			return r;
		});
		ActionPostTransactionDispatcher.postTransactionDeleteAction(action, c, tag, response, true);
		return response;
	}
}
