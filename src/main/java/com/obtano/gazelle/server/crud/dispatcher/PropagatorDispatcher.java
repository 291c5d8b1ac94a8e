/*
 * Hands a created, updated or deleted entity to the CRUDPropagator registered for its class and
 * returns whatever that propagator produces. PropagatorMapping is a lazily built singleton,
 * captured in a static field when the dispatcher class loads. It maps entity classes to propagator
 * instances and falls back to a registered supertype when the exact class is absent. Each
 * operation looks up the propagator for the object's runtime class, logs the choice with the user
 * name and transaction tag, then calls the matching propagate method with the same context and
 * session.
 */
package com.obtano.gazelle.server.crud.dispatcher;

import com.obtano.gazelle.server.crud.propagator.BranchPropagator;
import com.obtano.gazelle.server.crud.propagator.CollectionPaymentPropagator;
import com.obtano.gazelle.server.crud.propagator.CollectionPropagator;
import com.obtano.gazelle.server.crud.propagator.CustomerPropagator;
import com.obtano.gazelle.server.crud.propagator.GiftCardPropagator;
import com.obtano.gazelle.server.crud.propagator.ItemPropagator;
import com.obtano.gazelle.server.crud.propagator.NotificationPropagator;
import com.obtano.gazelle.server.crud.propagator.OrderPropagator;
import com.obtano.gazelle.server.crud.propagator.PaymentItemPropagator;
import com.obtano.gazelle.server.crud.propagator.PaymentPropagator;
import com.obtano.gazelle.server.crud.propagator.PurchaseItemPropagator;
import com.obtano.gazelle.server.crud.propagator.PurchaseOrderPropagator;
import com.obtano.gazelle.server.crud.propagator.PurchasePropagator;
import com.obtano.gazelle.server.crud.propagator.SaleExceptionPropagator;
import com.obtano.gazelle.server.crud.propagator.SaleItemPropagator;
import com.obtano.gazelle.server.crud.propagator.SalePaymentPropagator;
import com.obtano.gazelle.server.crud.propagator.SalePropagator;
import com.obtano.gazelle.server.crud.propagator.SettlementActualCollectionPropagator;
import com.obtano.gazelle.server.crud.propagator.StaffPropagator;
import com.obtano.gazelle.server.crud.propagator.StockCountItemPropagator;
import com.obtano.gazelle.server.crud.propagator.StockCountPropagator;
import com.obtano.gazelle.server.crud.propagator.TerminalPropagator;
import com.obtano.gazelle.server.crud.propagator.TransferItemPropagator;
import com.obtano.gazelle.server.crud.propagator.TransferPropagator;
import com.obtano.gazelle.server.crud.propagator.VoidPropagator;
import com.obtano.gazelle.server.crud.propagator.VoucherPropagator;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblNotification;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblPurchaseOrder;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.entity.TblVoid;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.HashMap;

import org.hibernate.Session;

public class PropagatorDispatcher {

    /**
     * Resolved at class initialization, so every propagate call shares one mapping and the same
     * propagator instances.
     */
    static PropagatorMapping propagatorMapping = PropagatorMapping
            .getInstance();

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(PropagatorDispatcher.class);

    /**
     * Registry of one propagator instance per entity class, all created in the private
     * constructor; a new entity type needs its put added there to be propagated.
     */
    public static class PropagatorMapping {

        /**
         * Header entities and their line entities are separate keys, e.g. TblTransfer and
         * TblTransferItem each get their own propagator, so an object is routed by its exact class
         * before any supertype is considered.
         */
        private HashMap<Class, CRUDPropagator> propagatorMap = new HashMap<Class, CRUDPropagator>();
        private static PropagatorMapping instance = null;

        private PropagatorMapping() {
            // Populate the propagatorMap
            propagatorMap.put(TblPurchaseItem.class, new PurchaseItemPropagator());
            propagatorMap.put(TblSaleItem.class, new SaleItemPropagator());
            propagatorMap.put(TblPaymentItem.class, new PaymentItemPropagator());
            propagatorMap.put(TblTransferItem.class, new TransferItemPropagator());
            propagatorMap.put(TblTransfer.class, new TransferPropagator());

            propagatorMap.put(TblBranch.class, new BranchPropagator());
            propagatorMap.put(TblNotification.class, new NotificationPropagator());

            propagatorMap.put(TblSale.class, new SalePropagator());
            propagatorMap.put(TblPurchase.class, new PurchasePropagator());
            propagatorMap.put(TblSaleException.class, new SaleExceptionPropagator());
            propagatorMap.put(TblStockCountItem.class, new StockCountItemPropagator());
            propagatorMap.put(TblOrder.class, new OrderPropagator());

            propagatorMap.put(TblVoid.class, new VoidPropagator());
            propagatorMap.put(TblSalePayment.class, new SalePaymentPropagator());
            propagatorMap.put(TblCollection.class, new CollectionPropagator());
            propagatorMap.put(TblCollectionPayment.class, new CollectionPaymentPropagator());

            propagatorMap.put(TblSettlementActualCollection.class, new SettlementActualCollectionPropagator());
            propagatorMap.put(TblStaff.class, new StaffPropagator());
            propagatorMap.put(TblCustomer.class, new CustomerPropagator());
            propagatorMap.put(TblGiftCard.class, new GiftCardPropagator());
            propagatorMap.put(TblItem.class, new ItemPropagator());
            propagatorMap.put(TblPayment.class, new PaymentPropagator());
            propagatorMap.put(TblPurchaseOrder.class, new PurchaseOrderPropagator());
            propagatorMap.put(TblStockCount.class, new StockCountPropagator());
            propagatorMap.put(TblVoucher.class, new VoucherPropagator());
            propagatorMap.put(TblTerminal.class, new TerminalPropagator());
        }

        /**
         * Exact-class hit first, then the first registered class assignable from c in HashMap
         * iteration order, which is unspecified when several supertypes match; null when none
         * match. A null c would fail in isAssignableFrom with NullPointerException, but callers
         * always pass getClass() of an object.
         */
        public CRUDPropagator getPropagator(Class c) {
            CRUDPropagator ret;
            ret = propagatorMap.get(c);
            if (ret != null) {
                return ret;
            } else {
                // Fall back to a propagator registered for a supertype
                for (final Class c_ : propagatorMap.keySet()) {
                    if (c_.isAssignableFrom(c)) {
                        return propagatorMap.get(c_);
                    }
                }
            }
            // No propagator exists for c or its supertypes, so the dispatcher skips propagation
            // for it.
            return null;
        }

        /**
         * Builds the mapping on the first call and returns that same instance on every later call.
         */
        public static PropagatorMapping getInstance() {
            if (instance == null) {
                instance = new PropagatorMapping();
            }
            return instance;
        }

    }

    /**
     * Returns the propagator's result, or null when nothing is registered for o's class. o must be
     * non-null because its class is read directly, and Serializable because of the cast before the
     * call.
     */
    public static Object propagateCreate(Object o, final GazelleContext gazelleContext,
                                         Session session, String transactionTag) throws GazelleException {

        final String methodName = "propagateCreate";
        logger.enterMethod(methodName, o, gazelleContext, session, transactionTag);

        // Stays null unless a propagator runs, so a caller cannot tell a missing propagator from
        // one that itself returned null.
        Object propagated = null;
        CRUDPropagator cp = propagatorMapping.getPropagator(o.getClass());
        if (cp != null) {
            logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-").append(transactionTag).append(") ")
                    .append("propagateCreate : ").append(cp.getClass().getSimpleName()).toString());
            propagated = cp.propagateCreate((Serializable) o, gazelleContext, session, transactionTag);
        }

        logger.exitMethod(methodName, propagated);
        return propagated;
    }

    /**
     * Same lookup and contract as propagateCreate, calling propagateUpdate on the chosen
     * propagator; null is returned when none is registered.
     */
    public static Object propagateUpdate(Object o, final GazelleContext gazelleContext,
                                         Session session, String transactionTag) throws GazelleException {

        final String methodName = "propagateUpdate";
        logger.enterMethod(methodName, o, gazelleContext, session, transactionTag);

        Object propagated = null;
        CRUDPropagator cp = propagatorMapping.getPropagator(o.getClass());
        if (cp != null) {
            logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-").append(transactionTag).append(") ")
                    .append("propagateUpdate : ").append(cp.getClass().getSimpleName()).toString());
            // The session and transaction tag are forwarded unchanged, so the propagator works
            // within the caller's session.
            propagated = cp.propagateUpdate((Serializable) o, gazelleContext, session,
                    transactionTag);
        }

        logger.exitMethod(methodName, propagated);
        return propagated;
    }

    /**
     * Same lookup and contract as propagateCreate, calling propagateDelete; an object of an
     * unregistered class yields null and is otherwise left alone.
     */
    public static Object propagateDelete(Object o, final GazelleContext gazelleContext,
                                         Session session, String transactionTag) throws GazelleException {

        final String methodName = "propagateDelete";
        logger.enterMethod(methodName, o, gazelleContext, session, transactionTag);

        Object propagated = null;
        CRUDPropagator cp = propagatorMapping.getPropagator(o.getClass());
        if (cp != null) {
            logger.debug(methodName, new StringBuilder("(").append(gazelleContext.getUserName()).append("-").append(transactionTag).append(") ")
                    .append("propagateDelete : ").append(cp.getClass().getSimpleName()).toString());
            propagated = cp.propagateDelete((Serializable) o, gazelleContext, session,
                    transactionTag);
        }

        // The result, possibly null, is logged on exit before being returned.
        logger.exitMethod(methodName, propagated);
        return propagated;
    }

}
