/*
 * Holds one gift card record: a serial number, a monetary value as a BigDecimal, a valid flag,
 * issue and expiry dates, free-text attributes and remarks, and optional links to a customer and a
 * branch. getId exposes giftCardId to the base type. hashCode and equals use that key once it is
 * set, and defer to the base class while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

public class TblGiftCard  extends GazelleEntity
{

     /**
      * No constructor assigns this key, so the base class hashing and equality apply until
      * setGiftCardId is called.
      */
     private Integer giftCardId;
     private Date version;
     private TblCustomer tblCustomer;
     private TblBranch tblBranch;
     private String serialNo;
     /**
      * A BigDecimal keeps the stored amount exact in decimal, unlike a double. It is null when the
      * no-argument constructor is used.
      */
     private BigDecimal value;
     private boolean valid;
     private Date issueDate;
     private Date expiryDate;
     private String attributes;
     private String remarks;

	@Override
	public Integer getId() {
		return getGiftCardId();
	}

	@Override
	public Class getEntityClass() {
		return TblGiftCard.class;
	}

	/**
	 * The hash switches from the base value to the key's hash when the key is set, so a card
	 * already in a hash set should not have its key changed while it is there.
	 */
	@Override
	public int hashCode() {
		if(getGiftCardId() == null) {
			return super.hashCode();
		}
		return getGiftCardId().hashCode();
	}

	/**
	 * Two cards with keys 3 and 3 are equal. If either key is null, the base equals decides.
	 * Non-card arguments and null give false.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TblGiftCard){
			if(getGiftCardId() != null && ((TblGiftCard)obj).getGiftCardId() != null){
				return getGiftCardId().equals(((TblGiftCard)obj).getGiftCardId());
			} else {
				return super.equals(obj);
			}
		}
		return false;
	}

	public TblGiftCard() {
     }

    /**
     * Leaves the customer, branch, attributes and remarks null.
     */
    public TblGiftCard(String serialNo, BigDecimal value, boolean valid, Date issueDate, Date expiryDate) {
        this.serialNo = serialNo;
        this.value = value;
        this.valid = valid;
        this.issueDate = issueDate;
        this.expiryDate = expiryDate;
    }

    public TblGiftCard(TblCustomer tblCustomer, TblBranch tblBranch, String serialNo, BigDecimal value, boolean valid, Date issueDate, Date expiryDate, String attributes, String remarks) {
       this.tblCustomer = tblCustomer;
       this.tblBranch = tblBranch;
       this.serialNo = serialNo;
       this.value = value;
       this.valid = valid;
       this.issueDate = issueDate;
       this.expiryDate = expiryDate;
       this.attributes = attributes;
       this.remarks = remarks;
    }
   
    public Integer getGiftCardId() {
        return this.giftCardId;
    }
    
    public void setGiftCardId(Integer giftCardId) {
        this.giftCardId = giftCardId;
    }
    public Date getVersion() {
        return this.version;
    }
    
    public void setVersion(Date version) {
        this.version = version;
    }
    public TblCustomer getTblCustomer() {
        return this.tblCustomer;
    }
    
    public void setTblCustomer(TblCustomer tblCustomer) {
        this.tblCustomer = tblCustomer;
    }
    public TblBranch getTblBranch() {
        return this.tblBranch;
    }
    
    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }
    public String getSerialNo() {
        return this.serialNo;
    }
    
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
    public BigDecimal getValue() {
        return this.value;
    }
    
    public void setValue(BigDecimal value) {
        this.value = value;
    }
    public boolean isValid() {
        return this.valid;
    }
    
    public void setValid(boolean valid) {
        this.valid = valid;
    }
    public Date getIssueDate() {
        return this.issueDate;
    }
    
    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }
    public Date getExpiryDate() {
        return this.expiryDate;
    }
    
    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
    public String getAttributes() {
        return this.attributes;
    }
    
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }
    public String getRemarks() {
        return this.remarks;
    }
    
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
