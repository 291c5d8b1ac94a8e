/*
 * Records one payment line of a collection as a data object extending GazelleEntity. It pairs an
 * amount and a reference with a TblPaymentMethod and the owning TblCollection, plus optional
 * information text. It holds no collections of its own: the link to its collection runs only
 * through tblCollection, and this class does not add the matching entry to that collection's
 * payments set. Equality and hashing follow collectionPaymentId once it is set.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

public class TblCollectionPayment extends GazelleEntity {

     private Integer collectionPaymentId;
     private Date version;
     /**
      * Set by both argument constructors from their first parameter. Setting it does not add this
      * payment to the collection's payment set.
      */
     private TblCollection tblCollection;
     private TblPaymentMethod tblPaymentMethod;
     /**
      * Stored as given, with no scale or sign check.
      */
     private BigDecimal amount;
     private String reference;
     private String information;
    
    @Override
    public Integer getId() {
        return getCollectionPaymentId();
    }

    @Override
    public Class getEntityClass() {
        return TblCollectionPayment.class;
    }
    
    /**
     * Falls back to the superclass hash until collectionPaymentId is set, then uses the id's hash.
     */
    @Override
    public int hashCode() {
        if (getCollectionPaymentId() == null) {
            return super.hashCode();
        }
        return getCollectionPaymentId().hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        // An object of any other type, or null, gives false.
        if (o instanceof TblCollectionPayment) {
            if (getCollectionPaymentId() != null && ((TblCollectionPayment)o).getCollectionPaymentId() != null) {
                return getCollectionPaymentId().equals(((TblCollectionPayment)o).getCollectionPaymentId());
            }
            return super.equals(o);
        }
        return false;
    }    

    public TblCollectionPayment() {
    }

	
    /**
     * Leaves information null.
     */
    public TblCollectionPayment(TblCollection tblCollection, TblPaymentMethod tblPaymentMethod, BigDecimal amount, String reference) {
        this.tblCollection = tblCollection;
        this.tblPaymentMethod = tblPaymentMethod;
        this.amount = amount;
        this.reference = reference;
    }
    
    public TblCollectionPayment(TblCollection tblCollection, TblPaymentMethod tblPaymentMethod, BigDecimal amount, String reference, String information) {
       this.tblCollection = tblCollection;
       this.tblPaymentMethod = tblPaymentMethod;
       this.amount = amount;
       this.reference = reference;
       this.information = information;
    }
   
    public Integer getCollectionPaymentId() {
        return this.collectionPaymentId;
    }
    
    public void setCollectionPaymentId(Integer collectionPaymentId) {
        this.collectionPaymentId = collectionPaymentId;
    }
    public Date getVersion() {
        return this.version;
    }
    
    public void setVersion(Date version) {
        this.version = version;
    }
    public TblCollection getTblCollection() {
        return this.tblCollection;
    }
    
    public void setTblCollection(TblCollection tblCollection) {
        this.tblCollection = tblCollection;
    }
    public TblPaymentMethod getTblPaymentMethod() {
        return this.tblPaymentMethod;
    }
    
    public void setTblPaymentMethod(TblPaymentMethod tblPaymentMethod) {
        this.tblPaymentMethod = tblPaymentMethod;
    }
    public BigDecimal getAmount() {
        return this.amount;
    }
    
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    public String getReference() {
        return this.reference;
    }
    
    public void setReference(String reference) {
        this.reference = reference;
    }
    public String getInformation() {
        return this.information;
    }
    
    public void setInformation(String information) {
        this.information = information;
    }

}
