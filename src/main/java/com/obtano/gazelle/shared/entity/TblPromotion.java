/*
 * Holds one promotion rule: a name, start and end dates, an active flag, an optional customer
 * group, and two TblItem references, each with its own quantity. The discount is held as a double.
 * It also keeps a set of TblBranch and a set of TblSaleItem. Identity is promotionId, read by
 * getId, hashCode and equals. Unlike the other entities here it has no version field.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TblPromotion entity.
 */
public class TblPromotion extends GazelleEntity {

    /*
     * Overridden methods from base's parent
     */
    @Override
    public Integer getId() {
        return getPromotionId();
    }

    @Override
    public Class getEntityClass() {
        return TblPromotion.class;
    }

    /*
     * Overridden methods from java's Object parent
     */
	/**
	 * Uses the parent's hash code while this object's ID is null, otherwise the hash code of the ID.
	 */
    @Override
    public int hashCode() {
        // Promotion ID 9 hashes to 9, which keeps hashCode consistent with the ID comparison in
        // equals.
        if (this.getPromotionId() == null) {
            return super.hashCode();
        } else {
            return this.getPromotionId().hashCode();
        }
    }
	
	/**
	 * Uses the parent's equality check if either object's ID is null, otherwise compares the IDs.
	 */    
    @Override
    public boolean equals(Object o) {
        // Once both IDs are set, fields such as name or dates play no part, so an edited copy with
        // the same ID still compares equal. A null argument fails instanceof and gives false.
        if (o instanceof TblPromotion) {
            if (this.getPromotionId() == null || ((TblPromotion) o).getPromotionId() == null) {
                return super.equals(o);
            } else {
                return this.getPromotionId().equals(((TblPromotion) o).getPromotionId());
            }
        }
        return false;
    }

    private Integer promotionId;
    private TblCustomerGroup tblCustomerGroup;
    /**
     * Both references have type TblItem, so swapping them in a constructor call still compiles.
     * Both constructors take the promo item first, then the item.
     */
    private TblItem tblItemByPromoItemId;
    private TblItem tblItemByItemId;
    private String name;
    /**
     * Both dates are stored as given; nothing in this class compares them or checks that start
     * precedes end.
     */
    private Date startDateTime;
    private Date endDateTime;
    /**
     * The int quantities and the double discount are primitives and default to 0 on a
     * default-constructed promotion.
     */
    private int itemQuantity;
    private int promoItemQuantity;
    private double promoDiscount;
    private boolean active;
    private Set<TblBranch> tblBranchs = new HashSet<TblBranch>(0);
    private Set<TblSaleItem> tblSaleItems = new HashSet<TblSaleItem>(0);

    public TblPromotion() {
    }

    /**
     * Leaves tblCustomerGroup null and both sets empty; no constructor sets promotionId.
     */
    public TblPromotion(TblItem tblItemByPromoItemId, TblItem tblItemByItemId, String name, Date startDateTime,
	    Date endDateTime, int itemQuantity, int promoItemQuantity, double promoDiscount, boolean active) {
	this.tblItemByPromoItemId = tblItemByPromoItemId;
	this.tblItemByItemId = tblItemByItemId;
	this.name = name;
	this.startDateTime = startDateTime;
	this.endDateTime = endDateTime;
	this.itemQuantity = itemQuantity;
	this.promoItemQuantity = promoItemQuantity;
	this.promoDiscount = promoDiscount;
	this.active = active;
    }

    /**
     * Takes tblCustomerGroup first, then the same promo-item-before-item order as the shorter
     * constructor. Both sets are stored without copying.
     */
    public TblPromotion(TblCustomerGroup tblCustomerGroup, TblItem tblItemByPromoItemId, TblItem tblItemByItemId,
	    String name, Date startDateTime, Date endDateTime, int itemQuantity, int promoItemQuantity,
	    double promoDiscount, boolean active, Set<TblBranch> tblBranchs, Set<TblSaleItem> tblSaleItems) {
	this.tblCustomerGroup = tblCustomerGroup;
	this.tblItemByPromoItemId = tblItemByPromoItemId;
	this.tblItemByItemId = tblItemByItemId;
	this.name = name;
	this.startDateTime = startDateTime;
	this.endDateTime = endDateTime;
	this.itemQuantity = itemQuantity;
	this.promoItemQuantity = promoItemQuantity;
	this.promoDiscount = promoDiscount;
	this.active = active;
	this.tblBranchs = tblBranchs;
	this.tblSaleItems = tblSaleItems;
    }

    public Integer getPromotionId() {
	return this.promotionId;
    }

    public void setPromotionId(Integer promotionId) {
	this.promotionId = promotionId;
    }

    public TblCustomerGroup getTblCustomerGroup() {
	return this.tblCustomerGroup;
    }

    public void setTblCustomerGroup(TblCustomerGroup tblCustomerGroup) {
	this.tblCustomerGroup = tblCustomerGroup;
    }

    public TblItem getTblItemByPromoItemId() {
	return this.tblItemByPromoItemId;
    }

    public void setTblItemByPromoItemId(TblItem tblItemByPromoItemId) {
	this.tblItemByPromoItemId = tblItemByPromoItemId;
    }

    public TblItem getTblItemByItemId() {
	return this.tblItemByItemId;
    }

    public void setTblItemByItemId(TblItem tblItemByItemId) {
	this.tblItemByItemId = tblItemByItemId;
    }

    public String getName() {
	return this.name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public Date getStartDateTime() {
	return this.startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
	this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
	return this.endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
	this.endDateTime = endDateTime;
    }

    public int getItemQuantity() {
	return this.itemQuantity;
    }

    public void setItemQuantity(int itemQuantity) {
	this.itemQuantity = itemQuantity;
    }

    public int getPromoItemQuantity() {
	return this.promoItemQuantity;
    }

    public void setPromoItemQuantity(int promoItemQuantity) {
	this.promoItemQuantity = promoItemQuantity;
    }

    public double getPromoDiscount() {
	return this.promoDiscount;
    }

    public void setPromoDiscount(double promoDiscount) {
	this.promoDiscount = promoDiscount;
    }

    public boolean isActive() {
	return this.active;
    }

    public void setActive(boolean active) {
	this.active = active;
    }

    public Set<TblBranch> getTblBranchs() {
	return this.tblBranchs;
    }

    public void setTblBranchs(Set<TblBranch> tblBranchs) {
	// Replaces the set reference, so passing null makes getTblBranchs return null.
	this.tblBranchs = tblBranchs;
    }

    public Set<TblSaleItem> getTblSaleItems() {
	return this.tblSaleItems;
    }

    public void setTblSaleItems(Set<TblSaleItem> tblSaleItems) {
	this.tblSaleItems = tblSaleItems;
    }

}
