/*
 * One sort key that pairs a Read.Field with an ascending or descending Direction; SortCriteria
 * keeps these in a list to describe a sort over several keys.
 */
package com.obtano.gazelle.shared.action.criteria;

import com.obtano.gazelle.shared.action.Read;

import java.io.Serializable;

public class IndividualSortCriteria implements Serializable {

    private static final long serialVersionUID = -7767440620521598369L;
    
    private Read.Field field;
    private SortCriteria.Direction direction;

    /**
     * Leaves field and direction null until the setters are called.
     */
    public IndividualSortCriteria() {

    }

    /**
     * Assigns through the setters without checks, so null arguments stay null.
     */
    public IndividualSortCriteria(Read.Field field, SortCriteria.Direction direction) {
        super();
        setField(field);
        setDirection(direction);
    }

    public void setField(Read.Field pojoField) {
        this.field = pojoField;
    }

    public Read.Field getField() {
        return field;
    }

    public void setDirection(SortCriteria.Direction direction) {
        this.direction = direction;
    }

    public SortCriteria.Direction getDirection() {
        return direction;
    }

}
