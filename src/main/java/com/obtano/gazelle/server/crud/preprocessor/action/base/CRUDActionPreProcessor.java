/*
 * Declares the checks run before each of the four CRUD actions (create, read, update, delete) on
 * entities of type T. Each method takes the action, the caller's GazelleContext, an open Hibernate
 * Session, a transaction tag and a throwOnFail flag. Each returns a boolean and may throw
 * GazelleException.
 */
package com.obtano.gazelle.server.crud.preprocessor.action.base;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

public interface CRUDActionPreProcessor<T extends Serializable> {
	/**
	 * T is bound to Serializable for every method here, so one implementation covers all four
	 * actions for a single entity type.
	 */
	boolean preProcessCreateAction(Create<T> createAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean throwOnFail)throws GazelleException;
	boolean preProcessReadAction(Read<T> readAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean throwOnFail)throws GazelleException;
	boolean preProcessUpdateAction(Update<T> updateAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean throwOnFail)throws GazelleException;
	boolean preProcessDeleteAction(Delete<T> deleteAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean throwOnFail)throws GazelleException;
}
