package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.Session;

/**
 * Mirrors each transfer with one purchase from the source branch's supplier to the destination
 * branch, and keeps that purchase in step on create, update and delete.
 */
public class TransferPropagator implements CRUDPropagator<TblTransfer> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TransferPropagator.class);

	/***************************************************************************
	 * Method: propagateCreate, propagates the CRUD.create operation to the purchase
	 */
	@Override
	public TblTransfer propagateCreate(final TblTransfer entity, final GazelleContext gazelleContext, final Session session, final String transactionTag) throws GazelleException {
		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		/*
		 * Generate invoice no.
		 */
		String invoiceNo = entity.getInvoiceNo();
		// A null, empty or "-AUTO-" (any case) value gets a generated number, reserved against the
		// HQ branch and prefixed "T". Any other value is kept as given.
		if (invoiceNo == null || invoiceNo.isEmpty() || invoiceNo.equalsIgnoreCase("-AUTO-")) {
			ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.TRANSFERID, gazelleContext.getHqTblBranch());
			ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
			int reservedId = reserveIdHandler.execute(reserveIdAction, gazelleContext, session).getReservedId();
			String generatedInvoiceNo = ServerUtil.generateId("T", gazelleContext.getHqTblBranch(), reservedId, gazelleContext);
			entity.setInvoiceNo(generatedInvoiceNo);
		}

		// creating a purchase from supplier of current branch to branch mentioned in this transfer
		TblPurchase tblPurchase = new TblPurchase(gazelleContext.getTblStaff(), entity.getTblBranchByBranchId().getTblSupplier(), entity.getTblBranchByDestinationBranchId(), entity.getInvoiceNo(), entity.getDateTime(), entity.getAmount(), entity.getTax(), false, BigDecimal.ZERO, entity.getShippingHandling(), entity.getRoundingError(), entity.getExchangeRate());
		// Invoice number, date, amount, tax, shipping, rounding and exchange rate are copied from
		// the transfer when the purchase is created.
		tblPurchase.setNote(entity.getNote());

		// setting link
		entity.setTblPurchase(tblPurchase);

		// setting link
		HashSet<TblTransfer> tblTransfers = new HashSet<TblTransfer>();
		// Both sides of the link are set before the create, so the purchase is saved already
		// referring to this transfer.
		tblTransfers.add(entity);
		tblPurchase.setTblTransfers(tblTransfers);

		CRUDHelper.safeCreate(tblPurchase, gazelleContext, session, transactionTag, false, true);
		logger.exitMethod(methodName, entity);
		return entity;
	}

	/***************************************************************************
	 * Method: propagateUpdate, propagates the CRUD.update operation to the transfer items and the purchase
	 */
	@Override
	public TblTransfer propagateUpdate(TblTransfer entity, final GazelleContext gazelleContext, final Session session, final String transactionTag) throws GazelleException {
		// Each item is first re-pointed at this transfer, and its purchase item at this transfer's
		// purchase. Then the item is updated, so each item's update sees the incoming transfer
		// state.
		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		/*
		 * cascade the changes to all the tblTransferItems.
		 */
		Set<TblTransferItem> tblTransferItems = entity.getTblTransferItems();
		Iterator<TblTransferItem> iter = tblTransferItems.iterator();
		while (iter.hasNext()) {
			TblTransferItem tblTransferItem = (TblTransferItem) iter.next();
			tblTransferItem.setTblTransfer(entity);
			tblTransferItem.getTblPurchaseItem().setTblPurchase(entity.getTblPurchase());

			CRUDHelper.safeUpdate(tblTransferItem, gazelleContext, session, transactionTag, false, true);
		}

		// reloading current object for sake of comparison
		session.evict(entity);
		// The entity is evicted first, so this load returns the stored row and the posted flags
		// can be compared.
		TblTransfer currentEntity = (TblTransfer) session.load(TblTransfer.class, entity.getTransferId());

		// scenario where transaction is not to be posted and it was already posted
		// I.e. transaction was posted and then revised to unposted
		if (entity.isPosted() == false && currentEntity.isPosted() == true) {
		}

		// scenario where transaction is to be posted and it was not already posted
		else if (entity.isPosted() == true && currentEntity.isPosted() == false) {
		}

		// scenario where the posted state is unchanged
		else {
			/*
			 * cascade the changes to the corresponding purchase record as well.
			 * This is done only when the posted state of the transfer does not change.
			 */
			TblPurchase tblPurchase = entity.getTblPurchase();
			tblPurchase.setInvoiceNo(entity.getInvoiceNo());
			tblPurchase.setDateTime(entity.getDateTime());
			tblPurchase.setAmount(entity.getAmount());
			tblPurchase.setTax(entity.getTax());
			tblPurchase.setNote(entity.getNote());
			tblPurchase.setShippingHandling(entity.getShippingHandling());
			tblPurchase.setRoundingError(entity.getRoundingError());
			tblPurchase.setExchangeRate(entity.getExchangeRate());

			CRUDHelper.safeUpdate(tblPurchase, gazelleContext, session, transactionTag, false, true);
		}

		// Returns the merged instance, because the argument was evicted above.
		entity = (TblTransfer) session.merge(entity);
		logger.exitMethod(methodName, entity);
		return entity;
	}

	/***************************************************************************
	 * Method: propagateDelete, propagates the CRUD.delete operation to the purchase
	 */
	@Override
	public TblTransfer propagateDelete(final TblTransfer entity, final GazelleContext gazelleContext, final Session session, final String transactionTag) throws GazelleException {
		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		TblPurchase tblPurchase = entity.getTblPurchase();

		// Only the purchase is deleted here, and null is returned rather than the entity.
		CRUDHelper.safeDelete(tblPurchase, gazelleContext, session, transactionTag, false, true);

		logger.exitMethod(methodName, null);
		return null;
	}
}
