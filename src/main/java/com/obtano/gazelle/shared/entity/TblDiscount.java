/*
 * Holds one discount record: a rate, a date range, a type string, an optional cash-back rate, an
 * active flag and an item quantity. It also has optional links to one customer group, class, brand
 * and item, plus sets of sale items and branches. Identity follows discountId: the base class
 * decides hashing and equality until the key is set, and the key decides after that.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblDiscount extends GazelleEntity {

    private Integer discountId;
    private TblCustomerGroup tblCustomerGroup;
    private TblClass tblClass;
    private TblBrand tblBrand;
    private TblItem tblItem;
    private String name;
    /**
     * This is a primitive, so an unset rate reads as 0.0, unlike percentCashBack, which can be
     * null.
     */
    private double percent;
    private Date startDateTime;
    private Date endDateTime;
    private String type;
    /**
     * This is boxed, so null is a possible value. Only the longest constructor assigns it, so the
     * shorter ones leave it null.
     */
    private Double percentCashBack;
    private boolean active;

    @Override
    public Integer getId() {
        return getDiscountId();
    }

    @Override
    public Class getEntityClass() {
        return TblDiscount.class;
    }

    /**
     * A null key uses the base hash. Once setDiscountId stores a key, the hash becomes that
     * Integer's hash, for example 42 for key 42, so the value changes at that point.
     */
    @Override
    public int hashCode() {
        if (getDiscountId() == null) {
            return super.hashCode();
        }
        return getDiscountId().hashCode();
    }

    /**
     * When both keys are non-null, they are compared by value. When one or both are null, the base
     * equals decides. Any non-discount object, or null, returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TblDiscount) {
            if (getDiscountId() != null
                    && ((TblDiscount) obj).getDiscountId() != null) {
                return getDiscountId().equals(
                        ((TblDiscount) obj).getDiscountId());
            } else {
                return super.equals(obj);
            }
        }
        return false;
    }
    /**
     * These default to empty sets, so the no-argument and seven-argument constructors leave
     * non-null collections.
     */
    private Set<TblSaleItem> tblSaleItems = new HashSet<TblSaleItem>(0);
    private Set<TblBranch> tblBranchs = new HashSet<TblBranch>(0);
/**
 * Stays 0 when the no-argument constructor is used.
 */
private int itemQuantity =0;
    public TblDiscount() {
    }

    /**
     * Leaves the customer group, class, brand, item and cash-back rate null, and keeps the default
     * empty sets.
     */
    public TblDiscount(String name, double percent, Date startDateTime,
            Date endDateTime, String type, boolean active,int itemQuantity) {
        this.name = name;
        this.percent = percent;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.type = type;
        this.active = active;
        this.itemQuantity = itemQuantity;
    }

    /**
     * Sets every field except discountId. The two sets are stored as given, so passing null leaves
     * that collection null instead of empty.
     */
    public TblDiscount(TblCustomerGroup tblCustomerGroup, TblClass tblClass,
            TblBrand tblBrand, TblItem tblItem, String name, double percent,
            Date startDateTime, Date endDateTime, String type,
            Double percentCashBack, boolean active,
            int itemQuantity,Set<TblSaleItem> tblSaleItems,
            Set<TblBranch> tblBranchs) {
        this.tblCustomerGroup = tblCustomerGroup;
        this.tblClass = tblClass;
        this.tblBrand = tblBrand;
        this.tblItem = tblItem;
        this.name = name;
        this.percent = percent;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.type = type;
        this.percentCashBack = percentCashBack;
        this.active = active;
        this.tblSaleItems = tblSaleItems;
        this.tblBranchs = tblBranchs;
        this.itemQuantity = itemQuantity;
    }

    public Integer getDiscountId() {
        return this.discountId;
    }

    public void setDiscountId(Integer discountId) {
        this.discountId = discountId;
    }

    public TblCustomerGroup getTblCustomerGroup() {
        return this.tblCustomerGroup;
    }

    public void setTblCustomerGroup(TblCustomerGroup tblCustomerGroup) {
        this.tblCustomerGroup = tblCustomerGroup;
    }

    public TblClass getTblClass() {
        return this.tblClass;
    }

    public void setTblClass(TblClass tblClass) {
        this.tblClass = tblClass;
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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPercent() {
        return this.percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getPercentCashBack() {
        return this.percentCashBack;
    }

    public void setPercentCashBack(Double percentCashBack) {
        this.percentCashBack = percentCashBack;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Set<TblSaleItem> getTblSaleItems() {
        return tblSaleItems;
    }

    public void setTblSaleItems(Set<TblSaleItem> tblSaleItems) {
        this.tblSaleItems = tblSaleItems;
    }

    public Set<TblBranch> getTblBranchs() {
        return tblBranchs;
    }

    public void setTblBranchs(Set<TblBranch> tblBranchs) {
        this.tblBranchs = tblBranchs;
    }

    public int getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(int itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    

}
