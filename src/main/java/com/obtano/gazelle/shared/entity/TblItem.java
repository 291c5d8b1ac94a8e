/*
 * Holds the state of one item record as plain fields with getters and setters, extends
 * GazelleEntity and exposes itemId through getId for code that handles entities generically.
 * Equality and hashing go by itemId once it is set, and defer to the superclass while it is null.
 * Scalar fields cover names and codes, prices as BigDecimal, physical measures as double and
 * several boolean flags. References and Set fields link the item to classes, supplier links, other
 * items, stock, sales, purchases, transfers, orders, discounts, promotions and quick keys. Nothing
 * here checks or derives values; callers set every field directly.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The serial warning is suppressed, so no serialVersionUID is declared here.
 */
@SuppressWarnings({"serial"})
public class TblItem extends GazelleEntity {

    // Returns the same Integer as getItemId, which is null before an id is assigned, so generic
    // code reading getId sees exactly what setItemId stored.
    public Integer getId() {
        return getItemId();
    }

    // Returns the TblItem class literal rather than getClass(), so a subclass that does not
    // override this still reports TblItem.
    public Class getEntityClass() {
        return TblItem.class;
    }

    // Once itemId is non-null this uses the id's hash; for example, itemId 42 hashes to 42 because
    // Integer.hashCode returns the value itself. While itemId is null the superclass hash is used,
    // so setting the id after the instance is stored in a HashSet or HashMap can move it to a
    // different hash bucket. Assign the id before adding the item to such collections.
    @Override
    public int hashCode() {
        if (getItemId() == null) {
            return super.hashCode();
        } else {
            return getItemId().hashCode();
        }
    }

    // Returns false for null and for anything that is not a TblItem, since instanceof fails on
    // both. When both sides have an itemId, they are equal exactly when the ids are equal,
    // whatever their other fields hold. If either id is null, the superclass equals decides.
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblItem) {
            if (getItemId() == null || ((TblItem) o).getItemId() == null) {
                return super.equals(o);
            } else {
                return getItemId().equals(((TblItem) o).getItemId());
            }
        } else {
            return false;
        }
    }

    // The identifier read by getId, hashCode and equals; every constructor leaves it null, and
    // only setItemId assigns it.
    private Integer itemId;
    // Neither argument constructor sets this; only setVersion assigns it.
    private Date version;
    private TblClass tblClass;
    private TblBrandTblSupplier tblBrandTblSupplier;
    // A single TblItem reference, separate from the tblItems set, so an item can point to one
    // other item and also hold a set of items. Only the full constructor and setTblItem assign it.
    private TblItem tblItem;
    private String name;
    private String barcode;
    private String description;
    // The running quantity and unit-cost sums are held as String, not as numbers, so any
    // arithmetic on them needs parsing outside this class.
    private String runningQtySum;
    private String runningUnitCostSum;
    // With the no-argument constructor, the primitive numeric and boolean fields default to 0.0
    // and false, while the object fields stay null.
    private double sellingMarkupPercent;
    private BigDecimal baseSellingPrice;
    private boolean active;
    private BigDecimal baseCostPrice;
    private String image;
    private boolean service;
    private Date dateTimeLastIn;
    private String attributes;
    private double mass;
    private double volume;
    private boolean showWww;
    private boolean taxable;
    private boolean supplierService;
    private boolean trackProfit;
    private boolean hasVariations;
    private String variationAttributes;
    private String itemAttributes;
    // Each relationship set starts as an empty HashSet with initial capacity 0, so an instance
    // from the no-argument or short constructor returns an empty set from its getter, not null.
    private Set<TblStockCountItem> tblStockCountItems = new HashSet<TblStockCountItem>(0);
    private Set<TblDiscount> tblDiscounts = new HashSet<TblDiscount>(0);
    private Set<TblPurchaseItem> tblPurchaseItems = new HashSet<TblPurchaseItem>(0);
    // Promotions are kept in two sets of the same type, this one and tblPromotionsForPromoItemId,
    // each with its own getter and setter. Nothing here merges them, so a promotion added to one
    // does not appear in the other.
    private Set<TblPromotion> tblPromotionsForItemId = new HashSet<TblPromotion>(0);
    private Set<TblSaleItem> tblSaleItems = new HashSet<TblSaleItem>(0);
    private Set<TblItem> tblItems = new HashSet<TblItem>(0);
    private Set<TblTransferItem> tblTransferItems = new HashSet<TblTransferItem>(0);
    private Set<TblOrder> tblOrders = new HashSet<TblOrder>(0);
    private Set<TblStock> tblStocks = new HashSet<TblStock>(0);
    private Set<TblQuickKey> tblQuickKeies = new HashSet<TblQuickKey>(0);
    private Set<TblPromotion> tblPromotionsForPromoItemId = new HashSet<TblPromotion>(0);

    // Leaves every object field null, including itemId, and every set at its empty default.
    public TblItem() {
    }

    // Sets the twenty values passed in. It leaves tblItem, image, attributes, variationAttributes,
    // itemAttributes, itemId and version null, and keeps the relationship sets at their empty
    // defaults.
    public TblItem(TblClass tblClass, TblBrandTblSupplier tblBrandTblSupplier, String name, String barcode, String description, String runningQtySum, String runningUnitCostSum, double sellingMarkupPercent, BigDecimal baseSellingPrice, boolean active, BigDecimal baseCostPrice, boolean service, Date dateTimeLastIn, double mass, double volume, boolean showWww, boolean taxable, boolean supplierService, boolean trackProfit, boolean hasVariations) {
        this.tblClass = tblClass;
        this.tblBrandTblSupplier = tblBrandTblSupplier;
        this.name = name;
        this.barcode = barcode;
        this.description = description;
        this.runningQtySum = runningQtySum;
        this.runningUnitCostSum = runningUnitCostSum;
        this.sellingMarkupPercent = sellingMarkupPercent;
        this.baseSellingPrice = baseSellingPrice;
        this.active = active;
        this.baseCostPrice = baseCostPrice;
        this.service = service;
        this.dateTimeLastIn = dateTimeLastIn;
        this.mass = mass;
        this.volume = volume;
        this.showWww = showWww;
        this.taxable = taxable;
        this.supplierService = supplierService;
        this.trackProfit = trackProfit;
        this.hasVariations = hasVariations;
    }

    // Assigns every field except itemId and version. Each Set argument is stored by reference in
    // place of the empty default, so passing null for a set makes that getter return null, and
    // later changes to a passed set show through this item.
    public TblItem(TblClass tblClass, TblBrandTblSupplier tblBrandTblSupplier, TblItem tblItem, String name, String barcode, String description, String runningQtySum, String runningUnitCostSum, double sellingMarkupPercent, BigDecimal baseSellingPrice, boolean active, BigDecimal baseCostPrice, String image, boolean service, Date dateTimeLastIn, String attributes, double mass, double volume, boolean showWww, boolean taxable, boolean supplierService, boolean trackProfit, boolean hasVariations, String variationAttributes, String itemAttributes, Set<TblStockCountItem> tblStockCountItems, Set<TblDiscount> tblDiscounts, Set<TblPurchaseItem> tblPurchaseItems, Set<TblPromotion> tblPromotionsForItemId, Set<TblSaleItem> tblSaleItems, Set<TblItem> tblItems, Set<TblTransferItem> tblTransferItems, Set<TblOrder> tblOrders, Set<TblStock> tblStocks, Set<TblQuickKey> tblQuickKeies, Set<TblPromotion> tblPromotionsForPromoItemId) {
        this.tblClass = tblClass;
        this.tblBrandTblSupplier = tblBrandTblSupplier;
        this.tblItem = tblItem;
        this.name = name;
        this.barcode = barcode;
        this.description = description;
        this.runningQtySum = runningQtySum;
        this.runningUnitCostSum = runningUnitCostSum;
        this.sellingMarkupPercent = sellingMarkupPercent;
        this.baseSellingPrice = baseSellingPrice;
        this.active = active;
        this.baseCostPrice = baseCostPrice;
        this.image = image;
        this.service = service;
        this.dateTimeLastIn = dateTimeLastIn;
        this.attributes = attributes;
        this.mass = mass;
        this.volume = volume;
        this.showWww = showWww;
        this.taxable = taxable;
        this.supplierService = supplierService;
        this.trackProfit = trackProfit;
        this.hasVariations = hasVariations;
        this.variationAttributes = variationAttributes;
        this.itemAttributes = itemAttributes;
        this.tblStockCountItems = tblStockCountItems;
        this.tblDiscounts = tblDiscounts;
        this.tblPurchaseItems = tblPurchaseItems;
        this.tblPromotionsForItemId = tblPromotionsForItemId;
        this.tblSaleItems = tblSaleItems;
        this.tblItems = tblItems;
        this.tblTransferItems = tblTransferItems;
        this.tblOrders = tblOrders;
        this.tblStocks = tblStocks;
        this.tblQuickKeies = tblQuickKeies;
        this.tblPromotionsForPromoItemId = tblPromotionsForPromoItemId;
    }

    public Integer getItemId() {
        return this.itemId;
    }

    // Changes the value that getId, hashCode and equals use; see hashCode for the effect on
    // hash-based collections.
    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblClass getTblClass() {
        return this.tblClass;
    }

    public void setTblClass(TblClass tblClass) {
        this.tblClass = tblClass;
    }

    public TblBrandTblSupplier getTblBrandTblSupplier() {
        return this.tblBrandTblSupplier;
    }

    public void setTblBrandTblSupplier(TblBrandTblSupplier tblBrandTblSupplier) {
        this.tblBrandTblSupplier = tblBrandTblSupplier;
    }

    public TblItem getTblItem() {
        return this.tblItem;
    }

    public void setTblItem(TblItem tblItem) {
        this.tblItem = tblItem;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRunningQtySum() {
        return this.runningQtySum;
    }

    public void setRunningQtySum(String runningQtySum) {
        this.runningQtySum = runningQtySum;
    }

    public String getRunningUnitCostSum() {
        return this.runningUnitCostSum;
    }

    public void setRunningUnitCostSum(String runningUnitCostSum) {
        this.runningUnitCostSum = runningUnitCostSum;
    }

    public double getSellingMarkupPercent() {
        return this.sellingMarkupPercent;
    }

    public void setSellingMarkupPercent(double sellingMarkupPercent) {
        this.sellingMarkupPercent = sellingMarkupPercent;
    }

    public BigDecimal getBaseSellingPrice() {
        return this.baseSellingPrice;
    }

    public void setBaseSellingPrice(BigDecimal baseSellingPrice) {
        this.baseSellingPrice = baseSellingPrice;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public BigDecimal getBaseCostPrice() {
        return this.baseCostPrice;
    }

    public void setBaseCostPrice(BigDecimal baseCostPrice) {
        this.baseCostPrice = baseCostPrice;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isService() {
        return this.service;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    public Date getDateTimeLastIn() {
        return this.dateTimeLastIn;
    }

    public void setDateTimeLastIn(Date dateTimeLastIn) {
        this.dateTimeLastIn = dateTimeLastIn;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public double getMass() {
        return this.mass;
    }

    public void setMass(double mass) {
        this.mass = mass;
    }

    public double getVolume() {
        return this.volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public boolean isShowWww() {
        return this.showWww;
    }

    public void setShowWww(boolean showWww) {
        this.showWww = showWww;
    }

    public boolean isTaxable() {
        return this.taxable;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public boolean isSupplierService() {
        return this.supplierService;
    }

    public void setSupplierService(boolean supplierService) {
        this.supplierService = supplierService;
    }

    public boolean isTrackProfit() {
        return this.trackProfit;
    }

    public void setTrackProfit(boolean trackProfit) {
        this.trackProfit = trackProfit;
    }

    public boolean isHasVariations() {
        return this.hasVariations;
    }

    public void setHasVariations(boolean hasVariations) {
        this.hasVariations = hasVariations;
    }

    public String getVariationAttributes() {
        return this.variationAttributes;
    }

    public void setVariationAttributes(String variationAttributes) {
        this.variationAttributes = variationAttributes;
    }

    public String getItemAttributes() {
        return this.itemAttributes;
    }

    public void setItemAttributes(String itemAttributes) {
        this.itemAttributes = itemAttributes;
    }

    // Returns the stored set itself, so callers that add or remove elements change this item's
    // relationship directly; the same holds for every Set getter below.
    public Set<TblStockCountItem> getTblStockCountItems() {
        return this.tblStockCountItems;
    }

    // Replaces the stored set with the caller's reference without copying it. Passing null makes
    // the getter return null afterwards, and the same holds for every Set setter here.
    public void setTblStockCountItems(Set<TblStockCountItem> tblStockCountItems) {
        this.tblStockCountItems = tblStockCountItems;
    }

    public Set<TblDiscount> getTblDiscounts() {
        return this.tblDiscounts;
    }

    public void setTblDiscounts(Set<TblDiscount> tblDiscounts) {
        this.tblDiscounts = tblDiscounts;
    }

    public Set<TblPurchaseItem> getTblPurchaseItems() {
        return this.tblPurchaseItems;
    }

    public void setTblPurchaseItems(Set<TblPurchaseItem> tblPurchaseItems) {
        this.tblPurchaseItems = tblPurchaseItems;
    }

    public Set<TblPromotion> getTblPromotionsForItemId() {
        return this.tblPromotionsForItemId;
    }

    public void setTblPromotionsForItemId(Set<TblPromotion> tblPromotionsForItemId) {
        this.tblPromotionsForItemId = tblPromotionsForItemId;
    }

    public Set<TblSaleItem> getTblSaleItems() {
        return this.tblSaleItems;
    }

    public void setTblSaleItems(Set<TblSaleItem> tblSaleItems) {
        this.tblSaleItems = tblSaleItems;
    }

    public Set<TblItem> getTblItems() {
        return this.tblItems;
    }

    public void setTblItems(Set<TblItem> tblItems) {
        this.tblItems = tblItems;
    }

    public Set<TblTransferItem> getTblTransferItems() {
        return this.tblTransferItems;
    }

    public void setTblTransferItems(Set<TblTransferItem> tblTransferItems) {
        this.tblTransferItems = tblTransferItems;
    }

    public Set<TblOrder> getTblOrders() {
        return this.tblOrders;
    }

    public void setTblOrders(Set<TblOrder> tblOrders) {
        this.tblOrders = tblOrders;
    }

    public Set<TblStock> getTblStocks() {
        return this.tblStocks;
    }

    public void setTblStocks(Set<TblStock> tblStocks) {
        this.tblStocks = tblStocks;
    }

    public Set<TblQuickKey> getTblQuickKeies() {
        return this.tblQuickKeies;
    }

    public void setTblQuickKeies(Set<TblQuickKey> tblQuickKeies) {
        this.tblQuickKeies = tblQuickKeies;
    }

    public Set<TblPromotion> getTblPromotionsForPromoItemId() {
        return this.tblPromotionsForPromoItemId;
    }

    public void setTblPromotionsForPromoItemId(Set<TblPromotion> tblPromotionsForPromoItemId) {
        this.tblPromotionsForPromoItemId = tblPromotionsForPromoItemId;
    }

}
