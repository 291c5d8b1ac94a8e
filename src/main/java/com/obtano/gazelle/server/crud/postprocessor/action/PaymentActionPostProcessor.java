/*
 * Post-processes CRUD actions on payment entities, with work only in the read hook. After a read,
 * each payment in the response that links to a staff record has that staff's password set to null
 * before the data goes back to the caller. The create, update and delete hooks only log entry and
 * exit through the shared static logger and return false. Each hook passes every argument to
 * enterMethod, so the log records the action, context, session, tag, response and the
 * hasMainQueryBeenExecuted flag.
 */
package com.obtano.gazelle.server.crud.postprocessor.action;

import com.obtano.gazelle.server.crud.postprocessor.action.base.CRUDActionPostProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class PaymentActionPostProcessor implements CRUDActionPostProcessor<TblPayment> {

    /**
     * One static logger is shared by all hooks of this class and named after it.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(PaymentActionPostProcessor.class);

    @Override
    public boolean postProcessCreateAction(Create<TblPayment> createAction, GazelleContext gazelleContext, Session session, String tag, CreateResponse<TblPayment> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessCreateAction";
        logger.enterMethod(METHOD_NAME, createAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

    @Override
    public boolean postProcessReadAction(Read<TblPayment> readAction, GazelleContext gazelleContext, Session session, String tag, ReadResponse<TblPayment> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessReadAction";
        logger.enterMethod(METHOD_NAME, readAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        // Edits the payment objects already in the response, so no new list is built; an empty
        // list means nothing is changed.
        for (TblPayment payment : response.getData()) {
            // Payments without a staff link are left alone, avoiding a call on null.
            if (payment.getTblStaff() != null) {
                payment.getTblStaff().setPassword(null); //Donot send staff password to client
            }
        }

        // Returns true for the hook that altered the response, while the untouched create, update
        // and delete hooks return false.
        logger.exitMethod(METHOD_NAME, true);
        return true;
    }

    @Override
    public boolean postProcessUpdateAction(Update<TblPayment> updateAction, GazelleContext gazelleContext, Session session, String tag, UpdateResponse<TblPayment> response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessUpdateAction";
        logger.enterMethod(METHOD_NAME, updateAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

    @Override
    public boolean postProcessDeleteAction(Delete<TblPayment> deleteAction, GazelleContext gazelleContext, Session session, String tag, DeleteResponse response, boolean hasMainQueryBeenExecuted) throws GazelleException {

        final String METHOD_NAME = "postProcessDeleteAction";
        logger.enterMethod(METHOD_NAME, deleteAction, gazelleContext, session, tag, response, hasMainQueryBeenExecuted);

        logger.exitMethod(METHOD_NAME, false);
        return false;
    }

}
