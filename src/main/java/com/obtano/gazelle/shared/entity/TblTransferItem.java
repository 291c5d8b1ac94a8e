/*
 * Holds one line of a transfer as a mutable bean: the owning TblTransfer, the TblItem moved, an
 * int quantity, and unit cost, sell price and tax as BigDecimal, plus optional links to a purchase
 * item and an order. Identity rests on transferItemId, which getId, hashCode and equals read; they
 * fall back to the inherited GazelleEntity behaviour while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

public class TblTransferItem extends GazelleEntity {

    @Override
    public Integer getId() {
        return getTransferItemId();
    }
    
    @Override
    public Class getEntityClass() {
        return TblTransferItem.class;
    }
    
    /**
     * For id 15 the hash is 15. With no id the inherited hash is used, so the value can change
     * when setTransferItemId is called.
     */
    @Override
    public int hashCode() {
        if(getTransferItemId() == null)
        {
            return super.hashCode();
        }
        return getTransferItemId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TblTransferItem)
        {
            // Ids are compared by value only when both are set. If either is null the inherited
            // equals decides, and an argument that is not a TblTransferItem gives false.
            if(getTransferItemId() == null || ((TblTransferItem)o).getTransferItemId() == null)
            {
                return super.equals(o);
            }
            return getTransferItemId().equals(((TblTransferItem)o).getTransferItemId());
        }
        return false;
    }
    
    private Integer transferItemId;
    private Date version;
    private TblPurchaseItem tblPurchaseItem;
    /**
     * Back-reference to the owning transfer. Setting it does not add this line to that transfer's
     * item set, and adding the line to the set does not set this field.
     */
    private TblTransfer tblTransfer;
    private TblOrder tblOrder;
    private TblItem tblItem;
    /**
     * A primitive int, so it cannot be null and starts at 0 under the default constructor, while
     * the unit amounts start null.
     */
    private int quantity;
    private BigDecimal unitCost;
    private BigDecimal unitSell;
    private BigDecimal unitTax;

    /** default constructor */
    public TblTransferItem() {
    }

    /** minimal constructor */
    public TblTransferItem(TblTransfer tblTransfer, TblItem tblItem, int quantity, BigDecimal unitCost, BigDecimal unitSell, BigDecimal unitTax) {
        // Leaves the purchase item, order and id null.
        this.tblTransfer = tblTransfer;
        this.tblItem = tblItem;
        this.quantity = quantity;
        this.unitCost = unitCost;
        this.unitSell = unitSell;
        this.unitTax = unitTax;
    }

    /** full constructor */
    public TblTransferItem(TblPurchaseItem tblPurchaseItem, TblTransfer tblTransfer, TblOrder tblOrder, TblItem tblItem, int quantity, BigDecimal unitCost, BigDecimal unitSell, BigDecimal unitTax) {
        this.tblPurchaseItem = tblPurchaseItem;
        this.tblTransfer = tblTransfer;
        this.tblOrder = tblOrder;
        this.tblItem = tblItem;
        this.quantity = quantity;
        this.unitCost = unitCost;
        this.unitSell = unitSell;
        this.unitTax = unitTax;
    }

    public Integer getTransferItemId() {
        return this.transferItemId;
    }

    public void setTransferItemId(Integer transferItemId) {
        this.transferItemId = transferItemId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblPurchaseItem getTblPurchaseItem() {
        return this.tblPurchaseItem;
    }

    public void setTblPurchaseItem(TblPurchaseItem tblPurchaseItem) {
        this.tblPurchaseItem = tblPurchaseItem;
    }

    public TblTransfer getTblTransfer() {
        return this.tblTransfer;
    }

    public void setTblTransfer(TblTransfer tblTransfer) {
        this.tblTransfer = tblTransfer;
    }

    public TblOrder getTblOrder() {
        return this.tblOrder;
    }

    public void setTblOrder(TblOrder tblOrder) {
        this.tblOrder = tblOrder;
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

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getUnitCost() {
        return this.unitCost;
    }

    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
    }

    public BigDecimal getUnitSell() {
        return this.unitSell;
    }

    public void setUnitSell(BigDecimal unitSell) {
        this.unitSell = unitSell;
    }

    public BigDecimal getUnitTax() {
        return this.unitTax;
    }

    public void setUnitTax(BigDecimal unitTax) {
        this.unitTax = unitTax;
    }

}
