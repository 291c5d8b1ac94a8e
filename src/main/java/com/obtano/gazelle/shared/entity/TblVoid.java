/*
 * Holds one void record as a mutable bean: the staff member, a timestamp, a reason and a type
 * string, optional attributes, and two separate TblSale references held in tblSaleBySaleId and
 * tblSaleByVoidSaleId. Identity rests on voidId, which getId, hashCode and equals read; they fall
 * back to the inherited GazelleEntity behaviour while the id is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

public class TblVoid extends GazelleEntity {

    @Override
    public Integer getId() {
        return getVoidId();
    }
    
    @Override
    public Class getEntityClass() {
        return TblVoid.class;
    }
    
    /**
     * For id 9 the hash is 9. With a null id the inherited hash is used, so the value can change
     * once setVoidId is called.
     */
    @Override
    public int hashCode() {
        if(getVoidId() == null)
        {
            return super.hashCode();
        }
        return getVoidId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TblVoid)
        {
            // Ids are compared by value only when both are set. Otherwise the inherited equals
            // decides, and an argument that is not a TblVoid gives false.
            if(getVoidId() == null || ((TblVoid)o).getVoidId() == null)
            {
                return super.equals(o);
            }
            return getVoidId().equals(((TblVoid)o).getVoidId());
        }
        return false;
    }
    
    private Integer voidId;
    private Date version;
    /**
     * Both sale fields have the same type, so the compiler cannot catch them being swapped. Both
     * constructors take tblSaleByVoidSaleId as the first argument and tblSaleBySaleId as the
     * third.
     */
    private TblSale tblSaleByVoidSaleId;
    private TblStaff tblStaff;
    private TblSale tblSaleBySaleId;
    private Date dateTime;
    private String reason;
    private String type;
    private String attributes;

    /** default constructor */
    public TblVoid() {
    }

    /** minimal constructor */
    public TblVoid(TblSale tblSaleByVoidSaleId, TblStaff tblStaff, TblSale tblSaleBySaleId, Date dateTime, String reason, String type) {
        // Leaves only attributes and the id null. The full constructor is the same apart from
        // setting attributes.
        this.tblSaleByVoidSaleId = tblSaleByVoidSaleId;
        this.tblStaff = tblStaff;
        this.tblSaleBySaleId = tblSaleBySaleId;
        this.dateTime = dateTime;
        this.reason = reason;
        this.type = type;
    }

    /** full constructor */
    public TblVoid(TblSale tblSaleByVoidSaleId, TblStaff tblStaff, TblSale tblSaleBySaleId, Date dateTime, String reason, String type, String attributes) {
        this.tblSaleByVoidSaleId = tblSaleByVoidSaleId;
        this.tblStaff = tblStaff;
        this.tblSaleBySaleId = tblSaleBySaleId;
        this.dateTime = dateTime;
        this.reason = reason;
        this.type = type;
        this.attributes = attributes;
    }

    public Integer getVoidId() {
        return this.voidId;
    }

    public void setVoidId(Integer voidId) {
        this.voidId = voidId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblSale getTblSaleByVoidSaleId() {
        return this.tblSaleByVoidSaleId;
    }

    public void setTblSaleByVoidSaleId(TblSale tblSaleByVoidSaleId) {
        this.tblSaleByVoidSaleId = tblSaleByVoidSaleId;
    }

    public TblStaff getTblStaff() {
        return this.tblStaff;
    }

    public void setTblStaff(TblStaff tblStaff) {
        this.tblStaff = tblStaff;
    }

    public TblSale getTblSaleBySaleId() {
        return this.tblSaleBySaleId;
    }

    public void setTblSaleBySaleId(TblSale tblSaleBySaleId) {
        this.tblSaleBySaleId = tblSaleBySaleId;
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

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

}
