/*
 * Holds a staff group with a name, description, int level, int role and attributes text, plus the
 * sets of access controls and staff linked to it. Identity comes from staffGroupId, which getId,
 * hashCode and equals read, falling back to the superclass while it is null.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.HashSet;
import java.util.Set;

public class TblStaffGroup extends GazelleEntity {

    @Override
    public Integer getId() {
        return getStaffGroupId();
    }

    @Override
    public Class getEntityClass() {
        return TblStaffGroup.class;
    }

    /**
     * The value changes once setStaffGroupId first gives this instance a non-null id, because the
     * branch taken depends on that id.
     */
    @Override
    public int hashCode() {
        if (getStaffGroupId() == null) {
            return super.hashCode();
        }
        return getStaffGroupId().hashCode();
    }

    /**
     * Groups with ids 3 and 3 are equal whatever their names or members; if either id is null the
     * superclass decides.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblStaffGroup) {
            if (this.getStaffGroupId() != null && ((TblStaffGroup) o).getStaffGroupId() != null) {
                return this.getStaffGroupId().equals(((TblStaffGroup) o).getStaffGroupId());
            } else {
                return super.equals(o);
            }
        }
        return false;
    }

    private Integer staffGroupId;
    private String name;
    private String description;
    private int level;
    private String attributes;
    private int role;
    /**
     * Both sets start empty, so the getters return a set after the no-argument and four-argument
     * constructors.
     */
    private Set<TblAccessControl> tblAccessControls = new HashSet<TblAccessControl>(0);
    private Set<TblStaff> tblStaffs = new HashSet<TblStaff>(0);

    public TblStaffGroup() {
    }

    public TblStaffGroup(String name, String description, int level, int role) {
        this.name = name;
        this.description = description;
        this.level = level;
        this.role = role;
    }

    /**
     * Stores the given sets as they are, so a null argument leaves that getter returning null.
     */
    public TblStaffGroup(String name, String description, int level, String attributes, int role, Set<TblAccessControl> tblAccessControls, Set<TblStaff> tblStaffs) {
        this.name = name;
        this.description = description;
        this.level = level;
        this.attributes = attributes;
        this.role = role;
        this.tblAccessControls = tblAccessControls;
        this.tblStaffs = tblStaffs;
    }

    public Integer getStaffGroupId() {
        return this.staffGroupId;
    }

    public void setStaffGroupId(Integer staffGroupId) {
        this.staffGroupId = staffGroupId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAttributes() {
        return this.attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns the field itself, so adding to or removing from the result changes this group's set.
     */
    public Set<TblAccessControl> getTblAccessControls() {
        return this.tblAccessControls;
    }

    public void setTblAccessControls(Set<TblAccessControl> tblAccessControls) {
        this.tblAccessControls = tblAccessControls;
    }

    public Set<TblStaff> getTblStaffs() {
        return this.tblStaffs;
    }

    /**
     * Replaces the set reference rather than copying its elements.
     */
    public void setTblStaffs(Set<TblStaff> tblStaffs) {
        this.tblStaffs = tblStaffs;
    }

}
