/*
 * Handles GWT RPC calls through Gilead and keeps one PersistentBeanManager per tenant, so
 * persistent objects are converted with that tenant's SessionFactory. processCall takes the tenant
 * from request parameter a. It calls initBeanManager to build or rebuild the tenant's entry when
 * none exists or the SessionFactory has changed. It then hands the payload to processCall_, which
 * decodes the call, converts the inputs, invokes the method on this servlet, and converts and
 * encodes the result. The entry map is static and shared by all instances, and
 * removeDispatcherBeanManager tears down one tenant's entry. Actions arrive through execute, which
 * passes them to DispatcherUtil.
 */
package com.obtano.gazelle.server.servlet;

import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.obtano.gazelle.client.system.Dispatcher;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.server.util.DispatcherUtil;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.InvalidTenantException;
import com.obtano.gazelle.shared.response.base.Response;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.gilead.core.PersistentBeanManager;
import net.sf.gilead.core.hibernate.HibernateUtil;
import net.sf.gilead.core.serialization.GwtProxySerialization;
import net.sf.gilead.core.store.stateless.StatelessProxyStore;
import net.sf.gilead.gwt.GileadRPCHelper;

import org.hibernate.SessionFactory;

public class DispatcherServlet<T extends Response> extends RemoteServiceServlet implements Dispatcher<T>
{
  private static final long serialVersionUID = -1289177087064970438L;
  private static GazelleLogger logger = GazelleLoggerFactory.getLogger(DispatcherServlet.class);
  /**
   * Keyed by tenant. The synchronized wrapper makes each single get, put and remove atomic, but a
   * lookup followed by initBeanManager is not one atomic step.
   */
  private static final Map<String, DispatcherBeanManager> dispatcherBeanManagers = Collections.synchronizedMap(new HashMap<String, DispatcherBeanManager>());

  /**
   * Pairs a bean manager with the SessionFactory it was built on, so processCall can tell when the
   * tenant's factory has been replaced.
   */
  private static class DispatcherBeanManager
  {
    public SessionFactory SESSION_FACTORY;
    public PersistentBeanManager BEAN_MANAGER;
  }

  public static void removeDispatcherBeanManager(String tenant)
  {
    String methodName = "removeDispatcherBeanManager";
    logger.enterMethod(methodName, tenant);

    // Removing the entry first means the next call for this tenant misses the map and builds a
    // fresh entry in processCall.
    DispatcherBeanManager dispatcherBeanManager = dispatcherBeanManagers.remove(tenant);

    if (dispatcherBeanManager != null)
    {
      // Each teardown step logs and swallows its own failure, so a failing session close does not
      // stop the proxy store cleanup or the clearing of references.
      try
      {
        dispatcherBeanManager.BEAN_MANAGER.getPersistenceUtil().closeCurrentSession();
      }
      catch (Exception e)
      {
        logger.exception(methodName, e);
      }

      dispatcherBeanManager.BEAN_MANAGER.setPersistenceUtil(null);

      try
      {
        dispatcherBeanManager.BEAN_MANAGER.getProxyStore().cleanUp();
      }
      catch (Exception e)
      {
        logger.exception(methodName, e);
      }

      dispatcherBeanManager.BEAN_MANAGER.setProxyStore(null);
      dispatcherBeanManager.BEAN_MANAGER.setClassMapper(null);
      dispatcherBeanManager.BEAN_MANAGER = null;
      dispatcherBeanManager.SESSION_FACTORY = null;
    }

    logger.exitMethod(methodName);
  }
  
  public DispatcherServlet()
  {
    String methodName = "DispatcherServlet";
    logger.enterMethod(methodName);
    logger.exitMethod(methodName);
  }
  
  @Override
  public String processCall(String payload) throws SerializationException
  {
    String methodName = "processCall";

    DispatcherBeanManager dispatcherBeanManager;
    String tenant = "";

    try
    {
      tenant = getThreadLocalRequest().getParameter("a");
      dispatcherBeanManager = dispatcherBeanManagers.get(tenant);

      // Factories are compared by identity. If HibernateContext now returns a different
      // SessionFactory object for the tenant, the cached bean manager is treated as stale and
      // rebuilt.
      if (dispatcherBeanManager == null || dispatcherBeanManager.SESSION_FACTORY != HibernateContext.getSessionFactory(tenant))
      {
        initBeanManager(tenant);
        dispatcherBeanManager = dispatcherBeanManagers.get(tenant);
      }
    }
    catch (Exception e)
    {
      // Any failure while finding or building the tenant's entry is answered with an encoded
      // InvalidTenantException rather than thrown to the container.
      if (e instanceof GazelleException)
      {
        logger.warn(methodName, tenant + " : " + ((GazelleException) e).getShortMessage());
      }
      else
      {
        logger.warn(methodName, tenant + " : " + e.getMessage());
      }

      return RPC.encodeResponseForFailure(null, new InvalidTenantException());
    }

    return this.processCall_(payload, dispatcherBeanManager.BEAN_MANAGER);
  }

  public String processCall_(String payload, PersistentBeanManager _beanManager)
    throws SerializationException
  {    
    RPCRequest rpcRequest = null;

    try
    {
      rpcRequest = RPC.decodeRequest(payload, this.getClass(), this);
      
      if (rpcRequest == null)
        throw new NullPointerException("No rpc request");

      // Gilead converts the incoming client objects with the tenant's bean manager and the HTTP
      // session before the target method sees them.
      GileadRPCHelper.parseInputParameters(rpcRequest, _beanManager, getThreadLocalRequest().getSession());
      
      // The decoded method is invoked on this servlet, the class that decodeRequest was given to
      // resolve the call against.
      Object returnValue = rpcRequest.getMethod().invoke(this, rpcRequest.getParameters());
      // The return value goes through the same bean manager in the other direction before it is
      // encoded for the client.
      returnValue = GileadRPCHelper.parseReturnValue(returnValue, _beanManager);
      
      return RPC.encodeResponseForSuccess(rpcRequest.getMethod(), returnValue, rpcRequest
                                          .getSerializationPolicy());
    }
    catch (IllegalArgumentException e)
    {
      SecurityException securityException = new SecurityException("Blocked attempt to invoke method "
          + rpcRequest.getMethod());
      securityException.initCause(e);
      throw securityException;
    }
    catch (IllegalAccessException e)
    {
      SecurityException securityException = new SecurityException(
          "Blocked attempt to access inaccessible method " + rpcRequest.getMethod()
          + " on target " + this);
      securityException.initCause(e);
      throw securityException;
    }
    catch (InvocationTargetException e)
    {
      // An exception thrown by the invoked method is unwrapped from InvocationTargetException,
      // converted by Gilead like a return value, and encoded as a failure for that method.
      Exception exception = (Exception) GileadRPCHelper.parseReturnValue(e.getCause(), _beanManager);
      return RPC.encodeResponseForFailure(rpcRequest.getMethod(), exception, rpcRequest
                                          .getSerializationPolicy());
    }
    catch (IncompatibleRemoteServiceException ex)
    {
      Exception exception = (Exception) GileadRPCHelper.parseReturnValue(ex, _beanManager);
      // the request may have failed to decode, leaving no serialization policy
      if (rpcRequest == null)
        return RPC.encodeResponseForFailure(null, exception);
      return RPC.encodeResponseForFailure(null, exception, rpcRequest.getSerializationPolicy());
    }
  }

  /**
   * Synchronized on this servlet, so concurrent misses on one instance run one after another. Each
   * run builds a new entry and puts it over whatever the map holds for the tenant.
   */
  protected synchronized void initBeanManager(String tenant) throws GazelleException
  {
    DispatcherBeanManager dispatcherBeanManager = dispatcherBeanManagers.get(tenant);

    // Runs before the SessionFactory lookup below, so a tenant seen for the first time is set up
    // first.
    if (!TenantManager.getInstance().isInitialised(tenant))
      TenantManager.getInstance().initialiseTenant(tenant);

    HibernateUtil persistenceUtil = new HibernateUtil();
    SessionFactory sessionFactory = HibernateContext.getSessionFactory(tenant);
    persistenceUtil.setSessionFactory(sessionFactory);

    final PersistentBeanManager beanManager = new PersistentBeanManager();
    beanManager.setPersistenceUtil(persistenceUtil);

    // The stateless store, with GwtProxySerialization as its serializer, is where the bean manager
    // keeps proxy information during conversion.
    StatelessProxyStore proxyStore = new StatelessProxyStore();
    GwtProxySerialization serialization = new GwtProxySerialization();
    proxyStore.setProxySerializer(serialization);

    beanManager.setProxyStore(proxyStore);

    // With no class mapper, objects are not mapped to other classes on the way to the client.
    beanManager.setClassMapper(null);

    dispatcherBeanManager = new DispatcherBeanManager();
    dispatcherBeanManager.BEAN_MANAGER = beanManager;
    dispatcherBeanManager.SESSION_FACTORY = sessionFactory;

    dispatcherBeanManagers.put(tenant, dispatcherBeanManager);
  }

	@Override
	public T execute(GazelleAction<T> action) throws GazelleException 
	{
		String methodName = "execute";
		logger.enterMethod(methodName, action);
		// Passes the current HTTP request along with the action and this servlet, and returns the
		// response typed as T.
		T response = DispatcherUtil.execute(action, this, super.getThreadLocalRequest());
		logger.exitMethod(methodName, response);
		return response;
	}
}
