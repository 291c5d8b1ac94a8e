/*
 * Fills in a purchase order number when an order is created; update and delete only log and return
 * null. When no number was supplied, an id of type PURCHASEORDERID is reserved for the head-office
 * branch through ReserveIdHandler in the caller's session. ServerUtil.generateId then turns it
 * into a number with the prefix "O".
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblPurchaseOrder;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class PurchaseOrderPropagator
		implements CRUDPropagator<TblPurchaseOrder> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PurchaseOrderPropagator.class);

	public PurchaseOrderPropagator() {/* Empty */
	}

	/**
	 * The number is set on the passed entity itself; the method returns null.
	 */
	public TblPurchaseOrder propagateCreate(TblPurchaseOrder entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Set a PO no if none
		// set only if user didn't set
		String poNo = entity.getPoNo();
		// Null, empty, or "-AUTO-" in any letter case counts as not supplied; any other value is
		// kept as entered.
		if ((poNo == null) || (poNo.isEmpty()) || poNo.equalsIgnoreCase("-AUTO-")) {
			// Reserve ID and set
			ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.PURCHASEORDERID,
					gazelleContext.getHqTblBranch());
			ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
			int reservedId = reserveIdHandler.execute(reserveIdAction, gazelleContext, session).getReservedId();
			String generatedPoNo = ServerUtil.generateId("O", gazelleContext.getHqTblBranch(),
					reservedId, gazelleContext);
			entity.setPoNo(generatedPoNo);
		}

		logger.exitMethod(methodName, null);
		return null;
	}

	public TblPurchaseOrder propagateUpdate(TblPurchaseOrder entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, null);
		return null;
	}

	public TblPurchaseOrder propagateDelete(TblPurchaseOrder entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, null);
		return null;
	}

}
