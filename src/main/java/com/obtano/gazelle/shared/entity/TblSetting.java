package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

/**
 * TblSetting.
 */
public class TblSetting extends GazelleEntity {

    // Fields
    private Integer settingId;
    /**
     * Unlike the other entities here, this class has no version field.
     */
    private String skey;
    private String svalue;
    private String sdisplay;
    private String stype;
    private String section;
    /**
     * Only the all-fields constructor and the setter assign it, so it is null after the
     * required-fields constructor.
     */
    private String attributes;

    /**
     * Returns the ID of the object.
     */
    @Override
    public Integer getId() {
        // Delegates to the getter, so overriding getSettingId also changes getId.
        return getSettingId();
    }

    /**
     * Returns the class of the entity.
     */
    @Override
    public Class getEntityClass() {
        return TblSetting.class;
    }

    // Hashcode implementation
    @Override
    public int hashCode() {
        // The hash changes when the id is assigned; id 3 gives 3. Keep unsaved instances out of
        // hash-based sets until the id is set.
        if (getSettingId() == null)
            return super.hashCode();
        else
            return getSettingId().hashCode();
    }

    // Equals implementation
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) is false. A subclass can match.
        if (o instanceof TblSetting) {
            // Equal ids decide equality only when both are non-null. Two settings with the same
            // skey but different ids are not equal.
            if (getSettingId() != null && ((TblSetting) o).getSettingId() != null)
                return getSettingId().equals(((TblSetting) o).getSettingId());
            else
                return super.equals(o);
        }
        return false;
    }

    /**
     * Empty constructor.
     */
    public TblSetting() {
    }

    /**
     * Constructor of required Fields.
     */
    public TblSetting(String skey, String svalue, String sdisplay, String stype, String section) {

        this.skey = skey;
        this.svalue = svalue;
        this.sdisplay = sdisplay;
        this.stype = stype;
        this.section = section;
    }

    /**
     * Constructor of all Fields.
     */
    public TblSetting(String skey, String svalue, String sdisplay, String stype, String section, String attributes) {

        this.skey = skey;
        this.svalue = svalue;
        this.sdisplay = sdisplay;
        this.stype = stype;
        this.section = section;
        this.attributes = attributes;
    }

    /**
     * Return the field : settingId.
     */
    public Integer getSettingId() {
        return settingId;
    }

    /**
     * Sets the field : settingId.
     */
    public void setSettingId(Integer settingId) {
        this.settingId = settingId;
    }

    /**
     * Return the field : skey.
     */
    public String getSkey() {
        return skey;
    }

    /**
     * Sets the field : skey.
     */
    public void setSkey(String skey) {
        this.skey = skey;
    }

    /**
     * Return the field : svalue.
     */
    public String getSvalue() {
        return svalue;
    }

    /**
     * Sets the field : svalue.
     */
    public void setSvalue(String svalue) {
        this.svalue = svalue;
    }

    /**
     * Return the field : sdisplay.
     */
    public String getSdisplay() {
        return sdisplay;
    }

    /**
     * Sets the field : sdisplay.
     */
    public void setSdisplay(String sdisplay) {
        this.sdisplay = sdisplay;
    }

    /**
     * Return the field : stype.
     */
    public String getStype() {
        return stype;
    }

    /**
     * Sets the field : stype.
     */
    public void setStype(String stype) {
        this.stype = stype;
    }

    /**
     * Return the field : section.
     */
    public String getSection() {
        return section;
    }

    /**
     * Sets the field : section.
     */
    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Return the field : attributes.
     */
    public String getAttributes() {
        return attributes;
    }

    /**
     * Sets the field : attributes.
     */
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }
}
