/*
 * Keeps the GazelleContext in step with the stored settings. After each setting create, update or
 * delete, the matching hook reloads the context through GazelleContextUtil.refresh with the same
 * Hibernate session the action used, then returns true. Reads change no settings, so the read hook
 * only logs and returns false. The three write hooks share the protected static refresh helper,
 * which wraps that reload in entry and exit logging.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.GazelleContextUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class SettingActionPostProcessor implements CRUDActionPostProcessor<TblSetting>{
	/**
	 * Static logger shared by every instance and by the static refresh helper, which has no
	 * instance to use.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SettingActionPostProcessor.class);
	
	@Override
	public boolean postProcessCreateAction(Create<TblSetting> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, CreateResponse<TblSetting> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessCreateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// The reload uses the action's own session, not a new one. Any GazelleException it raises
		// propagates out of the hook before the exit log and the return.
		refresh(gazelleContext, persistenceSession);
		logger.exitMethod(methodName, true);
		return true;
	}
	@Override
	public boolean postProcessReadAction(Read<TblSetting> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, ReadResponse<TblSetting> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessReadAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// Reads leave settings unchanged, so no refresh is needed and false is returned.
		logger.exitMethod(methodName, false);
		return false;
	}
	@Override
	public boolean postProcessUpdateAction(Update<TblSetting> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, UpdateResponse<TblSetting> response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessUpdateAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// Runs the same reload as after a create, so changed setting values reach the context.
		refresh(gazelleContext, persistenceSession);
		logger.exitMethod(methodName, true);
		return true;
	}
	@Override
	public boolean postProcessDeleteAction(Delete<TblSetting> action, GazelleContext gazelleContext, Session persistenceSession, String jsonRequest, DeleteResponse response, boolean commitTransaction) throws GazelleException
	{
		String methodName="postProcessDeleteAction";
		logger.enterMethod(methodName, action, gazelleContext, persistenceSession, jsonRequest, response, commitTransaction);
		// Deletes trigger the same reload as creates and updates, so all three write paths leave
		// the context refreshed.
		refresh(gazelleContext, persistenceSession);
		logger.exitMethod(methodName, true);
		return true;
	}
	/**
	 * Static and protected, so the three write hooks share one logged call to
	 * GazelleContextUtil.refresh. It keeps no state of its own, and the throws clause lets a
	 * failed reload reach the caller of the hook.
	 */
	protected static void refresh(GazelleContext gazelleContext, Session persistenceSession) throws GazelleException
	{
		String methodName="refresh";
		logger.enterMethod(methodName, gazelleContext, persistenceSession);
		GazelleContextUtil.refresh(gazelleContext, persistenceSession);
		logger.exitMethod(methodName);
	}

}
