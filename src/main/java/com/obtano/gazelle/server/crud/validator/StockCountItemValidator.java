/*
 * Checks one stock count line before it is created or updated, and throws a ValidationException
 * with a localized message at the first rule broken. validateCreate and validateUpdate both hand
 * the work to validateCommon, which looks only at the entity and its linked objects and runs no
 * queries. validateDelete logs and accepts every delete. A line must hold a non-negative count,
 * point to exactly one of a brand or an item, and belong to an active staff, and its item, if any,
 * must not be one with variations.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StockCountItemValidator implements CRUDValidator<TblStockCountItem>{
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockCountItemValidator.class);

    @Override
    public void validateCreate(TblStockCountItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // Create and update apply the same rules, so a line can't be edited into a state that
        // creation would refuse.
        validateCommon(entity, gazelleContext, session, transactionTag, true);
        logger.exitMethod(methodName);
    }
    
    @Override
    public void validateUpdate(TblStockCountItem entity, TblStockCountItem currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        validateCommon(entity, gazelleContext, session, transactionTag, false);
        logger.exitMethod(methodName);
    }
    
    @Override
    public void validateDelete(TblStockCountItem entity, TblStockCountItem currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // No rule is applied on delete; any stock count line passes this validator.
        logger.exitMethod(methodName);
    }

    public void validateCommon(TblStockCountItem entity, GazelleContext gazelleContext, Session session, String transactionTag, boolean create) throws GazelleException {
        String methodName = "validateCommon";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // Zero is allowed; only a count below 0 is refused.
        if(entity.getCountQuantity().intValue() < 0) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "countMustNotBeNegativeNumber"));
        }
        // This check and the next together require exactly one of brand and item: having neither
        // and having both give the same message.
        if(entity.getTblBrand() == null && entity.getTblItem() == null) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "shouldSelectEitherBrandOrItem"));
        }
        if(entity.getTblBrand() != null && entity.getTblItem() != null) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "shouldSelectEitherBrandOrItem"));
        }
        // The staff recorded on the line must be active, and the message ends with that staff's
        // user name.
        if(!entity.getTblStaff().isActive()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffNotActive") + entity.getTblStaff().getUserName());
        } 
        // Items with variations can not be counted directly
        if(entity.getTblItem() != null) {
            // The item's name is appended to the message; a line counting a brand skips this test.
            if(entity.getTblItem().isHasVariations()) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "variationGroupNotAllowed") + entity.getTblItem().getName());
            }
        }
        logger.exitMethod(methodName);
    }
}
