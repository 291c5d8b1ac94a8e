package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

/**
 * Pre processor for settlement actions. Create attaches the actual collections sent with it, and
 * delete queues deletion of the settlement's actual collections.
 */
public class SettlementActionPreProcessor implements CRUDActionPreProcessor<TblSettlement> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(SettlementActionPreProcessor.class);


    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param create Create.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessCreateAction(Create<TblSettlement> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessCreateAction";
        logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, main);

        // Only the first entity is handled. An empty entity list throws IndexOutOfBoundsException.
        TblSettlement tblSettlement = create.getEntities().get(0);

        if(main) {
           // This is a set, so a collection supplied twice, equal by its own equals and hashCode,
           // is attached once.
           Set<TblSettlementActualCollection> actionTblSettlementActualCollections = new HashSet<>();

            for(Action action : create.getAdditionalActions()) {
                // Only additional Create actions whose first entity is an actual collection are
                // read. Collections in update or delete actions are ignored here, and the whole
                // list must hold that type or the loop cast fails.
                if(action instanceof Create && ((Create)action).getEntities().size() > 0 && ((Create)action).getEntities().get(0) instanceof TblSettlementActualCollection) {
                    for (TblSettlementActualCollection purchaseItem : (ArrayList<TblSettlementActualCollection>) ((Create)action).getEntities()) {
                        actionTblSettlementActualCollections.add(purchaseItem);
                    }
                }
            }

           // This replaces the settlement's collections outright. With no matching create actions
           // it becomes an empty set, and any collections the entity carried are dropped from it.
           tblSettlement.setTblSettlementActualCollections(actionTblSettlementActualCollections);
        }

        logger.exitMethod(methodName, true);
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
    public boolean preProcessReadAction(Read<TblSettlement> read, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessReadAction";
        logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Read and update leave the action unchanged and return false.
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
    public boolean preProcessUpdateAction(Update<TblSettlement> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessUpdateAction";
        logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        return false;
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
    public boolean preProcessDeleteAction(Delete<TblSettlement> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessDeleteAction";
        logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, main);

        // Only the first entity's collections are queued for deletion. An empty entity list throws
        // IndexOutOfBoundsException.
        TblSettlement tblSettlement = delete.getEntities().get(0);

        // Dependent deletes are queued only for the main action.
        if(main) {
            // The collections are copied into a new list, so the queued delete holds its own list
            // rather than the entity's collection object.
            ArrayList<TblSettlementActualCollection> tblSettlementActualCollections = new ArrayList<>();
            for (TblSettlementActualCollection tblSettlementActualCollection : tblSettlement.getTblSettlementActualCollections()) {
                tblSettlementActualCollections.add(tblSettlementActualCollection);
            }

            // A settlement without actual collections queues no extra delete.
            if (!tblSettlementActualCollections.isEmpty()) {
                Delete<TblSettlementActualCollection> deleteItems = new Delete<>(tblSettlementActualCollections);
                delete.addDelete(deleteItems);
            }
        }

        logger.exitMethod(methodName, true);

        return true;
    }
}
