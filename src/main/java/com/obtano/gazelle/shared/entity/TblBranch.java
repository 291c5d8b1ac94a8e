/*
 * Models a branch with links to a country, company, tax code and supplier, a block of text, flag
 * and percentage fields, and nineteen sets of related records such as sales, stock, staff and
 * transfers. Identity rests on a nullable Integer branchId. equals and hashCode compare that id
 * once both sides have one and defer to the superclass otherwise. Every set starts as an empty
 * HashSet, and the shorter constructors leave them that way; the full constructor replaces each
 * one with the set passed in. No method here computes anything from the percentages, flags or
 * rounding value; they are stored and returned as given.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.HashSet;
import java.util.Set;

public class TblBranch extends GazelleEntity {

    /**
     * Null until assigned. It is the only field of this class that equals and hashCode read, so
     * two branches with id 3 are equal even if their names or codes differ.
     */
    private Integer branchId;
    private TblCountry tblCountry;
    private TblCompany tblCompany;
    private TblTaxCode tblTaxCode;
    private TblSupplier tblSupplier;
    private String name;
    private String code;
    private String address;
    private boolean active;
    private boolean physical;
    /**
     * The percent fields are plain doubles with no range check here. The no-arg constructor leaves
     * them at 0.0, and each setter accepts any double, including a negative value or NaN.
     */
    private double sellingMarkupPercent;
    private String taxReg;
    private String type;
    private double taxPercent;
    /**
     * The display strings are kept apart from name and address. Nothing here falls back from a
     * null display value to the plain one.
     */
    private String displayName;
    private String displayAddress1;
    private String displayAddress2;
    private String displayHeader;
    private String displayPhone;
    private double retailPriceAdjustmentPercent;
    /**
     * Free-form string that this class neither parses nor validates.
     */
    private String attributes;
    private String displayFooter;
    private String officePhone;
    private String email;
    /**
     * False after the no-arg constructor. Nothing in this class ties it to taxPercent or
     * tblTaxCode; any such rule lives with the callers.
     */
    private boolean priceIncludesTax;
    /**
     * Stored as given and never applied to a price in this class; it is 0.0 after the no-arg
     * constructor.
     */
    private double rounding;

    /**
     * Goes through getBranchId rather than reading the field directly, so a subclass that
     * overrides that getter also changes what getId returns.
     */
    public Integer getId() {
        return this.getBranchId();
    }

    /**
     * Returns the class literal rather than getClass(), so a subclass instance still reports
     * TblBranch.
     */
    public Class getEntityClass() {
        return TblBranch.class;
    }

    /**
     * The hash switches from the superclass value to the id's hash when the id is first set. A
     * branch should get its id before it is stored in a hash-based set or used as a map key that
     * must be found again.
     */
    public int hashCode() {
        if (this.getBranchId() == null) {
            return super.hashCode();
        } else {
            return this.getBranchId().hashCode();
        }
    }

    public boolean equals(Object o) {
        // instanceof is false for null and for any other type, so those cases return false.
        // Subclass instances pass the check and are compared by id like any TblBranch.
        if (o instanceof TblBranch) {
            // Both ids must be non-null for the id comparison. Branch 3 compared with an unsaved
            // branch whose id is null falls through to super.equals rather than returning false.
            if (this.getBranchId() != null && ((TblBranch) o).getBranchId() != null) {
                return this.getBranchId().equals(((TblBranch) o).getBranchId());
            }
            return super.equals(o);
        }
        return false;
    }
    /**
     * Field initializers run before every constructor body, so each set exists as an empty HashSet
     * with initial capacity 0 even after the no-arg constructor. The full constructor then
     * overwrites these sets with the caller's.
     */
    private Set<TblSale> tblSales = new HashSet<TblSale>(0);
    private Set<TblVoucher> tblVouchers = new HashSet<TblVoucher>(0);
    private Set<TblOrder> tblOrders = new HashSet<TblOrder>(0);
    private Set<TblStaffAttendance> tblStaffAttendances = new HashSet<TblStaffAttendance>(0);
    private Set<TblPurchaseOrder> tblPurchaseOrders = new HashSet<TblPurchaseOrder>(0);
    private Set<TblPromotion> tblPromotions = new HashSet<TblPromotion>(0);
    private Set<TblTerminal> tblTerminals = new HashSet<TblTerminal>(0);
    /**
     * Two separate TblTransfer sets are kept, this one and tblTransfersForBranchId below. Nothing
     * in this class links the two or stops one transfer from appearing in both.
     */
    private Set<TblTransfer> tblTransfersForDestinationBranchId = new HashSet<TblTransfer>(0);
    private Set<TblStaffLeave> tblStaffLeaves = new HashSet<TblStaffLeave>(0);
    private Set<TblPurchase> tblPurchases = new HashSet<TblPurchase>(0);
    private Set<TblSettlement> tblSettlements = new HashSet<TblSettlement>(0);
    private Set<TblStockCount> tblStockCounts = new HashSet<TblStockCount>(0);
    private Set<TblDiscount> tblDiscounts = new HashSet<TblDiscount>(0);
    private Set<TblStaff> tblStaffs = new HashSet<TblStaff>(0);
    private Set<TblStock> tblStocks = new HashSet<TblStock>(0);
    private Set<TblGiftCard> tblGiftCards = new HashSet<TblGiftCard>(0);
    private Set<TblPayment> tblPayments = new HashSet<TblPayment>(0);
    private Set<TblTransfer> tblTransfersForBranchId = new HashSet<TblTransfer>(0);
    private Set<TblIdreservation> tblIdreservations = new HashSet<TblIdreservation>(0);

    /**
     * Leaves every reference and string field null, every double at 0.0 and every flag false. The
     * sets are left empty rather than null.
     */
    public TblBranch() {
    }

    /**
     * Sets only the listed fields. It leaves tblTaxCode, tblSupplier, address, taxReg, attributes,
     * email, officePhone and every display string null. The branchId stays null, so equality still
     * defers to the superclass.
     */
    public TblBranch(TblCountry tblCountry, TblCompany tblCompany, String name, String code, boolean active, boolean physical, double sellingMarkupPercent, String type, double taxPercent, double retailPriceAdjustmentPercent, boolean priceIncludesTax, double rounding) {
        this.tblCountry = tblCountry;
        this.tblCompany = tblCompany;
        this.name = name;
        this.code = code;
        this.active = active;
        this.physical = physical;
        this.sellingMarkupPercent = sellingMarkupPercent;
        this.type = type;
        this.taxPercent = taxPercent;
        this.retailPriceAdjustmentPercent = retailPriceAdjustmentPercent;
        this.priceIncludesTax = priceIncludesTax;
        this.rounding = rounding;
    }

    /**
     * Stores each argument by reference, without copying or null checks. Passing null for a set
     * makes its getter return null, and later changes the caller makes to a passed set show up in
     * this branch.
     */
    public TblBranch(TblCountry tblCountry, TblCompany tblCompany, TblTaxCode tblTaxCode, TblSupplier tblSupplier, String name, String code, String address, boolean active, boolean physical, double sellingMarkupPercent, String taxReg, String type, double taxPercent, String displayName, String displayAddress1, String displayAddress2, String displayHeader, String displayPhone, double retailPriceAdjustmentPercent, String attributes, String displayFooter, String officePhone, String email, boolean priceIncludesTax, double rounding, Set<TblSale> tblSales, Set<TblVoucher> tblVouchers, Set<TblOrder> tblOrders, Set<TblStaffAttendance> tblStaffAttendances, Set<TblPurchaseOrder> tblPurchaseOrders, Set<TblPromotion> tblPromotions, Set<TblTerminal> tblTerminals, Set<TblTransfer> tblTransfersForDestinationBranchId, Set<TblStaffLeave> tblStaffLeaves, Set<TblPurchase> tblPurchases, Set<TblSettlement> tblSettlements, Set<TblStockCount> tblStockCounts, Set<TblDiscount> tblDiscounts, Set<TblStaff> tblStaffs, Set<TblStock> tblStocks, Set<TblGiftCard> tblGiftCards, Set<TblPayment> tblPayments, Set<TblTransfer> tblTransfersForBranchId, Set<TblIdreservation> tblIdreservations) {
        this.tblCountry = tblCountry;
        this.tblCompany = tblCompany;
        this.tblTaxCode = tblTaxCode;
        this.tblSupplier = tblSupplier;
        this.name = name;
        this.code = code;
        this.address = address;
        this.active = active;
        this.physical = physical;
        this.sellingMarkupPercent = sellingMarkupPercent;
        this.taxReg = taxReg;
        this.type = type;
        this.taxPercent = taxPercent;
        this.displayName = displayName;
        this.displayAddress1 = displayAddress1;
        this.displayAddress2 = displayAddress2;
        this.displayHeader = displayHeader;
        this.displayPhone = displayPhone;
        this.retailPriceAdjustmentPercent = retailPriceAdjustmentPercent;
        this.attributes = attributes;
        this.displayFooter = displayFooter;
        this.officePhone = officePhone;
        this.email = email;
        this.priceIncludesTax = priceIncludesTax;
        this.rounding = rounding;
        // Replaces the empty sets that the field initializers created a moment earlier.
        this.tblSales = tblSales;
        this.tblVouchers = tblVouchers;
        this.tblOrders = tblOrders;
        this.tblStaffAttendances = tblStaffAttendances;
        this.tblPurchaseOrders = tblPurchaseOrders;
        this.tblPromotions = tblPromotions;
        this.tblTerminals = tblTerminals;
        this.tblTransfersForDestinationBranchId = tblTransfersForDestinationBranchId;
        this.tblStaffLeaves = tblStaffLeaves;
        this.tblPurchases = tblPurchases;
        this.tblSettlements = tblSettlements;
        this.tblStockCounts = tblStockCounts;
        this.tblDiscounts = tblDiscounts;
        this.tblStaffs = tblStaffs;
        this.tblStocks = tblStocks;
        this.tblGiftCards = tblGiftCards;
        this.tblPayments = tblPayments;
        this.tblTransfersForBranchId = tblTransfersForBranchId;
        this.tblIdreservations = tblIdreservations;
    }

    public Integer getBranchId() {
        return this.branchId;
    }

    /**
     * The hash changes with the id. A branch already held in a hash set, or used as a map key,
     * must be removed before its id is set and added again afterwards, or later lookups will miss
     * it.
     */
    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public TblCountry getTblCountry() {
        return this.tblCountry;
    }

    public void setTblCountry(TblCountry tblCountry) {
        this.tblCountry = tblCountry;
    }

    public TblCompany getTblCompany() {
        return this.tblCompany;
    }

    public void setTblCompany(TblCompany tblCompany) {
        this.tblCompany = tblCompany;
    }

    public TblTaxCode getTblTaxCode() {
        return this.tblTaxCode;
    }

    public void setTblTaxCode(TblTaxCode tblTaxCode) {
        this.tblTaxCode = tblTaxCode;
    }

    public TblSupplier getTblSupplier() {
        return this.tblSupplier;
    }

    public void setTblSupplier(TblSupplier tblSupplier) {
        this.tblSupplier = tblSupplier;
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

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPhysical() {
        return this.physical;
    }

    public void setPhysical(boolean physical) {
        this.physical = physical;
    }

    public double getSellingMarkupPercent() {
        return this.sellingMarkupPercent;
    }

    public void setSellingMarkupPercent(double sellingMarkupPercent) {
        this.sellingMarkupPercent = sellingMarkupPercent;
    }

    public String getTaxReg() {
        return this.taxReg;
    }

    public void setTaxReg(String taxReg) {
        this.taxReg = taxReg;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getTaxPercent() {
        return this.taxPercent;
    }

    public void setTaxPercent(double taxPercent) {
        this.taxPercent = taxPercent;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayAddress1() {
        return this.displayAddress1;
    }

    public void setDisplayAddress1(String displayAddress1) {
        this.displayAddress1 = displayAddress1;
    }

    public String getDisplayAddress2() {
        return this.displayAddress2;
    }

    public void setDisplayAddress2(String displayAddress2) {
        this.displayAddress2 = displayAddress2;
    }

    public String getDisplayHeader() {
        return this.displayHeader;
    }

    public void setDisplayHeader(String displayHeader) {
        this.displayHeader = displayHeader;
    }

    public String getDisplayPhone() {
        return this.displayPhone;
    }

    public void setDisplayPhone(String displayPhone) {
        this.displayPhone = displayPhone;
    }

    public double getRetailPriceAdjustmentPercent() {
        return this.retailPriceAdjustmentPercent;
    }

    public void setRetailPriceAdjustmentPercent(double retailPriceAdjustmentPercent) {
        this.retailPriceAdjustmentPercent = retailPriceAdjustmentPercent;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getDisplayFooter() {
        return this.displayFooter;
    }

    public void setDisplayFooter(String displayFooter) {
        this.displayFooter = displayFooter;
    }

    public String getOfficePhone() {
        return this.officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isPriceIncludesTax() {
        return this.priceIncludesTax;
    }

    public void setPriceIncludesTax(boolean priceIncludesTax) {
        this.priceIncludesTax = priceIncludesTax;
    }

    public double getRounding() {
        return this.rounding;
    }

    public void setRounding(double rounding) {
        this.rounding = rounding;
    }

    /**
     * Returns the live set, not a copy, so adding to or removing from it changes this branch's
     * collection directly. The same holds for every other set getter below.
     */
    public Set<TblSale> getTblSales() {
        return this.tblSales;
    }

    /**
     * Replaces the reference only: the old set is left untouched, and a null argument is stored as
     * is. The same holds for every other set setter below.
     */
    public void setTblSales(Set<TblSale> tblSales) {
        this.tblSales = tblSales;
    }

    public Set<TblVoucher> getTblVouchers() {
        return this.tblVouchers;
    }

    public void setTblVouchers(Set<TblVoucher> tblVouchers) {
        this.tblVouchers = tblVouchers;
    }

    public Set<TblOrder> getTblOrders() {
        return this.tblOrders;
    }

    public void setTblOrders(Set<TblOrder> tblOrders) {
        this.tblOrders = tblOrders;
    }

    public Set<TblStaffAttendance> getTblStaffAttendances() {
        return this.tblStaffAttendances;
    }

    public void setTblStaffAttendances(Set<TblStaffAttendance> tblStaffAttendances) {
        this.tblStaffAttendances = tblStaffAttendances;
    }

    public Set<TblPurchaseOrder> getTblPurchaseOrders() {
        return this.tblPurchaseOrders;
    }

    public void setTblPurchaseOrders(Set<TblPurchaseOrder> tblPurchaseOrders) {
        this.tblPurchaseOrders = tblPurchaseOrders;
    }

    public Set<TblPromotion> getTblPromotions() {
        return this.tblPromotions;
    }

    public void setTblPromotions(Set<TblPromotion> tblPromotions) {
        this.tblPromotions = tblPromotions;
    }

    public Set<TblTerminal> getTblTerminals() {
        return this.tblTerminals;
    }

    public void setTblTerminals(Set<TblTerminal> tblTerminals) {
        this.tblTerminals = tblTerminals;
    }

    /**
     * Holds the transfers kept under the destination side. Callers must choose between this getter
     * and getTblTransfersForBranchId, because the two return different sets.
     */
    public Set<TblTransfer> getTblTransfersForDestinationBranchId() {
        return this.tblTransfersForDestinationBranchId;
    }

    public void setTblTransfersForDestinationBranchId(Set<TblTransfer> tblTransfersForDestinationBranchId) {
        this.tblTransfersForDestinationBranchId = tblTransfersForDestinationBranchId;
    }

    public Set<TblStaffLeave> getTblStaffLeaves() {
        return this.tblStaffLeaves;
    }

    public void setTblStaffLeaves(Set<TblStaffLeave> tblStaffLeaves) {
        this.tblStaffLeaves = tblStaffLeaves;
    }

    public Set<TblPurchase> getTblPurchases() {
        return this.tblPurchases;
    }

    public void setTblPurchases(Set<TblPurchase> tblPurchases) {
        this.tblPurchases = tblPurchases;
    }

    public Set<TblSettlement> getTblSettlements() {
        return this.tblSettlements;
    }

    public void setTblSettlements(Set<TblSettlement> tblSettlements) {
        this.tblSettlements = tblSettlements;
    }

    public Set<TblStockCount> getTblStockCounts() {
        return this.tblStockCounts;
    }

    public void setTblStockCounts(Set<TblStockCount> tblStockCounts) {
        this.tblStockCounts = tblStockCounts;
    }

    public Set<TblDiscount> getTblDiscounts() {
        return this.tblDiscounts;
    }

    public void setTblDiscounts(Set<TblDiscount> tblDiscounts) {
        this.tblDiscounts = tblDiscounts;
    }

    public Set<TblStaff> getTblStaffs() {
        return this.tblStaffs;
    }

    public void setTblStaffs(Set<TblStaff> tblStaffs) {
        this.tblStaffs = tblStaffs;
    }

    public Set<TblStock> getTblStocks() {
        return this.tblStocks;
    }

    public void setTblStocks(Set<TblStock> tblStocks) {
        this.tblStocks = tblStocks;
    }

    public Set<TblGiftCard> getTblGiftCards() {
        return this.tblGiftCards;
    }

    public void setTblGiftCards(Set<TblGiftCard> tblGiftCards) {
        this.tblGiftCards = tblGiftCards;
    }

    public Set<TblPayment> getTblPayments() {
        return this.tblPayments;
    }

    public void setTblPayments(Set<TblPayment> tblPayments) {
        this.tblPayments = tblPayments;
    }

    /**
     * The second TblTransfer set. It is separate from getTblTransfersForDestinationBranchId, so a
     * transfer added here does not appear there.
     */
    public Set<TblTransfer> getTblTransfersForBranchId() {
        return this.tblTransfersForBranchId;
    }

    public void setTblTransfersForBranchId(Set<TblTransfer> tblTransfersForBranchId) {
        this.tblTransfersForBranchId = tblTransfersForBranchId;
    }

    public Set<TblIdreservation> getTblIdreservations() {
        return this.tblIdreservations;
    }

    public void setTblIdreservations(Set<TblIdreservation> tblIdreservations) {
        this.tblIdreservations = tblIdreservations;
    }
}
