/*
 * After a purchase is created, updated or deleted, finds the sale items linked to the purchase
 * items changed by the same request and runs a sale unit cost recalculation for them. Each of the
 * three hooks walks the action's additional actions and keeps the Update, Create or Delete actions
 * whose first entity is a TblPurchaseItem. For each such item it follows the order link to a sale
 * item. All the sale items found go into one function built by FunctionConstructor, which a new
 * FunctionHandler runs with the caller's context. Each hook returns true, and the connection tag
 * and connection flag are passed only to the logger.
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
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.FunctionConstructor;

import java.util.ArrayList;

/**
 * Holds no instance state, only the static logger, so one instance can serve any number of calls
 * in any order.
 */
public class PurchaseActionPostTransaction implements CRUDActionPostTransaction<TblPurchase>{
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(PurchaseActionPostTransaction.class); 

    @Override
    public boolean postTransactionCreateAction(Create<TblPurchase> action,
            GazelleContext gazelleContext, String connectionTag,
            CreateResponse<TblPurchase> response, boolean isNewConnection) throws GazelleException{
        String methodName = "postTransactionCreateAction";
        // Logs all five arguments on entry; the matching exitMethod call below records the true
        // result.
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
        
        // Collects sale items in the order they are met and does not remove duplicates. For
        // example, take an Update with items A (order pointing at sale item S1) and B (no order),
        // followed by a Delete with item C (order pointing at S1). The list ends up as [S1, S1].
        ArrayList<TblSaleItem> updatedTblSaleItems = new ArrayList<>();
        // Only the additional actions are inspected. The entities of the purchase action itself
        // are never read here.
        for(Action additionalAction : action.getAdditionalActions()) {
            // The size check comes before get(0), so an action with an empty entity list is
            // skipped rather than indexed. Only the first entity's type is tested, so the whole
            // list is taken to hold purchase items when it is cast on the next line.
            if(additionalAction instanceof Update && ((Update)additionalAction).getEntities().size()>0 && ((Update)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Update)additionalAction).getEntities()) {
                    // Both links are null-checked. A purchase item with no order, or whose order
                    // has no sale item, adds nothing.
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            // Newly created purchase items are handled the same way as updated ones.
            if(additionalAction instanceof Create && ((Create)additionalAction).getEntities().size()>0 && ((Create)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Create)additionalAction).getEntities()) {
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
                
            }
            // Deleted purchase items are collected as well, so the sale items they pointed at also
            // get recalculated.
            if(additionalAction instanceof Delete && ((Delete)additionalAction).getEntities().size()>0 && ((Delete)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Delete)additionalAction).getEntities()) {
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
        }
        // When nothing was collected, no function is built or run. An action with no purchase-item
        // side actions therefore only logs and returns.
        if(!updatedTblSaleItems.isEmpty()) {
        	// One function covers every collected sale item, including repeats, rather than one
        	// call per item.
        	Function<Boolean> function = FunctionConstructor.getRecalculateSaleUnitCostFunction(updatedTblSaleItems);
        	FunctionHandler handler = new FunctionHandler();
            // Any GazelleException from the recalculation leaves this method before the exit log
            // and the return.
            handler.execute(function, gazelleContext); 
        }
        
        logger.exitMethod(methodName, true);
        // The result is always true. Success is not read from the executed function.
        return true;
    }

    @Override
    public boolean postTransactionUpdateAction(Update<TblPurchase> action,
            GazelleContext gazelleContext, String connectionTag,
            UpdateResponse<TblPurchase> response, boolean isNewConnection) throws GazelleException{
        // Same collection and recalculation as the create hook, applied to the additional actions
        // of a purchase update.
        String methodName = "postTransactionUpdateAction";
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
        
        ArrayList<TblSaleItem> updatedTblSaleItems = new ArrayList<>();
        for(Action additionalAction : action.getAdditionalActions()) {
            if(additionalAction instanceof Update && ((Update)additionalAction).getEntities().size()>0 && ((Update)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Update)additionalAction).getEntities()) {
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            if(additionalAction instanceof Create && ((Create)additionalAction).getEntities().size()>0 && ((Create)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Create)additionalAction).getEntities()) {
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
                
            }
            if(additionalAction instanceof Delete && ((Delete)additionalAction).getEntities().size()>0 && ((Delete)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Delete)additionalAction).getEntities()) {
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
        }
        if(!updatedTblSaleItems.isEmpty()) {
        	Function<Boolean> function = FunctionConstructor.getRecalculateSaleUnitCostFunction(updatedTblSaleItems);
        	FunctionHandler handler = new FunctionHandler();
            handler.execute(function, gazelleContext); 
        }
        
        logger.exitMethod(methodName, true);
        return true;
    }

    @Override
    public boolean postTransactionDeleteAction(Delete<TblPurchase> action,
            GazelleContext gazelleContext, String connectionTag,
            DeleteResponse response, boolean isNewConnection) throws GazelleException{
        // Same collection and recalculation as the create hook, using the additional actions sent
        // with the purchase delete. The deleted purchase entities themselves are not inspected.
        String methodName = "postTransactionDeleteAction";
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
       
        ArrayList<TblSaleItem> updatedTblSaleItems = new ArrayList<>();
        for(Action additionalAction : action.getAdditionalActions()) {
            if(additionalAction instanceof Update && ((Update)additionalAction).getEntities().size()>0 && ((Update)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Update)additionalAction).getEntities()) {
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
            if(additionalAction instanceof Create && ((Create)additionalAction).getEntities().size()>0 && ((Create)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Create)additionalAction).getEntities()) {
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
                
            }
            if(additionalAction instanceof Delete && ((Delete)additionalAction).getEntities().size()>0 && ((Delete)additionalAction).getEntities().get(0) instanceof TblPurchaseItem) {
                for(TblPurchaseItem tblPurchaseItem : (ArrayList<TblPurchaseItem>)((Delete)additionalAction).getEntities()) {
                    if(tblPurchaseItem.getTblOrder() != null && tblPurchaseItem.getTblOrder().getTblSaleItem() != null) {
                        updatedTblSaleItems.add(tblPurchaseItem.getTblOrder().getTblSaleItem());
                    }
                }
            }
        }
        if(!updatedTblSaleItems.isEmpty()) {
        	Function<Boolean> function = FunctionConstructor.getRecalculateSaleUnitCostFunction(updatedTblSaleItems);
        	FunctionHandler handler = new FunctionHandler();
            handler.execute(function, gazelleContext); 
        }
        
        logger.exitMethod(methodName, true);
        return true;
    }

}
