/*
 * Handles two system operations chosen by the type parameter. openterminal finds a terminal,
 * either by terminalid among every terminal of every branch in the context or as the context's own
 * terminal. It checks that the terminal's cash float header is set and executes a System
 * OPENTERMINAL action with a positional parameter list. changepassword reloads the context staff's
 * record with its password, checks the new password's strength, stores its hash and executes an
 * Update. The boolean result is true only after a successful openterminal.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.PasswordUtilServer;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Read.Field;
import com.obtano.gazelle.shared.action.System;
import com.obtano.gazelle.shared.action.System.SystemOperation;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter.Qualifier;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class SystemAPIHandler {

	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(CommunicateAPIHandler.class);
	
	private static SystemAPIHandler INSTANCE = null;
	
	private SystemAPIHandler() {
		
	}
	
	public static SystemAPIHandler getInstance() {
		if (INSTANCE == null) INSTANCE = new SystemAPIHandler();
		return INSTANCE;
	}
	
	public boolean process(String tenant, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {
		String type = request.getParameter("type");
		boolean result = false;
		if (type.equals("openterminal")) {
			TblTerminal tblTerminal = null;
			if (request.getParameter("terminalid") != null) {
				// A non-numeric terminalid makes parseInt throw before any search starts.
				int terminalId = Integer.parseInt(request.getParameter("terminalid"));
				Iterator<TblBranch> it = gazelleContext.getTblBranches().iterator();
				while (it.hasNext()) {
					TblBranch tblBranch = it.next();
					Iterator<TblTerminal> itt = tblBranch.getTblTerminals().iterator();
					while (itt.hasNext()) {
						TblTerminal tblTerminal1 = itt.next();
						// The inner break leaves only the terminal loop; the null check below then
						// ends the branch loop, so the first match in branch order wins.
						if (tblTerminal1.getTerminalId().intValue() == terminalId) {
							tblTerminal = tblTerminal1;
							break;
						}
					}
					if (tblTerminal != null) {
						break;
					}
				}
				if (tblTerminal == null) {
					throw new GazelleException("Invalid Terminal");
				}
			} else {
				tblTerminal = gazelleContext.getTblTerminal();
			}
			// This check also applies to the context's own terminal, which must itself be non-null
			// to get this far.
			if (tblTerminal.getHeaderDateTime() == null) {
		    	throw new GazelleException("Cash Float is not enabled");
		    }
		    
		    // Parameter order: the terminal, the current time, the header end amount with null
		    // treated as zero, then a zero amount.
		    ArrayList<Object> parameters = new ArrayList<Object>();
		    parameters.add(tblTerminal);
		    parameters.add(new Date());
		    
		    BigDecimal endAmount = tblTerminal.getHeaderEndAmount();
		    if (endAmount == null) {
		    	endAmount = BigDecimal.ZERO;
		    }
		    parameters.add(endAmount);
		    
		    parameters.add(BigDecimal.ZERO);
		    System action = new System(SystemOperation.OPENTERMINAL);
	    	action.setParameter(parameters);
	    	
	    	APIHelper.execute(action, servlet, request, tenant);
		    result = true;
		} else if (type.equals("changepassword")) {
			int staffId = gazelleContext.getTblStaff().getStaffId();
			Filter readFilter = new IntegerFilter<Field>(Field.STAFF_STAFFID, Qualifier.EQUALS, staffId);
			// The read filters on the context staff's id and uses a query that includes the
			// password, so the record that gets changed is loaded through the action rather than
			// taken from the context.
			Read<TblStaff> readAction = new Read<TblStaff>(Read.Query.STAFF_BRANCH_STAFFGROUP__PASSWORD, readFilter);
			
			ReadResponse<TblStaff> readResponse = APIHelper.execute(readAction, servlet, request, tenant);
			if (readResponse.getData() == null || readResponse.getData().isEmpty()) {
				throw new GazelleException("Invalid Staff");
			}
			TblStaff tblStaff = readResponse.getData().get(0);
			String newPassword = request.getParameter("newpassword");
			// The strength check runs before hashing, so a rejected password leaves the stored
			// record untouched.
			if (!PasswordUtilServer.checkStrongPassword(newPassword)) {
				throw new GazelleException("Your password must be at least 8 characters long and must contain a mixture of letters and digits");
			}
			String hashedPassword = PasswordUtilServer.hashPassword(newPassword);
			tblStaff.setPassword(hashedPassword);
			Update<TblStaff> updateStaffAction = new Update<TblStaff>(tblStaff);
			// This path leaves result false; success of the update is shown only by the absence of
			// an exception.
			APIHelper.execute(updateStaffAction, servlet, request, tenant);
		} else {
			throw new GazelleException("Invalid Type");
		}
		
		return result;
	}

}
