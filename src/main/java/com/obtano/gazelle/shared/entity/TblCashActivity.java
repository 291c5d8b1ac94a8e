/*
 * Holds one cash activity record as a plain data object extending GazelleEntity. It links a
 * terminal, a staff member and a branch to a timestamp, a reason, an optional memo, an amount and
 * a running amount. Identity comes from cashActivityId, which getId, hashCode and equals all read,
 * so two instances with the same non-null id compare equal whatever their other fields hold. The
 * two argument constructors fill fields directly and leave cashActivityId and version null until a
 * setter assigns them.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

public class TblCashActivity extends GazelleEntity {

     /**
      * Null until setCashActivityId is called, since no constructor sets it. While it is null,
      * hashCode and equals defer to GazelleEntity.
      */
     private Integer cashActivityId;
     private Date version;
     private TblTerminal tblTerminal;
     private TblStaff tblStaff;
     private TblBranch tblBranch;
     private Date dateTime;
     private String reason;
     private String memo;
     private BigDecimal amount;
     /**
      * Stored exactly as passed; nothing in this class derives it from amount or from any earlier
      * record.
      */
     private BigDecimal runningAmount;
     private String attributes;
    
    @Override
    public Integer getId() {
        return getCashActivityId();
    }

    @Override
    public Class getEntityClass() {
        return TblCashActivity.class;
    }
    
    /**
     * Returns the id's own hash once an id exists, for example 42 for id 42, and the superclass
     * hash before that. The value can therefore change when the id is first set.
     */
    @Override
    public int hashCode() {
        if (getCashActivityId() == null) {
            return super.hashCode();
        }
        return getCashActivityId().hashCode();
    }
    
    /**
     * Answers false for null or for any object that is not a TblCashActivity. When both ids are
     * set it compares them with Integer.equals; when either is null it hands the decision to
     * GazelleEntity's equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblCashActivity) {
            if (getCashActivityId() != null && ((TblCashActivity)o).getCashActivityId() != null) {
                return getCashActivityId().equals(((TblCashActivity)o).getCashActivityId());
            }
            return super.equals(o);
        }
        return false;
    }    

    public TblCashActivity() {
    }

	
    /**
     * Leaves memo and attributes null, along with the id and version.
     */
    public TblCashActivity(TblTerminal tblTerminal, TblStaff tblStaff, TblBranch tblBranch, Date dateTime, String reason, BigDecimal amount, BigDecimal runningAmount) {
        this.tblTerminal = tblTerminal;
        this.tblStaff = tblStaff;
        this.tblBranch = tblBranch;
        this.dateTime = dateTime;
        this.reason = reason;
        this.amount = amount;
        this.runningAmount = runningAmount;
    }
    
    public TblCashActivity(TblTerminal tblTerminal, TblStaff tblStaff, TblBranch tblBranch, Date dateTime, String reason, String memo, BigDecimal amount, BigDecimal runningAmount, String attributes) {
       this.tblTerminal = tblTerminal;
       this.tblStaff = tblStaff;
       this.tblBranch = tblBranch;
       this.dateTime = dateTime;
       this.reason = reason;
       this.memo = memo;
       this.amount = amount;
       this.runningAmount = runningAmount;
       this.attributes = attributes;
    }
   
    public Integer getCashActivityId() {
        return this.cashActivityId;
    }
    
    public void setCashActivityId(Integer cashActivityId) {
        this.cashActivityId = cashActivityId;
    }
    public Date getVersion() {
        return this.version;
    }
    
    public void setVersion(Date version) {
        this.version = version;
    }
    public TblTerminal getTblTerminal() {
        return this.tblTerminal;
    }
    
    public void setTblTerminal(TblTerminal tblTerminal) {
        this.tblTerminal = tblTerminal;
    }
    public TblStaff getTblStaff() {
        return this.tblStaff;
    }
    
    public void setTblStaff(TblStaff tblStaff) {
        this.tblStaff = tblStaff;
    }
    public TblBranch getTblBranch() {
        return this.tblBranch;
    }
    
    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }
    public Date getDateTime() {
        return this.dateTime;
    }
    
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
    public String getReason() {
        return this.reason;
    }
    
    public void setReason(String reason) {
        this.reason = reason;
    }
    public String getMemo() {
        return this.memo;
    }
    
    public void setMemo(String memo) {
        this.memo = memo;
    }
    public BigDecimal getAmount() {
        return this.amount;
    }
    
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    public BigDecimal getRunningAmount() {
        return this.runningAmount;
    }
    
    public void setRunningAmount(BigDecimal runningAmount) {
        this.runningAmount = runningAmount;
    }
    public String getAttributes() {
        return this.attributes;
    }
    
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

}
