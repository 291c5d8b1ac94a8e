/*
 * Converts a terminal into an ordered map of its id and name, an optional header time, and a
 * branch reference cut down to the branch id alone. SaleConstructor uses it to fill the terminal
 * key of a sale.
 */
package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblTerminal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class TerminalConstructor.
 */
public class TerminalConstructor extends BaseConstructor<TblTerminal> {

	/** The instance. */
	private static TerminalConstructor INSTANCE = null;

	/**
	 * Instantiates a new terminal constructor.
	 */
	private TerminalConstructor() {
	}

	/**
	 * Gets the single instance of TerminalConstructor.
	 *
	 * @return single instance of TerminalConstructor
	 */
	public static TerminalConstructor getInstance() {

		if (INSTANCE == null) {
			INSTANCE = new TerminalConstructor();
		}

		return INSTANCE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obtano.gazelle.server.api.handler.util.constructor.BaseConstructor#buildDAO
	 * (java.lang.Object)
	 */
	@Override
	public Map<String, Object> buildDAO(TblTerminal object) {

		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
		resultMap.put("terminalid", object.getTerminalId());
		resultMap.put("name", object.getName());

		// When there is no header date-time the key is left out entirely rather than mapped to
		// null, so readers must check whether it is present.
		if (object.getHeaderDateTime() != null) {
			resultMap.put("headerdatetime", object.getHeaderDateTime().getTime());
		}

		TblBranch tblBranch = object.getTblBranch();
		if (shouldProcess(tblBranch)) {
			Map<String, Object> branchResultMap = new LinkedHashMap<String, Object>();
			branchResultMap.put("branchid", tblBranch.getBranchId());
			resultMap.put("branch", branchResultMap);
		}

		return resultMap;
	}

}
