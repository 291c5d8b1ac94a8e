/*
 * Records one stock operation on an item at a branch by a staff member at a date-time, tagged with
 * a type string plus optional attributes and remarks text. Identity comes from stockOperationId,
 * which getId, hashCode and equals read, falling back to the superclass while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

public class TblStockOperation extends GazelleEntity {

    @Override
    public Integer getId() {
        return getStockOperationId();
    }

    @Override
    public Class getEntityClass() {
        return TblStockOperation.class;
    }

    /**
     * Moves from the superclass hash to the id's hash once setStockOperationId first sets a
     * non-null id.
     */
    @Override
    public int hashCode() {
        if (getStockOperationId() == null) {
            return super.hashCode();
        }
        return getStockOperationId().hashCode();
    }

    /**
     * Operations with ids 21 and 21 are equal whatever their type. If either id is null the
     * superclass decides, and objects that are not a TblStockOperation are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblStockOperation) {
            if (this.getStockOperationId() != null && ((TblStockOperation) o).getStockOperationId() != null) {
                return this.getStockOperationId().equals(((TblStockOperation) o).getStockOperationId());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    private Integer stockOperationId;
    private Date version;
    private TblStaff tblStaff;
    private TblBranch tblBranch;
    /**
     * The item the operation applies to; the branch is held separately rather than read through
     * the item.
     */
    private TblItem tblItem;
    private Date dateTime;
    /**
     * Free text; nothing in this class limits it to fixed values, and setting it does not change
     * any TblStock quantity.
     */
    private String type;
    private String attributes;
    private String remarks;

    public TblStockOperation() {
    }

    /**
     * Leaves attributes, remarks, id and version null; the overload below also takes attributes
     * and remarks.
     */
    public TblStockOperation(TblStaff tblStaff, TblBranch tblBranch, TblItem tblItem, Date dateTime, String type) {
        this.tblStaff = tblStaff;
        this.tblBranch = tblBranch;
        this.tblItem = tblItem;
        this.dateTime = dateTime;
        this.type = type;
    }

    /**
     * Takes every field except the id and version, which are left for the setters.
     */
    public TblStockOperation(TblStaff tblStaff, TblBranch tblBranch, TblItem tblItem, Date dateTime, String type, String attributes, String remarks) {
        this.tblStaff = tblStaff;
        this.tblBranch = tblBranch;
        this.tblItem = tblItem;
        this.dateTime = dateTime;
        this.type = type;
        this.attributes = attributes;
        this.remarks = remarks;
    }

    public Integer getStockOperationId() {
        return this.stockOperationId;
    }

    public void setStockOperationId(Integer stockOperationId) {
        this.stockOperationId = stockOperationId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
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

    public TblItem getTblItem() {
        return this.tblItem;
    }

    public void setTblItem(TblItem tblItem) {
        this.tblItem = tblItem;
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

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
