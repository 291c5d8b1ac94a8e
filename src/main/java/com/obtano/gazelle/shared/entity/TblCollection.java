/*
 * Represents one collection event as a data object extending GazelleEntity. It ties a terminal, a
 * staff member and a sale to a timestamp, a collection payment amount, an otherSale flag, optional
 * attributes and note, and a string of collected sale item ids, plus a set of TblCollectionPayment
 * rows. TblCollectionPayment points back through its tblCollection field, but neither class links
 * the two sides automatically, so code that adds a payment must also set the payment's collection.
 * Identity follows collectionId when both objects have one.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblCollection extends GazelleEntity {

     private Integer collectionId;
     private Date version;
     private TblTerminal tblTerminal;
     private TblStaff tblStaff;
     private TblSale tblSale;
     private Date dateTime;
     /**
      * Being a primitive, it is false on a new object unless a constructor or setOtherSale sets
      * it, and it can never be null.
      */
     private boolean otherSale;
     /**
      * Held separately from the payments set; nothing here checks that it equals the sum of the
      * TblCollectionPayment amounts.
      */
     private BigDecimal collectionPaymentAmount;
     private String attributes;
     private String note;
     /**
      * Kept as a single string, which this class neither parses nor validates.
      */
     private String csvCollectedSaleItemIds;
     /**
      * Empty by default. The ten-argument constructor and setTblCollectionPayments replace it with
      * the caller's set reference, which may be null.
      */
     private Set<TblCollectionPayment> tblCollectionPayments = new HashSet<TblCollectionPayment>(0);
    
    @Override
    public Integer getId() {
        return getCollectionId();
    }

    @Override
    public Class getEntityClass() {
        return TblCollection.class;
    }
    
    /**
     * Returns the collectionId hash, for example 7 for id 7, or the superclass hash while the id
     * is still null.
     */
    @Override
    public int hashCode() {
        if (getCollectionId() == null) {
            return super.hashCode();
        }
        return getCollectionId().hashCode();
    }
    
    /**
     * If only one of the two objects has an id, the ids are not compared and the superclass equals
     * decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblCollection) {
            if (getCollectionId() != null && ((TblCollection)o).getCollectionId() != null) {
                return getCollectionId().equals(((TblCollection)o).getCollectionId());
            }
            return super.equals(o);
        }
        return false;
    }    

    public TblCollection() {
    }

	
    /**
     * Leaves attributes and note null and keeps the default empty payments set.
     */
    public TblCollection(TblTerminal tblTerminal, TblStaff tblStaff, TblSale tblSale, Date dateTime, boolean otherSale, BigDecimal collectionPaymentAmount, String csvCollectedSaleItemIds) {
        this.tblTerminal = tblTerminal;
        this.tblStaff = tblStaff;
        this.tblSale = tblSale;
        this.dateTime = dateTime;
        this.otherSale = otherSale;
        this.collectionPaymentAmount = collectionPaymentAmount;
        this.csvCollectedSaleItemIds = csvCollectedSaleItemIds;
    }
    
    public TblCollection(TblTerminal tblTerminal, TblStaff tblStaff, TblSale tblSale, Date dateTime, boolean otherSale, BigDecimal collectionPaymentAmount, String attributes, String note, String csvCollectedSaleItemIds, Set<TblCollectionPayment> tblCollectionPayments) {
       this.tblTerminal = tblTerminal;
       this.tblStaff = tblStaff;
       this.tblSale = tblSale;
       this.dateTime = dateTime;
       this.otherSale = otherSale;
       this.collectionPaymentAmount = collectionPaymentAmount;
       this.attributes = attributes;
       this.note = note;
       this.csvCollectedSaleItemIds = csvCollectedSaleItemIds;
       this.tblCollectionPayments = tblCollectionPayments;
    }
   
    public Integer getCollectionId() {
        return this.collectionId;
    }
    
    public void setCollectionId(Integer collectionId) {
        this.collectionId = collectionId;
    }
    public Date getVersion() {
        return this.version;
    }
    
    public void setVersion(Date version) {
        this.version = version;
    }
    public TblTerminal getTblTerminal() {
        return this.tblTerminal;
    }
    
    public void setTblTerminal(TblTerminal tblTerminal) {
        this.tblTerminal = tblTerminal;
    }
    public TblStaff getTblStaff() {
        return this.tblStaff;
    }
    
    public void setTblStaff(TblStaff tblStaff) {
        this.tblStaff = tblStaff;
    }
    public TblSale getTblSale() {
        return this.tblSale;
    }
    
    public void setTblSale(TblSale tblSale) {
        this.tblSale = tblSale;
    }
    public Date getDateTime() {
        return this.dateTime;
    }
    
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
    public boolean isOtherSale() {
        return this.otherSale;
    }
    
    public void setOtherSale(boolean otherSale) {
        this.otherSale = otherSale;
    }
    public BigDecimal getCollectionPaymentAmount() {
        return this.collectionPaymentAmount;
    }
    
    public void setCollectionPaymentAmount(BigDecimal collectionPaymentAmount) {
        this.collectionPaymentAmount = collectionPaymentAmount;
    }
    public String getAttributes() {
        return this.attributes;
    }
    
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }
    public String getNote() {
        return this.note;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    public String getCsvCollectedSaleItemIds() {
        return this.csvCollectedSaleItemIds;
    }
    
    public void setCsvCollectedSaleItemIds(String csvCollectedSaleItemIds) {
        this.csvCollectedSaleItemIds = csvCollectedSaleItemIds;
    }
    public Set<TblCollectionPayment> getTblCollectionPayments() {
        return this.tblCollectionPayments;
    }
    
    public void setTblCollectionPayments(Set<TblCollectionPayment> tblCollectionPayments) {
        this.tblCollectionPayments = tblCollectionPayments;
    }

}
