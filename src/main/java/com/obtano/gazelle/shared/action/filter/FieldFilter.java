/*
 * Relates two enum-named fields of the same enum type F to each other, rather than to a constant
 * value, with the Qualifier giving the relation between firstField and secondField.
 */
package com.obtano.gazelle.shared.action.filter;

/**
 * Compare two fields of an object
 * 
 */
public class FieldFilter<F extends Enum<?>> implements Filter {

    private static final long serialVersionUID = -8675753274195810776L;

    public enum Qualifier {
        EQUALS,
        NOTEQUALS,
        LESS,
        GREATER,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL,
    }

    private Qualifier qualifier;
    private F firstField;
    private F secondField;

    public FieldFilter() {

    }

    /**
     * Assigns the fields directly rather than through the setters, with no check for null or for
     * both fields being the same constant.
     */
    public FieldFilter(F firstField, Qualifier qualifier, F secondField) {
        super();
        this.firstField = firstField;
        this.secondField = secondField;
        this.qualifier = qualifier;
    }

    public void setQualifier(Qualifier qualifier) {
        this.qualifier = qualifier;
    }

    public Qualifier getQualifier() {
        return qualifier;
    }

    public void setFirstField(F firstField) {
        this.firstField = firstField;
    }

    public F getFirstField() {
        return firstField;
    }

    public void setSecondField(F secondField) {
        this.secondField = secondField;
    }

    public F getSecondField() {
        return secondField;
    }

}
