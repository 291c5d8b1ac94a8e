/*
 * Carries one supplier's data: contact strings, three discount percentages and a tax percentage, a
 * link to a country and to a tax code, and sets of related purchases, orders, purchase orders,
 * branches, payments and brand links. Identity runs through supplierId. getId hands it to the
 * GazelleEntity base, and hashCode and equals compare by it once it is set, falling back to the
 * inherited versions while it is null. Constructors and setters only store what they are given. No
 * method here validates a value, copies a set or updates the other side of a relation.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.HashSet;
import java.util.Set;

/**
 * Fills the GazelleEntity contract with this class's own key and class literal.
 */
public class TblSupplier extends GazelleEntity {
      /**
       * Returns supplierId unchanged, so the result is null until setSupplierId is called; nothing
       * in this class assigns it.
       */
      @Override
    public Integer getId() {
        return getSupplierId();
    }
    /**
     * Returns the class literal rather than getClass(), so an instance of a subclass would still
     * report TblSupplier.
     */
    @Override
    public Class getEntityClass() {
        return TblSupplier.class;
    }

    /**
     * A supplier with id 42 hashes to 42, because Integer.hashCode returns the int value itself; a
     * supplier with a null id uses the inherited hash.
     */
    @Override
    public int hashCode() {
        // Once setSupplierId assigns a value, the hash switches from the inherited one to the
        // id's, so a supplier already held in a hash-based set sits in a bucket computed from the
        // old value.
        if (getSupplierId() == null) {
            return super.hashCode();
        }

        return getSupplierId().hashCode();
    }

    /**
     * Suppliers with ids 7 and 7 are equal even if every other field differs, while ids 7 and 8
     * are not. Any argument that is not a TblSupplier, including null, gives false because
     * instanceof is false for null.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblSupplier) {
            // If either side has no id yet, the inherited equals decides, so two suppliers without
            // ids are never matched by id.
            if (getSupplierId() == null || ((TblSupplier) o).getSupplierId() == null) {
                return super.equals(o);
            }

            return getSupplierId().equals(((TblSupplier) o).getSupplierId());
        }

        return false;
    }



    // Fields   

    private Integer supplierId;
    /**
     * Date-typed value that only setVersion and getVersion touch; neither constructor takes it.
     */
    private java.util.Date version;
    /**
     * Taken by both constructors, unlike tblTaxCode, which only the full constructor and
     * setTblTaxCode set.
     */
    private com.obtano.gazelle.shared.entity.TblCountry tblCountry;
    private com.obtano.gazelle.shared.entity.TblTaxCode tblTaxCode;
    private String name;
    private String address;
    private String officePhone;
    /**
     * The three discount percentages and taxPercent are primitive doubles, so they default to 0.0,
     * can never be null, and must be passed to both constructors.
     */
    private double discountPercent;
    private double discountAddPercent;
    private double discountEtcPercent;
    private String attributes;
    private String handPhone;
    private String email;
    private double taxPercent;
    private String website;
    private String contactPerson;
    private String remarks;
    /**
     * Each relation set starts as an empty HashSet, so a default-constructed supplier returns
     * non-null sets; the 0 is only the initial capacity.
     */
    private Set<com.obtano.gazelle.shared.entity.TblPurchase> tblPurchases = new HashSet<com.obtano.gazelle.shared.entity.TblPurchase>(0);
    private Set<com.obtano.gazelle.shared.entity.TblOrder> tblOrders = new HashSet<com.obtano.gazelle.shared.entity.TblOrder>(0);
    private Set<com.obtano.gazelle.shared.entity.TblPurchaseOrder> tblPurchaseOrders = new HashSet<com.obtano.gazelle.shared.entity.TblPurchaseOrder>(0);
    private Set<com.obtano.gazelle.shared.entity.TblBranch> tblBranchs = new HashSet<com.obtano.gazelle.shared.entity.TblBranch>(0);
    private Set<com.obtano.gazelle.shared.entity.TblPayment> tblPayments = new HashSet<com.obtano.gazelle.shared.entity.TblPayment>(0);
    private Set<com.obtano.gazelle.shared.entity.TblBrandTblSupplier> tblBrandTblSuppliers = new HashSet<com.obtano.gazelle.shared.entity.TblBrandTblSupplier>(0);

    // Constructors
    /** default constructor */
    public TblSupplier() {
    }

    /** minimal constructor */
    public TblSupplier(com.obtano.gazelle.shared.entity.TblCountry tblCountry, String name, double discountPercent, double discountAddPercent, double discountEtcPercent, double taxPercent) {
        // Leaves supplierId, version, tblTaxCode and every string field except name null, and
        // keeps the empty relation sets from the field initialisers.
        this.tblCountry = tblCountry;
        this.name = name;
        this.discountPercent = discountPercent;
        this.discountAddPercent = discountAddPercent;
        this.discountEtcPercent = discountEtcPercent;
        this.taxPercent = taxPercent;
    }

    /** full constructor */
    public TblSupplier(com.obtano.gazelle.shared.entity.TblCountry tblCountry, com.obtano.gazelle.shared.entity.TblTaxCode tblTaxCode, String name, String address, String officePhone, double discountPercent, double discountAddPercent, double discountEtcPercent, String attributes, String handPhone, String email, double taxPercent, String website, String contactPerson, String remarks, Set<com.obtano.gazelle.shared.entity.TblPurchase> tblPurchases, Set<com.obtano.gazelle.shared.entity.TblOrder> tblOrders, Set<com.obtano.gazelle.shared.entity.TblPurchaseOrder> tblPurchaseOrders, Set<com.obtano.gazelle.shared.entity.TblBranch> tblBranchs, Set<com.obtano.gazelle.shared.entity.TblPayment> tblPayments, Set<com.obtano.gazelle.shared.entity.TblBrandTblSupplier> tblBrandTblSuppliers) {
        // Stores each argument as given. The sets replace the empty defaults by reference, so
        // later changes the caller makes to those sets show here, and a null argument leaves that
        // relation null.
        this.tblCountry = tblCountry;
        this.tblTaxCode = tblTaxCode;
        this.name = name;
        this.address = address;
        this.officePhone = officePhone;
        this.discountPercent = discountPercent;
        this.discountAddPercent = discountAddPercent;
        this.discountEtcPercent = discountEtcPercent;
        this.attributes = attributes;
        this.handPhone = handPhone;
        this.email = email;
        this.taxPercent = taxPercent;
        this.website = website;
        this.contactPerson = contactPerson;
        this.remarks = remarks;
        this.tblPurchases = tblPurchases;
        this.tblOrders = tblOrders;
        this.tblPurchaseOrders = tblPurchaseOrders;
        this.tblBranchs = tblBranchs;
        this.tblPayments = tblPayments;
        this.tblBrandTblSuppliers = tblBrandTblSuppliers;
    }

    // Property accessors
    public Integer getSupplierId() {
        return this.supplierId;
    }

    /**
     * Assigning or changing the id changes what hashCode and equals return for this instance.
     */
    public void setSupplierId(Integer supplierId) {
        this.supplierId = supplierId;
    }

    public java.util.Date getVersion() {
        return this.version;
    }

    public void setVersion(java.util.Date version) {
        this.version = version;
    }

    public com.obtano.gazelle.shared.entity.TblCountry getTblCountry() {
        return this.tblCountry;
    }

    public void setTblCountry(com.obtano.gazelle.shared.entity.TblCountry tblCountry) {
        this.tblCountry = tblCountry;
    }

    public com.obtano.gazelle.shared.entity.TblTaxCode getTblTaxCode() {
        return this.tblTaxCode;
    }

    /**
     * Sets only this side of the link; the tax code's tblSuppliers set is not touched here.
     */
    public void setTblTaxCode(com.obtano.gazelle.shared.entity.TblTaxCode tblTaxCode) {
        this.tblTaxCode = tblTaxCode;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOfficePhone() {
        return this.officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public double getDiscountPercent() {
        return this.discountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        this.discountPercent = discountPercent;
    }

    public double getDiscountAddPercent() {
        return this.discountAddPercent;
    }

    public void setDiscountAddPercent(double discountAddPercent) {
        this.discountAddPercent = discountAddPercent;
    }

    public double getDiscountEtcPercent() {
        return this.discountEtcPercent;
    }

    public void setDiscountEtcPercent(double discountEtcPercent) {
        this.discountEtcPercent = discountEtcPercent;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getHandPhone() {
        return this.handPhone;
    }

    public void setHandPhone(String handPhone) {
        this.handPhone = handPhone;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getTaxPercent() {
        return this.taxPercent;
    }

    public void setTaxPercent(double taxPercent) {
        this.taxPercent = taxPercent;
    }

    public String getWebsite() {
        return this.website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getContactPerson() {
        return this.contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Set<com.obtano.gazelle.shared.entity.TblPurchase> getTblPurchases() {
        return this.tblPurchases;
    }

    /**
     * Replaces the whole set by reference, and passing null makes getTblPurchases return null
     * afterwards; the other relation setters behave the same way.
     */
    public void setTblPurchases(Set<com.obtano.gazelle.shared.entity.TblPurchase> tblPurchases) {
        this.tblPurchases = tblPurchases;
    }

    public Set<com.obtano.gazelle.shared.entity.TblOrder> getTblOrders() {
        return this.tblOrders;
    }

    public void setTblOrders(Set<com.obtano.gazelle.shared.entity.TblOrder> tblOrders) {
        this.tblOrders = tblOrders;
    }

    public Set<com.obtano.gazelle.shared.entity.TblPurchaseOrder> getTblPurchaseOrders() {
        return this.tblPurchaseOrders;
    }

    public void setTblPurchaseOrders(Set<com.obtano.gazelle.shared.entity.TblPurchaseOrder> tblPurchaseOrders) {
        this.tblPurchaseOrders = tblPurchaseOrders;
    }

    public Set<com.obtano.gazelle.shared.entity.TblBranch> getTblBranchs() {
        return this.tblBranchs;
    }

    public void setTblBranchs(Set<com.obtano.gazelle.shared.entity.TblBranch> tblBranchs) {
        this.tblBranchs = tblBranchs;
    }

    public Set<com.obtano.gazelle.shared.entity.TblPayment> getTblPayments() {
        return this.tblPayments;
    }

    public void setTblPayments(Set<com.obtano.gazelle.shared.entity.TblPayment> tblPayments) {
        this.tblPayments = tblPayments;
    }

    public Set<com.obtano.gazelle.shared.entity.TblBrandTblSupplier> getTblBrandTblSuppliers() {
        return this.tblBrandTblSuppliers;
    }

    public void setTblBrandTblSuppliers(Set<com.obtano.gazelle.shared.entity.TblBrandTblSupplier> tblBrandTblSuppliers) {
        this.tblBrandTblSuppliers = tblBrandTblSuppliers;
    }





}
