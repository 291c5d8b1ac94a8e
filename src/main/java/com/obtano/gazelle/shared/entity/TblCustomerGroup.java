/*
 * Holds one customer group record: an integer key, a date stamp, a name, a description, an int
 * level, an attributes string, and three sets that link the group to customers, promotions and
 * discounts. getId reports the key to the base type. hashCode and equals compare groups by that
 * key once it is set, and use the base class behaviour before then.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TblCustomerGroup extends GazelleEntity
{
    /**
     * No constructor assigns this key, so it stays null until setCustomerGroupId is called, and
     * until then hashing and equality come from the base class.
     */
    private Integer customerGroupId;
    private Date version;
    private String name;
    private String description;
    private int level;
    private String attributes;
	@Override
	public Integer getId() {
		return getCustomerGroupId();
	}

	@Override
	public Class getEntityClass() {
		return TblCustomerGroup.class;
	}

	/**
	 * The hash changes from the base value to the key's hash when the key is set, so a group held
	 * in a hash set while its key changes may no longer be found there.
	 */
	@Override
	public int hashCode() {
		if(getCustomerGroupId() == null) {
			return super.hashCode();
		}
		return getCustomerGroupId().hashCode();
	}

	/**
	 * Keys 7 and 7 give true. If either key is null, the base equals decides. A null or non-group
	 * argument fails instanceof and gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TblCustomerGroup){
			if(getCustomerGroupId() != null && ((TblCustomerGroup)obj).getCustomerGroupId() != null){
				return getCustomerGroupId().equals(((TblCustomerGroup)obj).getCustomerGroupId());
			} else {
				return super.equals(obj);
			}
		}
		return false;
	}

    /**
     * These start as empty sets, so a group built with the first two constructors returns empty,
     * non-null collections.
     */
    private Set<TblCustomer> tblCustomers = new HashSet<TblCustomer>(0);
    private Set<TblPromotion> tblPromotions = new HashSet<TblPromotion>(0);
    private Set<TblDiscount> tblDiscounts = new HashSet<TblDiscount>(0);

    public TblCustomerGroup()
    {
    }

    public TblCustomerGroup(String name, String description, int level    )
    {
        this.name = name;
        this.description = description;
        this.level = level;
    }
    /**
     * The three sets are stored exactly as passed, so the caller's set objects become this group's
     * collections, and a null argument leaves that collection null.
     */
    public TblCustomerGroup(String name, String description, int level,String attributes,
            Set<TblCustomer> tblCustomers, Set<TblPromotion> tblPromotions,
            Set<TblDiscount> tblDiscounts)
    {
        this.name = name;
        this.description = description;
        this.level = level;
        this.attributes = attributes;
        this.tblCustomers = tblCustomers;
        this.tblPromotions = tblPromotions;
        this.tblDiscounts = tblDiscounts;
    }
   

    public Integer getCustomerGroupId()
    {
        return this.customerGroupId;
    }

    public void setCustomerGroupId(Integer customerGroupId)
    {
        this.customerGroupId = customerGroupId;
    }

   

    public Date getVersion() {
        return version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getLevel()
    {
        return this.level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public String getAttributes()
    {
        return this.attributes;
    }

    public void setAttributes(String attributes)
    {
        this.attributes = attributes;
    }

    

    public Set<TblCustomer> getTblCustomers()
    {
        return this.tblCustomers;
    }

    public void setTblCustomers(Set<TblCustomer> tblCustomers)
    {
        this.tblCustomers = tblCustomers;
    }

    public Set<TblPromotion> getTblPromotions()
    {
        return this.tblPromotions;
    }

    public void setTblPromotions(Set<TblPromotion> tblPromotions)
    {
        this.tblPromotions = tblPromotions;
    }

    public Set<TblDiscount> getTblDiscounts()
    {
        return this.tblDiscounts;
    }

    public void setTblDiscounts(Set<TblDiscount> tblDiscounts)
    {
        this.tblDiscounts = tblDiscounts;
    }

	
	
}
