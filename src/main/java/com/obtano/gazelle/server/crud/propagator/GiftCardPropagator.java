/*
 * Fills in a gift card's serial number on creation when none was supplied. It reserves the next
 * gift card id against the HQ branch through ReserveIdHandler, then formats it with the prefix "G"
 * and the HQ branch using ServerUtil.generateId. Update and delete only log. Every method returns
 * null and acts on the passed entity in place.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Propagator for TblGiftCard
 */
public class GiftCardPropagator implements CRUDPropagator<TblGiftCard>
{
   static GazelleLogger logger = GazelleLoggerFactory.getLogger(GiftCardPropagator.class);

   /**
    * Make Serial No
    */
   @Override
   public TblGiftCard propagateCreate(TblGiftCard entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateCreate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      //SerialNo Generation:
      String serialNo = entity.getSerialNo();
      // Generation runs for null, empty, or "-AUTO-" in any letter case. Any other serial number
      // is kept unchanged.
      if(serialNo == null || serialNo.isEmpty() || serialNo.equalsIgnoreCase("-AUTO-"))//Gift card did not provide a serial No
      {
         //Reserve an Id
         ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.GIFTCARDID,gazelleContext.getHqTblBranch());
         ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
         // The reserved gift card id is held in the variable customerId and is used only to build
         // the serial number below.
         int customerId = reserveIdHandler.execute(reserveIdAction,gazelleContext, session).getReservedId();

         String generatedSerialNo = ServerUtil.generateId("G", gazelleContext.getHqTblBranch(), customerId, gazelleContext);
         // Because null is returned, the caller must read the serial number from its own entity
         // reference.
         entity.setSerialNo(generatedSerialNo);
      }
      logger.exitMethod(methodName,null);
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblGiftCard propagateUpdate(TblGiftCard entity, GazelleContext gazelleContext, Session session,
         String transactionTag) throws GazelleException
   {
      final String methodName = "propagateUpdate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // No work is done on update, so an edited serial number is accepted as given.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblGiftCard propagateDelete(TblGiftCard entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateDelete";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // Deleting a gift card triggers no related changes here.
      return null;
   }
}
