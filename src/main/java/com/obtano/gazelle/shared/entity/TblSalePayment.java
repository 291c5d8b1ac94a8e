package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * TblSalePayment.
 */
public class TblSalePayment extends GazelleEntity {

    // Fields
    private Integer salePaymentId;
    /**
     * Neither constructor sets it, so it is null until setVersion assigns it.
     */
    private Date version;
    private TblSale tblSale;
    private TblPaymentMethod tblPaymentMethod;
    private BigDecimal amount;
    private String reference;
    /**
     * Set only by the all-fields constructor or setInformation. That is the only difference from
     * the required-fields constructor.
     */
    private String information;

    /**
     * Returns the ID of the object.
     */
    @Override
    public Integer getId() {
        // Delegates to the getter, so overriding getSalePaymentId also changes getId.
        return getSalePaymentId();
    }

    /**
     * Returns the class of the entity.
     */
    @Override
    public Class getEntityClass() {
        // Returns the literal class rather than getClass(), so subclasses still report
        // TblSalePayment.
        return TblSalePayment.class;
    }

    // Hashcode implementation
    @Override
    public int hashCode() {
        // The hash changes once the id is assigned; id 5 gives 5. Add instances to hash-based sets
        // only after the id is set.
        if (getSalePaymentId() == null)
            return super.hashCode();
        else
            return getSalePaymentId().hashCode();
    }

    // Equals implementation
    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and other types, so equals returns false for them.
        if (o instanceof TblSalePayment) {
            // The ids are compared only when both exist; if either is missing, the superclass rule
            // decides.
            if (getSalePaymentId() != null && ((TblSalePayment) o).getSalePaymentId() != null)
                return getSalePaymentId().equals(((TblSalePayment) o).getSalePaymentId());
            else
                return super.equals(o);
        }
        return false;
    }

    /**
     * Empty constructor.
     */
    public TblSalePayment() {
    }

    /**
     * Constructor of required Fields.
     */
    public TblSalePayment(TblSale tblSale, TblPaymentMethod tblPaymentMethod, BigDecimal amount, String reference) {

        this.tblSale = tblSale;
        this.tblPaymentMethod = tblPaymentMethod;
        this.amount = amount;
        this.reference = reference;
    }

    /**
     * Constructor of all Fields.
     */
    public TblSalePayment(TblSale tblSale, TblPaymentMethod tblPaymentMethod, BigDecimal amount, String reference,
            String information) {

        this.tblSale = tblSale;
        this.tblPaymentMethod = tblPaymentMethod;
        this.amount = amount;
        this.reference = reference;
        this.information = information;
    }

    /**
     * Return the field : salePaymentId.
     */
    public Integer getSalePaymentId() {
        return salePaymentId;
    }

    /**
     * Sets the field : salePaymentId.
     */
    public void setSalePaymentId(Integer salePaymentId) {
        this.salePaymentId = salePaymentId;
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
     * Return the field : tblSale.
     */
    public TblSale getTblSale() {
        return tblSale;
    }

    /**
     * Sets the field : tblSale.
     */
    public void setTblSale(TblSale tblSale) {
        this.tblSale = tblSale;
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
     * Return the field : reference.
     */
    public String getReference() {
        return reference;
    }

    /**
     * Sets the field : reference.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Return the field : information.
     */
    public String getInformation() {
        return information;
    }

    /**
     * Sets the field : information.
     */
    public void setInformation(String information) {
        this.information = information;
    }
}
