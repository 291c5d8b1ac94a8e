/*
 * Holds one row that pairs a TblItem with a section string, an int priority, color and
 * backgroundColor strings and attributes text. Unlike the rows with a version field, it carries
 * only quickKeyId as identity. hashCode and equals use that id once it is set and hand the check
 * to the superclass while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

public class TblQuickKey extends GazelleEntity {
	private Integer quickKeyId;
	private TblItem tblItem;
	private String section;
	/**
	 * A primitive defaulting to 0; nothing in this class sorts or compares keys by it.
	 */
	private int priority;
	/**
	 * Colors are free strings, and no format is checked when they are set.
	 */
	private String color;
	private String backgroundColor;
	private String attributes;

    @Override
    public Integer getId() {
        return getQuickKeyId();
    }

    @Override
    public Class getEntityClass() {
        return TblQuickKey.class;
    }

    @Override
    public int hashCode() {
        // Before the id is set the superclass hash applies, so the hash changes when an id is
        // assigned.
        if(getQuickKeyId() == null) {
            return super.hashCode();
        }
        return getQuickKeyId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof TblQuickKey) {
            // With ids on both sides only the ids count, so two keys with id 3 are equal even in
            // different sections.
            if(this.getQuickKeyId() == null || ((TblQuickKey)o).getQuickKeyId() == null) {
                return super.equals(o);
            }
            return this.getQuickKeyId().equals(((TblQuickKey)o).getQuickKeyId());
        }
        return false;
    }


	public TblQuickKey() {
	}
	/**
	 * Leaves both colors and attributes null.
	 */
	public TblQuickKey(TblItem tblItem, String section, int priority) {
		this.tblItem = tblItem;
		this.section = section;
		this.priority = priority;
	}
	public TblQuickKey(TblItem tblItem, String section, int priority, String color, String backgroundColor, String attributes) {
		this.tblItem = tblItem;
		this.section = section;
		this.priority = priority;
		this.color = color;
		this.backgroundColor = backgroundColor;
		this.attributes = attributes;
	}

	public Integer getQuickKeyId() {
		return this.quickKeyId;
	}
	public void setQuickKeyId(Integer quickKeyId) {
		this.quickKeyId = quickKeyId;
	}	public TblItem getTblItem() {
		return this.tblItem;
	}
	public void setTblItem(TblItem tblItem) {
		this.tblItem = tblItem;
	}	public String getSection() {
		return this.section;
	}
	public void setSection(String section) {
		this.section = section;
	}	public int getPriority() {
		return this.priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}	public String getColor() {
		return this.color;
	}
	public void setColor(String color) {
		this.color = color;
	}	public String getBackgroundColor() {
		return this.backgroundColor;
	}
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}	public String getAttributes() {
		return this.attributes;
	}
	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}
}
