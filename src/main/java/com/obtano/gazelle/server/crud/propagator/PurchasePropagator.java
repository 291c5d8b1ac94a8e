/*
 * Prepares purchase headers. On create, it fills in an invoice number when none was given and
 * starts the unpaid amount at the full amount. On update, it resets the unpaid amount unless the
 * posted flag is changing. Invoice numbers come from an id reserved as PURCHASEID for the
 * head-office branch, formatted by ServerUtil.generateId with the prefix "P". Delete only logs.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class PurchasePropagator
		implements CRUDPropagator<TblPurchase> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PurchasePropagator.class);

	public PurchasePropagator() {/* Empty */
	}

	public TblPurchase propagateCreate(TblPurchase entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Set an invoice no if none
		// set only if user didn't set
		String invoiceNo = entity.getInvoiceNo();
		// Null, empty, or "-AUTO-" in any letter case triggers generation; a typed number is kept.
		if ((invoiceNo == null) || (invoiceNo.isEmpty()) || invoiceNo.equalsIgnoreCase("-AUTO-")) {
			// Reserve ID and set
			ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.PURCHASEID, gazelleContext.getHqTblBranch());
			ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
			int reservedId = reserveIdHandler.execute(reserveIdAction, gazelleContext, session).getReservedId();
			String generatedInvoiceNo = ServerUtil.generateId("P",
					gazelleContext.getHqTblBranch(), reservedId, gazelleContext);
			entity.setInvoiceNo(generatedInvoiceNo);
		}

		// A new purchase starts wholly unpaid: an amount of 250.00 gives an unpaid amount of
		// 250.00. The entity itself is returned.
		entity.setUnpaidAmount(entity.getAmount());

		logger.exitMethod(methodName, entity);
		return entity;
	}

	public TblPurchase propagateUpdate(TblPurchase entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// The flag comes from the caller's copy before eviction; load then returns the stored row
		// for comparison.
		boolean newIsPosted = entity.isPosted();
		session.evict(entity);
		TblPurchase currentTblPurchase = (TblPurchase) session.load(TblPurchase.class, entity.getPurchaseId());
		// True only when the stored and incoming flags match, both false or both true; then unpaid
		// is reset to amount. Posting or un-posting keeps the unpaid amount the caller sent.
		if (!((currentTblPurchase.isPosted() && !newIsPosted) || (!currentTblPurchase.isPosted() && newIsPosted))) {
			entity.setUnpaidAmount(entity.getAmount());
		}
		// The merged, managed instance is returned rather than the detached argument.
		TblPurchase result = (TblPurchase) session.merge(entity);
		logger.exitMethod(methodName, result);
		return result;
	}

	public TblPurchase propagateDelete(TblPurchase entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, null);
		return null;
	}

}
