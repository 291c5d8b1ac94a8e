/*
 * Prepares an update of a sale exception by gathering the sale items of that exception and of the
 * exception its linked exception points to, then attaching them to the request as an extra update.
 * Only the update path with main set changes the request; the create, read and delete paths just
 * log entry and exit and return false. Items already named by an additional Update or Delete
 * action in the request are skipped. Each other item gets its unit cost cleared and is merged into
 * the Hibernate session before being queued. The result exception is also queued as an update
 * unless the request already carries one.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class SaleExceptionActionPreProcessor implements CRUDActionPreProcessor<TblSaleException> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(SaleExceptionActionPreProcessor.class);


    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param create Create.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessCreateAction(Create<TblSaleException> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessCreateAction";
        logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Returns false and leaves the create action untouched.
        return false;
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
    public boolean preProcessReadAction(Read<TblSaleException> read, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessReadAction";
        logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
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
    public boolean preProcessUpdateAction(Update<TblSaleException> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessUpdateAction";
        logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, main);

        // Only the first entity of the update is examined; any further entities are not read here.
        TblSaleException tblSaleException = update.getEntities().get(0);

        if(main) {

            ArrayList<TblSaleItem> toBeAdded = new ArrayList<>();
            ArrayList<TblSaleItem> actionTblSaleItems = new ArrayList<>();
            boolean addResultSaleException = true;
            // Default result is reached through two getTblSaleException calls, so the first link
            // must not be null or this throws a NullPointerException.
            TblSaleException resultTblSaleException = tblSaleException.getTblSaleException().getTblSaleException();

            // Each action's list is classified by its first entity only, so a list whose first
            // element is a sale item is taken whole as sale items.
            for(Action action : update.getAdditionalActions()) {
                if(action instanceof Update && ((Update)action).getEntities().size() > 0 && ((Update)action).getEntities().get(0) instanceof TblSaleException) {
                    for (TblSaleException saleException : (ArrayList<TblSaleException>) ((Update)action).getEntities()) {
                        // With several exception updates, the last entity seen becomes the result,
                        // and the flag stops a second update being queued for it.
                        resultTblSaleException = saleException;
                        addResultSaleException = false;
                    }
                }
                if(action instanceof Update && ((Update)action).getEntities().size() > 0 && ((Update)action).getEntities().get(0) instanceof TblSaleItem) {
                    for (TblSaleItem saleItem : (ArrayList<TblSaleItem>) ((Update)action).getEntities()) {
                        actionTblSaleItems.add(saleItem);
                    }
                }
                if(action instanceof Delete && ((Delete)action).getEntities().size() > 0 && ((Delete)action).getEntities().get(0) instanceof TblSaleItem) {
                    for (TblSaleItem saleItem : (ArrayList<TblSaleItem>) ((Delete)action).getEntities()) {
                        actionTblSaleItems.add(saleItem);
                    }
                }
            }

            // Membership uses TblSaleItem equality, so skipping depends on how that class defines
            // equals.
            for (TblSaleItem existingTblSaleItem : resultTblSaleException.getTblSaleItems()) {
                // Unit cost is cleared even on items that are then skipped, since the setter runs
                // before the contains check.
                existingTblSaleItem.setUnitCost(null);
                if(!actionTblSaleItems.contains(existingTblSaleItem)) {
                    // Hibernate's merge copies the detached state, including the cleared unit
                    // cost, onto the managed instance and returns it; that returned instance is
                    // what gets queued.
                    toBeAdded.add((TblSaleItem) session.merge(existingTblSaleItem));
                }
            }

            // Items shared by both exceptions are merged and added twice: if the result exception
            // has A and B, this one has B and C, and C is deleted, the list ends as A, B, B.
            for (TblSaleItem existingTblSaleItem : tblSaleException.getTblSaleItems()) {
                existingTblSaleItem.setUnitCost(null);
                if(!actionTblSaleItems.contains(existingTblSaleItem)) {
                    toBeAdded.add((TblSaleItem) session.merge(existingTblSaleItem));
                }
            }

            // An empty item update is never attached.
            if(!toBeAdded.isEmpty()) {
                Update<TblSaleItem> updateItems = new Update<>(toBeAdded);
                update.addUpdate(updateItems);
            }
            // Queued only when no additional update of a TblSaleException was found.
            if(addResultSaleException) {
                Update<TblSaleException> updateExc = new Update<TblSaleException>(resultTblSaleException);
                update.addUpdate(updateExc);
            }
        }

        logger.exitMethod(methodName, true);
        // True is returned whether or not main was set.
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
    public boolean preProcessDeleteAction(Delete<TblSaleException> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessDeleteAction";
        logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Returns false and adds no cascading deletes for the exception's items.
        return false;
    }
}
