package com.obtano.gazelle;

import com.obtano.gazelle.server.actionhandler.CreateHandler;
import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.api.handler.AuthenticateAPIHandler;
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
		HttpSession session = RpcTest.session("api-behind-" + System.identityHashCode(params));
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

	/** The write through Behind, as the outer execute does after its licence check; validators off for the action and its children where a quota validator stands in the way. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <R> R run(Action action, GazelleContext context) throws GazelleException {
		try {
			if (action instanceof Delete) {
				return (R) Behind.delete(context, (Delete) action, validating);
			}
			java.util.List<Action<?>> children = action instanceof Create ? ((Create) action).getAdditionalActions() : ((Update) action).getAdditionalActions();
			Class<?>[] unvalidated = validating ? new Class<?>[0] : children.stream().filter(child -> !(child instanceof Read))
					.map(child -> (child instanceof Create ? ((Create<?>) child).getEntities() : ((Update<?>) child).getEntities()).get(0).getClass()).toArray(Class<?>[]::new);
			return (R) (action instanceof Create ? Behind.create(context, (Create) action, validating, unvalidated) : Behind.update(context, (Update) action, validating, unvalidated));
		} catch (Exception e) {
			throw e instanceof GazelleException ? (GazelleException) e : new GazelleException(e);
		}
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
