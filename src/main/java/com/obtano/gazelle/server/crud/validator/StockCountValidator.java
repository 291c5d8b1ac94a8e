/*
 * Guards the completed flag of a stock count. A count can't be created already completed, and once
 * the stored record is completed every update and delete is refused. On update only the stored
 * state in currentEntity is checked, so the update that first marks an open count completed passes
 * and later changes are blocked. No query is run; each check looks at one flag.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StockCountValidator implements CRUDValidator<TblStockCount> {
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockCountValidator.class);

    @Override
    public void validateCreate(TblStockCount entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // A new count must start with the completed flag false.
        if(entity.isCompleted()){
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "stockCountMustNotBeCreated"));
        }
        logger.exitMethod(methodName);
    }

    @Override
    public void validateUpdate(TblStockCount entity, TblStockCount currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        TblStockCount oldEntity = currentEntity;
        // The stored record decides, not the incoming one: an open count may be updated to
        // completed, but a completed one can't be reopened or edited.
        if(oldEntity.isCompleted()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "stockCountHasAlreadyBeenCompleted"));
        }
        logger.exitMethod(methodName);
    }

    @Override
    public void validateDelete(TblStockCount entity, TblStockCount currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        TblStockCount oldEntity = currentEntity;
        // A completed count is kept, so only open counts can be deleted.
        if(oldEntity.isCompleted()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "stockCountHasAlreadyBeenCompleted"));
        }
        logger.exitMethod(methodName);
    }
}
