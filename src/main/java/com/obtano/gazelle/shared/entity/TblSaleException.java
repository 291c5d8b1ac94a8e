package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TblSaleException.
 */
public class TblSaleException extends GazelleEntity {

    // Fields
    private Integer saleExceptionId;
    /**
     * Not set by either constructor; it stays null until setVersion assigns it.
     */
    private Date version;
    /**
     * Has the same type as this class. equals and hashCode read only ids, so links between
     * instances, even cycles, are never followed by them.
     */
    private TblSaleException tblSaleException;
    private TblStaff tblStaff;
    private TblSale tblSale;
    private Date dateTime;
    private String reason;
    private String exceptionType;
    private String attributes;
    /**
     * Integer rather than int, so it is null unless the all-fields constructor or the setter gives
     * it a value.
     */
    private Integer quantity;

    /**
     * Returns the ID of the object.
     */
    @Override
    public Integer getId() {
        // Delegates to the getter, so overriding getSaleExceptionId also changes what getId
        // returns.
        return getSaleExceptionId();
    }

    /**
     * Returns the class of the entity.
     */
    @Override
    public Class getEntityClass() {
        // Returns the literal class rather than getClass(), so a subclass instance still reports
        // TblSaleException.
        return TblSaleException.class;
    }

    // Hashcode implementation
    @Override
    public int hashCode() {
        // The hash switches from the superclass value to the id's hash once the id is set; id 42
        // gives 42. Add instances to hash-based sets only after the id is assigned, or rebuild the
        // set afterwards.
        if (getSaleExceptionId() == null)
            return super.hashCode();
        else
            return getSaleExceptionId().hashCode();
    }

    // Equals implementation
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. Subclass instances can
        // still match.
        if (o instanceof TblSaleException) {
            // Ids decide equality only when both sides have one; if either id is null, the
            // superclass rule applies.
            if (getSaleExceptionId() != null && ((TblSaleException) o).getSaleExceptionId() != null)
                return getSaleExceptionId().equals(((TblSaleException) o).getSaleExceptionId());
            else
                return super.equals(o);
        }
        return false;
    }

    // Collections
    private Set<TblSaleException> tblSaleExceptions = new HashSet<TblSaleException>(0);
    /**
     * Capacity 0 keeps an empty set small until the first add. The empty and required-fields
     * constructors keep these empty sets.
     */
    private Set<TblSaleItem> tblSaleItems = new HashSet<TblSaleItem>(0);

    /**
     * Empty constructor.
     */
    public TblSaleException() {
    }

    /**
     * Constructor of required Fields.
     */
    public TblSaleException(TblStaff tblStaff, TblSale tblSale, Date dateTime, String reason, String exceptionType) {

        this.tblStaff = tblStaff;
        this.tblSale = tblSale;
        this.dateTime = dateTime;
        this.reason = reason;
        this.exceptionType = exceptionType;
    }

    /**
     * Constructor of all Fields.
     */
    public TblSaleException(TblSaleException tblSaleException, TblStaff tblStaff, TblSale tblSale, Date dateTime,
            String reason, String exceptionType, String attributes, Integer quantity,
            Set<TblSaleException> tblSaleExceptions, Set<TblSaleItem> tblSaleItems) {

        this.tblSaleException = tblSaleException;
        this.tblStaff = tblStaff;
        this.tblSale = tblSale;
        this.dateTime = dateTime;
        this.reason = reason;
        this.exceptionType = exceptionType;
        this.attributes = attributes;
        this.quantity = quantity;
        // The caller's sets are stored as given, not copied, so later changes to them show here.
        // Passing null replaces the empty default with null.
        this.tblSaleExceptions = tblSaleExceptions;
        this.tblSaleItems = tblSaleItems;
    }

    /**
     * Return the field : saleExceptionId.
     */
    public Integer getSaleExceptionId() {
        return saleExceptionId;
    }

    /**
     * Sets the field : saleExceptionId.
     */
    public void setSaleExceptionId(Integer saleExceptionId) {
        this.saleExceptionId = saleExceptionId;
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
     * Return the field : tblSaleException.
     */
    public TblSaleException getTblSaleException() {
        return tblSaleException;
    }

    /**
     * Sets the field : tblSaleException.
     */
    public void setTblSaleException(TblSaleException tblSaleException) {
        this.tblSaleException = tblSaleException;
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
     * Return the field : reason.
     */
    public String getReason() {
        return reason;
    }

    /**
     * Sets the field : reason.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Return the field : exceptionType.
     */
    public String getExceptionType() {
        return exceptionType;
    }

    /**
     * Sets the field : exceptionType.
     */
    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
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
     * Return the field : quantity.
     */
    public Integer getQuantity() {
        return quantity;
    }

    /**
     * Sets the field : quantity.
     */
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * Return the field : tblSaleExceptions.
     */
    public Set<TblSaleException> getTblSaleExceptions() {
        return tblSaleExceptions;
    }

    /**
     * Sets the field : tblSaleExceptions.
     */
    public void setTblSaleExceptions(Set<TblSaleException> tblSaleExceptions) {
        this.tblSaleExceptions = tblSaleExceptions;
    }

    /**
     * Return the field : tblSaleItems.
     */
    public Set<TblSaleItem> getTblSaleItems() {
        return tblSaleItems;
    }

    /**
     * Sets the field : tblSaleItems.
     */
    public void setTblSaleItems(Set<TblSaleItem> tblSaleItems) {
        this.tblSaleItems = tblSaleItems;
    }
}
