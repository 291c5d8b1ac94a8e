package com.obtano.gazelle;

import com.obtano.gazelle.server.util.DispatcherUtil;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.response.base.Response;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The GWT-RPC session path: DispatcherUtil.execute with the program's DispatcherServlet, as the servlet calls it. */
public class RpcTest {

	/** An HTTP session with the id given that keeps its attributes, as the servlet container's would. */
	public static HttpSession session(String id) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpSession) Proxy.newProxyInstance(RpcTest.class.getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getId" -> id;
					case "getAttribute" -> attributes.get(args[0]);
					case "setAttribute" -> attributes.put((String) args[0], args[1]);
					case "removeAttribute" -> attributes.remove(args[0]);
					default -> null;
				});
	}

	/** A browser client from 127.0.0.1 that keeps one HTTP session; like the client, it sends the password hashed. */
	public static class Client {
		final HttpServletRequest request;
		final HttpServlet servlet;
		final HttpSession session;

		public Client() throws Exception {
			this("rpc-test-session");
		}

		/** A client whose HTTP session has the id given (that of a push connection, say). */
		public Client(String sessionId) throws Exception {
			this(sessionId, "127.0.0.1", null);
		}

		/** A client reaching the server from the address given, with the X-Forwarded-For header given (or none). */
		public Client(String sessionId, String remoteAddr, String forwardedFor) throws Exception {
			servlet = (HttpServlet) TestServer.start().getServletHandler().getServlet("DispatcherServlet").getServlet();
			session = session(sessionId);
			request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
					(proxy, method, args) -> switch (method.getName()) {
						case "getSession" -> session;
						case "getRemoteAddr" -> remoteAddr;
						case "getHeader" -> "User-Agent".equals(args[0]) ? "Mozilla/5.0" : "X-Forwarded-For".equals(args[0]) ? forwardedFor : null;
						default -> null;
					});
		}

		public <T extends Response> T execute(GazelleAction<T> action) throws Exception {
			action.setTenant(TestServer.TENANT);
			action.setInstanceId("rpc-test");
			return DispatcherUtil.execute(action, servlet, request);
		}

		/** The message with which the program refuses the action. */
		public String refusal(GazelleAction<?> action) throws Exception {
			try {
				execute(action);
			} catch (com.obtano.gazelle.shared.exception.GazelleException e) {
				return e.getMessage();
			}
			throw new AssertionError("not refused");
		}

		/** The server's own context of this session, as the handlers get it. */
		public GazelleContext context() {
			return (GazelleContext) ServerUtil.getSessionAttribute(session, "GazelleContext", "rpc-test");
		}

		public GazelleContext login() throws Exception {
			ReadGazelleContext start = new ReadGazelleContext();
			start.setStart(true);
			start.setClientDate(new java.util.Date());
			GazelleContext context = execute(start).getData().get(0);
			TblBranch hq = context.getTblBranches().get(0);
			TblTerminal terminal = hq.getTblTerminals().iterator().next();
			return execute(new Authenticate("Admin", ServerUtil.hashPassword("admin"), hq, terminal, new HashMap<String, String>())).getData().get(0);
		}
	}

	@Test
	public void sessionLoginAndRead() throws Exception {
		Client client = new Client();
		GazelleContext context = client.login();
		assertEquals("Admin", context.getTblStaff().getUserName());
		assertTrue(context.isAuthenticated());

		ArrayList<TblStaff> staff = client.execute(new Read<TblStaff>(Read.Query.STAFF_, new CompoundFilter(CompoundFilter.Qualifier.AND))).getData();
		assertTrue(staff.stream().anyMatch(s -> "Admin".equals(s.getUserName())));

		// behind a proxy on the local network, a session is bound to the address that proxy saw: the last public one it forwards
		Client proxied = new Client("rpc-proxied-session", "10.0.0.2", "203.0.113.5, 198.51.100.7");
		proxied.login();
		assertEquals("198.51.100.7", proxied.context().getSessionProperties().getIP());
	}
}
