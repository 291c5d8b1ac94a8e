package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * TblSettlementActualCollection.
 */
public class TblSettlementActualCollection extends GazelleEntity {

    // Fields
    private Integer settlementActualCollectionId;
    /**
     * No constructor sets it; it is null until setVersion assigns it.
     */
    private Date version;
    private TblTerminal tblTerminal;
    private TblSettlement tblSettlement;
    private TblPaymentMethod tblPaymentMethod;
    private BigDecimal endAmount;
    private BigDecimal startAmount;
    private BigDecimal adjustmentAmount;
    private BigDecimal pettyCash;

    /**
     * Returns the ID of the object.
     */
    @Override
    public Integer getId() {
        // Delegates to the getter, so overriding getSettlementActualCollectionId also changes
        // getId.
        return getSettlementActualCollectionId();
    }

    /**
     * Returns the class of the entity.
     */
    @Override
    public Class getEntityClass() {
        // Returns the literal class rather than getClass(), so subclasses still report
        // TblSettlementActualCollection.
        return TblSettlementActualCollection.class;
    }

    // Hashcode implementation
    @Override
    public int hashCode() {
        // The hash changes once the id is assigned; id 8 gives 8. Add instances to hash-based sets
        // only after the id exists.
        if (getSettlementActualCollectionId() == null)
            return super.hashCode();
        else
            return getSettlementActualCollectionId().hashCode();
    }

    // Equals implementation
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null and other types, so equals returns false for them.
        if (o instanceof TblSettlementActualCollection) {
            // Ids decide equality only when both are present; if either is null, the superclass
            // rule decides.
            if (getSettlementActualCollectionId() != null
                    && ((TblSettlementActualCollection) o).getSettlementActualCollectionId() != null)
                return getSettlementActualCollectionId()
                        .equals(((TblSettlementActualCollection) o).getSettlementActualCollectionId());
            else
                return super.equals(o);
        }
        return false;
    }

    /**
     * No constructor takes this value, but the field initializer makes it ZERO after either
     * constructor. Only setExceptionAmount can change it, including to null.
     */
    private BigDecimal exceptionAmount = BigDecimal.ZERO;

    /**
     * Empty constructor.
     */
    public TblSettlementActualCollection() {
    }

    /**
     * Constructor of required Fields.
     */
    public TblSettlementActualCollection(TblTerminal tblTerminal, TblSettlement tblSettlement,
            TblPaymentMethod tblPaymentMethod, BigDecimal endAmount, BigDecimal startAmount,
            BigDecimal adjustmentAmount, BigDecimal pettyCash) {

        // This is the only constructor with arguments. The id, version and exceptionAmount must be
        // set through setters afterwards.
        this.tblTerminal = tblTerminal;
        this.tblSettlement = tblSettlement;
        this.tblPaymentMethod = tblPaymentMethod;
        this.endAmount = endAmount;
        this.startAmount = startAmount;
        this.adjustmentAmount = adjustmentAmount;
        this.pettyCash = pettyCash;
    }

    /**
     * Return the field : settlementActualCollectionId.
     */
    public Integer getSettlementActualCollectionId() {
        return settlementActualCollectionId;
    }

    /**
     * Sets the field : settlementActualCollectionId.
     */
    public void setSettlementActualCollectionId(Integer settlementActualCollectionId) {
        this.settlementActualCollectionId = settlementActualCollectionId;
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
     * Return the field : tblTerminal.
     */
    public TblTerminal getTblTerminal() {
        return tblTerminal;
    }

    /**
     * Sets the field : tblTerminal.
     */
    public void setTblTerminal(TblTerminal tblTerminal) {
        this.tblTerminal = tblTerminal;
    }

    /**
     * Return the field : tblSettlement.
     */
    public TblSettlement getTblSettlement() {
        return tblSettlement;
    }

    /**
     * Sets the field : tblSettlement.
     */
    public void setTblSettlement(TblSettlement tblSettlement) {
        this.tblSettlement = tblSettlement;
    }

    /**
     * Return the field : tblPaymentMethod.
     */
    public TblPaymentMethod getTblPaymentMethod() {
        return tblPaymentMethod;
    }

    /**
     * Sets the field : tblPaymentMethod.
     */
    public void setTblPaymentMethod(TblPaymentMethod tblPaymentMethod) {
        this.tblPaymentMethod = tblPaymentMethod;
    }

    /**
     * Return the field : endAmount.
     */
    public BigDecimal getEndAmount() {
        return endAmount;
    }

    /**
     * Sets the field : endAmount.
     */
    public void setEndAmount(BigDecimal endAmount) {
        this.endAmount = endAmount;
    }

    /**
     * Return the field : startAmount.
     */
    public BigDecimal getStartAmount() {
        return startAmount;
    }

    /**
     * Sets the field : startAmount.
     */
    public void setStartAmount(BigDecimal startAmount) {
        this.startAmount = startAmount;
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
     * Return the field : pettyCash.
     */
    public BigDecimal getPettyCash() {
        return pettyCash;
    }

    /**
     * Sets the field : pettyCash.
     */
    public void setPettyCash(BigDecimal pettyCash) {
        this.pettyCash = pettyCash;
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
