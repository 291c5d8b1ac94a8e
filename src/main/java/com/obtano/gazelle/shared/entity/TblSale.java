/*
 * Holds one sale row. It links a TblTerminal, a TblStaff, a TblCustomer and a TblBranch with
 * dateTime and collectTime, tray, note and receipt strings, BigDecimal tax, shipping, amount,
 * payment and rounding values, a double exchange rate, three flags and seven child sets. No method
 * here adds up or cross-checks the money fields; each is stored and returned as given. saleId
 * drives identity: getId returns it, and hashCode and equals use it once set and defer to the
 * superclass while it is null. The shorter constructor leaves note, attributes, id and version
 * null with every child set empty, while the longer one also sets those and replaces all seven
 * sets with the caller's.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblSale extends GazelleEntity {
	private Integer saleId;
	private Date version;
	private TblTerminal tblTerminal;
	private TblStaff tblStaff;
	private TblCustomer tblCustomer;
	private TblBranch tblBranch;
	private Date dateTime;
	/**
	 * Stored apart from the collected flag, and setting one never changes the other.
	 */
	private Date collectTime;
	/**
	 * Tray and receipt numbers are plain text, and no format is checked when they are set.
	 */
	private String trayNo;
	private String note;
	/**
	 * Like the other boolean flags, a primitive that is false on a new no-arg instance.
	 */
	private boolean otherSale;
	private String receiptNo;
	/**
	 * tax, shippingHandling, amount, salePaymentAmount, totalPaymentAmount and rounding are
	 * independent values; for example, changing tax leaves amount as it was.
	 */
	private BigDecimal tax;
	private BigDecimal shippingHandling;
	private BigDecimal amount;
	private BigDecimal salePaymentAmount;
	/**
	 * Only stored here; no arithmetic in this class looks at it when tax or amount is read.
	 */
	private boolean unitSellInclusiveTax;
	private String attributes;
	private boolean collected;
	private BigDecimal totalPaymentAmount;
	/**
	 * Unlike the BigDecimal money fields, this is a binary double. It is 0.0 on a no-arg instance,
	 * and a value like 0.1 is held only approximately.
	 */
	private double exchangeRate;
	private BigDecimal rounding;

    @Override
    public Integer getId() {
        return getSaleId();
    }

    @Override
    public Class getEntityClass() {
        return TblSale.class;
    }

    @Override
    public int hashCode() {
        // The superclass hash applies until saleId is set. A sale put into a hash-based set before
        // its id is set therefore hashes differently once the id arrives.
        if(getSaleId() == null) {
            return super.hashCode();
        }
        return getSaleId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TblSale) {
            // Only two sales that both have ids compare by id; for example, two with saleId 40 are
            // equal even if their amounts differ. Any missing id sends the check to the
            // superclass.
            if(this.getSaleId() == null || ((TblSale)o).getSaleId() == null) {
                return super.equals(o);
            }
            return this.getSaleId().equals(((TblSale)o).getSaleId());
        }
        return false;
    }

    /**
     * Each child set starts empty, so the getters return a usable set on a new instance, though
     * the setters store whatever they are given, null included.
     */
    private Set<TblSalePayment> tblSalePayments = new HashSet<TblSalePayment>(0);
    /**
     * This set and tblVoidsForVoidSaleId are separate TblVoid sets, and nothing here keeps a void
     * out of both or moves it between them.
     */
    private Set<TblVoid> tblVoidsForSaleId = new HashSet<TblVoid>(0);
    private Set<TblSaleItem> tblSaleItems = new HashSet<TblSaleItem>(0);
    private Set<TblVoid> tblVoidsForVoidSaleId = new HashSet<TblVoid>(0);
    private Set<TblCollection> tblCollections = new HashSet<TblCollection>(0);
    private Set<TblNotification> tblNotifications = new HashSet<TblNotification>(0);
    private Set<TblSaleException> tblSaleExceptions = new HashSet<TblSaleException>(0);

	public TblSale() {
	}
	/**
	 * Leaves note, attributes, id and version null, and keeps all seven child sets empty.
	 */
	public TblSale(TblTerminal tblTerminal, TblStaff tblStaff, TblCustomer tblCustomer, TblBranch tblBranch, Date dateTime, Date collectTime, String trayNo, boolean otherSale, String receiptNo, BigDecimal tax, BigDecimal shippingHandling, BigDecimal amount, BigDecimal salePaymentAmount, boolean unitSellInclusiveTax, boolean collected, BigDecimal totalPaymentAmount, double exchangeRate, BigDecimal rounding) {
		this.tblTerminal = tblTerminal;
		this.tblStaff = tblStaff;
		this.tblCustomer = tblCustomer;
		this.tblBranch = tblBranch;
		this.dateTime = dateTime;
		this.collectTime = collectTime;
		this.trayNo = trayNo;
		this.otherSale = otherSale;
		this.receiptNo = receiptNo;
		this.tax = tax;
		this.shippingHandling = shippingHandling;
		this.amount = amount;
		this.salePaymentAmount = salePaymentAmount;
		this.unitSellInclusiveTax = unitSellInclusiveTax;
		this.collected = collected;
		this.totalPaymentAmount = totalPaymentAmount;
		this.exchangeRate = exchangeRate;
		this.rounding = rounding;
	}
	/**
	 * Stores the caller's seven sets directly. A null argument leaves that getter returning null,
	 * and later edits to a passed set show through this sale.
	 */
	public TblSale(TblTerminal tblTerminal, TblStaff tblStaff, TblCustomer tblCustomer, TblBranch tblBranch, Date dateTime, Date collectTime, String trayNo, String note, boolean otherSale, String receiptNo, BigDecimal tax, BigDecimal shippingHandling, BigDecimal amount, BigDecimal salePaymentAmount, boolean unitSellInclusiveTax, String attributes, boolean collected, BigDecimal totalPaymentAmount, double exchangeRate, BigDecimal rounding, Set<TblSalePayment> tblSalePayments, Set<TblVoid> tblVoidsForSaleId, Set<TblSaleItem> tblSaleItems, Set<TblVoid> tblVoidsForVoidSaleId, Set<TblCollection> tblCollections, Set<TblNotification> tblNotifications, Set<TblSaleException> tblSaleExceptions) {
		this.tblTerminal = tblTerminal;
		this.tblStaff = tblStaff;
		this.tblCustomer = tblCustomer;
		this.tblBranch = tblBranch;
		this.dateTime = dateTime;
		this.collectTime = collectTime;
		this.trayNo = trayNo;
		this.note = note;
		this.otherSale = otherSale;
		this.receiptNo = receiptNo;
		this.tax = tax;
		this.shippingHandling = shippingHandling;
		this.amount = amount;
		this.salePaymentAmount = salePaymentAmount;
		this.unitSellInclusiveTax = unitSellInclusiveTax;
		this.attributes = attributes;
		this.collected = collected;
		this.totalPaymentAmount = totalPaymentAmount;
		this.exchangeRate = exchangeRate;
		this.rounding = rounding;
		this.tblSalePayments = tblSalePayments;
		this.tblVoidsForSaleId = tblVoidsForSaleId;
		this.tblSaleItems = tblSaleItems;
		this.tblVoidsForVoidSaleId = tblVoidsForVoidSaleId;
		this.tblCollections = tblCollections;
		this.tblNotifications = tblNotifications;
		this.tblSaleExceptions = tblSaleExceptions;
	}

	public Integer getSaleId() {
		return this.saleId;
	}
	/**
	 * Assigning or changing the id also changes this sale's hash and what it equals, so it should
	 * not happen while the sale sits in a hash-based set.
	 */
	public void setSaleId(Integer saleId) {
		this.saleId = saleId;
	}	public Date getVersion() {
		return this.version;
	}
	public void setVersion(Date version) {
		this.version = version;
	}	public TblTerminal getTblTerminal() {
		return this.tblTerminal;
	}
	public void setTblTerminal(TblTerminal tblTerminal) {
		this.tblTerminal = tblTerminal;
	}	public TblStaff getTblStaff() {
		return this.tblStaff;
	}
	public void setTblStaff(TblStaff tblStaff) {
		this.tblStaff = tblStaff;
	}	public TblCustomer getTblCustomer() {
		return this.tblCustomer;
	}
	public void setTblCustomer(TblCustomer tblCustomer) {
		this.tblCustomer = tblCustomer;
	}	public TblBranch getTblBranch() {
		return this.tblBranch;
	}
	public void setTblBranch(TblBranch tblBranch) {
		this.tblBranch = tblBranch;
	}	public Date getDateTime() {
		return this.dateTime;
	}
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}	public Date getCollectTime() {
		return this.collectTime;
	}
	public void setCollectTime(Date collectTime) {
		this.collectTime = collectTime;
	}	public String getTrayNo() {
		return this.trayNo;
	}
	public void setTrayNo(String trayNo) {
		this.trayNo = trayNo;
	}	public String getNote() {
		return this.note;
	}
	public void setNote(String note) {
		this.note = note;
	}	public boolean isOtherSale() {
		return this.otherSale;
	}
	public void setOtherSale(boolean otherSale) {
		this.otherSale = otherSale;
	}	public String getReceiptNo() {
		return this.receiptNo;
	}
	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}	public BigDecimal getTax() {
		return this.tax;
	}
	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}	public BigDecimal getShippingHandling() {
		return this.shippingHandling;
	}
	public void setShippingHandling(BigDecimal shippingHandling) {
		this.shippingHandling = shippingHandling;
	}	public BigDecimal getAmount() {
		return this.amount;
	}
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}	public BigDecimal getSalePaymentAmount() {
		return this.salePaymentAmount;
	}
	public void setSalePaymentAmount(BigDecimal salePaymentAmount) {
		this.salePaymentAmount = salePaymentAmount;
	}	public boolean isUnitSellInclusiveTax() {
		return this.unitSellInclusiveTax;
	}
	public void setUnitSellInclusiveTax(boolean unitSellInclusiveTax) {
		this.unitSellInclusiveTax = unitSellInclusiveTax;
	}	public String getAttributes() {
		return this.attributes;
	}
	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}	public boolean isCollected() {
		return this.collected;
	}
	public void setCollected(boolean collected) {
		this.collected = collected;
	}	public BigDecimal getTotalPaymentAmount() {
		return this.totalPaymentAmount;
	}
	public void setTotalPaymentAmount(BigDecimal totalPaymentAmount) {
		this.totalPaymentAmount = totalPaymentAmount;
	}	public double getExchangeRate() {
		return this.exchangeRate;
	}
	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}	public BigDecimal getRounding() {
		return this.rounding;
	}
	public void setRounding(BigDecimal rounding) {
		this.rounding = rounding;
	}	public Set<TblSalePayment> getTblSalePayments() {
		// Returns the stored set itself, so adding a payment through it changes this sale's set;
		// the same holds for every collection getter below.
		return this.tblSalePayments;
	}
	public void setTblSalePayments(Set<TblSalePayment> tblSalePayments) {
		this.tblSalePayments = tblSalePayments;
	}	public Set<TblVoid> getTblVoidsForSaleId() {
		return this.tblVoidsForSaleId;
	}
	public void setTblVoidsForSaleId(Set<TblVoid> tblVoidsForSaleId) {
		this.tblVoidsForSaleId = tblVoidsForSaleId;
	}	public Set<TblSaleItem> getTblSaleItems() {
		return this.tblSaleItems;
	}
	public void setTblSaleItems(Set<TblSaleItem> tblSaleItems) {
		this.tblSaleItems = tblSaleItems;
	}	public Set<TblVoid> getTblVoidsForVoidSaleId() {
		return this.tblVoidsForVoidSaleId;
	}
	public void setTblVoidsForVoidSaleId(Set<TblVoid> tblVoidsForVoidSaleId) {
		this.tblVoidsForVoidSaleId = tblVoidsForVoidSaleId;
	}	public Set<TblCollection> getTblCollections() {
		return this.tblCollections;
	}
	public void setTblCollections(Set<TblCollection> tblCollections) {
		this.tblCollections = tblCollections;
	}	public Set<TblNotification> getTblNotifications() {
		return this.tblNotifications;
	}
	public void setTblNotifications(Set<TblNotification> tblNotifications) {
		this.tblNotifications = tblNotifications;
	}	public Set<TblSaleException> getTblSaleExceptions() {
		return this.tblSaleExceptions;
	}
	/**
	 * Replaces the whole set rather than merging into it, so the previous set is no longer
	 * referenced by this sale.
	 */
	public void setTblSaleExceptions(Set<TblSaleException> tblSaleExceptions) {
		this.tblSaleExceptions = tblSaleExceptions;
	}
}
