/*
 * Counts sales whose receipt number begins with X, which the code treats as offline sales. execute
 * needs no function arguments and passes the caller's session to getOfflineSales. That method runs
 * one HQL count and converts the result to an int.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Query;
import org.hibernate.Session;

public class OfflineSaleFunction extends GazelleEntityFunction<Integer> {
    // --- member variables -------------------------------------------------------------------------------------------

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(OfflineSaleFunction.class);

    // --- GazelleEntityFunction methods ------------------------------------------------------------------------------

    @Override
    public Integer execute(Function<Integer> function,
            GazelleContext gazelleContext,
            Session session,
            String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);
        Integer result = getOfflineSales(gazelleContext, session, transactionTag);
        logger.exitMethod(methodName, result);
        return result;
    }

    // --- action methods ---------------------------------------------------------------------------------------------

    private int getOfflineSales(GazelleContext gazelleContext,
            Session session,
            String transactionTag) throws GazelleException {
        String methodName = "getSale";
        logger.enterMethod(methodName, gazelleContext, session, transactionTag);
        Integer result = 0;
        // offline sales have receipt numbers starting with X
        String queryStr = "select count(*) from TblSale sale where sale.receiptNo like 'X%'";
        // The pattern is a literal in the query, so only a leading X matches; X elsewhere in the
        // receipt number does not count.
        Query query = session.createQuery(queryStr);
        // uniqueResult returns the single aggregate value. Its numeric type is checked below
        // rather than assumed by a direct cast.
        Object countValue = query.uniqueResult();
        // A null value, or any type other than Long or Integer, leaves the count at 0. A Long
        // above the int range wraps when narrowed by intValue.
        if (countValue != null) {
            if (countValue instanceof Long) {
                result = ((Long) countValue).intValue();
            }
            if (countValue instanceof Integer) {
                result = (Integer) countValue;
            }
        }
        logger.exitMethod(methodName, result);
        return result;
    }
}
