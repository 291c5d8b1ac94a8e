/*
 * A condition that compares one enum-named field with a primitive double under a Qualifier; unlike
 * BigDecimalFilter, it has no NOT_EQUALS.
 */
package com.obtano.gazelle.shared.action.filter;

public class DoubleFilter<F extends Enum<?>> implements Filter {

    private static final long serialVersionUID = 4706605038651747160L;

    public enum Qualifier {
        EQUALS,
        GREATER,
        LESS,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL
    }

    private F field;
    private Qualifier qualifier;
    /**
     * Primitive double, so it cannot be null and is 0.0 after the no-argument constructor.
     */
    private double value;

    public DoubleFilter() {

    }

    /**
     * Stores the arguments through the setters without validation.
     */
    public DoubleFilter(F field, Qualifier qualifier, double value) {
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

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

}
