/*
 * Carries one tax code: a name, three rate values, a flag on the second rate, an attributes
 * string, and sets of the suppliers, branches and stocks linked to it. getId exposes taxCodeId to
 * the GazelleEntity base. hashCode and equals use that id when it is present and the inherited
 * behaviour while it is null. The class only stores values and computes no tax from its rates.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.HashSet;
import java.util.Set;

public class TblTaxCode extends GazelleEntity {
      @Override
    public Integer getId() {
        return getTaxCodeId();
    }
    @Override
    public Class getEntityClass() {
        return TblTaxCode.class;
    }

    /**
     * A tax code with id 5 hashes to 5, and one with a null id uses the inherited hash, so the
     * result changes once setTaxCodeId runs.
     */
    @Override
    public int hashCode() {
        if (getTaxCodeId() == null) {
            return super.hashCode();
        }

        return getTaxCodeId().hashCode();
    }

    /**
     * Two tax codes with the same non-null id are equal whatever their names or rates. If either
     * id is null the inherited equals decides, and null or any other type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblTaxCode) {
            if (getTaxCodeId() == null || ((TblTaxCode) o).getTaxCodeId() == null) {
                return super.equals(o);
            }

            return getTaxCodeId().equals(((TblTaxCode) o).getTaxCodeId());
        }

        return false;
    }


    // Fields 

    private Integer taxCodeId;
    private java.util.Date version;
    private String name;
    /**
     * taxRate, taxRate1 and taxRate2 are independent primitive doubles that default to 0.0;
     * nothing in this class relates them to each other or applies compoundTaxRate2 to them.
     */
    private double taxRate;
    private String attributes;
    private double taxRate1;
    private double taxRate2;
    /**
     * A primitive boolean, false by default; its getter uses the JavaBeans is-prefix, so the bean
     * property name is compoundTaxRate2.
     */
    private boolean compoundTaxRate2;
    /**
     * Empty and non-null by default, so the getters return sets until a setter or the full
     * constructor replaces them.
     */
    private Set<com.obtano.gazelle.shared.entity.TblSupplier> tblSuppliers = new HashSet<com.obtano.gazelle.shared.entity.TblSupplier>(0);
    private Set<com.obtano.gazelle.shared.entity.TblBranch> tblBranchs = new HashSet<com.obtano.gazelle.shared.entity.TblBranch>(0);
    private Set<com.obtano.gazelle.shared.entity.TblStock> tblStocks = new HashSet<com.obtano.gazelle.shared.entity.TblStock>(0);

    // Constructors
    
    /** default constructor */
    public TblTaxCode() {
    }

    /** minimal constructor */
    public TblTaxCode(String name, double taxRate, double taxRate1, double taxRate2, boolean compoundTaxRate2) {
        // Sets the name, the three rates and the flag, leaving taxCodeId, version and attributes
        // null.
        this.name = name;
        this.taxRate = taxRate;
        this.taxRate1 = taxRate1;
        this.taxRate2 = taxRate2;
        this.compoundTaxRate2 = compoundTaxRate2;
    }

    /** full constructor */
    public TblTaxCode(String name, double taxRate, String attributes, double taxRate1, double taxRate2, boolean compoundTaxRate2, Set<com.obtano.gazelle.shared.entity.TblSupplier> tblSuppliers, Set<com.obtano.gazelle.shared.entity.TblBranch> tblBranchs, Set<com.obtano.gazelle.shared.entity.TblStock> tblStocks) {
        this.name = name;
        this.taxRate = taxRate;
        this.attributes = attributes;
        this.taxRate1 = taxRate1;
        this.taxRate2 = taxRate2;
        this.compoundTaxRate2 = compoundTaxRate2;
        // Keeps the caller's sets by reference, not copies.
        this.tblSuppliers = tblSuppliers;
        this.tblBranchs = tblBranchs;
        this.tblStocks = tblStocks;
    }

    // Property accessors
    public Integer getTaxCodeId() {
        return this.taxCodeId;
    }

    public void setTaxCodeId(Integer taxCodeId) {
        this.taxCodeId = taxCodeId;
    }

    public java.util.Date getVersion() {
        return this.version;
    }

    public void setVersion(java.util.Date version) {
        this.version = version;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTaxRate() {
        return this.taxRate;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public double getTaxRate1() {
        return this.taxRate1;
    }

    public void setTaxRate1(double taxRate1) {
        this.taxRate1 = taxRate1;
    }

    public double getTaxRate2() {
        return this.taxRate2;
    }

    public void setTaxRate2(double taxRate2) {
        this.taxRate2 = taxRate2;
    }

    public boolean isCompoundTaxRate2() {
        return this.compoundTaxRate2;
    }

    public void setCompoundTaxRate2(boolean compoundTaxRate2) {
        this.compoundTaxRate2 = compoundTaxRate2;
    }

    public Set<com.obtano.gazelle.shared.entity.TblSupplier> getTblSuppliers() {
        return this.tblSuppliers;
    }

    /**
     * Does not set this tax code on the suppliers in the set; TblSupplier.setTblTaxCode is a
     * separate step.
     */
    public void setTblSuppliers(Set<com.obtano.gazelle.shared.entity.TblSupplier> tblSuppliers) {
        this.tblSuppliers = tblSuppliers;
    }

    public Set<com.obtano.gazelle.shared.entity.TblBranch> getTblBranchs() {
        return this.tblBranchs;
    }

    public void setTblBranchs(Set<com.obtano.gazelle.shared.entity.TblBranch> tblBranchs) {
        this.tblBranchs = tblBranchs;
    }

    public Set<com.obtano.gazelle.shared.entity.TblStock> getTblStocks() {
        return this.tblStocks;
    }

    public void setTblStocks(Set<com.obtano.gazelle.shared.entity.TblStock> tblStocks) {
        this.tblStocks = tblStocks;
    }





}
