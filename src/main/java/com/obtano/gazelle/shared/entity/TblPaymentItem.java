/*
 * Holds one line of a payment: an amount that links a TblPayment to a TblPurchase. Identity is
 * paymentItemId, used alike by getId, hashCode and equals. The payment and purchase references are
 * plain fields, so setting them does not add this item to either parent's item set.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * TblPaymentItem entity.
 */
public class TblPaymentItem extends GazelleEntity {

    /*
     * Overridden methods from base's parent
     */
    @Override
    public Integer getId() {
        // Null until setPaymentItemId runs, since no constructor assigns the key.
        return getPaymentItemId();
    }

    @Override
    public Class getEntityClass() {
        return TblPaymentItem.class;
    }

    /*
     * Overridden methods from java's Object parent
     */
	/**
	 * Uses the parent's hash code while this object's ID is null, otherwise the hash code of the ID.
	 */
    @Override
    public int hashCode() {
        if (this.getPaymentItemId() == null) {
            return super.hashCode();
        } else {
            return this.getPaymentItemId().hashCode();
        }
    }
	
	/**
	 * Uses the parent's equality check if either object's ID is null, otherwise compares the IDs.
	 */    
    @Override
    public boolean equals(Object o) {
        // Two items with ID 3 are equal regardless of their amount or parents. If either ID is
        // null the comparison goes to the parent, and a null or non-item argument gives false.
        if (o instanceof TblPaymentItem) {
            if (this.getPaymentItemId() == null || ((TblPaymentItem) o).getPaymentItemId() == null) {
                return super.equals(o);
            } else {
                return this.getPaymentItemId().equals(((TblPaymentItem) o).getPaymentItemId());
            }
        }
        return false;
    }

    private Integer paymentItemId;
    private Date version;
    private TblPurchase tblPurchase;
    private TblPayment tblPayment;
    private BigDecimal amount;

    public TblPaymentItem() {
    }

    /**
     * Leaves paymentItemId and version null; the payment and purchase are stored as given and may
     * be null.
     */
    public TblPaymentItem(TblPurchase tblPurchase, TblPayment tblPayment, BigDecimal amount) {
	this.tblPurchase = tblPurchase;
	this.tblPayment = tblPayment;
	this.amount = amount;
    }

    public Integer getPaymentItemId() {
	return this.paymentItemId;
    }

    public void setPaymentItemId(Integer paymentItemId) {
	this.paymentItemId = paymentItemId;
    }

    public Date getVersion() {
	return this.version;
    }

    public void setVersion(Date version) {
	this.version = version;
    }

    public TblPurchase getTblPurchase() {
	return this.tblPurchase;
    }

    public void setTblPurchase(TblPurchase tblPurchase) {
	this.tblPurchase = tblPurchase;
    }

    public TblPayment getTblPayment() {
	return this.tblPayment;
    }

    public void setTblPayment(TblPayment tblPayment) {
	this.tblPayment = tblPayment;
    }

    public BigDecimal getAmount() {
	return this.amount;
    }

    public void setAmount(BigDecimal amount) {
	this.amount = amount;
    }

}
