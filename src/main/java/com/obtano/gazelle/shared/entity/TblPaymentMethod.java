/*
 * Holds one payment method: a name, an active flag, attribute, parameter and display strings, and
 * three sets of TblCollectionPayment, TblSettlementActualCollection and TblSalePayment records.
 * Identity is paymentMethodId, which getId, hashCode and equals all use. The sets start empty, and
 * the full constructor and their setters replace them without copying.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TblPaymentMethod entity.
 */
public class TblPaymentMethod extends GazelleEntity {

    /*
     * Overridden methods from base's parent
     */
    @Override
    public Integer getId() {
        return getPaymentMethodId();
    }

    @Override
    public Class getEntityClass() {
        return TblPaymentMethod.class;
    }

    /*
     * Overridden methods from java's Object parent
     */
	/**
	 * Uses the parent's hash code while this object's ID is null, otherwise the hash code of the ID.
	 */
    @Override
    public int hashCode() {
        // With ID 12 the result is 12, the Integer's own value, so equal IDs give equal hash codes
        // as equals requires.
        if (this.getPaymentMethodId() == null) {
            return super.hashCode();
        } else {
            return this.getPaymentMethodId().hashCode();
        }
    }
	
	/**
	 * Uses the parent's equality check if either object's ID is null, otherwise compares the IDs.
	 */    
    @Override
    public boolean equals(Object o) {
        // Null and non-method arguments give false. When both IDs are set only the IDs are
        // compared, so two objects with different names but the same ID are equal.
        if (o instanceof TblPaymentMethod) {
            if (this.getPaymentMethodId() == null || ((TblPaymentMethod) o).getPaymentMethodId() == null) {
                return super.equals(o);
            } else {
                return this.getPaymentMethodId().equals(((TblPaymentMethod) o).getPaymentMethodId());
            }
        }
        return false;
    }

    private Integer paymentMethodId;
    private Date version;
    private String name;
    private String attributes;
    /**
     * Primitive, so a default-constructed method starts with active false rather than null.
     */
    private boolean active;
    private String parameter;
    private String display;
    /**
     * The three sets are initialised empty so their getters never return null on a
     * default-constructed object; the full constructor can still pass null in.
     */
    private Set<TblCollectionPayment> tblCollectionPayments = new HashSet<TblCollectionPayment>(0);
    private Set<TblSettlementActualCollection> tblSettlementActualCollections = new HashSet<TblSettlementActualCollection>(
	    0);
    private Set<TblSalePayment> tblSalePayments = new HashSet<TblSalePayment>(0);

    public TblPaymentMethod() {
    }

    /**
     * Sets only name and active; attributes, parameter and display stay null and the three sets
     * stay empty.
     */
    public TblPaymentMethod(String name, boolean active) {
	this.name = name;
	this.active = active;
    }

    /**
     * Assigns the three given sets directly, so the caller and this object share them.
     */
    public TblPaymentMethod(String name, String attributes, boolean active, String parameter, String display,
	    Set<TblCollectionPayment> tblCollectionPayments,
	    Set<TblSettlementActualCollection> tblSettlementActualCollections, Set<TblSalePayment> tblSalePayments) {
	this.name = name;
	this.attributes = attributes;
	this.active = active;
	this.parameter = parameter;
	this.display = display;
	this.tblCollectionPayments = tblCollectionPayments;
	this.tblSettlementActualCollections = tblSettlementActualCollections;
	this.tblSalePayments = tblSalePayments;
    }

    /**
     * Null until assigned through setPaymentMethodId, since neither constructor sets it; getId
     * returns the same value.
     */
    public Integer getPaymentMethodId() {
	return this.paymentMethodId;
    }

    public void setPaymentMethodId(Integer paymentMethodId) {
	this.paymentMethodId = paymentMethodId;
    }

    public Date getVersion() {
	return this.version;
    }

    public void setVersion(Date version) {
	this.version = version;
    }

    public String getName() {
	return this.name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getAttributes() {
	return this.attributes;
    }

    public void setAttributes(String attributes) {
	this.attributes = attributes;
    }

    public boolean isActive() {
	return this.active;
    }

    public void setActive(boolean active) {
	this.active = active;
    }

    public String getParameter() {
	return this.parameter;
    }

    public void setParameter(String parameter) {
	this.parameter = parameter;
    }

    public String getDisplay() {
	return this.display;
    }

    public void setDisplay(String display) {
	this.display = display;
    }

    public Set<TblCollectionPayment> getTblCollectionPayments() {
	return this.tblCollectionPayments;
    }

    public void setTblCollectionPayments(Set<TblCollectionPayment> tblCollectionPayments) {
	this.tblCollectionPayments = tblCollectionPayments;
    }

    public Set<TblSettlementActualCollection> getTblSettlementActualCollections() {
	return this.tblSettlementActualCollections;
    }

    public void setTblSettlementActualCollections(Set<TblSettlementActualCollection> tblSettlementActualCollections) {
	this.tblSettlementActualCollections = tblSettlementActualCollections;
    }

    public Set<TblSalePayment> getTblSalePayments() {
	return this.tblSalePayments;
    }

    public void setTblSalePayments(Set<TblSalePayment> tblSalePayments) {
	this.tblSalePayments = tblSalePayments;
    }

}
