/*
 * Holds one payment record as a plain data object: staff, supplier and branch references, monetary
 * amounts as BigDecimal, text fields and a set of TblPaymentItem children. Identity comes from
 * paymentId, which getId, hashCode and equals all read. So two instances with the same non-null ID
 * count as the same payment whatever their other fields hold. Nothing here links the two sides of
 * the payment–item relation: TblPaymentItem.tblPayment and this object's item set are assigned
 * independently.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TblPayment entity.
 */
public class TblPayment extends GazelleEntity {

    /*
     * Overridden methods from base's parent
     */
    @Override
    public Integer getId() {
        // paymentId is null until setPaymentId is called, because neither constructor assigns it.
        return getPaymentId();
    }

    @Override
    public Class getEntityClass() {
        return TblPayment.class;
    }

    /*
     * Overridden methods from java's Object parent
     */
	/**
	 * Uses the parent's hash code while this object's ID is null, otherwise the hash code of the ID.
	 */
    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so a payment with ID 42 hashes to 42. This
        // matches equals, which treats any two payments with ID 42 as equal.
        if (this.getPaymentId() == null) {
            return super.hashCode();
        } else {
            return this.getPaymentId().hashCode();
        }
    }
	
	/**
	 * Uses the parent's equality check if either object's ID is null, otherwise compares the IDs.
	 */    
    @Override
    public boolean equals(Object o) {
        // A null argument or any other type fails instanceof and yields false. The parent's check
        // only runs when at least one side lacks an ID, for example an instance with ID 5 compared
        // with one whose ID is still null.
        if (o instanceof TblPayment) {
            if (this.getPaymentId() == null || ((TblPayment) o).getPaymentId() == null) {
                return super.equals(o);
            } else {
                return this.getPaymentId().equals(((TblPayment) o).getPaymentId());
            }
        }
        return false;
    }

    /**
     * Primary key; objects built by either constructor start with it null.
     */
    private Integer paymentId;
    private Date version;
    private TblStaff tblStaff;
    private TblSupplier tblSupplier;
    private TblBranch tblBranch;
    private String type;
    private String reference;
    private Date dateTime;
    private BigDecimal discount;
    private String remarks;
    private BigDecimal amount;
    private String attributes;
    private BigDecimal localAmount;
    /**
     * Starts as an empty set, so a default-constructed payment returns a non-null collection. The
     * full constructor and the setter replace it with whatever set they are given, including null,
     * without copying.
     */
    private Set<TblPaymentItem> tblPaymentItems = new HashSet<TblPaymentItem>(0);

    public TblPayment() {
    }

    /**
     * Leaves remarks, attributes and localAmount null and keeps the empty item set; paymentId and
     * version are not set.
     */
    public TblPayment(TblStaff tblStaff, TblSupplier tblSupplier, TblBranch tblBranch, String type, String reference,
	    Date dateTime, BigDecimal discount, BigDecimal amount) {
	this.tblStaff = tblStaff;
	this.tblSupplier = tblSupplier;
	this.tblBranch = tblBranch;
	this.type = type;
	this.reference = reference;
	this.dateTime = dateTime;
	this.discount = discount;
	this.amount = amount;
    }

    public TblPayment(TblStaff tblStaff, TblSupplier tblSupplier, TblBranch tblBranch, String type, String reference,
	    Date dateTime, BigDecimal discount, String remarks, BigDecimal amount, String attributes,
	    BigDecimal localAmount, Set<TblPaymentItem> tblPaymentItems) {
	this.tblStaff = tblStaff;
	this.tblSupplier = tblSupplier;
	this.tblBranch = tblBranch;
	this.type = type;
	this.reference = reference;
	this.dateTime = dateTime;
	this.discount = discount;
	this.remarks = remarks;
	this.amount = amount;
	this.attributes = attributes;
	this.localAmount = localAmount;
	this.tblPaymentItems = tblPaymentItems;
    }

    public Integer getPaymentId() {
	return this.paymentId;
    }

    public void setPaymentId(Integer paymentId) {
	this.paymentId = paymentId;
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

    public TblSupplier getTblSupplier() {
	return this.tblSupplier;
    }

    public void setTblSupplier(TblSupplier tblSupplier) {
	this.tblSupplier = tblSupplier;
    }

    public TblBranch getTblBranch() {
	return this.tblBranch;
    }

    public void setTblBranch(TblBranch tblBranch) {
	this.tblBranch = tblBranch;
    }

    public String getType() {
	return this.type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public String getReference() {
	return this.reference;
    }

    public void setReference(String reference) {
	this.reference = reference;
    }

    public Date getDateTime() {
	return this.dateTime;
    }

    /**
     * Date is mutable and kept by reference, so changing the passed object afterwards also changes
     * this payment's dateTime.
     */
    public void setDateTime(Date dateTime) {
	this.dateTime = dateTime;
    }

    public BigDecimal getDiscount() {
	return this.discount;
    }

    public void setDiscount(BigDecimal discount) {
	this.discount = discount;
    }

    public String getRemarks() {
	return this.remarks;
    }

    public void setRemarks(String remarks) {
	this.remarks = remarks;
    }

    public BigDecimal getAmount() {
	return this.amount;
    }

    public void setAmount(BigDecimal amount) {
	this.amount = amount;
    }

    public String getAttributes() {
	return this.attributes;
    }

    public void setAttributes(String attributes) {
	this.attributes = attributes;
    }

    public BigDecimal getLocalAmount() {
	return this.localAmount;
    }

    public void setLocalAmount(BigDecimal localAmount) {
	this.localAmount = localAmount;
    }

    public Set<TblPaymentItem> getTblPaymentItems() {
	return this.tblPaymentItems;
    }

    public void setTblPaymentItems(Set<TblPaymentItem> tblPaymentItems) {
	// Stores the caller's set itself, so later changes to that set show through
	// getTblPaymentItems.
	this.tblPaymentItems = tblPaymentItems;
    }

}
