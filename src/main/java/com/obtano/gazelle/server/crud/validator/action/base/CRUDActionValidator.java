/*
 * Contract for checking a create, read, update or delete action on one entity type. Each method
 * gets the whole action along with the context, Hibernate session and transaction tag, and rejects
 * the action by throwing GazelleException.
 */
package com.obtano.gazelle.server.crud.validator.action.base;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

public interface CRUDActionValidator<T extends Serializable> {

	/**
	 * TransferActionValidator reads both the action's entities and its additional actions here.
	 */
	public void validateCreateAction(Create<T> crudAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean ignoreValidation) throws GazelleException;

	public void validateReadAction(Read<T> crudAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean ignoreValidation) throws GazelleException;

	public void validateUpdateAction(Update<T> crudAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean ignoreValidation) throws GazelleException;

	public void validateDeleteAction(Delete<T> crudAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean ignoreValidation) throws GazelleException;

}
