/*
 * Deletes an item only when the database shows it is barely used, and reports a refusal as a
 * ValidationException rather than a false result. execute takes the item from the first function
 * argument and hands it to deleteItem. deleteItem opens its own session, counts the item's sale,
 * purchase and transfer lines, and calls deleteHelper only if every count passes. deleteHelper
 * removes each linked stock-adjustment purchase with its payments, then deletes the item together
 * with its stock and quick key rows in one Delete action. All writes go through the Delete, Update
 * and Read handlers with the request context.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.actionhandler.UpdateHandler;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblQuickKey;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class DeleteItemFunction extends GazelleEntityFunction<Boolean> {

    // --- member variables -------------------------------------------------------------------------------------------

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(DeleteItemFunction.class);

    // --- GazelleEntityFunction methods ------------------------------------------------------------------------------

    @Override
    public Boolean execute(Function<Boolean> function,
            GazelleContext gazelleContext,
            Session session,
            String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);
        TblItem tblItem = null;
        try {
            // An empty argument list or a first argument that is not a TblItem fails here and is
            // rewrapped as a ValidationException.
            tblItem = (TblItem) function.getArguments().get(0);
        } catch (Exception e) {
            throw new ValidationException(e);
        }
        // deleteItem never returns false; a refused delete arrives as an exception instead.
        Boolean result = deleteItem(tblItem, gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, result);
        return result;
    }

    // --- action methods ---------------------------------------------------------------------------------------------

    /**
     * Delete item when it has no sales, no transfers and at most five purchases
     *
     * @param tblItem
     * @param gazelleContext
     * @param session
     * @param transactionTag
     * @return
     * @throws GazelleException
     */
    private static Boolean deleteItem(TblItem tblItem, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "deleteItem";
        logger.enterMethod(methodName, tblItem, gazelleContext, session);
        try {
            // The session passed in is replaced by a new one opened for the tenant, with an
            // interceptor carrying the context and transaction tag. The finally block closes this
            // new session, not the caller's.
            session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(new HibernateInterceptor(gazelleContext, transactionTag));

            boolean deleted = false;
            boolean okToDelete = true;

            String queryStr = new StringBuilder().append("select count(*) from TblSaleItem AS saleItem inner join saleItem.tblItem as item where item.itemId = ").append(tblItem.getItemId()).toString();
            // Each count query yields one aggregate value, which getCount turns into an int.
            int saleCount = getCount(session.createQuery(queryStr).iterate().next());
            okToDelete = saleCount == 0;

            // The checks run in order and stop at the first failure, so later queries are skipped.
            // With 0 sales, 3 purchase lines and 0 transfers the item passes; with 6 purchase
            // lines it is rejected before transfers are counted.
            if (okToDelete) {
                queryStr = new StringBuilder().append("select count(*) from TblPurchaseItem AS purchaseItem inner join purchaseItem.tblItem as item where item.itemId = ").append(tblItem.getItemId()).toString();
                int purchaseCount = getCount(session.createQuery(queryStr).iterate().next());
                okToDelete = purchaseCount <= 5;
            }

            if (okToDelete) {
                queryStr = new StringBuilder().append("select count(*) from TblTransferItem AS transferItem inner join transferItem.tblItem as item where item.itemId = ").append(tblItem.getItemId()).toString();
                int transferCount = getCount(session.createQuery(queryStr).iterate().next());
                okToDelete = transferCount == 0;
            }

            if (okToDelete) {
                deleted = deleteHelper(tblItem, session, gazelleContext);
            }

            // Reached both when a count check fails and when deleteHelper returns false, so the
            // caller gets the same canNotDeleteItem message either way.
            if (false == deleted) {
                throw new ValidationException(GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "canNotDeleteItem"));
            }

        } finally {
            try {
                // Errors while closing are swallowed so they do not replace an exception already
                // thrown from the try block.
                session.close();
            } catch (Exception e) {
            }
        }
        Boolean result = true;
        logger.exitMethod(methodName, result);
        return result;
    }

    /**
     * Returns false as soon as a purchase breaks a rule, and true once the item delete has run.
     * The item is loaded through the given session only to walk its purchases, stocks and quick
     * keys. The deletes themselves go through handlers that receive only the context.
     */
    private static boolean deleteHelper(TblItem tblItem, Session session, GazelleContext gazelleContext) throws GazelleException {


        String queryStr = new StringBuilder().append("from TblItem AS item where item.itemId = ").append(tblItem.getItemId()).toString();
        TblItem dbItem = (TblItem) session.createQuery(queryStr).iterate().next();

        // Each purchase line must belong to a purchase that has exactly this one line and whose
        // supplier name matches "(Stock Adjustment)", ignoring case.
        for (TblPurchaseItem tblPurchaseItem : dbItem.getTblPurchaseItems()) {
            TblPurchase tblPurchase = tblPurchaseItem.getTblPurchase();
            // only a single item for each purchase
            if (tblPurchase.getTblPurchaseItems().size() > 1) {
                return false;
            }
            // only stock adjustments
            if (false == tblPurchase.getTblSupplier().getName().equalsIgnoreCase("(Stock Adjustment)")) {
                return false;
            }

            for (TblPaymentItem tblPaymentItem : tblPurchase.getTblPaymentItems()) {
                TblPayment tblPayment = tblPaymentItem.getTblPayment();
                // Any payment with more than one payment line stops the whole delete.
                if (tblPayment.getTblPaymentItems().size() > 1) {
                    return false;
                }

                DeleteHandler deletePaymentHandler = new DeleteHandler();
                Delete<TblPayment> deletePaymentAction = new Delete(tblPayment);
                deletePaymentHandler.execute(deletePaymentAction, gazelleContext);

                Filter filter = new IntegerFilter(Read.Field.PURCHASE_PURCHASEID, IntegerFilter.Qualifier.EQUALS, tblPurchase.getPurchaseId().intValue());
                Read<Read.Field> readPurchaseAction = new Read(Read.Query.PURCHASE_BRANCH_COUNTRY_STAFF_SUPPLIER, filter);
                // The purchase is read again after each payment delete, so the following update
                // and delete use the copy loaded after that change.
                tblPurchase = (TblPurchase) (new ReadHandler().execute(readPurchaseAction, gazelleContext).getData().get(0));
            }

            // The purchase is marked unposted and saved, then read once more before it is deleted.
            tblPurchase.setPosted(false);

            UpdateHandler updatePurchaseHandler = new UpdateHandler();
            Update<TblPurchase> updatePurchaseAction = new Update(tblPurchase);
            updatePurchaseHandler.execute(updatePurchaseAction, gazelleContext);

            Filter filter = new IntegerFilter(Read.Field.PURCHASE_PURCHASEID, IntegerFilter.Qualifier.EQUALS, tblPurchase.getPurchaseId().intValue());
            Read<Read.Field> readPurchaseAction = new Read(Read.Query.PURCHASE_BRANCH_COUNTRY_STAFF_SUPPLIER, filter);
            tblPurchase = (TblPurchase) (new ReadHandler().execute(readPurchaseAction, gazelleContext).getData().get(0));

            DeleteHandler deletePurchaseHandler = new DeleteHandler();
            Delete<TblPurchase> deletePurchaseAction = new Delete(tblPurchase);
            deletePurchaseHandler.execute(deletePurchaseAction, gazelleContext);

        }

        // The stocks are copied into a list so they can be passed as one Delete action nested
        // under the item delete.
        ArrayList<TblStock> tblStocks = new ArrayList<TblStock>();
        for (TblStock tblStock : dbItem.getTblStocks()) {
            tblStocks.add(tblStock);
        }

        Filter filter = new IntegerFilter(Read.Field.ITEM_ITEMID, IntegerFilter.Qualifier.EQUALS, tblItem.getItemId().intValue());
        Read<Read.Field> readItemAction = new Read(Read.Query.ITEM_, filter);
        // The item is read again through the handler, and that copy, not dbItem, is the one
        // deleted.
        TblItem readItem = (TblItem) new ReadHandler().execute(readItemAction, gazelleContext).getData().get(0);

        DeleteHandler deleteHandler = new DeleteHandler();
        Delete<TblItem> deleteItemAction = new Delete(readItem);

        // Child deletes are attached only when rows exist, so an item with no stock or quick keys
        // is deleted on its own.
        if (!tblStocks.isEmpty()) {
            Delete<TblStock> deleteStockAction = new Delete(tblStocks);
            deleteItemAction.addDelete(deleteStockAction);
        }

        ArrayList<TblQuickKey> tblQuickKeys = new ArrayList<TblQuickKey>();
        for (TblQuickKey tblQuickKey : dbItem.getTblQuickKeies()) {
            tblQuickKeys.add(tblQuickKey);
        }

        if (!tblQuickKeys.isEmpty()) {
            Delete<TblQuickKey> deleteQuickKeysAction = new Delete(tblQuickKeys);
            deleteItemAction.addDelete(deleteQuickKeysAction);
        }

        // One execute call carries the item delete and any attached stock and quick key deletes.
        deleteHandler.execute(deleteItemAction, gazelleContext);

        return true;
    }

    // --- helper methods ---------------------------------------------------------------------------------------------

    private static int getCount(Object value) {
        // Returns 0 for null and for any type other than Long or Integer. A Long is narrowed with
        // intValue, so a count beyond the int range would wrap.
        int result = 0;

        if (value != null) {
            if (value instanceof Long) {
                result = ((Long) value).intValue();
            }

            if (value instanceof Integer) {
                result = ((Integer) value).intValue();
            }

        }
        return result;
    }
}
