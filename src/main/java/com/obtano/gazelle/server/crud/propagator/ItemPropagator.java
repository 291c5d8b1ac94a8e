/*
 * Fills in an item's barcode on creation when none was supplied. It reserves the next item id
 * against the HQ branch through ReserveIdHandler, then formats it with the prefix "I" and the HQ
 * branch using ServerUtil.generateId. Update and delete only log. Every method returns null, so
 * the caller reads the generated barcode from the entity it passed in.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Propagator for TblItem
 */
public class ItemPropagator implements CRUDPropagator<TblItem>
{
   static GazelleLogger logger = GazelleLoggerFactory.getLogger(ItemPropagator.class);

   /**
    * Configure barcode
    */
   @Override
   public TblItem propagateCreate(TblItem entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateCreate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      //Barcode (An Item) Generation:
      String itemBarcode = entity.getBarcode();
      // Generation runs for null, empty, or "-AUTO-" in any letter case. A barcode supplied by the
      // caller is never replaced.
      if(itemBarcode == null || itemBarcode.isEmpty() || itemBarcode.equalsIgnoreCase("-AUTO-"))//Item did not provide a barcode / ID
      {
         //Reserve an Item Id
         ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.ITEMID,gazelleContext.getHqTblBranch());
         ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
         // The reservation runs in the caller's session, and its id is used only as input to the
         // barcode format.
         int itemId = reserveIdHandler.execute(reserveIdAction,gazelleContext, session).getReservedId();

         String generatedItemBarCode = ServerUtil.generateId("I", gazelleContext.getHqTblBranch(), itemId, gazelleContext);
         // The barcode is set on the passed entity, and that is the only change this method makes.
         entity.setBarcode(generatedItemBarCode);
      }
      logger.exitMethod(methodName,null);
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblItem propagateUpdate(TblItem entity, GazelleContext gazelleContext, Session session,
         String transactionTag) throws GazelleException
   {
      final String methodName = "propagateUpdate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // No work is done on update, so a changed barcode is neither checked nor regenerated.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblItem propagateDelete(TblItem entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateDelete";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // Deleting an item triggers no related changes here.
      return null;
   }
}
