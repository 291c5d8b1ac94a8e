package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.CreateResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Action to create a set of beans from the client into persistence
 * @param <T>
 */
public class Create<T extends Serializable> extends GazelleAction<CreateResponse<T>>{

	/**
	 * Same value as in Delete. A serialVersionUID is checked per class, so the shared value does
	 * no harm.
	 */
	private static final long serialVersionUID = 190423051405263456L;

	private ArrayList<T> entities;
	private ArrayList<Action<?>> additionalActions;
	private boolean prioritiseChildActions;
	
	/**
	 * Leaves entities and additionalActions null. The add methods throw NullPointerException until
	 * setAdditionalActions has been given a list.
	 */
	public Create() {
		super();
	}
	
	/**
	 * Wraps the entity in a new one-element list. A null entity gives a list holding one null.
	 */
	public Create(T entity) {
		super();
		this.entities = new ArrayList<T>();
		this.entities.add(entity);
		this.setAdditionalActions(new ArrayList<Action<?>>());
		// Child actions are not prioritised unless set.
		this.prioritiseChildActions = false;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show up in this
	 * action.
	 */
	public Create(ArrayList<T> entities) {
		super();
		this.entities = entities;
		this.setAdditionalActions(new ArrayList<Action<?>>());
		this.prioritiseChildActions = false;
	}
	
	/**
	 * Sets the entities to be inserted
	 * @param entities
	 */
	public void setEntities(ArrayList<T> entities) {
		this.entities = entities;
	}
	/**
	 * Retrieves all entities to be inserted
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
		// Replaces the list, so any actions added earlier are dropped.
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
		// Appends in call order. The same action added twice appears twice.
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
	
	/**
	 * Indicates if the child actions should be prioritised above all others
	 * @param prioritiseChildActions
	 */
	public void setPrioritiseChildActions(boolean prioritiseChildActions) {
		this.prioritiseChildActions = prioritiseChildActions;
	}
	
	/**
	 * Indicates if the child actions should be prioritised above all others
	 * @return
	 */
	public boolean isPrioritiseChildActions() {
		return prioritiseChildActions;
	}

}
