package com.obtano.gazelle.server.api.handler.util.constructor;

import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStaff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class StaffConstructor.
 */
public class StaffConstructor extends BaseConstructor<TblStaff> {

	/** The instance. */
	private static StaffConstructor INSTANCE = null;

	/**
	 * Instantiates a new staff constructor.
	 */
	private StaffConstructor() {
	}

	/**
	 * Gets the single instance of StaffConstructor.
	 *
	 * @return single instance of StaffConstructor
	 */
	public static StaffConstructor getInstance() {

		// Created on first call; later calls return the same instance.
		if (INSTANCE == null) {
			INSTANCE = new StaffConstructor();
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
	public Map<String, Object> buildDAO(TblStaff object) {

		Map<String, Object> resultMap = new LinkedHashMap<String, Object>();

		// Staff fields are put as returned, nulls included.
		resultMap.put("staffid", object.getStaffId());
		resultMap.put("username", object.getUserName());
		resultMap.put("firstname", object.getFirstName());
		resultMap.put("lastname", object.getLastName());
		resultMap.put("email", object.getEmail());

		// Branches go through BranchConstructor.buildDAOList, which takes a list, so the set is
		// copied first.
		Set<TblBranch> tblBranchs = object.getTblBranchs();
		if (shouldProcess(tblBranchs)) {
			List<TblBranch> tblBranchList = new ArrayList<TblBranch>();
			for (TblBranch tblBranch : tblBranchs) {
				tblBranchList.add(tblBranch);
			}
			resultMap.put("branches",
					BranchConstructor.getInstance().buildDAOList(tblBranchList));
		}

		return resultMap;
	}

	/**
	 * Builds the dao with password.
	 *
	 * @param object
	 *            the object
	 * @return the map
	 */
	public Map<String, Object> buildDAOWithPassword(TblStaff object) {
		// Returns the map from buildDAO with a "password" key added last. buildDAO itself puts no
		// password key.
		Map<String, Object> resultMap = buildDAO(object);
		resultMap.put("password", object.getPassword());
		return resultMap;
	}

}
