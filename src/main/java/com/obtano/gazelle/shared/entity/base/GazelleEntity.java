package com.obtano.gazelle.shared.entity.base;

import net.sf.gilead.pojo.gwt.LightEntity;

/**
 * Base class for entities, extending Gilead's LightEntity for GWT RPC; subclasses override both
 * getters, which otherwise return null.
 */
public abstract class GazelleEntity extends LightEntity {
	
	private static final long serialVersionUID = 4611911604069995345L;

	/**
	 * This method is to be overridden by different entities
	 * @return the ID of the entity
	 */
	public Integer getId() { 
		return null;
	}

	/**
	 * This method is to be overridden by different entities
	 * @return the class to be used
	 */
	public Class getEntityClass() { 
		return null;
	}

}
