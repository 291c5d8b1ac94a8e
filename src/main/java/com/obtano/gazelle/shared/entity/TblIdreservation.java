/*
 * Holds one reservation of an integer id for a branch, tagged with a type string and optional
 * attributes. As in the other entities here, identity follows idReservationId once it is set and
 * falls back to the base class before that.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

public class TblIdreservation extends GazelleEntity {

    private Integer idReservationId;
    private Date version;
    private TblBranch tblBranch;
    /**
     * This is a primitive, so it is 0 when the object comes from the no-argument constructor.
     */
    private int reservedId;
    private String type;
    private String attributes;

    @Override
    public Integer getId() {
        return getIdReservationId();
    }

    @Override
    public Class getEntityClass() {
        return TblIdreservation.class;
    }

    /**
     * Key 12 hashes to 12. A null key uses the base hash, so the value changes once the key is
     * assigned.
     */
    @Override
    public int hashCode() {
        if (getIdReservationId() == null) {
            return super.hashCode();
        }
        return getIdReservationId().hashCode();
    }

    /**
     * Equal keys mean equal objects. A null key on either side defers to the base equals. Anything
     * not of this type, including null, is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TblIdreservation) {
            if (getIdReservationId() != null
                    && ((TblIdreservation) obj).getIdReservationId() != null) {
                return getIdReservationId().equals(
                        ((TblIdreservation) obj).getIdReservationId());
            } else {
                return super.equals(obj);
            }
        }
        return false;
    }

    public TblIdreservation() {
    }

    /**
     * Same as the four-argument constructor, except that attributes stays null.
     */
    public TblIdreservation(TblBranch tblBranch, int reservedId, String type) {
        this.tblBranch = tblBranch;
        this.reservedId = reservedId;
        this.type = type;
    }

    public TblIdreservation(TblBranch tblBranch, int reservedId, String type, String attributes) {
        this.tblBranch = tblBranch;
        this.reservedId = reservedId;
        this.type = type;
        this.attributes = attributes;
    }

    public Integer getIdReservationId() {
        return this.idReservationId;
    }

    public void setIdReservationId(Integer idReservationId) {
        this.idReservationId = idReservationId;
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

    public int getReservedId() {
        return this.reservedId;
    }

    public void setReservedId(int reservedId) {
        this.reservedId = reservedId;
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
