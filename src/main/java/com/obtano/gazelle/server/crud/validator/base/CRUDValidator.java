/*
 * Contract for validating entity objects directly rather than whole actions, throwing
 * GazelleException to reject.
 */
package com.obtano.gazelle.server.crud.validator.base;

import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

public interface CRUDValidator<T extends Serializable> {

	public void validateCreate(T createObj, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException;

	/**
	 * Update gets both the previous and the new state of the object.
	 */
	public void validateUpdate(T oldObj, T newObj, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException;

	public void validateDelete(T oldObj, T relatedEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException;
}
