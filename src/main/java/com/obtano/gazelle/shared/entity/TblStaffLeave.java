/*
 * Holds one leave request for a staff member at a branch: the leave type, first date, return date,
 * day count, reason and status, plus approval details. Two separate TblStaff links keep the person
 * on leave apart from the approving staff member. Identity comes from staffLeaveId, which getId,
 * hashCode and equals read, falling back to the superclass while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

public class TblStaffLeave extends GazelleEntity {

    @Override
    public Integer getId() {
        return getStaffLeaveId();
    }

    @Override
    public Class getEntityClass() {
        return TblStaffLeave.class;
    }

    /**
     * The value switches from the superclass hash to the id's hash when setStaffLeaveId first
     * gives a non-null id.
     */
    @Override
    public int hashCode() {
        if (getStaffLeaveId() == null) {
            return super.hashCode();
        }
        return getStaffLeaveId().hashCode();
    }

    /**
     * Requests with ids 12 and 12 are equal regardless of their dates or status; if either id is
     * null the superclass decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblStaffLeave) {
            if (this.getStaffLeaveId() != null && ((TblStaffLeave) o).getStaffLeaveId() != null) {
                return this.getStaffLeaveId().equals(((TblStaffLeave) o).getStaffLeaveId());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    private Integer staffLeaveId;
    private Date version;
    private TblStaff tblStaffByStaffId;
    /**
     * Only the full constructor sets this, together with approvedDateTime and approverComment;
     * otherwise it stays null until setTblStaffByApproverStaffId is called.
     */
    private TblStaff tblStaffByApproverStaffId;
    private TblBranch tblBranch;
    private String staffLeaveType;
    private Date firstDateOfLeave;
    private Date returnDate;
    /**
     * A double, so part days such as 1.5 can be stored. It is kept as given, and nothing here
     * derives it from firstDateOfLeave and returnDate.
     */
    private double noOfDays;
    private String reason;
    private String status;
    private Date approvedDateTime;
    private String approverComment;
    private String remarks;

    public TblStaffLeave() {
    }

    /**
     * Leaves the approver, approval time, approver comment and remarks null, so these can be
     * filled later through their setters.
     */
    public TblStaffLeave(TblStaff tblStaffByStaffId, TblBranch tblBranch, String staffLeaveType, Date firstDateOfLeave, Date returnDate, double noOfDays, String reason, String status) {
        this.tblStaffByStaffId = tblStaffByStaffId;
        this.tblBranch = tblBranch;
        this.staffLeaveType = staffLeaveType;
        this.firstDateOfLeave = firstDateOfLeave;
        this.returnDate = returnDate;
        this.noOfDays = noOfDays;
        this.reason = reason;
        this.status = status;
    }

    /**
     * Sets every field except the id and version, including the approval details.
     */
    public TblStaffLeave(TblStaff tblStaffByStaffId, TblStaff tblStaffByApproverStaffId, TblBranch tblBranch, String staffLeaveType, Date firstDateOfLeave, Date returnDate, double noOfDays, String reason, String status, Date approvedDateTime, String approverComment, String remarks) {
        this.tblStaffByStaffId = tblStaffByStaffId;
        this.tblStaffByApproverStaffId = tblStaffByApproverStaffId;
        this.tblBranch = tblBranch;
        this.staffLeaveType = staffLeaveType;
        this.firstDateOfLeave = firstDateOfLeave;
        this.returnDate = returnDate;
        this.noOfDays = noOfDays;
        this.reason = reason;
        this.status = status;
        this.approvedDateTime = approvedDateTime;
        this.approverComment = approverComment;
        this.remarks = remarks;
    }

    public Integer getStaffLeaveId() {
        return this.staffLeaveId;
    }

    public void setStaffLeaveId(Integer staffLeaveId) {
        this.staffLeaveId = staffLeaveId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblStaff getTblStaffByStaffId() {
        return this.tblStaffByStaffId;
    }

    public void setTblStaffByStaffId(TblStaff tblStaffByStaffId) {
        this.tblStaffByStaffId = tblStaffByStaffId;
    }

    public TblStaff getTblStaffByApproverStaffId() {
        return this.tblStaffByApproverStaffId;
    }

    public void setTblStaffByApproverStaffId(TblStaff tblStaffByApproverStaffId) {
        this.tblStaffByApproverStaffId = tblStaffByApproverStaffId;
    }

    public TblBranch getTblBranch() {
        return this.tblBranch;
    }

    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }

    public String getStaffLeaveType() {
        return this.staffLeaveType;
    }

    public void setStaffLeaveType(String staffLeaveType) {
        this.staffLeaveType = staffLeaveType;
    }

    public Date getFirstDateOfLeave() {
        return this.firstDateOfLeave;
    }

    public void setFirstDateOfLeave(Date firstDateOfLeave) {
        this.firstDateOfLeave = firstDateOfLeave;
    }

    public Date getReturnDate() {
        return this.returnDate;
    }

    public void setReturnDate(Date returnDate) {
        this.returnDate = returnDate;
    }

    public double getNoOfDays() {
        return this.noOfDays;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public void setNoOfDays(double noOfDays) {
        this.noOfDays = noOfDays;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Status is free text; nothing here limits it to fixed values or ties it to the approval
     * fields.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public Date getApprovedDateTime() {
        return this.approvedDateTime;
    }

    public void setApprovedDateTime(Date approvedDateTime) {
        this.approvedDateTime = approvedDateTime;
    }

    public String getApproverComment() {
        return this.approverComment;
    }

    public void setApproverComment(String approverComment) {
        this.approverComment = approverComment;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
