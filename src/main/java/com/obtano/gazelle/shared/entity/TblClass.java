/*
 * Models a named, coded grouping as a data object extending GazelleEntity. It can point to one
 * other TblClass and also holds sets of items, discounts and TblClass instances. Equality and
 * hashing rest on classId once it is set and on GazelleEntity before that. The code does not keep
 * tblClass and tblClasses in step with each other, so callers set each side themselves.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblClass extends GazelleEntity {

     private Integer classId;
     private Date version;
     /**
      * A single TblClass reference, separate from the tblClasses set below. It may be null, as the
      * no-argument and two-argument constructors leave it.
      */
     private TblClass tblClass;
     private String name;
     private String attributes;
     private String image;
     private String code;
     /**
      * Starts as an empty HashSet, so the getter returns a non-null set for objects built with the
      * first two constructors until a setter replaces it.
      */
     private Set<TblItem> tblItems = new HashSet<TblItem>(0);
     private Set<TblDiscount> tblDiscounts = new HashSet<TblDiscount>(0);
     private Set<TblClass> tblClasses = new HashSet<TblClass>(0);
    
    @Override
    public Integer getId() {
        return getClassId();
    }

    @Override
    public Class getEntityClass() {
        return TblClass.class;
    }
    
    /**
     * Uses classId's hash when present. Before an id is set it falls back to the superclass, so
     * the result may differ once the id is assigned.
     */
    @Override
    public int hashCode() {
        if (getClassId() == null) {
            return super.hashCode();
        }
        return getClassId().hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        // Because this check uses instanceof, instances of TblClass subclasses pass it as well.
        if (o instanceof TblClass) {
            if (getClassId() != null && ((TblClass)o).getClassId() != null) {
                return getClassId().equals(((TblClass)o).getClassId());
            }
            return super.equals(o);
        }
        return false;
    }    

    public TblClass() {
    }

	
    public TblClass(String name, String code) {
        this.name = name;
        this.code = code;
    }
    
    /**
     * Stores the three set arguments by reference, so later changes the caller makes to those sets
     * are seen here. A null argument replaces the empty default.
     */
    public TblClass(TblClass tblClass, String name, String attributes, String image, String code, Set<TblItem> tblItems, Set<TblDiscount> tblDiscounts, Set<TblClass> tblClasses) {
       this.tblClass = tblClass;
       this.name = name;
       this.attributes = attributes;
       this.image = image;
       this.code = code;
       this.tblItems = tblItems;
       this.tblDiscounts = tblDiscounts;
       this.tblClasses = tblClasses;
    }
   
    public Integer getClassId() {
        return this.classId;
    }
    
    public void setClassId(Integer classId) {
        this.classId = classId;
    }
    public Date getVersion() {
        return this.version;
    }
    
    public void setVersion(Date version) {
        this.version = version;
    }
    public TblClass getTblClass() {
        return this.tblClass;
    }
    
    public void setTblClass(TblClass tblClass) {
        this.tblClass = tblClass;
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
    public String getImage() {
        return this.image;
    }
    
    public void setImage(String image) {
        this.image = image;
    }
    public String getCode() {
        return this.code;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    public Set<TblItem> getTblItems() {
        return this.tblItems;
    }
    
    public void setTblItems(Set<TblItem> tblItems) {
        this.tblItems = tblItems;
    }
    public Set<TblDiscount> getTblDiscounts() {
        return this.tblDiscounts;
    }
    
    public void setTblDiscounts(Set<TblDiscount> tblDiscounts) {
        this.tblDiscounts = tblDiscounts;
    }
    public Set<TblClass> getTblClasses() {
        return this.tblClasses;
    }
    
    public void setTblClasses(Set<TblClass> tblClasses) {
        this.tblClasses = tblClasses;
    }

}
