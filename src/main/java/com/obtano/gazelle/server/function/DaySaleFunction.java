/*
 * Sums the sale amounts of one branch over one calendar day as seen in the client's time zone.
 * execute takes the branch and a date from the function arguments; getSale turns that date into a
 * client-local day, converts the day's bounds back to server time and runs one HQL aggregate on
 * the session. A day without sales gives zero, and the value is not rounded.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.Query;
import org.hibernate.Session;

public class DaySaleFunction extends GazelleEntityFunction<BigDecimal> {
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(DaySaleFunction.class);

    @Override
    public BigDecimal execute(Function<BigDecimal> function, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

        TblBranch tblBranch = null;
        Date date = null;

        try {
            // Argument 0 must be a TblBranch and argument 1 a Date; a wrong type or a short list
            // becomes a ValidationException.
            tblBranch = (TblBranch)function.getArguments().get(0);
            date = (Date)function.getArguments().get(1);
        } catch (Exception e) {
            throw new ValidationException(e);
        }

        BigDecimal result = getSale(tblBranch, date, gazelleContext, session, transactionTag);

        logger.exitMethod(methodName, result);
        return result;
    }

    private BigDecimal getSale(TblBranch tblBranch,
                                  Date date,
                                  GazelleContext gazelleContext,
                                  Session session,
                                  String transactionTag) throws GazelleException {
        String methodName = "getSale";
        logger.enterMethod(methodName, tblBranch, date, gazelleContext, session, transactionTag);

        // The date is taken as server time and moved to client time first, so the day boundaries
        // follow the client's calendar rather than the server's.
        Date clientDate = DateUtil.convertFromServerTime(date, gazelleContext);
        // The deprecated Date constructor takes year minus 1900 and a zero-based month, which is
        // what getYear and getMonth return, so those fields carry over unchanged.
        Date startDate = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 0, 0, 0), gazelleContext);
        // Date normalises hour 24 to 00:00 of the following day, so the end bound lies one day
        // after the start; a client time of 15:30 gives that day's 00:00 and the next day's 00:00.
        Date endDate = DateUtil.convertToServerTime(new Date(clientDate.getYear(), clientDate.getMonth(), clientDate.getDate(), 24, 0, 0), gazelleContext);

        BigDecimal result = BigDecimal.ZERO;

        String queryStr = "select sum(sale.amount) from TblSale sale inner join sale.tblBranch branch ";
        // The interval is half-open, start inclusive and end exclusive, so a sale stamped exactly
        // at the next midnight counts only for the next day.
        queryStr += "where branch.branchId = :branchId and sale.dateTime >= :startDate and sale.dateTime < :endDate";

        Query query = session.createQuery(queryStr);
        query.setInteger("branchId", tblBranch.getBranchId());
        query.setTimestamp("startDate", startDate);
        query.setTimestamp("endDate", endDate);

        // The aggregate yields one row; null means no sales and becomes zero, and each numeric
        // type the driver may return (Double, Long, Integer or BigDecimal) is turned into a
        // BigDecimal.
        Object queryResult = query.iterate().next();
        if (queryResult == null) {
            result = BigDecimal.ZERO;
        } else {
            if (queryResult instanceof Double) {
                result = new BigDecimal((Double)queryResult);
            }
            if (queryResult instanceof Long) {
                result = new BigDecimal((Long)queryResult);
            }
            if (queryResult instanceof Integer) {
                result = new BigDecimal((Integer)queryResult);
            }
            if (queryResult instanceof BigDecimal) {
                result = (BigDecimal)queryResult;
            }
        }

        logger.exitMethod(methodName, result);
        return result;
    }
}
