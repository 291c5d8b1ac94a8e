/*
 * Fills in a customer's membership number on creation when none was supplied. It reserves the next
 * customer id through ReserveIdHandler in the same session, then formats that id with the prefix
 * "M" using ServerUtil.generateId. Update and delete only log entry and exit. Every method returns
 * null and leaves any change on the passed entity.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.actionhandler.ReserveIdHandler;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Propagator for TblCustomer
 */
public class CustomerPropagator implements CRUDPropagator<TblCustomer>
{
   static GazelleLogger logger = GazelleLoggerFactory.getLogger(CustomerPropagator.class);

   /**
    * Configure membership no
    */
   @Override
   public TblCustomer propagateCreate(TblCustomer entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateCreate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      //MembershipNo Generation:
      String membershipNo = entity.getMembershipNo();
      // Generation runs for null, empty, or "-AUTO-" in any letter case. Any other value is kept
      // exactly as given.
      if(membershipNo == null || membershipNo.isEmpty() || membershipNo.equalsIgnoreCase("-AUTO-"))//Customer did not provide a membership No
      {
         //Reserve an Id
         ReserveId reserveIdAction = new ReserveId(ReserveId.IdType.CUSTOMERID,gazelleContext.getHqTblBranch());
         ReserveIdHandler reserveIdHandler = new ReserveIdHandler();
         int customerId = reserveIdHandler.execute(reserveIdAction,gazelleContext, session).getReservedId();

         String generatedMembershipNo = ServerUtil.generateId("M", gazelleContext.getTblBranch(), customerId, gazelleContext);
         // The new number is written onto the passed entity, so the caller sees it through its own
         // reference even though the method returns null.
         entity.setMembershipNo(generatedMembershipNo);
      }
      logger.exitMethod(methodName,null);
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblCustomer propagateUpdate(TblCustomer entity, GazelleContext gazelleContext, Session session,
         String transactionTag) throws GazelleException
   {
      final String methodName = "propagateUpdate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // No work is done on update, so an edited membership number is kept as given.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblCustomer propagateDelete(TblCustomer entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateDelete";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // Deleting a customer triggers no related changes here.
      return null;
   }
}
