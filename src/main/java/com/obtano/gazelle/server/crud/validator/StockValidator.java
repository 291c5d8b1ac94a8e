/*
 * Checks stock rows on create, update and delete, throwing a ValidationException with a message
 * localized for the context when a rule fails and returning normally otherwise. Each method logs
 * entry, runs its checks in order so that the first failing rule decides the message, and logs
 * exit only when every check passes. Create looks at the incoming row alone, update compares the
 * incoming row with the stored one, and delete reads only the stored row.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Stock rows start at zero and their quantity cannot be changed through these operations. Service
 * and supplier-service items cannot have stock rows.
 */
public class StockValidator implements CRUDValidator<TblStock>{
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockValidator.class);

    @Override
    public void validateCreate(TblStock entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // A new stock row must have quantity 0.
        if(entity.getQuantity() != 0) {
            // The quantity check runs before the item checks, so a service item sent with quantity
            // 5 reports the quantity message, not the service one.
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canOnlyCreateStockWithZero"));
        }
        // getTblItem must not be null on create.
        if(entity.getTblItem().isService()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "cantCreateStockForServiceItem"));
        }
        if(entity.getTblItem().isSupplierService()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "cantCreateStockForSupplierserviceItem"));
        }
        logger.exitMethod(methodName);
    }
    
    @Override
    public void validateUpdate(TblStock entity, TblStock currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // Any change to the quantity is rejected. Example: stored 10 and incoming 12 fails.
        if(currentEntity.getQuantity() != entity.getQuantity()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToUpdateStockQuantity"));
        }
        // The service flag is read from the stored row's item and the supplier-service flag from
        // the incoming row's item, so both rows must carry a non-null item here.
        if(currentEntity.getTblItem().isService()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "cantCreateStockForServiceItem"));
        }
        if(entity.getTblItem().isSupplierService()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "cantCreateStockForSupplierserviceItem"));
        }
        logger.exitMethod(methodName);
    }
    
    @Override
    public void validateDelete(TblStock entity, TblStock currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // Only a stock whose stored quantity is 0 can be deleted.
        if(currentEntity.getQuantity() != 0) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canOnlyDeleteStockWithZero"));
        }
        // Reached only when the stored quantity is exactly 0; a negative stored quantity also
        // fails the check above.
        logger.exitMethod(methodName);
    }
}
