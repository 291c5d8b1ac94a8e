/*
 * Stores one key and value pair of strings, skey and svalue, with an Integer id that drives
 * equality and hashing.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

@SuppressWarnings({"serial"})
public class TblMetaData extends GazelleEntity {

    public Integer getId() {
        return getMetaDataId();
    }

    public Class getEntityClass() {
        return TblMetaData.class;
    }

    // Switches from the superclass hash to the hash of metaDataId once the id is set.
    @Override
    public int hashCode() {
        if (getMetaDataId()== null) {
            return super.hashCode();
        } else {
            return getMetaDataId().hashCode();
        }
    }

    // Equal non-null ids decide equality, a null id on either side hands the decision to the
    // superclass, and a non-TblMetaData argument, including null, gives false.
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblMetaData) {
            if (getMetaDataId()== null || ((TblMetaData) o).getMetaDataId()== null) {
                return super.equals(o);
            } else {
                return getMetaDataId().equals(((TblMetaData) o).getMetaDataId());
            }
        } else {
            return false;
        }
    }

    private Integer metaDataId;
    private Date version;
    private String skey;
    private String svalue;

    public TblMetaData() {
    }

    // Sets only the key and value; metaDataId and version stay null until their setters run.
    public TblMetaData(String skey, String svalue) {
        this.skey = skey;
        this.svalue = svalue;
    }

    public Integer getMetaDataId() {
        return this.metaDataId;
    }

    public void setMetaDataId(Integer metaDataId) {
        this.metaDataId = metaDataId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public String getSkey() {
        return this.skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public String getSvalue() {
        return this.svalue;
    }

    public void setSvalue(String svalue) {
        this.svalue = svalue;
    }

}
