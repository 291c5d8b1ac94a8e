/*
 * Holds one purchase record: staff, supplier and branch references, an invoice number and date,
 * and a posted flag. Its money values (amount, tax, unpaid amount, shipping and handling, rounding
 * error) are BigDecimal, while exchangeRate is a double. It also keeps sets of transfers, purchase
 * items and payment items. Identity is purchaseId, which getId, hashCode and equals all read. The
 * payment-item set and TblPaymentItem.tblPurchase point at each other, but nothing here keeps them
 * in step, so callers must set both sides.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TblPurchase entity.
 */
public class TblPurchase extends GazelleEntity {

    /*
     * Overridden methods from base's parent
     */
    @Override
    public Integer getId() {
        // Returns purchaseId, which stays null until setPurchaseId is called because neither
        // constructor assigns it.
        return getPurchaseId();
    }

    @Override
    public Class getEntityClass() {
        return TblPurchase.class;
    }

    /*
     * Overridden methods from java's Object parent
     */
	/**
	 * Uses the parent's hash code while this object's ID is null, otherwise the hash code of the ID.
	 */
    @Override
    public int hashCode() {
        // Purchase ID 100 hashes to 100, so equal IDs share a hash code, as equals needs.
        if (this.getPurchaseId() == null) {
            return super.hashCode();
        } else {
            return this.getPurchaseId().hashCode();
        }
    }
	
	/**
	 * Uses the parent's equality check if either object's ID is null, otherwise compares the IDs.
	 */    
    @Override
    public boolean equals(Object o) {
        // An instance with ID 4 and one with a null ID go to the parent's equals. Two with ID 4
        // are equal whatever their amounts, and null gives false.
        if (o instanceof TblPurchase) {
            if (this.getPurchaseId() == null || ((TblPurchase) o).getPurchaseId() == null) {
                return super.equals(o);
            } else {
                return this.getPurchaseId().equals(((TblPurchase) o).getPurchaseId());
            }
        }
        return false;
    }

    private Integer purchaseId;
    /**
     * Typed as a Date rather than a number; only setVersion assigns it.
     */
    private Date version;
    private TblStaff tblStaff;
    private TblSupplier tblSupplier;
    private TblBranch tblBranch;
    private String invoiceNo;
    private Date dateTime;
    /**
     * The money fields are BigDecimal and are stored as passed, with no scale or rounding applied
     * in this class.
     */
    private BigDecimal amount;
    private BigDecimal tax;
    private String note;
    /**
     * Primitive, so a default-constructed purchase starts unposted (false).
     */
    private boolean posted;
    private BigDecimal unpaidAmount;
    private BigDecimal shippingHandling;
    private BigDecimal roundingError;
    private String deliveryOrderNo;
    private String attributes;
    /**
     * A primitive double, unlike the BigDecimal amounts, so a default-constructed purchase starts
     * at 0.0.
     */
    private double exchangeRate;
    /**
     * All three sets start empty so their getters return non-null on a default-constructed
     * purchase. The full constructor and the setters can replace them with null.
     */
    private Set<TblTransfer> tblTransfers = new HashSet<TblTransfer>(0);
    private Set<TblPurchaseItem> tblPurchaseItems = new HashSet<TblPurchaseItem>(0);
    private Set<TblPaymentItem> tblPaymentItems = new HashSet<TblPaymentItem>(0);

    public TblPurchase() {
    }

    /**
     * Takes twelve values. Note, deliveryOrderNo and attributes stay null, the three sets stay
     * empty, and purchaseId and version are not set.
     */
    public TblPurchase(TblStaff tblStaff, TblSupplier tblSupplier, TblBranch tblBranch, String invoiceNo,
	    Date dateTime, BigDecimal amount, BigDecimal tax, boolean posted, BigDecimal unpaidAmount,
	    BigDecimal shippingHandling, BigDecimal roundingError, double exchangeRate) {
	this.tblStaff = tblStaff;
	this.tblSupplier = tblSupplier;
	this.tblBranch = tblBranch;
	this.invoiceNo = invoiceNo;
	this.dateTime = dateTime;
	this.amount = amount;
	this.tax = tax;
	this.posted = posted;
	this.unpaidAmount = unpaidAmount;
	this.shippingHandling = shippingHandling;
	this.roundingError = roundingError;
	this.exchangeRate = exchangeRate;
    }

    /**
     * Stores the three given sets directly, so later changes the caller makes to those sets appear
     * in this purchase.
     */
    public TblPurchase(TblStaff tblStaff, TblSupplier tblSupplier, TblBranch tblBranch, String invoiceNo,
	    Date dateTime, BigDecimal amount, BigDecimal tax, String note, boolean posted, BigDecimal unpaidAmount,
	    BigDecimal shippingHandling, BigDecimal roundingError, String deliveryOrderNo, String attributes,
	    double exchangeRate, Set<TblTransfer> tblTransfers, Set<TblPurchaseItem> tblPurchaseItems,
	    Set<TblPaymentItem> tblPaymentItems) {
	this.tblStaff = tblStaff;
	this.tblSupplier = tblSupplier;
	this.tblBranch = tblBranch;
	this.invoiceNo = invoiceNo;
	this.dateTime = dateTime;
	this.amount = amount;
	this.tax = tax;
	this.note = note;
	this.posted = posted;
	this.unpaidAmount = unpaidAmount;
	this.shippingHandling = shippingHandling;
	this.roundingError = roundingError;
	this.deliveryOrderNo = deliveryOrderNo;
	this.attributes = attributes;
	this.exchangeRate = exchangeRate;
	this.tblTransfers = tblTransfers;
	this.tblPurchaseItems = tblPurchaseItems;
	this.tblPaymentItems = tblPaymentItems;
    }

    public Integer getPurchaseId() {
	return this.purchaseId;
    }

    public void setPurchaseId(Integer purchaseId) {
	this.purchaseId = purchaseId;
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

    public String getInvoiceNo() {
	return this.invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
	this.invoiceNo = invoiceNo;
    }

    public Date getDateTime() {
	return this.dateTime;
    }

    /**
     * The Date is kept by reference, so changing the argument later also changes this purchase's
     * date.
     */
    public void setDateTime(Date dateTime) {
	this.dateTime = dateTime;
    }

    public BigDecimal getAmount() {
	return this.amount;
    }

    public void setAmount(BigDecimal amount) {
	this.amount = amount;
    }

    public BigDecimal getTax() {
	return this.tax;
    }

    public void setTax(BigDecimal tax) {
	this.tax = tax;
    }

    public String getNote() {
	return this.note;
    }

    public void setNote(String note) {
	this.note = note;
    }

    public boolean isPosted() {
	return this.posted;
    }

    public void setPosted(boolean posted) {
	this.posted = posted;
    }

    public BigDecimal getUnpaidAmount() {
	return this.unpaidAmount;
    }

    public void setUnpaidAmount(BigDecimal unpaidAmount) {
	this.unpaidAmount = unpaidAmount;
    }

    public BigDecimal getShippingHandling() {
	return this.shippingHandling;
    }

    public void setShippingHandling(BigDecimal shippingHandling) {
	this.shippingHandling = shippingHandling;
    }

    public BigDecimal getRoundingError() {
	return this.roundingError;
    }

    public void setRoundingError(BigDecimal roundingError) {
	this.roundingError = roundingError;
    }

    public String getDeliveryOrderNo() {
	return this.deliveryOrderNo;
    }

    public void setDeliveryOrderNo(String deliveryOrderNo) {
	this.deliveryOrderNo = deliveryOrderNo;
    }

    public String getAttributes() {
	return this.attributes;
    }

    public void setAttributes(String attributes) {
	this.attributes = attributes;
    }

    public double getExchangeRate() {
	return this.exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
	this.exchangeRate = exchangeRate;
    }

    public Set<TblTransfer> getTblTransfers() {
	return this.tblTransfers;
    }

    public void setTblTransfers(Set<TblTransfer> tblTransfers) {
	this.tblTransfers = tblTransfers;
    }

    public Set<TblPurchaseItem> getTblPurchaseItems() {
	return this.tblPurchaseItems;
    }

    public void setTblPurchaseItems(Set<TblPurchaseItem> tblPurchaseItems) {
	this.tblPurchaseItems = tblPurchaseItems;
    }

    public Set<TblPaymentItem> getTblPaymentItems() {
	return this.tblPaymentItems;
    }

    public void setTblPaymentItems(Set<TblPaymentItem> tblPaymentItems) {
	// Replacing the set does not update the tblPurchase field of the items in it.
	this.tblPaymentItems = tblPaymentItems;
    }

}
