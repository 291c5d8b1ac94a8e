/*
 * Declares the four hooks that run on the result of a create, read, update or delete for one
 * entity type T. Each hook receives the action, the request context, the open Hibernate Session,
 * the model name, the typed response and whether a transaction was started. Each returns a boolean
 * that the implementations here set per hook.
 */
package com.obtano.gazelle.server.crud.postprocessor.action.base;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

public interface CRUDActionPostProcessor<T extends Serializable> {
	/**
	 * Runs after a create, with the response holding the created T.
	 */
	boolean postProcessCreateAction(Create<T> action, GazelleContext context, Session session, String modelName,
			CreateResponse<T> response, boolean transactionStarted) throws GazelleException;

	/**
	 * Runs after a read. Implementations may edit the entities in the response before it is
	 * returned.
	 */
	boolean postProcessReadAction(Read<T> action, GazelleContext context, Session session, String modelName,
			ReadResponse<T> response, boolean transactionStarted) throws GazelleException;

	/**
	 * Runs after an update, given the typed update response.
	 */
	boolean postProcessUpdateAction(Update<T> action, GazelleContext context, Session session, String modelName,
			UpdateResponse<T> response, boolean transactionStarted) throws GazelleException;

	/**
	 * Runs after a delete. The response is not parameterised by T, unlike the other three.
	 */
	boolean postProcessDeleteAction(Delete<T> action, GazelleContext context, Session session, String modelName,
			DeleteResponse response, boolean transactionStarted) throws GazelleException;

}
