/*
 * Returns one settlement of a branch, either the one on a given date or the latest one when no
 * date is given. execute reads a Date and a TblBranch from the function arguments and passes them
 * to getSettlementForDate. With a date, the lookup is delegated to a separate ReadHandler read
 * filtered by date and branch; without one, two HQL queries on this session find the latest
 * settlement time and its rows, and cloneTblSettlement copies the result into new objects. Either
 * path returns null when nothing matches.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Retrieves the settlement information for the specified date.
 *
 */
public class SettlementForDateFunction extends GazelleEntityFunction<TblSettlement> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SettlementForDateFunction.class);

	@Override
	public TblSettlement execute(Function<TblSettlement> function, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "execute";
		logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

		Date date = null;
		TblBranch tblBranch = null;
		try {
			// Argument 0 may be null to ask for the latest settlement; argument 1 must be a
			// branch, and a wrong type or a too-short argument list becomes a ValidationException.
			date = (Date) function.getArguments().get(0);
			tblBranch = (TblBranch) function.getArguments().get(1);
		} catch (Exception e) {
			throw new ValidationException(e);
		}

		TblSettlement ret = getSettlementForDate(date, tblBranch, gazelleContext, session);

		logger.exitMethod(methodName, ret);
		return ret;
	}

	/*
	 * Without a date, returns a detached copy of the latest settlement of the branch.
	 */
	private static TblSettlement getSettlementForDate(Date settlementDate, TblBranch tblBranch, GazelleContext gazelleContext, Session session) throws GazelleException {
		String methodName = "getSettlementForDate";
		logger.enterMethod(methodName, settlementDate, tblBranch, gazelleContext, session);
		TblSettlement ret = null;

		if (settlementDate == null) {
			// find the latest settlement date of the branch
			String queryString = "SELECT MAX(settlement.dateTime) from TblSettlement settlement inner join settlement.tblBranch branch where branch.branchId = "
					+ tblBranch.getBranchId();
			Query query = session.createQuery(queryString);
			// MAX returns a single row that holds null when the branch has no settlements, so both
			// the emptiness check and the null check are needed before the second query runs.
			List<Date> dates = (List<Date>) query.list();
			if (dates.isEmpty() == false) {
				Date date = dates.get(0);
				if (date != null) {
					// The joins make each result row an Object array with the settlement first;
					// because of the inner join on payment method, only a settlement with actual
					// collections that have a payment method produces rows.
					queryString = "from TblSettlement settlement left join settlement.tblSettlementActualCollections sac inner join sac.tblPaymentMethod paymentMethod where settlement.dateTime = :dateParam and settlement.tblBranch.branchId = :branchIdParam";
					query = session.createQuery(queryString);
					query.setParameter("dateParam", date);
					query.setParameter("branchIdParam", tblBranch.getBranchId());
					List results = query.list();
					if (results.isEmpty() == false) {
						Object[] result = (Object[]) results.get(0);
						// Only the settlement of the first row is used, and it is copied so the
						// returned object holds no instances loaded by this session.
						ret = cloneTblSettlement((TblSettlement) result[0]);
					}
				}
			}
		} else {
			// load settlement
			CompoundFilter filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
			// DATE_EQUALS compares the settlement date-time against the given date, and under the
			// AND compound filter the branch must match as well.
			DateFilter<Read.Field> dateFilter = new DateFilter<Read.Field>(Read.Field.SETTLEMENT_DATETIME, DateFilter.Qualifier.DATE_EQUALS, settlementDate);
			filter.addFilter(dateFilter);

			ObjectFilter<Read.Field> branchFilter = new ObjectFilter<Read.Field>(Read.Field.SETTLEMENT_BRANCH, ObjectFilter.Qualifier.EQUALS, tblBranch);
			filter.addFilter(branchFilter);

			Read<TblSettlement> action = new Read<TblSettlement>(Read.Query.SETTLEMENT_BRANCH_STAFF, filter);
			ReadHandler<TblSettlement> actionHandler = new ReadHandler<TblSettlement>();
			// A read of its own, committed before its post-processing clears the staff password on the
			// returned settlement, so this function's commit does not write that cleared password.
			ReadResponse<TblSettlement> response = actionHandler.execute(action, gazelleContext);
			// No match returns null straight away, skipping the exit log; otherwise the first
			// settlement of the response is returned as the read produced it, without cloning.
			if (response.getData() == null || response.getData().size() < 1) {
				return null;
			}
			ret = response.getData().get(0);
		}

		logger.exitMethod(methodName, ret);
		return ret;
	}

	/*
	 * Copies the settlement with its branch, actual collections, terminals and payment methods into new objects.
	 */
	protected static TblSettlement cloneTblSettlement(TblSettlement actual) {
		String methodName = "cloneTblSettlement";
		logger.enterMethod(methodName, actual);
		// A null settlement gives a null copy, so the latest-settlement path can pass its result
		// in unchecked.
		if (actual == null) {
			logger.exitMethod(methodName, null);
			return null;
		}
		// The copy keeps the date-time, the branch id, name and code, and for each actual
		// collection its id, amounts, terminal id and name and payment method id and name; nothing
		// else is copied. The source branch and every collection's terminal and payment method
		// must be non-null.
		TblSettlement ret = new TblSettlement();
		ret.setDateTime(actual.getDateTime());

		TblBranch br = new TblBranch();
		br.setBranchId(actual.getTblBranch().getBranchId());
		br.setName(actual.getTblBranch().getName());
		br.setCode(actual.getTblBranch().getCode());
		ret.setTblBranch(br);

		// Each collection is rebuilt as a new object along with its terminal and payment method,
		// so the returned graph contains none of the session's own instances.
		Set<TblSettlementActualCollection> sacs = new HashSet<TblSettlementActualCollection>();

		for (TblSettlementActualCollection sacActual : actual.getTblSettlementActualCollections()) {
			TblSettlementActualCollection sac = new TblSettlementActualCollection();
			sac.setSettlementActualCollectionId(sacActual.getSettlementActualCollectionId());
			sac.setStartAmount(sacActual.getStartAmount());
			sac.setAdjustmentAmount(sacActual.getAdjustmentAmount());
			sac.setEndAmount(sacActual.getEndAmount());

			TblTerminal term = new TblTerminal();
			term.setTerminalId(sacActual.getTblTerminal().getTerminalId());
			term.setName(sacActual.getTblTerminal().getName());
			sac.setTblTerminal(term);

			TblPaymentMethod pm = new TblPaymentMethod();
			pm.setPaymentMethodId(sacActual.getTblPaymentMethod().getPaymentMethodId());
			pm.setName(sacActual.getTblPaymentMethod().getName());
			sac.setTblPaymentMethod(pm);

			sacs.add(sac);
		}
		ret.setTblSettlementActualCollections(sacs);

		logger.exitMethod(methodName, ret);
		return ret;
	}
}
