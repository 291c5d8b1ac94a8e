/*
 * Holds a company name and attributes text together with a set of TblBranch objects. It is a data
 * object extending GazelleEntity whose equality and hash follow companyId once it is assigned.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblCompany extends GazelleEntity {

     private Integer companyId;
     private Date version;
     private String name;
     private String attributes;
     /**
      * Empty HashSet by default. The three-argument constructor and setTblBranchs store the
      * caller's set itself, or null if that is what is passed.
      */
     private Set<TblBranch> tblBranchs = new HashSet<TblBranch>(0);
    
    @Override
    public Integer getId() {
        return getCompanyId();
    }

    @Override
    public Class getEntityClass() {
        return TblCompany.class;
    }
    
    /**
     * Before companyId is set the superclass hash is used, so the hash changes when the id is
     * assigned.
     */
    @Override
    public int hashCode() {
        if (getCompanyId() == null) {
            return super.hashCode();
        }
        return getCompanyId().hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        // Two companies with the same non-null id are equal even if their names differ.
        if (o instanceof TblCompany) {
            if (getCompanyId() != null && ((TblCompany)o).getCompanyId() != null) {
                return getCompanyId().equals(((TblCompany)o).getCompanyId());
            }
            return super.equals(o);
        }
        return false;
    }    

    public TblCompany() {
    }

	
    /**
     * Sets only the name; attributes stays null and the branch set stays empty.
     */
    public TblCompany(String name) {
        this.name = name;
    }
    
    public TblCompany(String name, String attributes, Set<TblBranch> tblBranchs) {
       this.name = name;
       this.attributes = attributes;
       this.tblBranchs = tblBranchs;
    }
   
    public Integer getCompanyId() {
        return this.companyId;
    }
    
    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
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
    public Set<TblBranch> getTblBranchs() {
        return this.tblBranchs;
    }
    
    public void setTblBranchs(Set<TblBranch> tblBranchs) {
        this.tblBranchs = tblBranchs;
    }

}
