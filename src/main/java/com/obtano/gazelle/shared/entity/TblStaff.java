/*
 * Staff account entity holding a username, password hash, names, contact details, an active flag,
 * a settings string, and the sets of branches and staff groups the account belongs to. getId and
 * getEntityClass report the key and class to GazelleEntity. equals and hashCode use staffId once
 * it is assigned and the base class otherwise.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.HashSet;
import java.util.Set;

/**
 * Staff login account with its branches and staff groups. Once staffId is assigned, it defines the
 * account's identity.
 */
public class TblStaff extends GazelleEntity {

    @Override
    public Integer getId() {
        return getStaffId();
    }

    @Override
    public Class getEntityClass() {
        return TblStaff.class;
    }

    @Override
    public int hashCode() {
        // The hash switches from the base value to the hash of staffId once an id is assigned.
        if (getStaffId() == null) {
            return super.hashCode();
        }
        return getStaffId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TblStaff) {
            // Two accounts with equal ids compare equal regardless of userName or other fields. If
            // either id is null, the base equals decides.
            if (this.getStaffId() != null && ((TblStaff) o).getStaffId() != null) {
                return this.getStaffId().equals(((TblStaff) o).getStaffId());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    private Integer staffId;
    private String userName;
    /**
     * Lower-case hex SHA-256 of the plain password.
     */
    private String password;
    private String firstName;
    private String lastName;
    private String email;
    private String handPhone;
    private boolean active;
    /**
     * A plain String whose content this class does not interpret.
     */
    private String settings;
    /**
     * Both sets start empty with capacity 0 rather than null, so a new account can be iterated
     * without a null check. A setter can still replace them with null.
     */
    private Set<TblBranch> tblBranchs = new HashSet<TblBranch>(0);
    private Set<TblStaffGroup> tblStaffGroups = new HashSet<TblStaffGroup>(0);

    public Integer getStaffId() {
        return this.staffId;
    }

    public void setStaffId(Integer staffId) {
        this.staffId = staffId;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHandPhone() {
        return this.handPhone;
    }

    public void setHandPhone(String handPhone) {
        this.handPhone = handPhone;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSettings() {
        return this.settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public Set<TblBranch> getTblBranchs() {
        return this.tblBranchs;
    }

    public void setTblBranchs(Set<TblBranch> tblBranchs) {
        // Keeps the passed set itself rather than a copy, so later changes to that set appear in
        // this account.
        this.tblBranchs = tblBranchs;
    }

    public Set<TblStaffGroup> getTblStaffGroups() {
        return this.tblStaffGroups;
    }

    public void setTblStaffGroups(Set<TblStaffGroup> tblStaffGroups) {
        this.tblStaffGroups = tblStaffGroups;
    }

}
