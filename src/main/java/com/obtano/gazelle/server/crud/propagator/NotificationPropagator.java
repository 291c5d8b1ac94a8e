/*
 * Sends a notification as it is created. The remarks go by SMS or email, depending on the type, to
 * the customer of the notification's sale. Any non-Gazelle failure from sending is wrapped in
 * PropagationException, so a failed send surfaces as a GazelleException and the creation fails
 * with it. Update and delete only log, and every method returns null.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.communicate.Email;
import com.obtano.gazelle.server.communicate.SMS;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblNotification;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Propagator for TblNotification
 */
public class NotificationPropagator implements CRUDPropagator<TblNotification>
{
   static GazelleLogger logger = GazelleLoggerFactory.getLogger(NotificationPropagator.class);

   /**
    * Do email sending or sms sending
    */
   @Override
   public TblNotification propagateCreate(TblNotification entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateCreate";
      logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
      //Send a notification
      String type = entity.getType();
      // The type is matched without regard to letter case. Any value other than SMS or EMAIL sends
      // nothing, and a null type throws before either check.
      if (type.equalsIgnoreCase("SMS"))
      {
         logger.debug(methodName, "Sending SMS");
         try
         {
            // The SMS goes to the hand phone number of the sale's customer, with the remarks as
            // its text.
            SMS.getInstance().sendSMS(entity.getTblSale().getTblCustomer().getHandPhone(), entity.getRemarks(), gazelleContext);
         }
         catch (Exception e)
         {
            // A GazelleException is rethrown unchanged to keep its message. Anything else is
            // wrapped so it fits the method's throws clause.
            if (e instanceof GazelleException)
            {
               throw (GazelleException) e;
            }
            else
            {
               throw new PropagationException(e);
            }
         }
      }
      if (type.equalsIgnoreCase("EMAIL"))
      {
         logger.debug(methodName, "Sending EMAIL");
         try
         {
            String businessNameString = entity.getTblSale().getTblBranch().getDisplayName();
            // When the sale's branch has no display name, the partner's short product name is used
            // instead.
            if (businessNameString == null)
            {
               businessNameString = gazelleContext.getPartnerProperties().getProductNameShort();
            }
            // The subject is the business name, then " : ", then the localized "notification"
            // text, then the sale's receipt number, appended directly.
            String emailSubject = businessNameString + " : " + GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "notification")
                  + entity.getTblSale().getReceiptNo();
            // The remarks are sent as the HTML body to the email address of the sale's customer.
            Email.getInstance().emailHTML(entity.getTblSale().getTblCustomer().getEmail(), emailSubject, entity.getRemarks(), false, gazelleContext);
         }
         catch (Exception e)
         {
            // Exceptions from the email branch follow the same rule as the SMS branch: Gazelle
            // exceptions pass through and all others are wrapped.
            if (e instanceof GazelleException)
            {
               throw (GazelleException) e;
            }
            else
            {
               throw new PropagationException(e);
            }
         }
      }
      logger.exitMethod(methodName, null);
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblNotification propagateUpdate(TblNotification entity, GazelleContext gazelleContext, Session session,
         String transactionTag) throws GazelleException
   {
      final String methodName = "propagateUpdate";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // No work is done on update, so changing a notification sends nothing.
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TblNotification propagateDelete(TblNotification entity, GazelleContext gazelleContext, Session session, String transactionTag)
         throws GazelleException
   {
      final String methodName = "propagateDelete";
      logger.enterMethod(methodName,entity, gazelleContext, session, transactionTag);

      logger.exitMethod(methodName,null);
      // Deleting a notification sends and changes nothing.
      return null;
   }
}
