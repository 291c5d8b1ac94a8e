/*
 * Accepts a source and a destination item and answers true. execute takes them from the first two
 * function arguments and wraps any extraction failure in a ValidationException. It then calls
 * mergeItem, which logs its inputs and returns the destination unchanged. execute ignores that
 * return value and always reports true.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class MergeItemFunction extends GazelleEntityFunction<Boolean> {

    // --- member variables -------------------------------------------------------------------------------------------

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(MergeItemFunction.class);

    // --- GazelleEntityFunction methods ------------------------------------------------------------------------------

    @Override
    public Boolean execute(Function<Boolean> function,
            GazelleContext gazelleContext,
            Session session,
            String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);
        TblItem sourceTblItem = null;
        TblItem destinationTblItem = null;
        try {
            sourceTblItem = (TblItem) function.getArguments().get(0);
            destinationTblItem = (TblItem) function.getArguments().get(1);
        } catch (Exception e) {
            // Reached when there are fewer than two arguments or an argument is not a TblItem;
            // mergeItem is then never called.
            throw new ValidationException(e);
        }
        mergeItem(sourceTblItem, destinationTblItem, gazelleContext, session);
        logger.exitMethod(methodName, true);
        return true;
    }

    // --- action methods ---------------------------------------------------------------------------------------------

    private static TblItem mergeItem(TblItem sourceTblItem, TblItem destinationTblItem, GazelleContext gazelleContext, Session session) {
        String methodName = "mergeItem";
        logger.enterMethod(methodName, sourceTblItem, destinationTblItem, gazelleContext, session);
        // Neither item nor the session is changed; the destination object is returned as given.
        TblItem result = destinationTblItem;
        logger.exitMethod(methodName, result);
        return result;
    }
}
