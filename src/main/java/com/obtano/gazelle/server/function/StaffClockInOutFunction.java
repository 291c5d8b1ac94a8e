/*
 * Records a staff clock-in or clock-out: execute reads one Boolean argument and clockInOut saves a
 * new attendance row marked LOGIN for true or LOGOUT for false, taking terminal, staff and branch
 * from the context and the current server time. It always returns true, and failures surface only
 * as exceptions.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Date;

import org.hibernate.Session;

public class StaffClockInOutFunction extends GazelleEntityFunction<Boolean> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffClockInOutFunction.class);

	@Override
	public Boolean execute(Function<Boolean> function, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "execute";
		logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

		// The initial true is always replaced by the argument; a wrong type or missing argument
		// becomes a ValidationException, while a null argument passes the cast and fails with a
		// NullPointerException when unboxed in clockInOut.
		Boolean clockIn = true;
		try {
			clockIn = (Boolean) function.getArguments().get(0);
		} catch (Exception e) {
			throw new ValidationException(e);
		}

		boolean result = clockInOut(clockIn, gazelleContext, session, transactionTag);
		logger.exitMethod(methodName, result);
		return result;
	}

	/*
	 * Records a LOGIN or LOGOUT attendance entry for the current staff member.
	 */
	private boolean clockInOut(Boolean clockIn, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "clockInOut";
		logger.enterMethod(methodName, clockIn, gazelleContext, session, transactionTag);

		// Both branches build the same record except for the LOGIN or LOGOUT marker, with the
		// timestamp taken from new Date() on the server at the moment of saving.
		if (clockIn) {
			TblStaffAttendance newAttendance = new TblStaffAttendance(gazelleContext.getTblTerminal(), gazelleContext.getTblStaff(), gazelleContext.getTblBranch(), new Date(), "LOGIN");
			session.save(newAttendance);
		} else {
			TblStaffAttendance newAttendance = new TblStaffAttendance(gazelleContext.getTblTerminal(), gazelleContext.getTblStaff(), gazelleContext.getTblBranch(), new Date(), "LOGOUT");
			session.save(newAttendance);
		}

		logger.exitMethod(methodName, true);
		return true;
	}
}
