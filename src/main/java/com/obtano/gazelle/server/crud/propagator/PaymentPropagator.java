/*
 * Fills in a payment's reference on creation when none was given; update and delete only log entry
 * and exit. Creation reserves the next payment id for the branch from getHqTblBranch through
 * ReserveIdHandler, then builds the reference from the prefix "Y", that branch and the reserved
 * id. Every hook returns null.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class PaymentPropagator implements CRUDPropagator<TblPayment> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PaymentPropagator.class);

	@Override
	public TblPayment propagateCreate(TblPayment entity,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		//handles creation of AUTO reference
		String reference = entity.getReference();
		// The null check comes first so isEmpty is never called on null; "-AUTO-" is matched in
		// any case, so "-auto-" also gets a generated reference, while any other value is kept as
		// given.
		if (reference == null || reference.isEmpty() || reference.equalsIgnoreCase("-AUTO-")) {
			//request for a usable next id
			ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.PAYMENTID, gazelleContext.getHqTblBranch());
			// The reservation runs in the caller's session, so the id is taken before the
			// reference is set on the entity.
			ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
			//pass the action to the handler
			int reservedId = reserveIdHandler.execute(reserveIdAction, gazelleContext, session).getReservedId();
			
			String generatedReference = ServerUtil.generateId("Y", gazelleContext.getHqTblBranch(), reservedId, gazelleContext);
			entity.setReference(generatedReference);
		}
		
		logger.exitMethod(methodName, null);
		return null;
	}

	@Override
	public TblPayment propagateUpdate(TblPayment entity,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		// Updates change nothing here, so an edited reference is stored as given.
		logger.exitMethod(methodName, null);
		return null;
	}

	@Override
	public TblPayment propagateDelete(TblPayment entity,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		logger.exitMethod(methodName, null);
		return null;
	}

}
