package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.UpdateResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

/**
 * Represents a request object for updating a Gazelle entity.
 */
public class Update<T extends Serializable> extends GazelleAction<UpdateResponse<T>> {

  /**
   * Serialization checks this value, so changing it makes previously serialized instances
   * unreadable.
   */
  private static final long serialVersionUID = -4910337256206313190L;

  /**
   * The entities to update.
   */
  private ArrayList<T> entities;

  /**
   * A listing of additional create/read/update/delete actions to perform upon
   * successful update of entity.
   */
  private ArrayList<Action<?>> additionalActions;

  /**
   * Constructs a default update object.
   */
  public Update() {
  }

  /**
   * Constructs an update object for exactly one entity.
   * 
   * @param entity
   *          The entity.
   */
  public Update(T entity) {
    // Wraps the single entity in a fresh list of size one. A null entity still yields a
    // one-element list holding null.
    ArrayList<T> entities = new ArrayList<T>();
    entities.add(entity);
    setEntities(entities);
    // Starting with an empty list lets addCreate, addRead, addUpdate and addDelete work. After the
    // no-arg constructor both lists are null until set.
    setAdditionalActions(new ArrayList<Action<?>>());
  }

  /**
   * Constructs an update object for multiple entities.
   * 
   * @param entities
   *          The entities.
   */
  public Update(ArrayList<T> entities) {
    // The list is kept as given, not copied, so the caller's later changes show here.
    setEntities(entities);
    setAdditionalActions(new ArrayList<Action<?>>());
  }

  /**
   * Constructs a new update object for the given entities.
   * 
   * @param entities
   *          The entities to update.
   */
  public Update(Set<T> entities) {
    // Copies the set, so later changes to the set do not affect this update. List order follows
    // the set's iteration order, and a null set throws NullPointerException.
    setEntities(new ArrayList<T>(entities));
    setAdditionalActions(new ArrayList<Action<?>>());
  }

  /**
   * Sets the entities to update.
   * 
   * @param entities
   *          The entities to update.
   */
  public void setEntities(ArrayList<T> entities) {
    this.entities = entities;
  }

  /**
   * Gets the entities that will be updated.
   * 
   * @return The entities that will be updated.
   */
  public ArrayList<T> getEntities() {
    return entities;
  }

  /**
   * Sets the listing of additional actions to perform.
   * 
   * @param additionalActions
   *          The listing of additional actions to perform.
   */
  public void setAdditionalActions(ArrayList<Action<?>> additionalActions) {
    // Replacing the list drops any actions added before.
    this.additionalActions = additionalActions;
  }

  /**
   * Gets the listing of additional actions.
   * 
   * @return The listing of additional actions.
   */
  public ArrayList<Action<?>> getAdditionalActions() {
    return additionalActions;
  }

  /**
   * Adds another create action to perform after the update.
   * 
   * @param create
   *          The create action to perform after the update.
   */
  public void addCreate(Create<?> create) {
    // Actions of every kind share one list in the order they were added. Fails with
    // NullPointerException while additionalActions is null.
    getAdditionalActions().add(create);
  }

  /**
   * Adds another read action to perform after the update.
   * 
   * @param read
   *          The read action to perform after the update.
   */
  public void addRead(Read<?> read) {
    getAdditionalActions().add(read);
  }

  /**
   * Adds another update action to perform after the update.
   * 
   * @param update
   *          The update action to perform after the update.
   */
  public void addUpdate(Update<?> update) {
    getAdditionalActions().add(update);
  }

  /**
   * Adds another delete action to perform after the update.
   * 
   * @param delete
   *          The delete action to perform after the update.
   */
  public void addDelete(Delete<?> delete) {
    getAdditionalActions().add(delete);
  }

}
