/*
 * Holds one stock count session at a branch, with a date-time, serial, remarks, completed flag,
 * attributes text and the set of counted item lines. Identity comes from stockCountId, which
 * getId, hashCode and equals read, falling back to the superclass while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblStockCount extends GazelleEntity {

    @Override
    public Integer getId() {
        return getStockCountId();
    }

    @Override
    public Class getEntityClass() {
        return TblStockCount.class;
    }

    /**
     * Moves from the superclass hash to the id's hash when setStockCountId first sets a non-null
     * id.
     */
    @Override
    public int hashCode() {
        if (getStockCountId() == null) {
            return super.hashCode();
        }
        return getStockCountId().hashCode();
    }

    /**
     * Sessions with ids 2 and 2 are equal whatever their items; if either id is null the
     * superclass decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblStockCount) {
            if (this.getStockCountId() != null && ((TblStockCount) o).getStockCountId() != null) {
                return this.getStockCountId().equals(((TblStockCount) o).getStockCountId());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    private Integer stockCountId;
    private Date version;
    private TblBranch tblBranch;
    private Date dateTime;
    private String serial;
    private String remarks;
    /**
     * Primitive, so it reads false when never set. Nothing here stops the item lines from changing
     * after it becomes true.
     */
    private boolean completed;
    private String attributes;
    /**
     * Starts empty, so the getter returns a set after the first two constructors. The full
     * constructor and the setter replace it with the given set, which may be null.
     */
    private Set<TblStockCountItem> tblStockCountItems = new HashSet<TblStockCountItem>(0);

    public TblStockCount() {
    }

    /**
     * Leaves attributes null and the item set empty.
     */
    public TblStockCount(TblBranch tblBranch, Date dateTime, String serial, String remarks, boolean completed) {
        this.tblBranch = tblBranch;
        this.dateTime = dateTime;
        this.serial = serial;
        this.remarks = remarks;
        this.completed = completed;
    }

    public TblStockCount(TblBranch tblBranch, Date dateTime, String serial, String remarks, boolean completed, String attributes, Set<TblStockCountItem> tblStockCountItems) {
        this.tblBranch = tblBranch;
        this.dateTime = dateTime;
        this.serial = serial;
        this.remarks = remarks;
        this.completed = completed;
        this.attributes = attributes;
        this.tblStockCountItems = tblStockCountItems;
    }

    public Integer getStockCountId() {
        return this.stockCountId;
    }

    public void setStockCountId(Integer stockCountId) {
        this.stockCountId = stockCountId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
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

    public String getSerial() {
        return this.serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the field itself. Adding a line here does not set that line's tblStockCount, so
     * callers must link both sides.
     */
    public Set<TblStockCountItem> getTblStockCountItems() {
        return this.tblStockCountItems;
    }

    public void setTblStockCountItems(Set<TblStockCountItem> tblStockCountItems) {
        this.tblStockCountItems = tblStockCountItems;
    }

}
