/*
 * Carries one stored template: its name, creation time, a type string, the template text and an
 * attributes string, keyed by templateId. getId returns that id, and hashCode and equals use it
 * when it is set and defer to GazelleEntity while it is null. Unlike its sibling entities it holds
 * no relation sets.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

public class TblTemplate extends GazelleEntity {
    // Fields    

    private Integer templateId;
    /**
     * Assigned only through setVersion; neither constructor takes it.
     */
    private java.util.Date version;
    private String name;
    private java.util.Date createDateTime;
    private String type;
    private String template;
    private String attributes;

    /**
     * Returns templateId, which stays null until setTemplateId is called.
     */
    @Override
    public Integer getId() {
        return getTemplateId();
    }
    @Override
    public Class getEntityClass() {
        return TblTemplate.class;
    }

    /**
     * Template id 3 hashes to 3; a null id uses the inherited hash.
     */
    @Override
    public int hashCode() {
        if (getTemplateId() == null) {
            return super.hashCode();
        }

        return getTemplateId().hashCode();
    }

    /**
     * Templates with ids 3 and 3 are equal even if their text differs; if either id is null the
     * inherited equals decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblTemplate) {
            if (getTemplateId() == null || ((TblTemplate) o).getTemplateId() == null) {
                return super.equals(o);
            }

            return getTemplateId().equals(((TblTemplate) o).getTemplateId());
        }

        return false;
    }




    // Constructors

    /** default constructor */
    public TblTemplate() {
    }

    /** minimal constructor */
    public TblTemplate(String name, java.util.Date createDateTime, String type, String template) {
        // Only attributes is left out, so it stays null along with templateId and version.
        this.name = name;
        this.createDateTime = createDateTime;
        this.type = type;
        this.template = template;
    }

    /** full constructor */
    public TblTemplate(String name, java.util.Date createDateTime, String type, String template, String attributes) {
        this.name = name;
        this.createDateTime = createDateTime;
        this.type = type;
        this.template = template;
        this.attributes = attributes;
    }

    // Property accessors
    public Integer getTemplateId() {
        return this.templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public java.util.Date getVersion() {
        return this.version;
    }

    public void setVersion(java.util.Date version) {
        this.version = version;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored Date object itself, so changes a caller makes to it affect this template.
     */
    public java.util.Date getCreateDateTime() {
        return this.createDateTime;
    }

    public void setCreateDateTime(java.util.Date createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTemplate() {
        return this.template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }
}
