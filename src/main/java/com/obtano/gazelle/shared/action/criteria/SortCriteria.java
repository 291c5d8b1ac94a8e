/*
 * An ordered list of IndividualSortCriteria describing a sort over several fields, where each key
 * carries its own Direction.
 */
package com.obtano.gazelle.shared.action.criteria;

import com.obtano.gazelle.shared.action.Read;

import java.io.Serializable;
import java.util.ArrayList;

public class SortCriteria implements Serializable {

    private static final long serialVersionUID = 3937849759793897130L;
    
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private ArrayList<IndividualSortCriteria> criteria;

    /**
     * Starts with an empty list so callers can append keys through getCriteria without a null
     * check.
     */
    public SortCriteria() {
        setCriteria(new ArrayList<IndividualSortCriteria>());
    }

    /**
     * Keeps the given list itself; a null argument leaves criteria null.
     */
    public SortCriteria(ArrayList<IndividualSortCriteria> criterias) {
        setCriteria(criterias);
    }

    /**
     * Builds a single-key sort: an empty list plus one IndividualSortCriteria made from the
     * arguments.
     */
    public SortCriteria(Read.Field pojoField, Direction direction) {
        setCriteria(new ArrayList<IndividualSortCriteria>());
        IndividualSortCriteria iCriteria = new IndividualSortCriteria(pojoField, direction);
        getCriteria().add(iCriteria);
    }

    public void setCriteria(ArrayList<IndividualSortCriteria> criteria) {
        this.criteria = criteria;
    }

    public ArrayList<IndividualSortCriteria> getCriteria() {
        return criteria;
    }
}
