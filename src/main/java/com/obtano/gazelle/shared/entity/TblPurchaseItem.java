/*
 * Holds one row that ties a TblPurchase, a TblOrder and a TblItem to a unit cost, an int quantity,
 * a unit tax and a set of TblTransferItem rows. Identity rests on purchaseItemId: getId returns
 * it, and hashCode and equals use it once it is set and defer to the superclass while it is null.
 * Nothing here multiplies cost, tax and quantity, so callers combine them from the getters.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblPurchaseItem extends GazelleEntity {
	private Integer purchaseItemId;
	private Date version;
	private TblPurchase tblPurchase;
	private TblOrder tblOrder;
	private TblItem tblItem;
	private BigDecimal unitCost;
	private int quantity;
	private BigDecimal unitTax;

    @Override
    public Integer getId() {
        return getPurchaseItemId();
    }

    @Override
    public Class getEntityClass() {
        return TblPurchaseItem.class;
    }

    /**
     * The hash comes from the superclass until an id is set and from the Integer id afterwards. An
     * instance added to a hash-based set before its id is filled in therefore hashes differently
     * once the id is set.
     */
    @Override
    public int hashCode() {
        if(getPurchaseItemId() == null) {
            return super.hashCode();
        }
        return getPurchaseItemId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TblPurchaseItem) {
            // Ids decide only when both sides have one, so two items with id 12 are equal even if
            // their unit costs differ. A missing id on either side hands the comparison to the
            // superclass.
            if(this.getPurchaseItemId() == null || ((TblPurchaseItem)o).getPurchaseItemId() == null) {
                return super.equals(o);
            }
            return this.getPurchaseItemId().equals(((TblPurchaseItem)o).getPurchaseItemId());
        }
        return false;
    }

    /**
     * Starts empty so a new instance returns a usable set here. The full constructor and the
     * setter store the caller's set itself, so later changes to that set show through the getter.
     */
    private Set<TblTransferItem> tblTransferItems = new HashSet<TblTransferItem>(0);

	public TblPurchaseItem() {
	}
	/**
	 * Leaves the order, id and version null and keeps the empty transfer set.
	 */
	public TblPurchaseItem(TblPurchase tblPurchase, TblItem tblItem, BigDecimal unitCost, int quantity, BigDecimal unitTax) {
		this.tblPurchase = tblPurchase;
		this.tblItem = tblItem;
		this.unitCost = unitCost;
		this.quantity = quantity;
		this.unitTax = unitTax;
	}
	public TblPurchaseItem(TblPurchase tblPurchase, TblOrder tblOrder, TblItem tblItem, BigDecimal unitCost, int quantity, BigDecimal unitTax, Set<TblTransferItem> tblTransferItems) {
		this.tblPurchase = tblPurchase;
		this.tblOrder = tblOrder;
		this.tblItem = tblItem;
		this.unitCost = unitCost;
		this.quantity = quantity;
		this.unitTax = unitTax;
		this.tblTransferItems = tblTransferItems;
	}

	public Integer getPurchaseItemId() {
		return this.purchaseItemId;
	}
	public void setPurchaseItemId(Integer purchaseItemId) {
		this.purchaseItemId = purchaseItemId;
	}	public Date getVersion() {
		return this.version;
	}
	public void setVersion(Date version) {
		this.version = version;
	}	public TblPurchase getTblPurchase() {
		return this.tblPurchase;
	}
	public void setTblPurchase(TblPurchase tblPurchase) {
		this.tblPurchase = tblPurchase;
	}	public TblOrder getTblOrder() {
		return this.tblOrder;
	}
	public void setTblOrder(TblOrder tblOrder) {
		this.tblOrder = tblOrder;
	}	public TblItem getTblItem() {
		return this.tblItem;
	}
	public void setTblItem(TblItem tblItem) {
		this.tblItem = tblItem;
	}	public BigDecimal getUnitCost() {
		return this.unitCost;
	}
	public void setUnitCost(BigDecimal unitCost) {
		this.unitCost = unitCost;
	}	public int getQuantity() {
		return this.quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}	public BigDecimal getUnitTax() {
		return this.unitTax;
	}
	public void setUnitTax(BigDecimal unitTax) {
		this.unitTax = unitTax;
	}	public Set<TblTransferItem> getTblTransferItems() {
		return this.tblTransferItems;
	}
	public void setTblTransferItems(Set<TblTransferItem> tblTransferItems) {
		this.tblTransferItems = tblTransferItems;
	}
}
