/*
 * Holds an order for one item: who placed it, the supplier and branch, optional links to a sale
 * item and a purchase order, the ordered and pending quantities, a price and flags. Identity
 * follows orderId, and equality and hashing fall back to the superclass while it is null. Two Set
 * fields tie the order to transfer items and purchase items. TblItem keeps its own set of
 * TblOrder, but setting tblItem here does not add the order to that set, so callers keep both
 * sides in step.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"serial"})
public class TblOrder extends GazelleEntity {

    public Integer getId() {
        return getOrderId();
    }

    public Class getEntityClass() {
        return TblOrder.class;
    }

    // Switches from the superclass hash to the hash of orderId once the id is set, so an order
    // stored in a HashSet before its id is assigned may not be found there by contains afterwards.
    @Override
    public int hashCode() {
        if (getOrderId()== null) {
            return super.hashCode();
        } else {
            return getOrderId().hashCode();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two instances that both have orderId 7 share hash 7 and compare equal. An instance with
        // orderId 7 and one with a null orderId go to the superclass equals instead, so a saved
        // copy and an unsaved copy are compared by that rule.
        if (o instanceof TblOrder) {
            if (getOrderId()== null || ((TblOrder) o).getOrderId()== null) {
                return super.equals(o);
            } else {
                return getOrderId().equals(((TblOrder) o).getOrderId());
            }
        } else {
            return false;
        }
    }

    private Integer orderId;
    private Date version;
    // The short constructor does not take tblSaleItem or tblPurchaseOrder, so orders built with it
    // have neither link until the setters or the full constructor supply one.
    private TblSaleItem tblSaleItem;
    private TblStaff tblStaff;
    private TblSupplier tblSupplier;
    private TblBranch tblBranch;
    private TblPurchaseOrder tblPurchaseOrder;
    private TblItem tblItem;
    private Date orderDateTime;
    private String reference;
    private String attributes;
    // quantity and pendingQuantity are plain ints that default to 0. Nothing here relates
    // pendingQuantity to quantity or keeps either of them non-negative.
    private int quantity;
    private int pendingQuantity;
    private boolean orderItem;
    private String note;
    private boolean print;
    // orderPrice is a BigDecimal that the short constructor leaves null, so code that reads it
    // must handle a missing price.
    private BigDecimal orderPrice;
    // Both sets start empty with capacity 0, and the full constructor and the setters replace them
    // by reference rather than copying them.
    private Set<TblTransferItem> tblTransferItems = new HashSet<TblTransferItem>(0);
    private Set<TblPurchaseItem> tblPurchaseItems = new HashSet<TblPurchaseItem>(0);

    public TblOrder() {
    }

    // Sets the ten values listed. tblSaleItem, tblPurchaseOrder, attributes, note, orderPrice,
    // orderId and version stay null, and the sets stay empty.
    public TblOrder(TblStaff tblStaff, TblSupplier tblSupplier, TblBranch tblBranch, TblItem tblItem, Date orderDateTime, String reference, int quantity, int pendingQuantity, boolean orderItem, boolean print) {
        this.tblStaff = tblStaff;
        this.tblSupplier = tblSupplier;
        this.tblBranch = tblBranch;
        this.tblItem = tblItem;
        this.orderDateTime = orderDateTime;
        this.reference = reference;
        this.quantity = quantity;
        this.pendingQuantity = pendingQuantity;
        this.orderItem = orderItem;
        this.print = print;
    }

    // Assigns every field except orderId and version and stores the given sets by reference, so a
    // null set argument makes its getter return null.
    public TblOrder(TblSaleItem tblSaleItem, TblStaff tblStaff, TblSupplier tblSupplier, TblBranch tblBranch, TblPurchaseOrder tblPurchaseOrder, TblItem tblItem, Date orderDateTime, String reference, String attributes, int quantity, int pendingQuantity, boolean orderItem, String note, boolean print, BigDecimal orderPrice, Set<TblTransferItem> tblTransferItems, Set<TblPurchaseItem> tblPurchaseItems) {
        this.tblSaleItem = tblSaleItem;
        this.tblStaff = tblStaff;
        this.tblSupplier = tblSupplier;
        this.tblBranch = tblBranch;
        this.tblPurchaseOrder = tblPurchaseOrder;
        this.tblItem = tblItem;
        this.orderDateTime = orderDateTime;
        this.reference = reference;
        this.attributes = attributes;
        this.quantity = quantity;
        this.pendingQuantity = pendingQuantity;
        this.orderItem = orderItem;
        this.note = note;
        this.print = print;
        this.orderPrice = orderPrice;
        this.tblTransferItems = tblTransferItems;
        this.tblPurchaseItems = tblPurchaseItems;
    }

    public Integer getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblSaleItem getTblSaleItem() {
        return this.tblSaleItem;
    }

    public void setTblSaleItem(TblSaleItem tblSaleItem) {
        this.tblSaleItem = tblSaleItem;
    }

    public TblStaff getTblStaff() {
        return this.tblStaff;
    }

    public void setTblStaff(TblStaff tblStaff) {
        this.tblStaff = tblStaff;
    }

    public TblSupplier getTblSupplier() {
        return this.tblSupplier;
    }

    public void setTblSupplier(TblSupplier tblSupplier) {
        this.tblSupplier = tblSupplier;
    }

    public TblBranch getTblBranch() {
        return this.tblBranch;
    }

    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }

    public TblPurchaseOrder getTblPurchaseOrder() {
        return this.tblPurchaseOrder;
    }

    public void setTblPurchaseOrder(TblPurchaseOrder tblPurchaseOrder) {
        this.tblPurchaseOrder = tblPurchaseOrder;
    }

    public TblItem getTblItem() {
        return this.tblItem;
    }

    public void setTblItem(TblItem tblItem) {
        this.tblItem = tblItem;
    }

    public Date getOrderDateTime() {
        return this.orderDateTime;
    }

    public void setOrderDateTime(Date orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public String getReference() {
        return this.reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPendingQuantity() {
        return this.pendingQuantity;
    }

    // Overwrites the pending count without checking it against quantity.
    public void setPendingQuantity(int pendingQuantity) {
        this.pendingQuantity = pendingQuantity;
    }

    public boolean isOrderItem() {
        return this.orderItem;
    }

    public void setOrderItem(boolean orderItem) {
        this.orderItem = orderItem;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isPrint() {
        return this.print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public BigDecimal getOrderPrice() {
        return this.orderPrice;
    }

    public void setOrderPrice(BigDecimal orderPrice) {
        this.orderPrice = orderPrice;
    }

    // Returns the live set, so adding to it changes this order's transfer links directly;
    // getTblPurchaseItems below behaves the same way.
    public Set<TblTransferItem> getTblTransferItems() {
        return this.tblTransferItems;
    }

    public void setTblTransferItems(Set<TblTransferItem> tblTransferItems) {
        this.tblTransferItems = tblTransferItems;
    }

    public Set<TblPurchaseItem> getTblPurchaseItems() {
        return this.tblPurchaseItems;
    }

    public void setTblPurchaseItems(Set<TblPurchaseItem> tblPurchaseItems) {
        this.tblPurchaseItems = tblPurchaseItems;
    }

}
