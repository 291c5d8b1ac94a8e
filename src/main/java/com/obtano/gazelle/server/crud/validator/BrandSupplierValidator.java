/*
 * Validates links between a brand and a supplier. Create and update only require a selling markup
 * that is not negative, while delete is refused as long as any item still references the link.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class BrandSupplierValidator implements CRUDValidator<TblBrandTblSupplier> {
  /**
   * The static logger is the class's only field, so instances hold no state of their own.
   */
  static GazelleLogger logger = GazelleLoggerFactory.getLogger(BrandSupplierValidator.class);

  @Override
  public void validateCreate(TblBrandTblSupplier entity, GazelleContext gazelleContext, Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateCreate";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    validateCommon(entity, gazelleContext, session, transactionTag);

    logger.exitMethod(methodName);
  }

  @Override
  public void validateUpdate(TblBrandTblSupplier entity, TblBrandTblSupplier currentEntity,
      GazelleContext gazelleContext, Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateUpdate";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    validateCommon(entity, gazelleContext, session, transactionTag);

    logger.exitMethod(methodName);
  }

  @Override
  public void validateDelete(TblBrandTblSupplier entity, TblBrandTblSupplier currentEntity,
      GazelleContext gazelleContext,
      Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateDelete";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    // Detaching the passed object makes load fetch the link again by its id rather than hand back
    // that same instance, so its item collection comes from the stored state. The currentEntity
    // argument is replaced and never read.
    session.evict(entity);
    currentEntity = (TblBrandTblSupplier) session.load(TblBrandTblSupplier.class, entity.getBrandSupplierId());

    // Any linked item blocks the delete. The message names the first item returned by the
    // collection's iterator, so with several items the name shown depends on that collection's
    // order.
    if (!currentEntity.getTblItems().isEmpty()) {
      throw new ValidationException(
          GazelleMessages.getInstance()
              .getCRUDValidatorMessage(gazelleContext, "itemAssociatedWithBrandSupplierLink")
              + ((TblItem) currentEntity.getTblItems().iterator().next()).getName());
    }

    logger.exitMethod(methodName);
  }

  public void validateCommon(TblBrandTblSupplier entity, GazelleContext gazelleContext, Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateCommon";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    // The markup may be zero: 0.0 passes and -0.5 fails.
    if (entity.getSellingMarkupPercent() < 0.0D) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "sellingMarkupMustNotBeNegative"));
    }

    logger.exitMethod(methodName);
  }
}
