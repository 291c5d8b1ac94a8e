/*
 * Checks and updates a terminal's header cash figures when a cash settlement collection is created
 * or deleted. Only collections whose payment method name is exactly "Cash" and whose terminal has
 * a header date are examined. DateUtil.compareClientDate orders the terminal header date against
 * the settlement date: on the same date a create copies the collection's amounts onto the terminal
 * header and reopens it, while a delete clears the header end amount. Other dates either pass or
 * fail with a PropagationException, and an update changes nothing.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import org.hibernate.Session;

public class SettlementActualCollectionPropagator implements CRUDPropagator<TblSettlementActualCollection> {
	static GazelleLogger	logger	= GazelleLoggerFactory.getLogger(SettlementActualCollectionPropagator.class);

	@Override
	public TblSettlementActualCollection propagateCreate(TblSettlementActualCollection entity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// The match uses String.equals, so it is exact and case-sensitive; any other payment
		// method skips every check.
		if (entity.getTblPaymentMethod().getName().equals("Cash")) {
			TblTerminal tblTerminal = entity.getTblTerminal();

			if (tblTerminal.getHeaderDateTime() != null) {
				// check if form have the same date
				int compareResult = DateUtil.compareClientDate(tblTerminal.getHeaderDateTime(), entity.getTblSettlement().getDateTime(), gazelleContext);
				if (compareResult == 0) {
					// A header end amount already set for the same date stops the create with the
					// terminalNotOpen message.
					if (tblTerminal.getHeaderEndAmount() != null) {
						throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "terminalNotOpen") + tblTerminal.getName());
					}

					tblTerminal.setClosed(false); // so list returns these terminals
					// The header takes end amount, adjustment, start amount and petty cash from
					// the collection; a delete later clears only the end amount.
					tblTerminal.setHeaderEndAmount(entity.getEndAmount());
					tblTerminal.setHeaderAdjustment(entity.getAdjustmentAmount());
					tblTerminal.setHeaderStartAmount(entity.getStartAmount());
					tblTerminal.setHeaderStartAdjustment(entity.getPettyCash());

					CRUDHelper.safeUpdate(tblTerminal, gazelleContext, session, transactionTag, false, false);
				} else if (compareResult < 0) {
					// the current date is lower than the header date. for all cases: if end amount is set, there should not be any difference
					if (tblTerminal.getHeaderEndAmount() == null) {
						// A negative result fails only when no end amount is set, and the message
						// shows the header date converted from server time inside bold tags; a
						// positive result passes without changes.
						throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "shouldProvideSettlementForDate") + "<b>"
								+ DateUtilServer.formatDate(DateUtil.convertFromServerTime(tblTerminal.getHeaderDateTime(), gazelleContext)) + "</b>");
					}

				}

			}
		}

		logger.exitMethod(methodName, null);
		return null;
	}

	@Override
	public TblSettlementActualCollection propagateUpdate(TblSettlementActualCollection entity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, null);
		return null;
	}

	@Override
	public TblSettlementActualCollection propagateDelete(TblSettlementActualCollection entity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		if (entity.getTblPaymentMethod().getName().equals("Cash")) {
			TblTerminal tblTerminal = entity.getTblTerminal();

			if (tblTerminal.getHeaderDateTime() != null) {
				// check if form have the same date
				int compareResult = DateUtil.compareClientDate(tblTerminal.getHeaderDateTime(), entity.getTblSettlement().getDateTime(), gazelleContext);
				// Same date clears the end amount; otherwise a negative result always throws, and
				// a positive one throws only if the end amount is set.
				if (compareResult == 0) {
					// Clearing the end amount undoes the create's same-date check, so a new cash
					// collection for that date can pass it again.
					tblTerminal.setHeaderEndAmount(null);
					CRUDHelper.safeUpdate(tblTerminal, gazelleContext, session, transactionTag, false, false);
				} else if (compareResult <= 0 || tblTerminal.getHeaderEndAmount() != null) {
					// not allowed for an earlier date, nor when the end amount is set
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "notAllowedToDeleteSettlement"));
				}
			}
		}

		logger.exitMethod(methodName, null);
		return null;
	}
}
