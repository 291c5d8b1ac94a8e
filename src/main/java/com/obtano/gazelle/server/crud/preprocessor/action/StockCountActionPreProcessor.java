package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

/**
 * Pre processor for stock count actions. Update queues saves of the count's items that the caller
 * does not already update or delete. Delete queues deletion of all of its items.
 */
public class StockCountActionPreProcessor implements CRUDActionPreProcessor<TblStockCount> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockCountActionPreProcessor.class);


    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param create Create.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessCreateAction(Create<TblStockCount> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessCreateAction";
        logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Create returns true but changes nothing in the action.
        return true;
    }

    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param read Read.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessReadAction(Read<TblStockCount> read, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessReadAction";
        logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Read leaves the action unchanged and returns false.
        return false;
    }

    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param update Update.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessUpdateAction(Update<TblStockCount> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessUpdateAction";
        logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, main);

        // Only the first entity is handled. An empty entity list throws IndexOutOfBoundsException.
        TblStockCount tblStockCount = update.getEntities().get(0);

        // Only the main action gets the extra item update. Otherwise true is returned with the
        // action unchanged.
        if(main) {

            ArrayList<TblStockCountItem> toBeAdded = new ArrayList<>();
            // These are items the caller already updates or deletes, and they are left out of the
            // generated update.
            ArrayList<TblStockCountItem> actionTblStockCountItems = new ArrayList<>();

            for(Action action : update.getAdditionalActions()) {
                // Only the first entity's type is tested, so the whole list must hold stock count
                // items or the cast in the loop fails.
                if(action instanceof Update && ((Update)action).getEntities().size() > 0 && ((Update)action).getEntities().get(0) instanceof TblStockCountItem) {
                    for (TblStockCountItem stockCountItem : (ArrayList<TblStockCountItem>) ((Update)action).getEntities()) {
                        actionTblStockCountItems.add(stockCountItem);
                    }
                }
                if(action instanceof Delete && ((Delete)action).getEntities().size() > 0 && ((Delete)action).getEntities().get(0) instanceof TblStockCountItem) {
                    for (TblStockCountItem stockCountItem : (ArrayList<TblStockCountItem>) ((Delete)action).getEntities()) {
                        actionTblStockCountItems.add(stockCountItem);
                    }
                }
            }

            for (TblStockCountItem existingTblStockCountItem : tblStockCount.getTblStockCountItems()) {
                // Matching uses TblStockCountItem equality. Items are merged with their fields as
                // they stand, and nothing is cleared first.
                if(!actionTblStockCountItems.contains(existingTblStockCountItem)) {
                    // merge returns the managed instance, and that instance, not the detached one,
                    // goes into the update.
                    toBeAdded.add((TblStockCountItem) session.merge(existingTblStockCountItem));
                }
            }

            // An empty item update is never queued.
            if(!toBeAdded.isEmpty()) {
                Update<TblStockCountItem> updateItems = new Update<>(toBeAdded);
                update.addUpdate(updateItems);
            }
        }

        logger.exitMethod(methodName, true);
        return true;
    }

    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param delete Delete.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessDeleteAction(Delete<TblStockCount> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessDeleteAction";
        logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, main);

        // Only the first entity's items are queued for deletion. An empty entity list throws
        // IndexOutOfBoundsException.
        TblStockCount tblStockCount = delete.getEntities().get(0);

        if(main) {
            // The items are copied into a new list before queuing, so the delete holds its own
            // list.
            ArrayList<TblStockCountItem> tblStockCountItems = new ArrayList<>();
            for (TblStockCountItem tblStockCountItem : tblStockCount.getTblStockCountItems()) {
                tblStockCountItems.add(tblStockCountItem);
            }

            // A stock count without items queues no extra delete.
            if (!tblStockCountItems.isEmpty()) {
                Delete<TblStockCountItem> deleteItems = new Delete<>(tblStockCountItems);
                delete.addDelete(deleteItems);
            }
        }

        logger.exitMethod(methodName, true);

        return true;
    }
}
