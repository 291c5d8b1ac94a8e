/*
 * Holds one access-control record: a staff group, an int action, an object string, optional
 * attributes, an active flag and a name, all identified by a nullable Integer id. Every field is
 * stored and returned exactly as given, with no checks or derived values. Equality and hashing use
 * that id once it is set and defer to the superclass before then, so the id alone decides whether
 * two instances count as the same record.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

public class TblAccessControl extends GazelleEntity {

    /**
     * Null until assigned. While either side's id is null, equals and hashCode defer to the
     * superclass. Once both ids are set, any two TblAccessControl objects with the same value, say
     * 42, are equal whatever their other fields hold.
     */
    private Integer accessControlId;
    private Date version;
    private TblStaffGroup tblStaffGroup;
    private int action;
    private String object;
    private String attributes;
    private boolean active;
    private String name;

    public Integer getId() {
        return this.getAccessControlId();
    }

    /**
     * Returns the class literal rather than getClass(), so a subclass instance still reports
     * TblAccessControl.
     */
    public Class getEntityClass() {
        return TblAccessControl.class;
    }

    /**
     * The hash changes when the id goes from null to a value. Give an instance its id before
     * placing it in a HashSet or using it as a HashMap key that must be found again.
     */
    public int hashCode() {
        if (this.getAccessControlId() == null) {
            return super.hashCode();
        } else {
            return this.getAccessControlId().hashCode();
        }
    }

    public boolean equals(Object o) {
        if (o instanceof TblAccessControl) {
            // Both ids must be non-null for the id comparison. For example, id 5 compared with a
            // copy whose id is null goes to super.equals instead of returning false.
            if (this.getAccessControlId() != null && ((TblAccessControl) o).getAccessControlId() != null) {
                return this.getAccessControlId().equals(((TblAccessControl) o).getAccessControlId());
            }
            return super.equals(o);
        }
        return false;
    }

    public TblAccessControl() {
    }

    /**
     * Leaves attributes, the id and version null. The int action is set directly, so there is no
     * unset state for it apart from the value passed in.
     */
    public TblAccessControl(TblStaffGroup tblStaffGroup, int action, String object, boolean active, String name) {
        this.tblStaffGroup = tblStaffGroup;
        this.action = action;
        this.object = object;
        this.active = active;
        this.name = name;
    }

    public TblAccessControl(TblStaffGroup tblStaffGroup, int action, String object, String attributes, boolean active, String name) {
        this.tblStaffGroup = tblStaffGroup;
        this.action = action;
        this.object = object;
        this.attributes = attributes;
        this.active = active;
        this.name = name;
    }

    public Integer getAccessControlId() {
        return this.accessControlId;
    }

    public void setAccessControlId(Integer accessControlId) {
        this.accessControlId = accessControlId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblStaffGroup getTblStaffGroup() {
        return this.tblStaffGroup;
    }

    public void setTblStaffGroup(TblStaffGroup tblStaffGroup) {
        this.tblStaffGroup = tblStaffGroup;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getObject() {
        return this.object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
