/*
 * After a transfer is created, updated or deleted, finds the sale items linked to the affected
 * transfer items and asks for their unit cost to be recalculated. Each of the three hooks scans
 * the additional actions carried by the transfer action and picks those that create, update or
 * delete transfer items. It follows each item through its order to a sale item. The collected sale
 * items go into one recalculation function built by FunctionConstructor, which a fresh
 * FunctionHandler executes in the caller's context. The three hooks share the same body and share
 * no state besides the static logger.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.actionhandler.FunctionHandler;
import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.FunctionConstructor;

import java.util.ArrayList;

/**
 * Implements the post-transaction hooks for TblTransfer actions; with no instance fields, its
 * behaviour depends only on the arguments of each call.
 */
public class TransferActionPostTransaction implements CRUDActionPostTransaction<TblTransfer> {
    /**
     * Shared by all instances and used only for the enter and exit traces of each hook.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TransferActionPostTransaction.class);

    /**
     * Handles a created transfer: the transfer entities themselves are never read, only the
     * transfer-item actions attached to the create. Every path that reaches the end returns true;
     * if the recalculation throws, the exit log and return are skipped.
     */
    @Override
    public boolean postTransactionCreateAction(Create<TblTransfer> action, GazelleContext context, String tag, CreateResponse<TblTransfer> createResponse, boolean isMainAction) throws GazelleException {
        String methodName = "postTransactionCreateAction";
        logger.enterMethod(methodName, action, context, tag, createResponse, isMainAction);

        // Get all tblSaleItems impacted by this action
        ArrayList<TblSaleItem> updatedTblSaleItems = new ArrayList<TblSaleItem>();
        // Additional actions of any other kind, or whose entity list is empty or starts with
        // something other than a TblTransferItem, add nothing to the list.
        for (Action additionalAction : action.getAdditionalActions()) {
            // The size check keeps get(0) from failing on an empty list; only element 0 is
            // type-checked, so the loop below requires every entity in that list to be a
            // TblTransferItem held in an ArrayList.
            if (additionalAction instanceof Update && ((Update) additionalAction).getEntities().size() > 0 && ((Update) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Update) additionalAction).getEntities()) {
                    // Items without an order, or whose order has no sale item, are skipped. Sale
                    // items are not deduplicated, so one reached through two transfer items is
                    // listed twice. Example: items A (order with sale item S1) and B (no order)
                    // yield [S1].
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            if (additionalAction instanceof Create && ((Create) additionalAction).getEntities().size() > 0 && ((Create) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Create) additionalAction).getEntities()) {
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            // Deleted transfer items are included too, read from the entities carried by the
            // delete, so the sale item of a removed transfer item is still recalculated.
            if (additionalAction instanceof Delete && ((Delete) additionalAction).getEntities().size() > 0 && ((Delete) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Delete) additionalAction).getEntities()) {
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
        }

        // Dispatch the function to recalculate sale unit cost
        if (!updatedTblSaleItems.isEmpty()) {
            // A single function covers all collected sale items, so the recalculation is
            // dispatched once per hook call rather than once per item.
            Function function = FunctionConstructor.getRecalculateSaleUnitCostFunction(updatedTblSaleItems);
            FunctionHandler functionHandler = new FunctionHandler();
            functionHandler.execute(function, context);
        }

        // Reached only when the recalculation step returns normally; the result is fixed at true.
        logger.exitMethod(methodName, true);
        return true;
    }

    /**
     * Handles an updated transfer with the same collection and dispatch as the create hook; only
     * the logged method name and the response type differ.
     */
    @Override
    public boolean postTransactionUpdateAction(Update<TblTransfer> action, GazelleContext context, String tag, UpdateResponse<TblTransfer> updateResponse, boolean isMainAction) throws GazelleException {
        String methodName = "postTransactionUpdateAction";
        logger.enterMethod(methodName, action, context, tag, updateResponse, isMainAction);

        // Get all tblSaleItems impacted by this action
        ArrayList<TblSaleItem> updatedTblSaleItems = new ArrayList<TblSaleItem>();
        // Only additional actions nested in the update are scanned; changes to the transfer's own
        // fields add no sale items by themselves.
        for (Action additionalAction : action.getAdditionalActions()) {
            if (additionalAction instanceof Update && ((Update) additionalAction).getEntities().size() > 0 && ((Update) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Update) additionalAction).getEntities()) {
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            if (additionalAction instanceof Create && ((Create) additionalAction).getEntities().size() > 0 && ((Create) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Create) additionalAction).getEntities()) {
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            if (additionalAction instanceof Delete && ((Delete) additionalAction).getEntities().size() > 0 && ((Delete) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Delete) additionalAction).getEntities()) {
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
        }

        // Dispatch the function to recalculate sale unit cost
        if (!updatedTblSaleItems.isEmpty()) {
            Function function = FunctionConstructor.getRecalculateSaleUnitCostFunction(updatedTblSaleItems);
            FunctionHandler functionHandler = new FunctionHandler();
            functionHandler.execute(function, context);
        }

        logger.exitMethod(methodName, true);
        return true;
    }

    /**
     * Handles a deleted transfer the same way; sale items are found only through transfer-item
     * actions attached to the delete, not through the deleted transfer entities.
     */
    @Override
    public boolean postTransactionDeleteAction(Delete<TblTransfer> action, GazelleContext context, String tag, DeleteResponse deleteResponse, boolean isMainAction) throws GazelleException {
        String methodName = "postTransactionDeleteAction";
        logger.enterMethod(methodName, action, context, tag, deleteResponse, isMainAction);

        // Get all tblSaleItems impacted by this action
        ArrayList<TblSaleItem> updatedTblSaleItems = new ArrayList<TblSaleItem>();
        for (Action additionalAction : action.getAdditionalActions()) {
            if (additionalAction instanceof Update && ((Update) additionalAction).getEntities().size() > 0 && ((Update) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Update) additionalAction).getEntities()) {
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            if (additionalAction instanceof Create && ((Create) additionalAction).getEntities().size() > 0 && ((Create) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Create) additionalAction).getEntities()) {
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            if (additionalAction instanceof Delete && ((Delete) additionalAction).getEntities().size() > 0 && ((Delete) additionalAction).getEntities().get(0) instanceof TblTransferItem) {
                for (TblTransferItem tblTransferItem : (ArrayList<TblTransferItem>) ((Delete) additionalAction).getEntities()) {
                    if (tblTransferItem.getTblOrder() != null && tblTransferItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblTransferItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
        }

        // Dispatch the function to recalculate sale unit cost
        if (!updatedTblSaleItems.isEmpty()) {
            // With no qualifying transfer items the list stays empty, and no function is built or
            // executed.
            Function function = FunctionConstructor.getRecalculateSaleUnitCostFunction(updatedTblSaleItems);
            FunctionHandler functionHandler = new FunctionHandler();
            functionHandler.execute(function, context);
        }

        logger.exitMethod(methodName, true);
        return true;
    }
}
