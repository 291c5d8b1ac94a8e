/*
 * Holds one transfer record as a plain mutable bean: an id, the staff member, source and
 * destination branches, an optional purchase, money totals held as BigDecimal, two exchange rates
 * held as double, and the set of its TblTransferItem lines. Identity rests on transferId, which
 * getId, hashCode and equals all read; hashCode and equals fall back to the inherited
 * GazelleEntity behaviour while that id is null. Nothing is computed from the fields, and every
 * setter stores its argument as given, with no checks.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblTransfer extends GazelleEntity {

    /**
     * Reports transferId as the generic id, so code working through GazelleEntity sees the same
     * value as getTransferId, including null before an id is set.
     */
    @Override
    public Integer getId() {
        return getTransferId();
    }
    
    /**
     * Returns the class literal rather than getClass(), so a subclass instance still reports
     * TblTransfer unless it overrides this method.
     */
    @Override
    public Class getEntityClass() {
        return TblTransfer.class;
    }
    
    /**
     * With an id of 42 the result is 42, because Integer.hashCode returns the int value. With a
     * null id the inherited hash is used, so the result can change once setTransferId is called.
     */
    @Override
    public int hashCode() {
        if(getTransferId() == null)
        {
            return super.hashCode();
        }
        return getTransferId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any argument that is not a TblTransfer gives false, and so does null, because instanceof
        // is false for null.
        if(o instanceof TblTransfer)
        {
            // If either side has no id yet, the inherited equals decides. Ids are compared by
            // value only when both are set, so two instances with id 7 are equal even if every
            // other field differs.
            if(getTransferId() == null || ((TblTransfer)o).getTransferId() == null)
            {
                return super.equals(o);
            }
            return getTransferId().equals(((TblTransfer)o).getTransferId());
        }
        return false;
    }
    
    private Integer transferId;
    private Date version;
    private TblStaff tblStaff;
    private TblBranch tblBranchByBranchId;
    private TblBranch tblBranchByDestinationBranchId;
    private TblPurchase tblPurchase;
    private Date dateTime;
    private BigDecimal tax;
    private String invoiceNo;
    private boolean posted;
    private BigDecimal costAmount;
    private String note;
    private BigDecimal shippingHandling;
    private BigDecimal roundingError;
    private BigDecimal amount;
    private String attributes;

    /**
     * The exchange rates are primitive doubles, so they cannot be null and start at 0.0 under the
     * default constructor, while the BigDecimal amounts start null.
     */
    private double exchangeRate;

    private double destExchangeRate;

    /**
     * Starts as an empty set, so a transfer built with the default or minimal constructor can take
     * items without a null check. The full constructor and setTblTransferItems replace this
     * reference with whatever set is passed, null included.
     */
    private Set<TblTransferItem> tblTransferItems = new HashSet<TblTransferItem>(0);

    /** default constructor */
    public TblTransfer() {
    }

    /** minimal constructor */
    public TblTransfer(TblStaff tblStaff, TblBranch tblBranchByBranchId, Date dateTime, BigDecimal tax, String invoiceNo, boolean posted, BigDecimal costAmount, BigDecimal shippingHandling, BigDecimal roundingError, BigDecimal amount, double exchangeRate, double destExchangeRate) {
        // Leaves the destination branch, purchase, note, attributes and id null, and keeps the
        // empty item set.
        this.tblStaff = tblStaff;
        this.tblBranchByBranchId = tblBranchByBranchId;
        this.dateTime = dateTime;
        this.tax = tax;
        this.invoiceNo = invoiceNo;
        this.posted = posted;
        this.costAmount = costAmount;
        this.shippingHandling = shippingHandling;
        this.roundingError = roundingError;
        this.amount = amount;
        this.exchangeRate = exchangeRate;
        this.destExchangeRate = destExchangeRate;
    }

    /** full constructor */
    public TblTransfer(TblStaff tblStaff, TblBranch tblBranchByBranchId, TblBranch tblBranchByDestinationBranchId, TblPurchase tblPurchase, Date dateTime, BigDecimal tax, String invoiceNo, boolean posted, BigDecimal costAmount, String note, BigDecimal shippingHandling, BigDecimal roundingError, BigDecimal amount, String attributes, double exchangeRate, double destExchangeRate, Set<TblTransferItem> tblTransferItems) {
        this.tblStaff = tblStaff;
        this.tblBranchByBranchId = tblBranchByBranchId;
        this.tblBranchByDestinationBranchId = tblBranchByDestinationBranchId;
        this.tblPurchase = tblPurchase;
        this.dateTime = dateTime;
        this.tax = tax;
        this.invoiceNo = invoiceNo;
        this.posted = posted;
        this.costAmount = costAmount;
        this.note = note;
        this.shippingHandling = shippingHandling;
        this.roundingError = roundingError;
        this.amount = amount;
        this.attributes = attributes;
        this.exchangeRate = exchangeRate;
        this.destExchangeRate = destExchangeRate;
        // Stores the caller's set itself, so later changes to that set show through
        // getTblTransferItems.
        this.tblTransferItems = tblTransferItems;
    }

    public Integer getTransferId() {
        return this.transferId;
    }

    public void setTransferId(Integer transferId) {
        this.transferId = transferId;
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

    public TblBranch getTblBranchByBranchId() {
        return this.tblBranchByBranchId;
    }

    public void setTblBranchByBranchId(TblBranch tblBranchByBranchId) {
        this.tblBranchByBranchId = tblBranchByBranchId;
    }

    public TblBranch getTblBranchByDestinationBranchId() {
        return this.tblBranchByDestinationBranchId;
    }

    public void setTblBranchByDestinationBranchId(TblBranch tblBranchByDestinationBranchId) {
        this.tblBranchByDestinationBranchId = tblBranchByDestinationBranchId;
    }

    public TblPurchase getTblPurchase() {
        return this.tblPurchase;
    }

    public void setTblPurchase(TblPurchase tblPurchase) {
        this.tblPurchase = tblPurchase;
    }

    public Date getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public BigDecimal getTax() {
        return this.tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public String getInvoiceNo() {
        return this.invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public boolean isPosted() {
        return this.posted;
    }

    public void setPosted(boolean posted) {
        this.posted = posted;
    }

    public BigDecimal getCostAmount() {
        return this.costAmount;
    }

    public void setCostAmount(BigDecimal costAmount) {
        this.costAmount = costAmount;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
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

    public double getExchangeRate() {
        return this.exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public double getDestExchangeRate() {
        return this.destExchangeRate;
    }

    public void setDestExchangeRate(double destExchangeRate) {
        this.destExchangeRate = destExchangeRate;
    }

    /**
     * Returns the live set rather than a copy. Adding an item to it does not set that item's
     * tblTransfer, which is held separately on TblTransferItem.
     */
    public Set<TblTransferItem> getTblTransferItems() {
        return this.tblTransferItems;
    }

    public void setTblTransferItems(Set<TblTransferItem> tblTransferItems) {
        this.tblTransferItems = tblTransferItems;
    }

}
