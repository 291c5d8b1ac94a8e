/*
 * Keeps a sale's payment total and per-item collection state in step with its collection records.
 * Create adds the collection's amount to the sale total, sets the pending quantity of each listed
 * item to zero, and rejects any listed item that is already collected. Update always throws.
 * Delete subtracts the stored amount, restores listed items to their full pending quantity, and
 * merges the collection back with its payments cleared. Create and delete both parse the
 * collection's comma-separated list and recompute the sale's collected flag from its items before
 * saving the sale through CRUDHelper.safeUpdate.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.EntityUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.hibernate.Session;

/**
 * Propagator for TblCollection
 */
public class CollectionPropagator implements CRUDPropagator<TblCollection>
{
   static GazelleLogger logger = GazelleLoggerFactory.getLogger(CollectionPropagator.class);

   /**
    * Update payment total as well as sale item states
    */
   @SuppressWarnings("unused")
   @Override
   public TblCollection propagateCreate(TblCollection entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateCreate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);
      // Step 1 : Precalculation
      TblSale tblSale = (TblSale) session.load(TblSale.class, entity.getTblSale().getSaleId());
      // The sale is fetched from the session by the id on the collection's sale reference. The
      // amount is added under NumberUtil's MathContext, so a total of 100.00 plus a collection of
      // 25.50 becomes 125.50.
      BigDecimal totalPayment = tblSale.getTotalPaymentAmount().add(entity.getCollectionPaymentAmount(), NumberUtil.getMathContext());
      tblSale.setTotalPaymentAmount(totalPayment);
      boolean collected = true;
      // Each comma-separated token keeps only its text before the first colon, so "12:3,15:1"
      // yields ids "12" and "15". An empty list gives a single empty id, which matches no item.
      String csvCollectedSaleItemIdsObjects[] = entity.getCsvCollectedSaleItemIds().split(",");
      List<String> csvObjects = Arrays.asList(csvCollectedSaleItemIdsObjects);
      List<String> csvSaleItemIds = new ArrayList<String>();
      for (String csvCollectedSaleItemIdsObject : csvObjects)
      {
         String saleItemId = csvCollectedSaleItemIdsObject.split(":")[0];
         csvSaleItemIds.add(saleItemId);
      }
      // Step 2 : Update Sale Items
      for (TblSaleItem tblSaleItem : tblSale.getTblSaleItems())
      {
         // Ids are compared as strings, so the numeric id is turned into text and must equal a
         // parsed token exactly.
         String saleItemId = tblSaleItem.getSaleItemId() + "";
         // if already collected
         if (tblSaleItem.getPendingCollectionQuantity() == 0)
         {
            if (csvSaleItemIds.contains(saleItemId))
            {
               throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "itemHasBeenCollected")
                     + EntityUtil.getSaleItemDescription(tblSaleItem));
            }
         }
         else
         {
            if(csvSaleItemIds.contains(saleItemId))
            {
               // Example: items A (pending 0, not listed), B (pending 2, listed) and C (pending 1,
               // not listed) leave B at zero, while C makes the sale not collected.
               tblSaleItem.setPendingCollectionQuantity(0);
               CRUDHelper.safeUpdate(tblSaleItem,gazelleContext, session, transactionTag, false,true);
            }
            else
            {
               collected = false;
            }
         }
      }
      // The flag stays true only if every item that had pending quantity was listed and zeroed
      // here.
      tblSale.setCollected(collected);
      CRUDHelper.safeUpdate(tblSale,gazelleContext, session, transactionTag, false,true, false);

      logger.exitMethod(methodName,entity);
      return entity;
   }

   /**
    * Collection not supposed to modify
    */
   @Override
   public TblCollection propagateUpdate(TblCollection entity, GazelleContext gazelleContext, Session session,String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateUpdate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      // This throws on every call, so a collection record is never changed through update
      // propagation.
      throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "notAllowedToUpdateCollection"));

   }

   /**
    * Propagate deletion without losing database values
    */
   @Override
   public TblCollection propagateDelete(TblCollection entity, GazelleContext gazelleContext, Session session,String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateDelete";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      // Evicting the passed instance makes load return the stored row, so the amount subtracted is
      // the persisted one and not the value the caller sent.
      session.evict(entity);
      TblCollection currentEntity = (TblCollection) session.load(TblCollection.class, entity.getCollectionId());
      TblSale tblSale = (TblSale) session.load(TblSale.class, entity.getTblSale().getSaleId());
      // Example: a total of 125.50 less a stored amount of 25.50 gives 100.00.
      BigDecimal totalPayment = tblSale.getTotalPaymentAmount().subtract(currentEntity.getCollectionPaymentAmount(),
            NumberUtil.getMathContext());
      tblSale.setTotalPaymentAmount(totalPayment);
      boolean collected = true;
      // The ids come from the passed entity rather than from the stored row loaded above.
      String csvCollectedSaleItemIdsObjects[] = entity.getCsvCollectedSaleItemIds().split(",");
      List<String> csvObjects = Arrays.asList(csvCollectedSaleItemIdsObjects);
      List<String> csvSaleItemIds = new ArrayList<String>();
      for (String csvCollectedSaleItemIdsObject : csvObjects)
      {
         String saleItemId = csvCollectedSaleItemIdsObject.split(":")[0];
         csvSaleItemIds.add(saleItemId);
      }
      // Step 2 : Update Sale Items
      for (TblSaleItem tblSaleItem : tblSale.getTblSaleItems())
      {
         String saleItemId = tblSaleItem.getSaleItemId() + "";
         // if already collected
         if (tblSaleItem.getPendingCollectionQuantity() == 0)
         {
            if (csvSaleItemIds.contains(saleItemId))
            {
               // A listed item goes back to its full quantity rather than to a partial amount, and
               // its sale becomes not collected.
               tblSaleItem.setPendingCollectionQuantity(tblSaleItem.getQuantity());
               CRUDHelper.safeUpdate(tblSaleItem,gazelleContext, session, transactionTag, false,true);
               collected = false;
            }
         }
         else
         {
            // Any item that still has pending quantity keeps the sale uncollected, whether or not
            // it is listed.
            collected = false;
         }
      }
      tblSale.setCollected(collected);
      CRUDHelper.safeUpdate(tblSale,gazelleContext, session, transactionTag, false,true,false);

      // Manually clean payments
      entity.setTblCollectionPayments(new HashSet<>());
      TblCollection currentTblCollection = (TblCollection) session.merge(entity);
      logger.exitMethod(methodName,currentTblCollection);
      return currentTblCollection;
   }

}
