/*
 * Links one supplier to one brand with its own selling markup percent and keeps the set of items
 * tied to that pair. Identity comes from a nullable brandSupplierId: equals and hashCode use it
 * when it is set and defer to the superclass otherwise.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.HashSet;
import java.util.Set;

public class TblBrandTblSupplier extends GazelleEntity {

    /**
     * Null until assigned. Two links with id 12 are equal even if they point to different
     * suppliers or brands.
     */
    private Integer brandSupplierId;
    private TblSupplier tblSupplier;
    private TblBrand tblBrand;
    /**
     * A plain double that is 0.0 after the no-arg constructor. Nothing here checks its range or
     * combines it with any other markup.
     */
    private double sellingMarkupPercent;

    public Integer getId() {
        return this.getBrandSupplierId();
    }

    public Class getEntityClass() {
        return TblBrandTblSupplier.class;
    }

    /**
     * The hash changes once the id is set, so assign the id before the link is put in a hash-based
     * set.
     */
    public int hashCode() {
        if (this.getBrandSupplierId() == null) {
            return super.hashCode();
        } else {
            return this.getBrandSupplierId().hashCode();
        }
    }

    public boolean equals(Object o) {
        if (o instanceof TblBrandTblSupplier) {
            if (this.getBrandSupplierId() != null && ((TblBrandTblSupplier) o).getBrandSupplierId() != null) {
                return this.getBrandSupplierId().equals(((TblBrandTblSupplier) o).getBrandSupplierId());
            }
            return super.equals(o);
        }
        return false;
    }
    /**
     * Created empty before any constructor body runs, then replaced by reference in the
     * four-argument constructor. A null passed there makes getTblItems return null.
     */
    private Set<TblItem> tblItems = new HashSet<TblItem>(0);

    public TblBrandTblSupplier() {
    }

    /**
     * Leaves the id null and the item set untouched, so the set stays empty.
     */
    public TblBrandTblSupplier(TblSupplier tblSupplier, TblBrand tblBrand, double sellingMarkupPercent) {
        this.tblSupplier = tblSupplier;
        this.tblBrand = tblBrand;
        this.sellingMarkupPercent = sellingMarkupPercent;
    }

    public TblBrandTblSupplier(TblSupplier tblSupplier, TblBrand tblBrand, double sellingMarkupPercent, Set<TblItem> tblItems) {
        this.tblSupplier = tblSupplier;
        this.tblBrand = tblBrand;
        this.sellingMarkupPercent = sellingMarkupPercent;
        this.tblItems = tblItems;
    }

    public Integer getBrandSupplierId() {
        return this.brandSupplierId;
    }

    public void setBrandSupplierId(Integer brandSupplierId) {
        this.brandSupplierId = brandSupplierId;
    }

    public TblSupplier getTblSupplier() {
        return this.tblSupplier;
    }

    public void setTblSupplier(TblSupplier tblSupplier) {
        this.tblSupplier = tblSupplier;
    }

    public TblBrand getTblBrand() {
        return this.tblBrand;
    }

    public void setTblBrand(TblBrand tblBrand) {
        this.tblBrand = tblBrand;
    }

    public double getSellingMarkupPercent() {
        return this.sellingMarkupPercent;
    }

    public void setSellingMarkupPercent(double sellingMarkupPercent) {
        this.sellingMarkupPercent = sellingMarkupPercent;
    }

    /**
     * Returns the live set, not a copy, so changes made to it show up on this link directly.
     */
    public Set<TblItem> getTblItems() {
        return this.tblItems;
    }

    public void setTblItems(Set<TblItem> tblItems) {
        this.tblItems = tblItems;
    }
}
