/*
 * Models a brand with a nullable Integer id, a version date, a name, a code, an attributes string
 * and an image string. It also holds three sets: related discounts, stock-count items and
 * brand-supplier links. equals and hashCode compare brandId once both sides have one and defer to
 * the superclass until then. The sets start empty, and the full constructor swaps in the caller's
 * sets by reference.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblBrand extends GazelleEntity {

    /**
     * Brands with id 9 are equal regardless of name or code. While either id is null, the
     * comparison falls back to super.equals, and hashing falls back to super.hashCode.
     */
    private Integer brandId;
    private Date version;
    private String name;
    private String code;
    private String attributes;
    private String image;

    public Integer getId() {
        return this.getBrandId();
    }

    public Class getEntityClass() {
        return TblBrand.class;
    }

    /**
     * The hash shifts when the id is first set, so assign the id before storing the brand in a
     * hash-based collection.
     */
    public int hashCode() {
        if (this.getBrandId() == null) {
            return super.hashCode();
        } else {
            return this.getBrandId().hashCode();
        }
    }

    public boolean equals(Object o) {
        if (o instanceof TblBrand) {
            if (this.getBrandId() != null && ((TblBrand) o).getBrandId() != null) {
                return this.getBrandId().equals(((TblBrand) o).getBrandId());
            }
            return super.equals(o);
        }
        return false;
    }
    /**
     * Initialized before any constructor body runs, so both no-arg and two-argument construction
     * leave these sets empty rather than null.
     */
    private Set<TblDiscount> tblDiscounts = new HashSet<TblDiscount>(0);
    private Set<TblStockCountItem> tblStockCountItems = new HashSet<TblStockCountItem>(0);
    private Set<TblBrandTblSupplier> tblBrandTblSuppliers = new HashSet<TblBrandTblSupplier>(0);

    public TblBrand() {
    }

    /**
     * Leaves the id, version, attributes and image null, so equality defers to the superclass
     * until an id is set.
     */
    public TblBrand(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Takes the sets by reference without copying. A null argument here makes the matching getter
     * return null.
     */
    public TblBrand(String name, String code, String attributes, String image, Set<TblDiscount> tblDiscounts, Set<TblStockCountItem> tblStockCountItems, Set<TblBrandTblSupplier> tblBrandTblSuppliers) {
        this.name = name;
        this.code = code;
        this.attributes = attributes;
        this.image = image;
        this.tblDiscounts = tblDiscounts;
        this.tblStockCountItems = tblStockCountItems;
        this.tblBrandTblSuppliers = tblBrandTblSuppliers;
    }

    public Integer getBrandId() {
        return this.brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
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

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public Set<TblDiscount> getTblDiscounts() {
        return this.tblDiscounts;
    }

    public void setTblDiscounts(Set<TblDiscount> tblDiscounts) {
        this.tblDiscounts = tblDiscounts;
    }

    public Set<TblStockCountItem> getTblStockCountItems() {
        return this.tblStockCountItems;
    }

    public void setTblStockCountItems(Set<TblStockCountItem> tblStockCountItems) {
        this.tblStockCountItems = tblStockCountItems;
    }

    /**
     * Returns the live set of brand-supplier link records, so changes made to it affect this brand
     * directly.
     */
    public Set<TblBrandTblSupplier> getTblBrandTblSuppliers() {
        return this.tblBrandTblSuppliers;
    }

    public void setTblBrandTblSuppliers(Set<TblBrandTblSupplier> tblBrandTblSuppliers) {
        this.tblBrandTblSuppliers = tblBrandTblSuppliers;
    }
}
