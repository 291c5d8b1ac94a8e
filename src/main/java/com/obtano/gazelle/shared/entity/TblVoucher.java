/*
 * Holds one voucher as a mutable bean: a code, a BigDecimal value, a valid flag, start and end
 * dates, an int unusedQty, and an optional branch, attributes and remarks. Identity rests on
 * voucherId, which getId, hashCode and equals read; they fall back to the inherited GazelleEntity
 * behaviour while the id is null. Nothing here checks the dates against each other or against the
 * current time, and nothing here changes unusedQty.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

public class TblVoucher extends GazelleEntity {

    @Override
    public Integer getId() {
        return getVoucherId();
    }
    
    @Override
    public Class getEntityClass() {
        return TblVoucher.class;
    }
    
    /**
     * For id 21 the hash is 21. With a null id the inherited hash is used, so the value can change
     * once setVoucherId is called.
     */
    @Override
    public int hashCode() {
        if(getVoucherId() == null)
        {
            return super.hashCode();
        }
        return getVoucherId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TblVoucher)
        {
            // Ids are compared by value only when both are set. Otherwise the inherited equals
            // decides, and an argument that is not a TblVoucher gives false.
            if(getVoucherId() == null || ((TblVoucher)o).getVoucherId() == null)
            {
                return super.equals(o);
            }
            return getVoucherId().equals(((TblVoucher)o).getVoucherId());
        }
        return false;
    }
    
    private Integer voucherId;
    private Date version;
    private TblBranch tblBranch;
    private String code;
    private BigDecimal value;
    /**
     * Stored on its own and not derived from startDate or endDate, so the two can disagree unless
     * the caller keeps them in step.
     */
    private boolean valid;
    private Date startDate;
    private Date endDate;
    private String attributes;
    private String remarks;
    /**
     * A primitive int, so it starts at 0 under the default constructor. setUnusedQty accepts any
     * int, negative values included.
     */
    private int unusedQty;

    /** default constructor */
    public TblVoucher() {
    }

    /** minimal constructor */
    public TblVoucher(String code, BigDecimal value, boolean valid, Date startDate, Date endDate, int unusedQty) {
        // Leaves the branch, attributes, remarks and id null.
        this.code = code;
        this.value = value;
        this.valid = valid;
        this.startDate = startDate;
        this.endDate = endDate;
        this.unusedQty = unusedQty;
    }

    /** full constructor */
    public TblVoucher(TblBranch tblBranch, String code, BigDecimal value, boolean valid, Date startDate, Date endDate, String attributes, String remarks, int unusedQty) {
        this.tblBranch = tblBranch;
        this.code = code;
        this.value = value;
        this.valid = valid;
        this.startDate = startDate;
        this.endDate = endDate;
        this.attributes = attributes;
        this.remarks = remarks;
        this.unusedQty = unusedQty;
    }

    public Integer getVoucherId() {
        return this.voucherId;
    }

    public void setVoucherId(Integer voucherId) {
        this.voucherId = voucherId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblBranch getTblBranch() {
        return this.tblBranch;
    }

    public void setTblBranch(TblBranch tblBranch) {
        this.tblBranch = tblBranch;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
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

    public int getUnusedQty() {
        return this.unusedQty;
    }

    public void setUnusedQty(int unusedQty) {
        this.unusedQty = unusedQty;
    }

}
