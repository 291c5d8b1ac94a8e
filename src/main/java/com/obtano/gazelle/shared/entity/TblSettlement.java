package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TblSettlement.
 */
public class TblSettlement extends GazelleEntity {

    // Fields
    private Integer settlementId;
    /**
     * Not set by either constructor; it stays null until setVersion assigns it.
     */
    private Date version;
    private TblStaff tblStaff;
    private TblBranch tblBranch;
    private Date dateTime;
    private String remarks;
    private BigDecimal amount;
    /**
     * Primitive boolean, so it is false after the empty constructor and never null.
     */
    private boolean complete;
    private BigDecimal adjustmentAmount;
    /**
     * Only the all-fields constructor and the setter assign it. remarks follows the same rule.
     */
    private String attributes;

    /**
     * Returns the ID of the object.
     */
    @Override
    public Integer getId() {
        // Delegates to the getter, so overriding getSettlementId also changes getId.
        return getSettlementId();
    }

    /**
     * Returns the class of the entity.
     */
    @Override
    public Class getEntityClass() {
        // Returns the literal class rather than getClass(), so subclasses still report
        // TblSettlement.
        return TblSettlement.class;
    }

    // Hashcode implementation
    @Override
    public int hashCode() {
        // The hash moves to the id's hash once the id is set; id 10 gives 10. Add instances to
        // hash-based sets only after that.
        if (getSettlementId() == null)
            return super.hashCode();
        else
            return getSettlementId().hashCode();
    }

    // Equals implementation
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (o instanceof TblSettlement) {
            // Ids are compared only when both sides have one; otherwise the superclass rule
            // applies.
            if (getSettlementId() != null && ((TblSettlement) o).getSettlementId() != null)
                return getSettlementId().equals(((TblSettlement) o).getSettlementId());
            else
                return super.equals(o);
        }
        return false;
    }

    /**
     * No constructor takes this value, but the initializer runs before every constructor body, so
     * it is ZERO after any of them. It becomes null only through setExceptionAmount. It takes no
     * part in equals or hashCode.
     */
    private BigDecimal exceptionAmount = BigDecimal.ZERO;

    // Collections
    private Set<TblSettlementActualCollection> tblSettlementActualCollections =
            new HashSet<TblSettlementActualCollection>(0);

    /**
     * Empty constructor.
     */
    public TblSettlement() {
    }

    /**
     * Constructor of required Fields.
     */
    public TblSettlement(TblStaff tblStaff, TblBranch tblBranch, Date dateTime, BigDecimal amount, boolean complete,
            BigDecimal adjustmentAmount) {

        // With this constructor, remarks and attributes stay null and the collection keeps its
        // empty set.
        this.tblStaff = tblStaff;
        this.tblBranch = tblBranch;
        this.dateTime = dateTime;
        this.amount = amount;
        this.complete = complete;
        this.adjustmentAmount = adjustmentAmount;
    }

    /**
     * Constructor of all Fields.
     */
    public TblSettlement(TblStaff tblStaff, TblBranch tblBranch, Date dateTime, String remarks, BigDecimal amount,
            boolean complete, BigDecimal adjustmentAmount, String attributes,
            Set<TblSettlementActualCollection> tblSettlementActualCollections) {

        this.tblStaff = tblStaff;
        this.tblBranch = tblBranch;
        this.dateTime = dateTime;
        this.remarks = remarks;
        this.amount = amount;
        this.complete = complete;
        this.adjustmentAmount = adjustmentAmount;
        this.attributes = attributes;
        // The caller's set is stored by reference, not copied. A null argument replaces the empty
        // default with null.
        this.tblSettlementActualCollections = tblSettlementActualCollections;
    }

    /**
     * Return the field : settlementId.
     */
    public Integer getSettlementId() {
        return settlementId;
    }

    /**
     * Sets the field : settlementId.
     */
    public void setSettlementId(Integer settlementId) {
        this.settlementId = settlementId;
    }

    /**
     * Return the field : version.
     */
    public Date getVersion() {
        return version;
    }

    /**
     * Sets the field : version.
     */
    public void setVersion(Date version) {
        this.version = version;
    }

    /**
     * Return the field : tblStaff.
     */
    public TblStaff getTblStaff() {
        return tblStaff;
    }

    /**
     * Sets the field : tblStaff.
     */
    public void setTblStaff(TblStaff tblStaff) {
        this.tblStaff = tblStaff;
    }

    /**
     * Return the field : tblBranch.
     */
    public TblBranch getTblBranch() {
        return tblBranch;
    }

    /**
     * Sets the field : tblBranch.
     */
    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }

    /**
     * Return the field : dateTime.
     */
    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Sets the field : dateTime.
     */
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Return the field : remarks.
     */
    public String getRemarks() {
        return remarks;
    }

    /**
     * Sets the field : remarks.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * Return the field : amount.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Sets the field : amount.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Return the field : complete.
     */
    public boolean isComplete() {
        return complete;
    }

    /**
     * Sets the field : complete.
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Return the field : adjustmentAmount.
     */
    public BigDecimal getAdjustmentAmount() {
        return adjustmentAmount;
    }

    /**
     * Sets the field : adjustmentAmount.
     */
    public void setAdjustmentAmount(BigDecimal adjustmentAmount) {
        this.adjustmentAmount = adjustmentAmount;
    }

    /**
     * Return the field : attributes.
     */
    public String getAttributes() {
        return attributes;
    }

    /**
     * Sets the field : attributes.
     */
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    /**
     * Return the field : tblSettlementActualCollections.
     */
    public Set<TblSettlementActualCollection> getTblSettlementActualCollections() {
        return tblSettlementActualCollections;
    }

    /**
     * Sets the field : tblSettlementActualCollections.
     */
    public void setTblSettlementActualCollections(Set<TblSettlementActualCollection> tblSettlementActualCollections) {
        this.tblSettlementActualCollections = tblSettlementActualCollections;
    }

    /**
     * Return the field : exceptionAmount.
     */
    public BigDecimal getExceptionAmount() {
        return exceptionAmount;
    }

    /**
     * Sets the field : exceptionAmount.
     */
    public void setExceptionAmount(BigDecimal exceptionAmount) {
        this.exceptionAmount = exceptionAmount;
    }
}
