/*
 * Post-processes CRUD actions on sale entities. The read hook clears the password of any staff
 * linked to each returned sale and, for every query except SALE_SALEITEM_SALEPAYMENT__PASSWORD,
 * the linked customer's password too. The delete hook, when SystemConstant.isOffline() is true,
 * asks the CloudClient singleton to delete the sale identified by the receipt number of the
 * action's first entity, passing the context along. Create and update only log entry and exit and
 * return false.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.cloud.client.CloudClient;
import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class SaleActionPostProcessor implements CRUDActionPostProcessor<TblSale> {

    /**
     * Static logger shared by all hooks of this class.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(SaleActionPostProcessor.class);

    @Override
    public boolean postProcessCreateAction(Create<TblSale> createAction, GazelleContext gazelleContext, Session session, String tag, CreateResponse<TblSale> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessCreateAction";
        logger.enterMethod(METHOD_NAME, createAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

    @Override
    public boolean postProcessReadAction(Read<TblSale> readAction, GazelleContext gazelleContext, Session session, String tag, ReadResponse<TblSale> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessReadAction";
        logger.enterMethod(METHOD_NAME, readAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        // Staff passwords are cleared for every read query, including the one that keeps customer
        // passwords.
        for (TblSale sale : response.getData()) {
            if (sale.getTblStaff() != null) {
                sale.getTblStaff().setPassword(null); //Donot send staff password to client
            }
        }

        // Compares enum identity, so only that exact query keeps customer passwords in the
        // response; every other query, however similar its name, clears them.
        if (readAction.getQuery() != Read.Query.SALE_SALEITEM_SALEPAYMENT__PASSWORD) {//Donot set password as null to validate customer password
            for (TblSale sale : response.getData()) {
                // Sales without a customer are skipped, avoiding a call on null.
                if (sale.getTblCustomer() != null) {
                    sale.getTblCustomer().setPassword(null); //Donot send customer password to client

                }
            }

        }

        logger.exitMethod(METHOD_NAME, true);
        return true;
    }

    @Override
    public boolean postProcessUpdateAction(Update<TblSale> updateAction, GazelleContext gazelleContext, Session session, String tag, UpdateResponse<TblSale> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessUpdateAction";
        logger.enterMethod(METHOD_NAME, updateAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

    @Override
    public boolean postProcessDeleteAction(Delete<TblSale> deleteAction, GazelleContext gazelleContext, Session session, String tag, DeleteResponse response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessDeleteAction";
        logger.enterMethod(METHOD_NAME, deleteAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        // When isOffline() is false no remote call is made and this hook only logs.
        if (SystemConstant.isOffline()) {
            CloudClient cloudClient = CloudClient.getInstance();
            // Only the first entity's receipt number is sent, so the action must hold at least one
            // entity and any further entities are not passed on.
            cloudClient.deleteSale(deleteAction.getEntities().get(0).getReceiptNo(), gazelleContext);
        }

        // Returns false whether or not the cloud delete ran.
        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

}
