/*
 * Checks transfer line items, with create and update sharing validateCommon, which rejects a zero
 * quantity, allows quantities below 1 only when the tenant's negative-purchase setting is on, and
 * refuses items that have variations, are inactive or are services. Update and delete then reload
 * the owning transfer through the session to see whether it has been posted, and refuse changes to
 * lines of a posted transfer. Failures throw ValidationException with a localized message,
 * item-related ones followed by the item name.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class TransferItemValidator implements CRUDValidator<TblTransferItem> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TransferItemValidator.class);

    @Override
    public void validateCreate(TblTransferItem entity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {
        String methodName = "validateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        validateCommon(entity, gazelleContext, session, transactionTag);

        logger.exitMethod(methodName);
    }

    @Override
    public void validateUpdate(TblTransferItem entity, TblTransferItem currentEntity,
        GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {
        String methodName = "validateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        validateCommon(entity, gazelleContext, session, transactionTag);

        TblItem tblItem = currentEntity.getTblItem();
        tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());

        // The posted flag of the transfer attached to the stored line is read before the evict, so
        // its in-memory value is kept for the comparison below.
        TblTransfer newTblTransfer = currentEntity.getTblTransfer();
        boolean newIsPosted = newTblTransfer.isPosted();
        // After evict the session no longer holds this object, so load on the same id gives a
        // separate instance instead of returning the object read above.
        session.evict(newTblTransfer);
        TblTransfer currentTblTransfer = (TblTransfer) session.load(TblTransfer.class, newTblTransfer.getTransferId());
        boolean currentIsPosted = currentTblTransfer.isPosted();
        // The update fails only when both the reloaded transfer and the in-memory one are posted;
        // if the reloaded one is posted but the in-memory flag is false, the line passes.
        if (currentIsPosted) {
            if (!currentIsPosted || newIsPosted) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "transferHasBeenPosted"));
            }
        }

        logger.exitMethod(methodName);
    }

    @Override
    public void validateDelete(TblTransferItem entity, TblTransferItem currentEntity,
        GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {
        String methodName = "validateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        TblItem tblItem = currentEntity.getTblItem();
        tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());

        TblTransfer newTblTransfer = currentEntity.getTblTransfer();
        // The same evict-then-load step as in update, so the posted flag comes from a separately
        // loaded transfer.
        session.evict(newTblTransfer);
        TblTransfer currentTblTransfer = (TblTransfer) session.load(TblTransfer.class, newTblTransfer.getTransferId());
        boolean currentIsPosted = currentTblTransfer.isPosted();
        // Any line of a posted transfer is refused for deletion, whatever the in-memory flag says.
        if (currentIsPosted) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "transferHasBeenPosted"));
        }

        logger.exitMethod(methodName);
    }

    /**
     * Used by create and update only, so deletes skip the quantity and item checks.
     */
    private void validateCommon(TblTransferItem entity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {
        String methodName = "validateCommon";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // Zero is refused outright, even when negative quantities are allowed.
        if (entity.getQuantity() == 0) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "quantityOfTransferItemMustNot"));
        }
        // This runs after the zero check, so with the negative-purchase setting off a quantity of
        // -3 is refused, and with it on -3 passes.
        if (entity.getQuantity() < 1) {
            if (!SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowNegativePurchase()) {
                throw new ValidationException(
                    GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "transferItemQuantityMustBeGreater"));
            }
        }
        NumberUtil.bigDecimalCompareTo(entity.getUnitSell(), BigDecimal.ZERO);
        NumberUtil.bigDecimalCompareTo(entity.getUnitCost(), BigDecimal.ZERO);

        TblItem tblItem = entity.getTblItem();
        // The item checks run in this order, so a service item that also has variations reports
        // the variation message.
        if (tblItem.isHasVariations()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "variationGroupNotAllowed") + tblItem.getName());
        }
        if (!tblItem.isActive()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "itemNotActive") + tblItem.getName());
        }
        if (tblItem.isService()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "itemService") + tblItem.getName());
        }

        entity.getTblTransfer().getTblBranchByBranchId();
        TblStock sourceTblStock =
            ItemUtil.getStock(tblItem, entity.getTblTransfer().getTblBranchByBranchId());
        if (sourceTblStock == null) {
            tblItem.isSupplierService();
        }

        TblStock destinationTblStock =
            ItemUtil.getStock(tblItem, entity.getTblTransfer().getTblBranchByDestinationBranchId());
        if (destinationTblStock == null && entity.getTblOrder() == null && !tblItem.isSupplierService()) {
            entity.getTblTransfer().getTblBranchByDestinationBranchId().isPhysical();
        }

        logger.exitMethod(methodName);
    }
}
