/*
 * A condition that matches one enum-named field against a Boolean value, with EQUALS as its single
 * Qualifier.
 */
package com.obtano.gazelle.shared.action.filter;

public class BooleanFilter<F extends Enum<?>> implements Filter {

    public enum Qualifier {
        EQUALS
    }

    private static final long serialVersionUID = 6784672750288037318L;

    private F field;
    private Qualifier qualifier;
    /**
     * Boxed Boolean, so a null value can be held alongside true and false.
     */
    private Boolean value;

    /**
     * Leaves field, qualifier and value null.
     */
    public BooleanFilter() {

    }

    /**
     * Stores the arguments through the setters without checking them.
     */
    public BooleanFilter(F field, Qualifier qualifier, Boolean value) {
        super();
        setField(field);
        setQualifier(qualifier);
        setValue(value);
    }

    public void setField(F field) {
        this.field = field;
    }

    public F getField() {
        return field;
    }

    public void setQualifier(Qualifier qualifier) {
        this.qualifier = qualifier;
    }

    public Qualifier getQualifier() {
        return qualifier;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

}
