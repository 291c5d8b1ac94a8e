package com.obtano.gazelle;

import com.obtano.gazelle.server.actionhandler.CreateHandler;
import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.api.handler.AuthenticateAPIHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostProcessorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostTransactionDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPreProcessorDispatcher;
import com.obtano.gazelle.server.util.DispatcherUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.hibernate.Session;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The API code behind the licence check: a request with its own session, as APIServlet hands it to the API handlers,
 * and a run of that code in which each Create, Update and Delete that it dispatches goes through Behind (the handlers'
 * inner execute) instead of the outer execute. The outer path still refuses; the tests show that once from the top.
 */
public class ApiBehind {
	public final Map<String, String> params = new HashMap<String, String>();
	public final HttpServlet servlet;
	public final HttpServletRequest request;
	public final GazelleContext context;

	public ApiBehind(String username, String password) throws Exception {
		servlet = (HttpServlet) TestServer.start().getServletHandler().getServlet("APIServlet").getServlet();
		Map<String, Object> attributes = new HashMap<String, Object>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getId" -> "api-behind-" + System.identityHashCode(attributes);
					case "getAttribute" -> attributes.get(args[0]);
					case "setAttribute" -> attributes.put((String) args[0], args[1]);
					case "removeAttribute" -> attributes.remove(args[0]);
					default -> null;
				});
		request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getParameter" -> params.get(args[0]);
					case "getParameterMap" -> params;
					case "getSession" -> session;
					case "getRemoteAddr" -> "127.0.0.1";
					case "getHeader" -> "User-Agent".equals(args[0]) ? "Mozilla/5.0" : null;
					default -> null;
				});
		context = call(() -> AuthenticateAPIHandler.getInstance().process(TestServer.TENANT, servlet, request), "username", username, "password", password);
	}

	/** Runs API code on a request with these parameters (and t, a for the tenant), its writes behind the licence check. */
	public <R> R call(Callable<R> work, String... parameters) throws Exception {
		return call(true, work, parameters);
	}

	/** The same, with the handlers' validators off (setValidating(false)) where a quota validator stands in the way. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <R> R call(boolean validating, Callable<R> work, String... parameters) throws Exception {
		ApiBehind.validating = validating;
		params.clear();
		params.put("a", TestServer.TENANT);
		params.put("t", TestServer.TENANT);
		params.put("i", "API");
		for (int i = 0; i < parameters.length; i += 2) {
			params.put(parameters[i], parameters[i + 1]);
		}
		Field field = DispatcherUtil.class.getDeclaredField("actionHandlerMap");
		field.setAccessible(true);
		Map<Class, Class> handlers = (Map<Class, Class>) field.get(null);
		Map<Class, Class> saved = new HashMap<Class, Class>(handlers);
		handlers.put(Create.class, InnerCreate.class);
		handlers.put(Update.class, InnerUpdate.class);
		handlers.put(Delete.class, InnerDelete.class);
		try {
			return work.call();
		} finally {
			handlers.putAll(saved);
			ApiBehind.validating = true;
		}
	}

	static boolean validating = true;

	/**
	 * What the outer execute does after its licence check, through Behind: in one transaction the main action through
	 * the handler's inner execute (main), its child actions through theirs, the pre- and post-processing; then the
	 * post-transaction work. The handlers' own setValidating(false) where a quota validator stands in the way.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <R> R run(Action action, GazelleContext context) throws GazelleException {
		String tag = CRUDHelper.generateTransactionTag();
		try {
			Object response = Behind.transaction(context, tag, (session, t) -> {
				Object main;
				if (action instanceof Create) {
					CRUDHelper.mergeAction((Create) action, session);
					ActionPreProcessorDispatcher.preProcessCreateAction((Create) action, context, session, t, true);
					main = create().execute((Create) action, context, session, t, true);
					children(((Create) action).getAdditionalActions(), context, session, t);
					ActionPostProcessorDispatcher.postProcessCreateAction((Create) action, context, session, t, (CreateResponse) main, true);
				} else if (action instanceof Update) {
					CRUDHelper.mergeAction((Update) action, session);
					ActionPreProcessorDispatcher.preProcessUpdateAction((Update) action, context, session, t, true);
					main = update().execute((Update) action, context, session, t, true);
					children(((Update) action).getAdditionalActions(), context, session, t);
					ActionPostProcessorDispatcher.postProcessUpdateAction((Update) action, context, session, t, (UpdateResponse) main, true);
				} else {
					CRUDHelper.mergeAction((Delete) action, session);
					ActionPreProcessorDispatcher.preProcessDeleteAction((Delete) action, context, session, t, true);
					main = delete().execute((Delete) action, context, session, t, true);
					children(((Delete) action).getAdditionalActions(), context, session, t);
					ActionPostProcessorDispatcher.postProcessDeleteAction((Delete) action, context, session, t, (DeleteResponse) main, true);
				}
				return main;
			});
			if (action instanceof Create) {
				ActionPostTransactionDispatcher.postTransactionCreateAction((Create) action, context, tag, (CreateResponse) response, true);
			} else if (action instanceof Update) {
				ActionPostTransactionDispatcher.postTransactionUpdateAction((Update) action, context, tag, (UpdateResponse) response, true);
			} else {
				ActionPostTransactionDispatcher.postTransactionDeleteAction((Delete) action, context, tag, (DeleteResponse) response, true);
			}
			return (R) response;
		} catch (Exception e) {
			throw e instanceof GazelleException ? (GazelleException) e : new GazelleException(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void children(java.util.List<Action<?>> children, GazelleContext context, Session session, String tag) throws GazelleException {
		for (Action<?> child : children) {
			if (child instanceof Create) {
				create().execute((Create) child, context, session, tag);
			} else if (child instanceof Update) {
				update().execute((Update) child, context, session, tag);
			} else if (child instanceof Delete) {
				delete().execute((Delete) child, context, session, tag);
			} else {
				new ReadHandler().execute((Read) child, context, session, tag);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	static CreateHandler create() {
		CreateHandler handler = new CreateHandler();
		handler.setValidating(validating);
		return handler;
	}

	@SuppressWarnings("rawtypes")
	static UpdateHandler update() {
		UpdateHandler handler = new UpdateHandler();
		handler.setValidating(validating);
		return handler;
	}

	@SuppressWarnings("rawtypes")
	static DeleteHandler delete() {
		DeleteHandler handler = new DeleteHandler();
		handler.setValidating(validating);
		return handler;
	}

	public static class InnerCreate<T extends Serializable> extends CreateHandler<T> {
		@Override
		public CreateResponse<T> execute(Create<T> action, GazelleContext context) throws GazelleException {
			return run(action, context);
		}
	}

	public static class InnerUpdate<T extends Serializable> extends UpdateHandler<T> {
		@Override
		public UpdateResponse<T> execute(Update<T> action, GazelleContext context) throws GazelleException {
			return run(action, context);
		}
	}

	public static class InnerDelete<T extends Serializable> extends DeleteHandler<T> {
		@Override
		public DeleteResponse execute(Delete<T> action, GazelleContext context) throws GazelleException {
			return run(action, context);
		}
	}
}
