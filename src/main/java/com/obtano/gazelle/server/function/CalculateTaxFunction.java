/*
 * Evaluates a tax function call by unpacking a date and a branch from the function's argument list
 * and returning the branch's tax percent, logging entry and exit.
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

import java.util.Date;

import org.hibernate.Session;

public class CalculateTaxFunction extends GazelleEntityFunction<Double> {
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(CalculateTaxFunction.class);

	@Override
	public Double execute(Function<Double> function,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "execute";
		logger.enterMethod(methodName, function, gazelleContext, session,
				transactionTag);
		Date date = null;
		TblBranch tblBranch = null;
		try {
			// Argument 0 must be a Date and argument 1 a TblBranch; a short list or a wrong type
			// throws, and any such exception becomes a ValidationException.
			date = (Date) function.getArguments().get(0);
			tblBranch = (TblBranch) function.getArguments().get(1);
		} catch (Exception e) {
			throw new ValidationException(e);
		}
		Double result = getTax(date, tblBranch, gazelleContext, session);
		logger.exitMethod(methodName, result);
		return result;
	}

	private static Double getTax(Date date, TblBranch tblBranch,
			GazelleContext gazelleContext, Session session) {
		String methodName = "getTax";
		logger.enterMethod(methodName, date, tblBranch, gazelleContext, session);
		// The result comes from the branch alone; a null branch passes the casts above and throws
		// NullPointerException here, outside the ValidationException wrapping.
		Double result = tblBranch.getTaxPercent();
		logger.exitMethod(methodName, result);
		return result;
	}
}
