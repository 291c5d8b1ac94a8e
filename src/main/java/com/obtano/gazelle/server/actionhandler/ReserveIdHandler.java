/*
 * Hands out the next number in a counter kept per ID type, with one TblIdreservation row for each
 * type. The two-argument execute opens a session and transaction for the tenant and passes them to
 * the three-argument overload. It commits on success. On any failure it rolls back and closes,
 * rethrowing a GazelleException as is and wrapping anything else in CRUDException. The overload
 * checks access, reads the type's row under an upgrade lock, then increments or creates it. When
 * the tenant setting is on, it also resets the counter each month using an ID_DATE attribute
 * packed into the row.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.entity.TblIdreservation;
import com.obtano.gazelle.shared.exception.CRUDException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReserveIdResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.EntityUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ReserveIdHandler extends GazelleActionHandler<ReserveId, ReserveIdResponse> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(ReserveIdHandler.class);
    /**
     * SimpleDateFormat keeps mutable state and this instance is static and shared across requests,
     * so every parse and format below is wrapped in synchronized (df).
     */
    static DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    public ReserveIdResponse execute(ReserveId action, GazelleContext gazelleContext) throws GazelleException {
        final String methodName = "execute";
        logger.enterMethod(methodName, action, gazelleContext);
        Session session = null;
        Transaction tx = null;
        try {
                    // Each call gets its own session from the tenant's session factory, so the row
                    // lock taken inside the overload lasts exactly until this transaction ends.
                    session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                    tx = session.beginTransaction();
                    ReserveIdResponse response = execute(action, gazelleContext, session);
                    // The commit makes the new counter visible and releases the row lock; if it
                    // throws, the catch below still rolls back and closes.
                    tx.commit();
                    session.close();
                    logger.exitMethod(methodName, response);
                    return response;
        } catch (Exception e) {
            // Rollback and close each have their own try, so a failing rollback cannot skip the
            // close, and the caller always receives the original exception rather than a cleanup
            // error.
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (Exception e1) {
                logger.exception(methodName, e1);
            }
            try {
                if (session != null) {
                    session.close();
                }
            } catch (Exception e1) {
                logger.exception(methodName, e1);
            }
            if (e instanceof GazelleException) {
                throw (GazelleException) e;
            } else {
                throw new CRUDException(e);
            }
        }
    }
    
    /**
     * Neither commits nor closes the session, so a caller passing its own session must own the
     * surrounding transaction and end it; the row lock is held until then.
     */
    public ReserveIdResponse execute(ReserveId action, GazelleContext gazelleContext, Session session) throws GazelleException {
        final String methodName = "execute";
        logger.enterMethod(methodName, action, gazelleContext, session);
        // Access is requested before the null check below, and String.valueOf turns a null type
        // into the text "null" instead of throwing here.
        AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 14, String.valueOf(action.getIdType()), null);
        ReserveIdResponse response = null;
        ReserveId.IdType idType = action.getIdType();
        if (idType == null) {
            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "nullIdtype"));
        }
        String type = idType.name();
        int reservedId = -1;
        // Every listed type follows the same logic on its own row, keyed by the enum name; any
        // other constant reaches default and fails.
        switch(idType) {
            case SALEID:
            case PURCHASEID:
            case ITEMID:
            case GIFTCARDID:
            case CUSTOMERID:
            case PAYMENTID:
            case STOCKCOUNTID:
            case TRANSFERID:
            case PURCHASEORDERID:
            case VOUCHERID:
            case ONLINESALEID:
                if (SettingsManager.getInstance(action.getTenant()).getBehaviourNewReceiptNo()) {
                    // numbering restarts at 1 whenever the stored ID_DATE falls in another month
                    String queryString = new StringBuilder("from TblIdreservation res where res.type='").append(type).append("'").toString();
                    Query query = session.createQuery(queryString);
                    // UPGRADE asks Hibernate for a pessimistic write lock on the row, so two
                    // concurrent reservations of the same type wait on each other instead of both
                    // reading the same value.
                    query.setLockMode("res", LockMode.UPGRADE);
                    List<TblIdreservation> list = query.list();
                    // The month comparison uses the current time converted through the context,
                    // not the raw server clock.
                    Date clientDate = DateUtil.convertFromServerTime(new Date(), gazelleContext);
                    if (list != null && !list.isEmpty()) {
                        // Only the first row returned is used as the counter.
                        TblIdreservation res = list.get(0);
                        // The whole attribute map is unpacked and repacked after editing, so keys
                        // other than ID_DATE are kept.
                        HashMap<String,String> attrs = EntityUtil.unpackMKVP(res.getAttributes());
                        Date date = null;
                        String dateText = attrs.get("ID_DATE");
                        if (dateText != null) {
                            try {
                                synchronized (df) { date = df.parse(dateText); }
                            } catch (Exception e) {
                                // an unparsable date is treated as missing
                            }
                        }
                        // Example: stored counter 41 and compareMonth returning 0 gives 42; a
                        // missing or unparsable ID_DATE, or another month, gives 1.
                        if (date != null && DateUtil.compareMonth(date, clientDate) == 0) {
                            // same month
                            reservedId = res.getReservedId() + 1;
                            res.setReservedId(reservedId);
                            session.update(res);
                        } else {
                            // new month
                            reservedId = 1;
                            res.setReservedId(reservedId);
                            // ID_DATE is rewritten only on a reset, so within a month it keeps the
                            // date of that month's first ID.
                            synchronized (df) { attrs.put("ID_DATE", df.format(clientDate)); }
                            res.setAttributes(EntityUtil.packMKVP(attrs));
                            session.update(res);
                        }
                    } else {
                        // No row exists yet for this type, so numbering starts at 1 with a new row
                        // tied to the action's branch and stamped with ID_DATE.
                        reservedId = 1;
                        TblIdreservation res = new TblIdreservation(action.getTblBranch(), reservedId, type);
                        HashMap<String,String> attrs = EntityUtil.unpackMKVP(res.getAttributes());
                        synchronized (df) { attrs.put("ID_DATE", df.format(clientDate)); }
                        res.setAttributes(EntityUtil.packMKVP(attrs));
                        session.save(res);
                    }
                    if (reservedId < 0) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "unableToReserveId"));
                    }
                    response = new ReserveIdResponse(reservedId);
                } else {
                    // Without the setting, the counter only ever grows, under the same lock, and
                    // any stored ID_DATE is left untouched.
                    String queryString = new StringBuilder("from TblIdreservation res where res.type='").append(type).append("'").toString();
                    Query query = session.createQuery(queryString);
                    query.setLockMode("res", LockMode.UPGRADE);
                    List<TblIdreservation> list = query.list();
                    if (list != null && !list.isEmpty()) {
                        TblIdreservation res = list.get(0);
                        reservedId = res.getReservedId() + 1;
                        res.setReservedId(reservedId);
                        session.update(res);
                    } else {
                        reservedId = 1;
                        TblIdreservation res = new TblIdreservation(action.getTblBranch(), reservedId, type);
                        session.save(res);
                    }
                }
                if (reservedId < 0) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "unableToReserveId"));
                    }
                    response = new ReserveIdResponse(reservedId);
                // The event is posted inside the same transaction, before the two-argument execute
                // commits.
                EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 14, action.getIdType().toString(), "");
                break;
            default:
                throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidIdtype"));
        }
        logger.exitMethod(methodName, response);
        return response;
    }

    @Override
    public Class getActionType() {
        return ReserveId.class;
    }

}
