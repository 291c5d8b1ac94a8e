/*
 * Holds the stock of one item at one branch: an int quantity, a minimum quantity, a BigDecimal
 * selling price and an optional tax code. Identity comes from stockId, which getId, hashCode and
 * equals read, falling back to the superclass while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

public class TblStock extends GazelleEntity {

    @Override
    public Integer getId() {
        return getStockId();
    }

    @Override
    public Class getEntityClass() {
        return TblStock.class;
    }

    /**
     * Switches from the superclass hash to the id's hash once setStockId first gives a non-null
     * id.
     */
    @Override
    public int hashCode() {
        if (getStockId() == null) {
            return super.hashCode();
        }
        return getStockId().hashCode();
    }

    /**
     * Rows with ids 40 and 40 are equal even if their quantities differ; if either id is null the
     * superclass decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblStock) {
            if (this.getStockId() != null && ((TblStock) o).getStockId() != null) {
                return this.getStockId().equals(((TblStock) o).getStockId());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    private Integer stockId;
    private Date version;
    private TblTaxCode tblTaxCode;
    private TblBranch tblBranch;
    private TblItem tblItem;
    /**
     * quantity and minimumQty are primitive ints, so they read 0 rather than null when never set.
     * Nothing here compares the two or keeps quantity from going negative.
     */
    private int quantity;
    /**
     * BigDecimal keeps the price exact and avoids binary floating-point rounding in money values.
     */
    private BigDecimal sellingPrice;
    private int minimumQty;

    public TblStock() {
    }

    /**
     * Leaves tblTaxCode null; the next overload takes it as its first argument.
     */
    public TblStock(TblBranch tblBranch, TblItem tblItem, int quantity, BigDecimal sellingPrice, int minimumQty) {
        this.tblBranch = tblBranch;
        this.tblItem = tblItem;
        this.quantity = quantity;
        this.sellingPrice = sellingPrice;
        this.minimumQty = minimumQty;
    }

    public TblStock(TblTaxCode tblTaxCode, TblBranch tblBranch, TblItem tblItem, int quantity, BigDecimal sellingPrice, int minimumQty) {
        this.tblTaxCode = tblTaxCode;
        this.tblBranch = tblBranch;
        this.tblItem = tblItem;
        this.quantity = quantity;
        this.sellingPrice = sellingPrice;
        this.minimumQty = minimumQty;
    }

    public Integer getStockId() {
        return this.stockId;
    }

    public void setStockId(Integer stockId) {
        this.stockId = stockId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblTaxCode getTblTaxCode() {
        return this.tblTaxCode;
    }

    public void setTblTaxCode(TblTaxCode tblTaxCode) {
        this.tblTaxCode = tblTaxCode;
    }

    public TblBranch getTblBranch() {
        return this.tblBranch;
    }

    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }

    public TblItem getTblItem() {
        return this.tblItem;
    }

    public void setTblItem(TblItem tblItem) {
        this.tblItem = tblItem;
    }

    public int getQuantity() {
        return this.quantity;
    }

    /**
     * Replaces the count outright; there is no add or subtract helper here, so callers compute the
     * new total.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSellingPrice() {
        return this.sellingPrice;
    }

    public void setSellingPrice(BigDecimal sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    public int getMinimumQty() {
        return this.minimumQty;
    }

    public void setMinimumQty(int minimumQty) {
        this.minimumQty = minimumQty;
    }

}
