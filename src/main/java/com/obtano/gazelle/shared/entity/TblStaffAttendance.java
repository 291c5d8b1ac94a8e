/*
 * Holds one staff attendance record that links a staff member to a terminal and a branch at a
 * date-time, tagged with a type string and optional attributes text. Identity comes from
 * staffAttendanceId: getId, hashCode and equals all read it, and they fall back to the superclass
 * while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

public class TblStaffAttendance extends GazelleEntity {

    /**
     * Returns the same value as getStaffAttendanceId, so it is null until an id is assigned
     * through the setter.
     */
    @Override
    public Integer getId() {
        return getStaffAttendanceId();
    }

    @Override
    public Class getEntityClass() {
        return TblStaffAttendance.class;
    }

    /**
     * The branch taken depends on whether the id is set, so the hash code of one instance changes
     * when setStaffAttendanceId first gives it a non-null id.
     */
    @Override
    public int hashCode() {
        if (getStaffAttendanceId() == null) {
            return super.hashCode();
        }
        return getStaffAttendanceId().hashCode();
    }

    /**
     * Two records with ids 7 and 7 are equal by id alone, whatever their other fields. If either
     * id is null the superclass decides, and any object that is not a TblStaffAttendance is
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblStaffAttendance) {
            if (this.getStaffAttendanceId() != null && ((TblStaffAttendance) o).getStaffAttendanceId() != null) {
                return this.getStaffAttendanceId().equals(((TblStaffAttendance) o).getStaffAttendanceId());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    private Integer staffAttendanceId;
    private Date version;
    private TblTerminal tblTerminal;
    private TblStaff tblStaff;
    private TblBranch tblBranch;
    private Date dateTime;
    private String type;
    private String attributes;

    public TblStaffAttendance() {
    }

    /**
     * Leaves the id, version and attributes null; the overload below also sets attributes.
     */
    public TblStaffAttendance(TblTerminal tblTerminal, TblStaff tblStaff, TblBranch tblBranch, Date dateTime, String type) {
        this.tblTerminal = tblTerminal;
        this.tblStaff = tblStaff;
        this.tblBranch = tblBranch;
        this.dateTime = dateTime;
        this.type = type;
    }

    public TblStaffAttendance(TblTerminal tblTerminal, TblStaff tblStaff, TblBranch tblBranch, Date dateTime, String type, String attributes) {
        this.tblTerminal = tblTerminal;
        this.tblStaff = tblStaff;
        this.tblBranch = tblBranch;
        this.dateTime = dateTime;
        this.type = type;
        this.attributes = attributes;
    }

    public Integer getStaffAttendanceId() {
        return this.staffAttendanceId;
    }

    public void setStaffAttendanceId(Integer staffAttendanceId) {
        this.staffAttendanceId = staffAttendanceId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblTerminal getTblTerminal() {
        return this.tblTerminal;
    }

    public void setTblTerminal(TblTerminal tblTerminal) {
        this.tblTerminal = tblTerminal;
    }

    public TblStaff getTblStaff() {
        return this.tblStaff;
    }

    public void setTblStaff(TblStaff tblStaff) {
        this.tblStaff = tblStaff;
    }

    public TblBranch getTblBranch() {
        return this.tblBranch;
    }

    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }

    public Date getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

}
