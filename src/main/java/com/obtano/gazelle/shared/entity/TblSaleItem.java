package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * TblSaleItem.
 */
public class TblSaleItem extends GazelleEntity {

    // Fields
    private Integer saleItemId;
    /**
     * Not set by either constructor; it is null until setVersion assigns it.
     */
    private Date version;
    /**
     * Has the same type as this class. equals and hashCode read only ids, so these links are never
     * followed by them.
     */
    private TblSaleItem tblSaleItem;
    private TblPromotion tblPromotion;
    private TblDiscount tblDiscount;
    private TblSale tblSale;
    private TblSaleException tblSaleException;
    private TblItem tblItem;
    private String itemDescription;
    /**
     * Primitive int, so it is 0 after the empty constructor and can never be null.
     */
    private int quantity;
    private BigDecimal unitSell;
    /**
     * Only the all-fields constructor or the setter sets it, so it is null after the
     * required-fields constructor.
     */
    private BigDecimal unitCost;
    /**
     * Also a primitive int, so it is 0 whenever it is not supplied.
     */
    private int pendingCollectionQuantity;
    /**
     * Boolean wrapper, so it holds three states. It is null unless the all-fields constructor or
     * setPrint sets it.
     */
    private Boolean print;
    private BigDecimal unitTax;

    /**
     * Returns the ID of the object.
     */
    @Override
    public Integer getId() {
        // Delegates to the getter, so overriding getSaleItemId also changes getId.
        return getSaleItemId();
    }

    /**
     * Returns the class of the entity.
     */
    @Override
    public Class getEntityClass() {
        // Returns the literal class rather than getClass(), so a subclass instance still reports
        // TblSaleItem.
        return TblSaleItem.class;
    }

    // Hashcode implementation
    @Override
    public int hashCode() {
        // The hash moves from the superclass value to the id's hash when the id is set; id 7 gives
        // 7. Put instances into hash-based sets only after the id is assigned.
        if (getSaleItemId() == null)
            return super.hashCode();
        else
            return getSaleItemId().hashCode();
    }

    // Equals implementation
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false. A subclass instance can compare
        // equal.
        if (o instanceof TblSaleItem) {
            // Ids decide equality only when both are non-null; otherwise the superclass rule
            // decides.
            if (getSaleItemId() != null && ((TblSaleItem) o).getSaleItemId() != null)
                return getSaleItemId().equals(((TblSaleItem) o).getSaleItemId());
            else
                return super.equals(o);
        }
        return false;
    }

    // Collections
    private Set<TblSaleItem> tblSaleItems = new HashSet<TblSaleItem>(0);
    /**
     * Both sets start empty with capacity 0. The required-fields constructor leaves them that way.
     */
    private Set<TblOrder> tblOrders = new HashSet<TblOrder>(0);

    /**
     * Empty constructor.
     */
    public TblSaleItem() {
    }

    /**
     * Constructor of required Fields.
     */
    public TblSaleItem(TblSale tblSale, TblItem tblItem, String itemDescription, int quantity, BigDecimal unitSell,
            int pendingCollectionQuantity, BigDecimal unitTax) {

        this.tblSale = tblSale;
        this.tblItem = tblItem;
        this.itemDescription = itemDescription;
        this.quantity = quantity;
        this.unitSell = unitSell;
        this.pendingCollectionQuantity = pendingCollectionQuantity;
        this.unitTax = unitTax;
    }

    /**
     * Constructor of all Fields.
     */
    public TblSaleItem(TblSaleItem tblSaleItem, TblPromotion tblPromotion, TblDiscount tblDiscount, TblSale tblSale,
            TblSaleException tblSaleException, TblItem tblItem, String itemDescription, int quantity,
            BigDecimal unitSell, BigDecimal unitCost, int pendingCollectionQuantity, Boolean print, BigDecimal unitTax,
            Set<TblSaleItem> tblSaleItems, Set<TblOrder> tblOrders) {

        this.tblSaleItem = tblSaleItem;
        this.tblPromotion = tblPromotion;
        this.tblDiscount = tblDiscount;
        this.tblSale = tblSale;
        this.tblSaleException = tblSaleException;
        this.tblItem = tblItem;
        this.itemDescription = itemDescription;
        this.quantity = quantity;
        this.unitSell = unitSell;
        this.unitCost = unitCost;
        this.pendingCollectionQuantity = pendingCollectionQuantity;
        this.print = print;
        this.unitTax = unitTax;
        this.tblSaleItems = tblSaleItems;
        // The caller's sets are stored by reference, not copied. A null argument replaces the
        // empty default with null.
        this.tblOrders = tblOrders;
    }

    /**
     * Return the field : saleItemId.
     */
    public Integer getSaleItemId() {
        return saleItemId;
    }

    /**
     * Sets the field : saleItemId.
     */
    public void setSaleItemId(Integer saleItemId) {
        this.saleItemId = saleItemId;
    }

    /**
     * Return the field : version.
     */
    public Date getVersion() {
        return version;
    }

    /**
     * Sets the field : version.
     */
    public void setVersion(Date version) {
        this.version = version;
    }

    /**
     * Return the field : tblSaleItem.
     */
    public TblSaleItem getTblSaleItem() {
        return tblSaleItem;
    }

    /**
     * Sets the field : tblSaleItem.
     */
    public void setTblSaleItem(TblSaleItem tblSaleItem) {
        this.tblSaleItem = tblSaleItem;
    }

    /**
     * Return the field : tblPromotion.
     */
    public TblPromotion getTblPromotion() {
        return tblPromotion;
    }

    /**
     * Sets the field : tblPromotion.
     */
    public void setTblPromotion(TblPromotion tblPromotion) {
        this.tblPromotion = tblPromotion;
    }

    /**
     * Return the field : tblDiscount.
     */
    public TblDiscount getTblDiscount() {
        return tblDiscount;
    }

    /**
     * Sets the field : tblDiscount.
     */
    public void setTblDiscount(TblDiscount tblDiscount) {
        this.tblDiscount = tblDiscount;
    }

    /**
     * Return the field : tblSale.
     */
    public TblSale getTblSale() {
        return tblSale;
    }

    /**
     * Sets the field : tblSale.
     */
    public void setTblSale(TblSale tblSale) {
        this.tblSale = tblSale;
    }

    /**
     * Return the field : tblSaleException.
     */
    public TblSaleException getTblSaleException() {
        return tblSaleException;
    }

    /**
     * Sets the field : tblSaleException.
     */
    public void setTblSaleException(TblSaleException tblSaleException) {
        this.tblSaleException = tblSaleException;
    }

    /**
     * Return the field : tblItem.
     */
    public TblItem getTblItem() {
        return tblItem;
    }

    /**
     * Sets the field : tblItem.
     */
    public void setTblItem(TblItem tblItem) {
        this.tblItem = tblItem;
    }

    /**
     * Return the field : itemDescription.
     */
    public String getItemDescription() {
        return itemDescription;
    }

    /**
     * Sets the field : itemDescription.
     */
    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    /**
     * Return the field : quantity.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Sets the field : quantity.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Return the field : unitSell.
     */
    public BigDecimal getUnitSell() {
        return unitSell;
    }

    /**
     * Sets the field : unitSell.
     */
    public void setUnitSell(BigDecimal unitSell) {
        this.unitSell = unitSell;
    }

    /**
     * Return the field : unitCost.
     */
    public BigDecimal getUnitCost() {
        return unitCost;
    }

    /**
     * Sets the field : unitCost.
     */
    public void setUnitCost(BigDecimal unitCost) {
        this.unitCost = unitCost;
    }

    /**
     * Return the field : pendingCollectionQuantity.
     */
    public int getPendingCollectionQuantity() {
        return pendingCollectionQuantity;
    }

    /**
     * Sets the field : pendingCollectionQuantity.
     */
    public void setPendingCollectionQuantity(int pendingCollectionQuantity) {
        this.pendingCollectionQuantity = pendingCollectionQuantity;
    }

    /**
     * Return the field : print.
     */
    public Boolean getPrint() {
        return print;
    }

    /**
     * Sets the field : print.
     */
    public void setPrint(Boolean print) {
        this.print = print;
    }

    /**
     * Return the field : unitTax.
     */
    public BigDecimal getUnitTax() {
        return unitTax;
    }

    /**
     * Sets the field : unitTax.
     */
    public void setUnitTax(BigDecimal unitTax) {
        this.unitTax = unitTax;
    }

    /**
     * Return the field : tblSaleItems.
     */
    public Set<TblSaleItem> getTblSaleItems() {
        return tblSaleItems;
    }

    /**
     * Sets the field : tblSaleItems.
     */
    public void setTblSaleItems(Set<TblSaleItem> tblSaleItems) {
        this.tblSaleItems = tblSaleItems;
    }

    /**
     * Return the field : tblOrders.
     */
    public Set<TblOrder> getTblOrders() {
        return tblOrders;
    }

    /**
     * Sets the field : tblOrders.
     */
    public void setTblOrders(Set<TblOrder> tblOrders) {
        this.tblOrders = tblOrders;
    }
}
