/*
 * Keeps an order's pending quantity consistent when its ordered quantity is edited, so units
 * already purchased stay counted. On update it reads the stored row, works out how many units were
 * purchased, applies that to the new quantity, and merges the result into the session. Create and
 * delete only log and return null.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Propagator for TblOrder
 */
public class OrderPropagator implements CRUDPropagator<TblOrder>
{
   static GazelleLogger logger = GazelleLoggerFactory.getLogger(OrderPropagator.class);

   /**
    * {@inheritDoc}
    */
   @Override
   public TblOrder propagateCreate(TblOrder entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateCreate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblOrder propagateUpdate(TblOrder entity, GazelleContext gazelleContext, Session session,
         String transactionTag) throws GazelleException
   {
      final String methodName = "propagateUpdate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      // Evicting the passed instance makes load return the stored row instead of the edited
      // object, so the old quantities can be read.
      session.evict(entity);
      TblOrder currentEntity = (TblOrder)session.load(TblOrder.class,entity.getOrderId());
      // Example: a stored quantity of 10 with 4 pending means 6 purchased. A new quantity of 12
      // then gives 12 − 6 = 6 pending.
      int purchased = currentEntity.getQuantity() - currentEntity.getPendingQuantity();
      entity.setPendingQuantity(entity.getQuantity() - purchased);

      // Merge copies the edited values onto a managed instance and returns it. Unlike the other
      // methods here, update returns that instance rather than null.
      TblOrder currentTblOrder = (TblOrder) session.merge(entity); 
      
      logger.exitMethod(methodName,currentTblOrder);
      return currentTblOrder;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblOrder propagateDelete(TblOrder entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateDelete";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // Deleting an order triggers no related changes here.
      return null;
   }
}
