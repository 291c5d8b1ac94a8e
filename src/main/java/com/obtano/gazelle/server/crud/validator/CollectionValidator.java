/*
 * Controls when a collection may be recorded or removed. Creation requires the collecting staff
 * member to be active, and an update is always refused. Create and delete both pass through
 * validateSettlementExistence. That method first checks the collection's terminal header: an ended
 * or closed terminal is refused, and so is one still open from a day that differs from both the
 * collection date and today. It then asks SettlementForDateFunction for a settlement on the
 * collection date at the sale's branch, and any settlement found blocks the change.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.function.SettlementForDateFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.FunctionConstructor;

import java.util.Date;

import org.hibernate.Session;

public class CollectionValidator implements CRUDValidator<TblCollection> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CollectionValidator.class);

	@Override
	public void validateCreate(TblCollection tblCollection, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, tblCollection, gazelleContext, session, transactionTag);

		TblStaff tblStaff = tblCollection.getTblStaff();

		// The staff member's user name is appended to the localized message so the rejected
		// account is named.
		if (!tblStaff.isActive()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffNotActive") + tblStaff.getUserName());
		}

		validateSettlementExistence(tblCollection, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblCollection tblCollection, TblCollection persistedTblCollection, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, tblCollection, gazelleContext, session, transactionTag);

		// Collections cannot be modified at all; because this always throws, the exit log call is
		// never reached.
		throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToUpdateCollection"));
	}

	@Override
	public void validateDelete(TblCollection tblCollection, TblCollection persistedTblCollection, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, tblCollection, gazelleContext, session, transactionTag);

		// Removing a collection is subject to the same terminal and settlement rules as recording
		// one.
		validateSettlementExistence(tblCollection, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	public void validateSettlementExistence(TblCollection tblCollection, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateSettlementExistence";
		logger.enterMethod(methodName, tblCollection, gazelleContext, session, transactionTag);

		Date collectionDate = tblCollection.getDateTime();

		TblTerminal tblTerminal = tblCollection.getTblTerminal();

		// The terminal rules apply only when the terminal has a header date; otherwise the method
		// goes straight to the settlement lookup.
		if (tblTerminal.getHeaderDateTime() != null) {
			
			// A header end amount and the closed flag are tested separately, but both produce the
			// terminalNotOpen message followed by the terminal name.
			if (tblTerminal.getHeaderEndAmount() != null) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "terminalNotOpen") + tblTerminal.getName());				
			}
			
			if (tblTerminal.isClosed()) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "terminalNotOpen") + tblTerminal.getName());				
			} 

			// Both comparisons must differ to reject: a header from yesterday with a collection
			// dated today fails, and the message shows the header date converted from server time,
			// in bold. A header from today passes whatever the collection date.
			if (DateUtil.compareClientDate(collectionDate, tblTerminal.getHeaderDateTime(), gazelleContext) != 0 && DateUtil.compareClientDate(tblTerminal.getHeaderDateTime(), new Date(), gazelleContext) != 0) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "terminalNotClosed") + " <b>" + DateUtilServer.formatDate(DateUtil.convertFromServerTime(tblTerminal.getHeaderDateTime(), gazelleContext)) + "</b>");				
			}
		}

		// The settlement lookup uses the collection's own date and the branch of its sale, so the
		// collection must be linked to a sale with a branch.
		Function<TblSettlement> function = FunctionConstructor.getSettlementForDateFunction(collectionDate, tblCollection.getTblSale().getTblBranch());
		SettlementForDateFunction handler = new SettlementForDateFunction();
		TblSettlement tblSettlement = handler.execute(function, gazelleContext, session, transactionTag);
		// An existing settlement for that date and branch freezes its collections, and no check is
		// made of what the settlement contains.
		if (tblSettlement != null) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "settlementForDate"));
		}

		logger.exitMethod(methodName);
	}

}
