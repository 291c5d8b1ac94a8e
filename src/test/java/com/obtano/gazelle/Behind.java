package com.obtano.gazelle;

import com.obtano.gazelle.server.actionhandler.CreateHandler;
import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostTransactionDispatcher;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Runs a write behind the licence check, as CSVImporter does: the handler's inner execute(action, context, session, tag)
 * in one transaction of its own, then the post-transaction work that the outer execute does after its commit.
 * The licence check itself is never passed: the outer execute still refuses (tests show that once from the top).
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

	/** Create with the handler's validators on, or off (setValidating(false)) where a quota or feature validator stands in the way. */
	public static <T extends java.io.Serializable> CreateResponse<T> create(GazelleContext context, Create<T> action, boolean validating) throws Exception {
		CreateHandler<T> handler = new CreateHandler<T>();
		handler.setValidating(validating);
		String tag = CRUDHelper.generateTransactionTag();
		CreateResponse<T> response = transaction(context, tag, (session, t) -> handler.execute(action, context, session, t));
		ActionPostTransactionDispatcher.postTransactionCreateAction(action, context, tag, response, true);
		return response;
	}

	public static <T extends java.io.Serializable> UpdateResponse<T> update(GazelleContext context, Update<T> action, boolean validating) throws Exception {
		UpdateHandler<T> handler = new UpdateHandler<T>();
		handler.setValidating(validating);
		String tag = CRUDHelper.generateTransactionTag();
		UpdateResponse<T> response = transaction(context, tag, (session, t) -> handler.execute(action, context, session, t));
		ActionPostTransactionDispatcher.postTransactionUpdateAction(action, context, tag, response, true);
		return response;
	}

	public static <T extends java.io.Serializable> DeleteResponse delete(GazelleContext context, Delete<T> action, boolean validating) throws Exception {
		DeleteHandler<T> handler = new DeleteHandler<T>();
		handler.setValidating(validating);
		String tag = CRUDHelper.generateTransactionTag();
		DeleteResponse response = transaction(context, tag, (session, t) -> handler.execute(action, context, session, t));
		ActionPostTransactionDispatcher.postTransactionDeleteAction(action, context, tag, response, true);
		return response;
	}
}
