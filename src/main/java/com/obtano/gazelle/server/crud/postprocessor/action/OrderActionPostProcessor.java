/*
 * Post-processes CRUD actions on order entities, with work only in the read hook. After a read, it
 * first clears the password of any staff linked to each returned order. Then, when the read
 * query's enum name contains "_CLASS", it calls ItemUtil.getBaseClass on the class of each order's
 * item and, if the order has a sale item, on the class of that sale item's item. Create, update
 * and delete only log entry and exit and return false, all through the one static logger.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;

import org.hibernate.Session;

public class OrderActionPostProcessor implements CRUDActionPostProcessor<TblOrder> {

    /**
     * Shared by all hooks of this class; each hook tags its entries with its own METHOD_NAME.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(OrderActionPostProcessor.class);

    @Override
    public boolean postProcessCreateAction(Create<TblOrder> createAction, GazelleContext gazelleContext, Session session, String tag, CreateResponse<TblOrder> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessCreateAction";
        logger.enterMethod(METHOD_NAME, createAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

    @Override
    public boolean postProcessReadAction(Read<TblOrder> readAction, GazelleContext gazelleContext, Session session, String tag, ReadResponse<TblOrder> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessReadAction";
        logger.enterMethod(METHOD_NAME, readAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        // Runs for every read query and before the class step, so staff passwords are cleared
        // whatever query produced the data; an empty result list skips both loops.
        for (TblOrder order : response.getData()) {
            if (order.getTblStaff() != null) {
                order.getTblStaff().setPassword(null); //Donot send staff password to client
            }
        }

        // Matches on a substring of the query constant's name, so giving any query constant a name
        // containing _CLASS opts it into this step without changing this method.
        if (readAction.getQuery().name().contains("_CLASS")) {
            logger.debug(METHOD_NAME, "Getting parent classes");
            for (TblOrder order : response.getData()) {
                // The order's item is dereferenced without a null check, so every order returned
                // by a _CLASS query must have an item.
                TblClass tblClass = order.getTblItem().getTblClass();
                // The returned value is not stored; nothing else in this method reads it.
                ItemUtil.getBaseClass(tblClass);
                // Only the sale item link is guarded; the sale item's own item is then
                // dereferenced directly, so a present sale item must carry an item.
                if (order.getTblSaleItem() != null) {//just incase.. to prevent npe
                    tblClass = order.getTblSaleItem().getTblItem().getTblClass();
                    ItemUtil.getBaseClass(tblClass);
                }
            }
        }

        // Returns true because this hook may have changed the response; the no-op hooks here
        // return false.
        logger.exitMethod(METHOD_NAME, true);
        return true;
    }

    @Override
    public boolean postProcessUpdateAction(Update<TblOrder> updateAction, GazelleContext gazelleContext, Session session, String tag, UpdateResponse<TblOrder> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessUpdateAction";
        logger.enterMethod(METHOD_NAME, updateAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

    @Override
    public boolean postProcessDeleteAction(Delete<TblOrder> deleteAction, GazelleContext gazelleContext, Session session, String tag, DeleteResponse response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessDeleteAction";
        logger.enterMethod(METHOD_NAME, deleteAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

}
