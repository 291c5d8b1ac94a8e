/*
 * Prepares sale requests before they run. A create, with main set, replaces the sale's items with
 * those carried by additional Create actions. It then fills in an automatic receipt number from a
 * reserved id, asking the cloud server for one when the system is offline. With main set, an
 * update queues extra Updates for items and payments that no other action covers, and a delete
 * attaches Deletes for all items and payments. Read returns false; the other three return true.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.cloud.client.CloudClient;
import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

public class SaleActionPreProcessor implements CRUDActionPreProcessor<TblSale> {

	/**
	 * Logger shared by all instances for entry and exit logging.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(SaleActionPreProcessor.class);

	@Override
	public boolean preProcessCreateAction(Create<TblSale> create,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {

		final String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session,
				transactionTag, main);

		// Only the first entity of the create is handled as the sale.
		TblSale tblSale = ((TblSale) create.getEntities().get(0));
		if (main) {
			// Add Additional Saves
			Set<TblSaleItem> actionTblSaleItems = new HashSet<>();

			// A TblSaleItem Create qualifies when its list is non-empty and its first entity is a
			// TblSaleItem. Using a HashSet means items equal by equals and hashCode are kept once.
			for (Action action : create.getAdditionalActions()) {
				if (action instanceof Create<?>
						&& (((Create) action).getEntities().size() > 0)
						&& ((Create) action).getEntities().get(0) instanceof TblSaleItem) {
					for (TblSaleItem purchaseItem : ((Create<TblSaleItem>) action)
							.getEntities()) {
						actionTblSaleItems.add(purchaseItem);
					}
				}
			}
			// Replaces the sale's item set with only those items; with no qualifying Create, the
			// sale is given an empty set.
			tblSale.setTblSaleItems(actionTblSaleItems);
		}

		// Generate Receipt No
		String receiptNo = tblSale.getReceiptNo();
		// The receipt step runs whether or not main is set. A null, empty or "-AUTO-" value in any
		// letter case, such as "-auto-", triggers generation; any other value, such as "R100", is
		// kept as is.
		if (receiptNo == null || receiptNo.isEmpty()
				|| receiptNo.equalsIgnoreCase("-AUTO-")) {
			// Create ReserveId Action
			ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.SALEID,
					tblSale.getTblBranch());
			ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
			// Reserves the next sale id for the sale's branch within the current session, and only
			// the reserved number is kept from the result.
			int reservedId = reserveIdHandler.execute(reserveIdAction,
					gazelleContext, session).getReservedId();
			// Builds the receipt number from the prefix "S", the branch and the reserved id, and
			// stores it on the sale before any offline handling.
			String receiptNo_ = ServerUtil.generateId("S",
					tblSale.getTblBranch(), reservedId, gazelleContext);
			logger.debug(methodName, "Receipt No : " + receiptNo_);
			tblSale.setReceiptNo(receiptNo_);

			// Offline, the whole create action is sent to the cloud client, so the locally
			// generated number is already on the sale it carries.
			if (SystemConstant.isOffline()) {
				// Try to get the receiptNo from the cloud server
				CreateResponse<TblSale> response = CloudClient.getInstance().createSale(
						create, gazelleContext);
				// A non-null response means the cloud server answered, and its first returned
				// sale's receipt number replaces the local one. A null response means there was no
				// connection, so "S" in the local number is replaced by "X".
				if (response != null) {
					// We were connected, copy the receiptNo to the local tblSale
					tblSale.setReceiptNo(((TblSale) response.getData().get(0)).getReceiptNo());
				}
				else {
					// Not connected, mark the receipt no with 'X'
					tblSale.setReceiptNo(tblSale.getReceiptNo().replace("S", "X"));
				}
			}
		}

		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean preProcessReadAction(Read<TblSale> read,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session,
				transactionTag, main);
		logger.exitMethod(methodName, false);
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean preProcessUpdateAction(Update<TblSale> update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session,
				transactionTag, main);

		// Only the first entity of the update is handled as the sale.
		TblSale tblSale = ((TblSale) update.getEntities().get(0));
		if (main) {
			// Add Additional Updates
			ArrayList<TblSaleItem> toBeAdded = new ArrayList<>();
			ArrayList<TblSalePayment> toBeAddedPayments = new ArrayList<>();
			ArrayList<TblSaleItem> actionTblSaleItems = new ArrayList<>();
			ArrayList<TblSalePayment> actionTblSalePayments = new ArrayList<>();

			// Sorts the additional actions into sale items and sale payments already being updated
			// or deleted. Each action is classified by its first entity only, and one action can
			// match at most one of the item or payment checks.
			for (Action action : update.getAdditionalActions()) {
				if (action instanceof Update<?>
						&& (((Update) action).getEntities().size() > 0)
						&& ((Update) action).getEntities().get(0) instanceof TblSaleItem) {
					for (TblSaleItem purchaseItem : ((Update<TblSaleItem>) action)
							.getEntities()) {
						actionTblSaleItems.add(purchaseItem);
					}
				}
				if (action instanceof Delete<?>
						&& (((Delete) action).getEntities().size() > 0)
						&& ((Delete) action).getEntities().get(0) instanceof TblSaleItem) {
					for (TblSaleItem purchaseItem : ((Delete<TblSaleItem>) action)
							.getEntities()) {
						actionTblSaleItems.add(purchaseItem);
					}
				}
				if (action instanceof Update<?>
						&& (((Update) action).getEntities().size() > 0)
						&& ((Update) action).getEntities().get(0) instanceof TblSalePayment) {
					for (TblSalePayment purchasePayment : ((Update<TblSalePayment>) action)
							.getEntities()) {
						actionTblSalePayments.add(purchasePayment);
					}
				}
				if (action instanceof Delete<?>
						&& (((Delete) action).getEntities().size() > 0)
						&& ((Delete) action).getEntities().get(0) instanceof TblSalePayment) {
					for (TblSalePayment purchasePayment : ((Delete<TblSalePayment>) action)
							.getEntities()) {
						actionTblSalePayments.add(purchasePayment);
					}
				}
			}
			// Example: items I1 and I2 with an additional Delete on I2 queue only I1. Payments are
			// handled the same way below, with membership decided by each entity's equals.
			for (TblSaleItem existingTblSaleItem : tblSale.getTblSaleItems()) {
				if (!actionTblSaleItems.contains(existingTblSaleItem)) {
					toBeAdded.add((TblSaleItem) session.merge(existingTblSaleItem));
				}
			}
			for (TblSalePayment existingTblSalePayment : tblSale.getTblSalePayments()) {
				if (!actionTblSalePayments.contains(existingTblSalePayment)) {
					// merge returns the session-managed payment with this payment's state applied,
					// and that instance is queued.
					toBeAddedPayments.add((TblSalePayment) session.merge(existingTblSalePayment));
				}
			}
			// Items and payments go into separate Updates, and each is added only when it has at
			// least one entity.
			if (!toBeAdded.isEmpty()) {
				Update<TblSaleItem> updateItems = new Update<TblSaleItem>(toBeAdded);
				update.addUpdate(updateItems);
			}
			if (!toBeAddedPayments.isEmpty()) {
				Update<TblSalePayment> updatePayments = new Update<TblSalePayment>(
						toBeAddedPayments);
				update.addUpdate(updatePayments);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean preProcessDeleteAction(Delete<TblSale> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session,
				transactionTag, main);

		// The first entity is taken as the sale whose items and payments are deleted with it.
		TblSale tblSale = ((TblSale) delete.getEntities().get(0));
		if (main) {
			// Add additional deletions
			ArrayList<TblSaleItem> tblSaleItems = new ArrayList<>();
			// Items are copied into a new list so that the Delete carries its own list.
			for (TblSaleItem tblSaleItem : tblSale.getTblSaleItems()) {
				tblSaleItems.add(tblSaleItem);
			}
			if (!tblSaleItems.isEmpty()) {
				Delete<TblSaleItem> deleteItems = new Delete<TblSaleItem>(
						tblSaleItems);
				// An item Delete is attached only when the sale has items; payments get a separate
				// Delete below.
				delete.addDelete(deleteItems);
			}
			ArrayList<TblSalePayment> tblSalePayments = new ArrayList<>();
			for (TblSalePayment tblSalePayment : tblSale.getTblSalePayments()) {
				tblSalePayments.add(tblSalePayment);
			}
			// A sale with no payments adds no payment Delete.
			if (!tblSalePayments.isEmpty()) {
				Delete<TblSalePayment> deletePayments = new Delete<TblSalePayment>(
						tblSalePayments);
				delete.addDelete(deletePayments);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

}
