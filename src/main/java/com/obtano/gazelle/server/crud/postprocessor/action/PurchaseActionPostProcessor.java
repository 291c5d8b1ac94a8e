/*
 * Post-processes CRUD actions on purchase entities. Create and update each merge the first entity
 * of the action into the Hibernate session, set its unpaid amount equal to its amount, and save
 * the merged copy, so after either action the stored unpaid amount equals the amount. Read clears
 * the password of any staff linked to each returned purchase; delete only logs and returns false.
 * The create and update hooks need the action to hold at least one entity.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class PurchaseActionPostProcessor implements CRUDActionPostProcessor<TblPurchase> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(PurchaseActionPostProcessor.class);

    @Override
    public boolean postProcessCreateAction(Create<TblPurchase> createAction, GazelleContext gazelleContext, Session session, String tag, CreateResponse<TblPurchase> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessCreateAction";
        logger.enterMethod(METHOD_NAME, createAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        // merge returns the session-managed instance, and the following edits are made on that
        // returned object rather than on the action's own entity; only the first entity is
        // handled, so any further entities in the same action get no unpaid amount set here.
        TblPurchase tblPurchase = (TblPurchase) session.merge(createAction.getEntities().get(0));
        // Example: a purchase with amount 250 ends up with unpaid amount 250, whatever unpaid
        // amount the client sent.
        tblPurchase.setUnpaidAmount(tblPurchase.getAmount());

        // Saves through the session passed in, so the change is written when that session flushes.
        session.saveOrUpdate(tblPurchase);

        logger.exitMethod(METHOD_NAME, true);
        return true;
    }

    @Override
    public boolean postProcessReadAction(Read<TblPurchase> readAction, GazelleContext gazelleContext, Session session, String tag, ReadResponse<TblPurchase> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessReadAction";
        logger.enterMethod(METHOD_NAME, readAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        // Strips staff passwords from the purchases in the response in place; purchases with no
        // staff link are skipped.
        for (TblPurchase purchase : response.getData()) {
            if (purchase.getTblStaff() != null) {
                purchase.getTblStaff().setPassword(null); //Donot send staff password to client
            }
        }

        logger.exitMethod(METHOD_NAME, true);
        return true;
    }

    @Override
    public boolean postProcessUpdateAction(Update<TblPurchase> updateAction, GazelleContext gazelleContext, Session session, String tag, UpdateResponse<TblPurchase> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessUpdateAction";
        logger.enterMethod(METHOD_NAME, updateAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        // Same steps as the create hook, so an update also resets the unpaid amount to the full
        // amount, e.g. an updated amount of 400 gives unpaid amount 400, overwriting whatever
        // unpaid amount was stored before.
        TblPurchase tblPurchase = (TblPurchase) session.merge(updateAction.getEntities().get(0));
        tblPurchase.setUnpaidAmount(tblPurchase.getAmount());

        session.saveOrUpdate(tblPurchase);

        logger.exitMethod(METHOD_NAME, true);
        return true;
    }

    @Override
    public boolean postProcessDeleteAction(Delete<TblPurchase> deleteAction, GazelleContext gazelleContext, Session session, String tag, DeleteResponse response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessDeleteAction";
        logger.enterMethod(METHOD_NAME, deleteAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

}
