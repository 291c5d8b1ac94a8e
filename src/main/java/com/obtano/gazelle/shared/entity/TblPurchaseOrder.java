/*
 * Holds one row linking a TblStaff, a TblSupplier and a TblBranch to a poNo, a dateTime, a sent
 * flag, remarks and attributes text, and a set of TblOrder rows. purchaseOrderId is the identity:
 * getId returns it, and hashCode and equals use it once set and defer to the superclass while it
 * is null. The six-argument constructor leaves remarks, attributes, id and version null and keeps
 * an empty order set. The nine-argument one fills those fields too and swaps in the caller's set.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblPurchaseOrder extends GazelleEntity {
	private Integer purchaseOrderId;
	private Date version;
	private TblStaff tblStaff;
	private TblSupplier tblSupplier;
	private TblBranch tblBranch;
	private String poNo;
	private Date dateTime;
	/**
	 * A primitive, so it is false on the no-arg constructor rather than null.
	 */
	private boolean sent;
	private String remarks;
	/**
	 * Kept as a plain String; nothing in this class reads or splits its contents.
	 */
	private String attributes;

    @Override
    public Integer getId() {
        return getPurchaseOrderId();
    }

    @Override
    public Class getEntityClass() {
        return TblPurchaseOrder.class;
    }

    /**
     * With no id the superclass hash is used. Once an id such as 5 is set, the hash becomes 5, so
     * the id must be set before the instance goes into a hash-based set.
     */
    @Override
    public int hashCode() {
        if(getPurchaseOrderId() == null) {
            return super.hashCode();
        }
        return getPurchaseOrderId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TblPurchaseOrder) {
            // Falls to the superclass whenever either side lacks an id, and two orders both with
            // id 5 are equal whatever their poNo or supplier.
            if(this.getPurchaseOrderId() == null || ((TblPurchaseOrder)o).getPurchaseOrderId() == null) {
                return super.equals(o);
            }
            return this.getPurchaseOrderId().equals(((TblPurchaseOrder)o).getPurchaseOrderId());
        }
        return false;
    }

    /**
     * Empty by default; the setter and the full constructor store the caller's set without copying
     * it.
     */
    private Set<TblOrder> tblOrders = new HashSet<TblOrder>(0);

	public TblPurchaseOrder() {
	}
	public TblPurchaseOrder(TblStaff tblStaff, TblSupplier tblSupplier, TblBranch tblBranch, String poNo, Date dateTime, boolean sent) {
		this.tblStaff = tblStaff;
		this.tblSupplier = tblSupplier;
		this.tblBranch = tblBranch;
		this.poNo = poNo;
		this.dateTime = dateTime;
		this.sent = sent;
	}
	public TblPurchaseOrder(TblStaff tblStaff, TblSupplier tblSupplier, TblBranch tblBranch, String poNo, Date dateTime, boolean sent, String remarks, String attributes, Set<TblOrder> tblOrders) {
		this.tblStaff = tblStaff;
		this.tblSupplier = tblSupplier;
		this.tblBranch = tblBranch;
		this.poNo = poNo;
		this.dateTime = dateTime;
		this.sent = sent;
		this.remarks = remarks;
		this.attributes = attributes;
		this.tblOrders = tblOrders;
	}

	public Integer getPurchaseOrderId() {
		return this.purchaseOrderId;
	}
	public void setPurchaseOrderId(Integer purchaseOrderId) {
		this.purchaseOrderId = purchaseOrderId;
	}	public Date getVersion() {
		return this.version;
	}
	public void setVersion(Date version) {
		this.version = version;
	}	public TblStaff getTblStaff() {
		return this.tblStaff;
	}
	public void setTblStaff(TblStaff tblStaff) {
		this.tblStaff = tblStaff;
	}	public TblSupplier getTblSupplier() {
		return this.tblSupplier;
	}
	public void setTblSupplier(TblSupplier tblSupplier) {
		this.tblSupplier = tblSupplier;
	}	public TblBranch getTblBranch() {
		return this.tblBranch;
	}
	public void setTblBranch(TblBranch tblBranch) {
		this.tblBranch = tblBranch;
	}	public String getPoNo() {
		return this.poNo;
	}
	public void setPoNo(String poNo) {
		this.poNo = poNo;
	}	public Date getDateTime() {
		return this.dateTime;
	}
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}	public boolean isSent() {
		return this.sent;
	}
	public void setSent(boolean sent) {
		this.sent = sent;
	}	public String getRemarks() {
		return this.remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}	public String getAttributes() {
		return this.attributes;
	}
	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}	public Set<TblOrder> getTblOrders() {
		return this.tblOrders;
	}
	public void setTblOrders(Set<TblOrder> tblOrders) {
		this.tblOrders = tblOrders;
	}
}
