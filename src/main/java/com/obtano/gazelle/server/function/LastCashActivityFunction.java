/*
 * Looks up the running amount stored on the latest cash activity for a terminal, optionally
 * narrowed to one branch. execute reads the terminal and branch from the first two function
 * arguments and passes them, with the caller's session, to getLastCashActivity. That method builds
 * an AND filter and asks the ReadHandler for a single row sorted by cash activity id in descending
 * order. It returns that row's running amount, or null when no row matches.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCashActivity;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;

import org.hibernate.Session;

public class LastCashActivityFunction extends GazelleEntityFunction<BigDecimal> {

    // --- member variables -------------------------------------------------------------------------------------------

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(LastCashActivityFunction.class);

    // --- GazelleEntityFunction methods ------------------------------------------------------------------------------

    @Override
    public BigDecimal execute(Function<BigDecimal> function,
            GazelleContext gazelleContext,
            Session session,
            String transactionTag) throws GazelleException {
        String methodName = "execute";
        logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);
        TblTerminal tblTerminal = null;
        TblBranch tblBranch = null;
        try {
            // If an argument is missing or is of the wrong type, the failure is rewrapped as a
            // ValidationException. The branch argument itself may be null.
            tblTerminal = (TblTerminal) function.getArguments().get(0);
            tblBranch = (TblBranch) function.getArguments().get(1);
        } catch (Exception e) {
            throw new ValidationException(e);
        }
        BigDecimal ret = getLastCashActivity(tblTerminal, tblBranch, gazelleContext, session);
        logger.exitMethod(methodName, ret);
        return ret;
    }

    // --- action methods ---------------------------------------------------------------------------------------------

    /**
     * Get running amount of the last cash activity for a given terminal and branch
     *
     * @param tblTerminal terminal
     * @param tblBranch branch, may be null
     * @param gazelleContext the request context
     * @param session hibernate session
     * @return running amount of the last cash activity, or null when there is none
     * @throws GazelleException when problems are encountered
     */
    private static BigDecimal getLastCashActivity(TblTerminal tblTerminal, TblBranch tblBranch, GazelleContext gazelleContext, Session session) throws GazelleException {
        String methodName = "getLastCashActivity";
        logger.enterMethod(methodName, tblTerminal, tblBranch, gazelleContext, session);
        TblCashActivity ret = null;
        // Read criteria
        CompoundFilter filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
        ObjectFilter terminalFilter = new ObjectFilter(Read.Field.CASHACTIVITY_TERMINAL, ObjectFilter.Qualifier.EQUALS, tblTerminal);
        filter.addFilter(terminalFilter);
        // Without a branch, the filter matches the terminal's activities across every branch.
        if (null != tblBranch) {
            ObjectFilter branchFilter = new ObjectFilter(Read.Field.CASHACTIVITY_BRANCH, ObjectFilter.Qualifier.EQUALS, tblBranch);
            filter.addFilter(branchFilter);
        }
        Read<TblCashActivity> action = new Read(Read.Query.CASHACTIVITY_BRANCH_STAFF_TERMINAL, filter);
        // The limit of one and the descending id sort make the activity with the highest id win.
        // For ids 7, 9 and 12 on the terminal, only 12 is returned.
        action.setMaxResults(1);
        action.setSortCriteria(new SortCriteria(Read.Field.CASHACTIVITY_CASHACTIVITYID, SortCriteria.Direction.DESCENDING));
        // Read
        ReadHandler<TblCashActivity> actionHandler = new ReadHandler<TblCashActivity>();
        // The read runs on the session handed to execute rather than opening its own.
        ReadResponse<TblCashActivity> response = actionHandler.execute(action, gazelleContext, session);
        // A null data list and an empty one both count as no activity, giving a null result that
        // callers must handle.
        if (null != response.getData() && response.getData().size() >= 1) {
            ret = response.getData().get(0);
            BigDecimal result = ret.getRunningAmount();
            logger.exitMethod(methodName, result);
            return result;
        }
        return null;
    }
}
