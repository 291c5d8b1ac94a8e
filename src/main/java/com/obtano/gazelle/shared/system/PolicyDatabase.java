/*
 * Holds a list of access-control entries and answers lookups against it by action, staff group
 * level and object name. The list must be set through the constructor or setAccessControlCache
 * before any lookup, because getTblAccessControl iterates it directly.
 */
package com.obtano.gazelle.shared.system;

import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.entity.TblStaffGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class PolicyDatabase implements Serializable {

	private static final long serialVersionUID = -2484206341697554741L;

	private ArrayList<TblAccessControl> accessControls;

	public PolicyDatabase() {
	}

	public PolicyDatabase(ArrayList<TblAccessControl> accessControl) {
		setAccessControlCache(accessControl);
	}

	public void setAccessControlCache(ArrayList<TblAccessControl> accessControl) {
		this.accessControls = accessControl;
	}

	public ArrayList<TblAccessControl> getAccessControlCache() {
		return accessControls;
	}

	/**
	 * Returns a list with at most one entry, because the scan stops at the first match. An entry
	 * matches when its group level is at least the caller's, its action is the same, and its
	 * object is null, empty or "*" or else matches object. The object argument must be non-null.
	 */
	public ArrayList<TblAccessControl> getTblAccessControl(int action,
			TblStaffGroup tblStaffGroup, String object, boolean exact) {
		object = object.toLowerCase();
		ArrayList<TblAccessControl> ret = new ArrayList<>();
		for (TblAccessControl accessControl : accessControls) {
			TblStaffGroup accessControlStaffGroup = accessControl
					.getTblStaffGroup();
			// Staff Group Level is Lower
			if (accessControlStaffGroup.getLevel() >= tblStaffGroup.getLevel()) {
				if (action == accessControl.getAction()) {
					String aclObject = accessControl.getObject() == null ? null
							: accessControl.getObject().toLowerCase();
					// An empty or "*" object matches everything
					if (aclObject == null || aclObject.isEmpty() || aclObject.equals("*")) {
						ret.add(accessControl);
						break;
					} else if (!exact) {
						// Substring match: for example, object "SalesReport" lowercases to
						// "salesreport", which contains an entry object "sales", so that entry is
						// returned.
						if (object.contains(aclObject)) {
							ret.add(accessControl);
							break;
						}
					} else if (exact) {
						if (object.equalsIgnoreCase(aclObject)) {
							ret.add(accessControl);
							break;
						}
					}
				}
			}
		}

		return ret;
	}
}
