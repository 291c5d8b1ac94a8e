/*
 * Holds one trigger definition as a mutable bean: a name, an active flag, an int action with a
 * target object string, an int trigger action with a string parameter, and an optional attributes
 * string. Identity rests on triggerId, which getId, hashCode and equals read; they fall back to
 * the inherited GazelleEntity behaviour while the id is null. No field is checked or interpreted
 * here, and each setter stores its argument as given.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;

public class TblTrigger extends GazelleEntity {

    @Override
    public Integer getId() {
        return getTriggerId();
    }
    
    @Override
    public Class getEntityClass() {
        return TblTrigger.class;
    }
    
    /**
     * For id 3 the hash is 3. While the id is null the inherited hash is used, so the value can
     * change once setTriggerId is called.
     */
    @Override
    public int hashCode() {
        if(getTriggerId() == null)
        {
            return super.hashCode();
        }
        return getTriggerId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TblTrigger)
        {
            // Ids are compared by value only when both are set. Otherwise the inherited equals
            // decides, and any argument that is not a TblTrigger gives false, null included.
            if(getTriggerId() == null || ((TblTrigger)o).getTriggerId() == null)
            {
                return super.equals(o);
            }
            return getTriggerId().equals(((TblTrigger)o).getTriggerId());
        }
        return false;
    }
    
    private Integer triggerId;
    private Date version;
    /**
     * action and triggerAction are plain ints with no named constants in this class. Both default
     * to 0 under the default constructor.
     */
    private int action;
    private String object;
    private String attributes;
    private int triggerAction;
    private String triggerActionParameter;
    private boolean active;
    private String name;

    /** default constructor */
    public TblTrigger() {
    }

    /** minimal constructor */
    public TblTrigger(int action, String object, int triggerAction, String triggerActionParameter, boolean active, String name) {
        // Differs from the full constructor only in leaving attributes null.
        this.action = action;
        this.object = object;
        this.triggerAction = triggerAction;
        this.triggerActionParameter = triggerActionParameter;
        this.active = active;
        this.name = name;
    }

    /** full constructor */
    public TblTrigger(int action, String object, String attributes, int triggerAction, String triggerActionParameter, boolean active, String name) {
        this.action = action;
        this.object = object;
        this.attributes = attributes;
        this.triggerAction = triggerAction;
        this.triggerActionParameter = triggerActionParameter;
        this.active = active;
        this.name = name;
    }

    public Integer getTriggerId() {
        return this.triggerId;
    }

    public void setTriggerId(Integer triggerId) {
        this.triggerId = triggerId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getObject() {
        return this.object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public int getTriggerAction() {
        return this.triggerAction;
    }

    public void setTriggerAction(int triggerAction) {
        this.triggerAction = triggerAction;
    }

    public String getTriggerActionParameter() {
        return this.triggerActionParameter;
    }

    public void setTriggerActionParameter(String triggerActionParameter) {
        this.triggerActionParameter = triggerActionParameter;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
