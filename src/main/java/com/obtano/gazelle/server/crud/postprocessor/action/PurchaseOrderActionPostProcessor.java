/*
 * Post-processes CRUD actions on purchase order entities, with work only in the read hook. After a
 * read, every purchase order in the response that links to a staff record has that staff's
 * password set to null, changing the returned objects in place. Create, update and delete log
 * entry and exit through the shared static logger and return false without touching the session or
 * the response. Each hook logs all of its arguments on entry and its boolean result on exit.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblPurchaseOrder;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class PurchaseOrderActionPostProcessor implements CRUDActionPostProcessor<TblPurchaseOrder> {

    /**
     * Static logger shared by every hook of this class.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(PurchaseOrderActionPostProcessor.class);

    @Override
    public boolean postProcessCreateAction(Create<TblPurchaseOrder> createAction, GazelleContext gazelleContext, Session session, String tag, CreateResponse<TblPurchaseOrder> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessCreateAction";
        logger.enterMethod(METHOD_NAME, createAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

    @Override
    public boolean postProcessReadAction(Read<TblPurchaseOrder> readAction, GazelleContext gazelleContext, Session session, String tag, ReadResponse<TblPurchaseOrder> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessReadAction";
        logger.enterMethod(METHOD_NAME, readAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        // Walks the response's own entity list, so the cleared passwords are what the caller sends
        // on; an empty list changes nothing.
        for (TblPurchaseOrder purchaseOrder : response.getData()) {
            // Purchase orders with no staff link are skipped, so no call is made on null.
            if (purchaseOrder.getTblStaff() != null) {
                purchaseOrder.getTblStaff().setPassword(null); //Donot send staff password to client
            }
        }

        // Returns true here, where the response was altered; the other three hooks return false
        // and change nothing.
        logger.exitMethod(METHOD_NAME, true);
        return true;
    }

    @Override
    public boolean postProcessUpdateAction(Update<TblPurchaseOrder> updateAction, GazelleContext gazelleContext, Session session, String tag, UpdateResponse<TblPurchaseOrder> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessUpdateAction";
        logger.enterMethod(METHOD_NAME, updateAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

    @Override
    public boolean postProcessDeleteAction(Delete<TblPurchaseOrder> deleteAction, GazelleContext gazelleContext, Session session, String tag, DeleteResponse response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessDeleteAction";
        logger.enterMethod(METHOD_NAME, deleteAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

}
