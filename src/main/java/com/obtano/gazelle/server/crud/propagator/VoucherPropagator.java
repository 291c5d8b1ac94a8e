/*
 * Fills in a voucher code on create when the caller leaves it blank or asks for it to be
 * generated; update and delete only log. The code is built by reserving the next VOUCHERID number
 * through ReserveIdHandler, run in the caller's session, and formatting it with
 * ServerUtil.generateId under the prefix "V". The code is set in place on the passed entity, and
 * every hook returns null.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class VoucherPropagator implements CRUDPropagator<TblVoucher> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(VoucherPropagator.class);

	/***************************************************************************
	 * Method: propagateCreate, generates the voucher code for the CRUD.create operation when needed
	 */
	@Override
	public TblVoucher propagateCreate(TblVoucher entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Generate voucher code
		String code = entity.getCode();
		// Generation runs for null, empty, or the marker -AUTO- in any letter case. Any other
		// value is kept exactly as given, and nothing here checks it for uniqueness.
		if (code == null || code.isEmpty() || code.equalsIgnoreCase("-AUTO-")) {
			// The reservation is always made for the context's head-office branch, whatever branch
			// the voucher itself may belong to.
			ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.VOUCHERID, gazelleContext.getHqTblBranch());
			ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
			int reservedId = reserveIdHandler.execute(reserveIdAction, gazelleContext, session).getReservedId();
			String generatedCode = ServerUtil.generateId("V", gazelleContext.getHqTblBranch(), reservedId, gazelleContext);
			entity.setCode(generatedCode);
		}

		logger.exitMethod(methodName, null);
		// Returning null means the generated code exists only on the entity object that was passed
		// in.
		return null;
	}

	/***************************************************************************
	 * Method: propagateUpdate, nothing to propagate for the CRUD.update operation
	 */
	@Override
	public TblVoucher propagateUpdate(TblVoucher entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		/*
		 * Do nothing
		 */

		logger.exitMethod(methodName, null);
		return null;
	}

	/***************************************************************************
	 * Method: propagateDelete, nothing to propagate for the CRUD.delete operation
	 */
	@Override
	public TblVoucher propagateDelete(TblVoucher entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		/*
		 * Do nothing
		 */

		logger.exitMethod(methodName, null);
		return null;
	}
}
