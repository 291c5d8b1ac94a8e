/*
 * Holds one counted line within a stock count: a staff member, the item and brand, a date-time,
 * the recorded stock quantity, the counted quantity and remarks. Identity comes from
 * stockCountItemId, read by getId, hashCode and equals, with the superclass deciding while it is
 * null. It carries no version field.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

public class TblStockCountItem extends GazelleEntity {

    @Override
    public Integer getId() {
        return getStockCountItemId();
    }

    @Override
    public Class getEntityClass() {
        return TblStockCountItem.class;
    }

    /**
     * Moves from the superclass hash to the id's hash once setStockCountItemId first sets a
     * non-null id.
     */
    @Override
    public int hashCode() {
        if (getStockCountItemId() == null) {
            return super.hashCode();
        }
        return getStockCountItemId().hashCode();
    }

    /**
     * Lines with ids 9 and 9 are equal even if their counts differ; if either id is null the
     * superclass decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblStockCountItem) {
            if (this.getStockCountItemId() != null && ((TblStockCountItem) o).getStockCountItemId() != null) {
                return this.getStockCountItemId().equals(((TblStockCountItem) o).getStockCountItemId());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    private Integer stockCountItemId;
    private TblStaff tblStaff;
    /**
     * Back link to the owning count; setting it does not add this line to that count's
     * tblStockCountItems set.
     */
    private TblStockCount tblStockCount;
    private TblBrand tblBrand;
    private TblItem tblItem;
    private Date dateTime;
    /**
     * Integer rather than int, so either quantity can be null, as it is after the four-argument
     * constructor. A difference such as 10 in stock against 8 counted is not computed here.
     */
    private Integer stockQuantity;
    private Integer countQuantity;
    private String remarks;

    public TblStockCountItem() {
    }

    /**
     * Leaves brand, item and both quantities null for the setters to fill.
     */
    public TblStockCountItem(TblStaff tblStaff, TblStockCount tblStockCount, Date dateTime, String remarks) {
        this.tblStaff = tblStaff;
        this.tblStockCount = tblStockCount;
        this.dateTime = dateTime;
        this.remarks = remarks;
    }

    public TblStockCountItem(TblStaff tblStaff, TblStockCount tblStockCount, TblBrand tblBrand, TblItem tblItem, Date dateTime, Integer stockQuantity, Integer countQuantity, String remarks) {
        this.tblStaff = tblStaff;
        this.tblStockCount = tblStockCount;
        this.tblBrand = tblBrand;
        this.tblItem = tblItem;
        this.dateTime = dateTime;
        this.stockQuantity = stockQuantity;
        this.countQuantity = countQuantity;
        this.remarks = remarks;
    }

    public Integer getStockCountItemId() {
        return this.stockCountItemId;
    }

    public void setStockCountItemId(Integer stockCountItemId) {
        this.stockCountItemId = stockCountItemId;
    }

    public TblStaff getTblStaff() {
        return this.tblStaff;
    }

    public void setTblStaff(TblStaff tblStaff) {
        this.tblStaff = tblStaff;
    }

    public TblStockCount getTblStockCount() {
        return this.tblStockCount;
    }

    public void setTblStockCount(TblStockCount tblStockCount) {
        this.tblStockCount = tblStockCount;
    }

    public TblBrand getTblBrand() {
        return this.tblBrand;
    }

    public void setTblBrand(TblBrand tblBrand) {
        this.tblBrand = tblBrand;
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

    public Integer getStockQuantity() {
        return this.stockQuantity;
    }

    public void setStockQuantity(Integer stockQuantity) {
        this.stockQuantity = stockQuantity;
    }

    public Integer getCountQuantity() {
        return this.countQuantity;
    }

    /**
     * Stores null as given, so callers that unbox the value to int must check for null first.
     */
    public void setCountQuantity(Integer countQuantity) {
        this.countQuantity = countQuantity;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
