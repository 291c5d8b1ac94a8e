package com.obtano.gazelle;

import com.obtano.gazelle.server.actionhandler.CreateHandler;
import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostProcessorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostTransactionDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPreProcessorDispatcher;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.hibernate.Session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A write with child actions behind the licence check: what the outer execute does after that check (merge, main
 * pre-processing, the inner execute(action, context, session, tag, true) and each child through a fresh handler's inner
 * execute, a Create's children first when it prioritises them, main post-processing) in one transaction through
 * Behind, then the post-transaction work.
 */
public class RecordsBehind {
	/** Each child through a fresh handler, with setValidating(false) only for the entity classes named (a licence feature validator). */
	static void children(ArrayList<Action<?>> actions, GazelleContext c, Session s, String t, List<Class<?>> unvalidated) throws Exception {
		for (Action<?> a : actions) {
			if (a instanceof Create) {
				CreateHandler h = new CreateHandler();
				h.setValidating(!unvalidated.contains(((Create<?>) a).getEntities().get(0).getClass()));
				h.execute((Create) a, c, s, t);
			} else if (a instanceof Update) {
				UpdateHandler h = new UpdateHandler();
				h.setValidating(!unvalidated.contains(((Update<?>) a).getEntities().get(0).getClass()));
				h.execute((Update) a, c, s, t);
			} else if (a instanceof Delete) new DeleteHandler().execute((Delete) a, c, s, t);
		}
	}

	public static <T extends Serializable> CreateResponse<T> create(GazelleContext c, Create<T> action, boolean validating, Class<?>... unvalidatedChildren) throws Exception {
		CreateHandler<T> handler = new CreateHandler<T>();
		handler.setValidating(validating);
		String tag = CRUDHelper.generateTransactionTag();
		CreateResponse<T> response = Behind.transaction(c, tag, (s, t) -> {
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
		UpdateResponse<T> response = Behind.transaction(c, tag, (s, t) -> {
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
		DeleteResponse response = Behind.transaction(c, tag, (s, t) -> {
			CRUDHelper.mergeAction(action, s);
			ActionPreProcessorDispatcher.preProcessDeleteAction(action, c, s, t, true);
			DeleteResponse r = handler.execute(action, c, s, t, true);
			children(action.getAdditionalActions(), c, s, t, List.of());
			ActionPostProcessorDispatcher.postProcessDeleteAction(action, c, s, t, r, true);
			return r;
		});
		ActionPostTransactionDispatcher.postTransactionDeleteAction(action, c, tag, response, true);
		return response;
	}
}
