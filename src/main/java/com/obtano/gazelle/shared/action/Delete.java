package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.DeleteResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Deletes a set of entities, with further actions carried in the same request. Unlike Create, the
 * response type does not depend on T.
 */
public class Delete<T extends Serializable> extends GazelleAction<DeleteResponse>{

	private static final long serialVersionUID = 190423051405263456L;

	private ArrayList<T> entities;
	private ArrayList<Action<?>> additionalActions;
	
	/**
	 * Leaves both lists null. The add methods throw NullPointerException until
	 * setAdditionalActions is called.
	 */
	public Delete() {
		super();
	}
	
	public Delete(T entity) {
		super();
		this.entities = new ArrayList<T>();
		this.entities.add(entity);
		this.setAdditionalActions(new ArrayList<Action<?>>());
	}
	
	/**
	 * Stores the caller's list without copying it.
	 */
	public Delete(ArrayList<T> entities) {
		super();
		this.entities = entities;
		this.setAdditionalActions(new ArrayList<Action<?>>());
	}
	
	public void setEntities(ArrayList<T> entities) {
		this.entities = entities;
	}
	/**
	 * Retrieves all entities to be deleted
	 * @return
	 */
	public ArrayList<T> getEntities() {
		return entities;
	}
	
	/**
	 * Sets additional Gazelle actions to perform in this transaction.
	 * @param additionalActions
	 */
	public void setAdditionalActions(ArrayList<Action<?>> additionalActions) {
		// Replaces the list, discarding actions added earlier.
		this.additionalActions = additionalActions;
	}
	/**
	 * Retrieves all the additional actions to perform in this transaction
	 * @return
	 */
	public ArrayList<Action<?>> getAdditionalActions() {
		return additionalActions;
	}

	/**
	 * Adds a create action to be performed by the receiver within the transaction
	 * 
	 * @param create
	 */
	public void addCreate(Create<?> create){
		// Appends in call order; duplicates are kept.
		this.getAdditionalActions().add(create);
	}
	
	/**
	 * Adds a read action to be performed by the receiver within the transaction
	 * 
	 * @param read
	 */
	public void addRead(Read<?> read){
		this.getAdditionalActions().add(read);
	}
	
	/**
	 * Adds a update action to be performed by the receiver within the transaction
	 * 
	 * @param update
	 */
	public void addUpdate(Update<?> update){
		this.getAdditionalActions().add(update);
	}
	
	/**
	 * Adds a delete action to be performed by the receiver within the transaction
	 * 
	 * @param delete
	 */
	public void addDelete(Delete<?> delete){
		this.getAdditionalActions().add(delete);
	}

}
