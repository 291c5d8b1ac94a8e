/*
 * Records one notification tied to a staff member and a sale, with a timestamp, a type string and
 * optional remarks and attributes text. Identity follows notificationId: equality and hashing use
 * it when it is set and fall back to the superclass otherwise.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

@SuppressWarnings({"serial"})
public class TblNotification extends GazelleEntity {

    public Integer getId() {
        return getNotificationId();
    }

    public Class getEntityClass() {
        return TblNotification.class;
    }

    // The hash is the id's hash once notificationId is assigned and the superclass hash before
    // that, so assign the id before storing the object in hash-based collections.
    @Override
    public int hashCode() {
        if (getNotificationId()== null) {
            return super.hashCode();
        } else {
            return getNotificationId().hashCode();
        }
    }

    @Override
    public boolean equals(Object o) {
        // A non-TblNotification argument, including null, gives false. Two notifications with the
        // same non-null id are equal even if their staff, sale or text differ.
        if (o instanceof TblNotification) {
            if (getNotificationId()== null || ((TblNotification) o).getNotificationId()== null) {
                return super.equals(o);
            } else {
                return getNotificationId().equals(((TblNotification) o).getNotificationId());
            }
        } else {
            return false;
        }
    }

    private Integer notificationId;
    private Date version;
    private TblStaff tblStaff;
    private TblSale tblSale;
    private Date dateTime;
    private String remarks;
    // The type is free text; nothing here limits it to a fixed set of values.
    private String type;
    private String attributes;

    public TblNotification() {
    }

    // Sets the four values given and leaves remarks, attributes, notificationId and version null.
    public TblNotification(TblStaff tblStaff, TblSale tblSale, Date dateTime, String type) {
        this.tblStaff = tblStaff;
        this.tblSale = tblSale;
        this.dateTime = dateTime;
        this.type = type;
    }

    // Sets every field except notificationId and version, which only their setters assign.
    public TblNotification(TblStaff tblStaff, TblSale tblSale, Date dateTime, String remarks, String type, String attributes) {
        this.tblStaff = tblStaff;
        this.tblSale = tblSale;
        this.dateTime = dateTime;
        this.remarks = remarks;
        this.type = type;
        this.attributes = attributes;
    }

    public Integer getNotificationId() {
        return this.notificationId;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblStaff getTblStaff() {
        return this.tblStaff;
    }

    public void setTblStaff(TblStaff tblStaff) {
        this.tblStaff = tblStaff;
    }

    public TblSale getTblSale() {
        return this.tblSale;
    }

    public void setTblSale(TblSale tblSale) {
        this.tblSale = tblSale;
    }

    public Date getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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
