/*
 * A condition that compares one enum-named field with a BigDecimal under a Qualifier such as
 * EQUALS, GREATER or NOT_EQUALS; the type parameter F is the enum whose constants name the fields
 * that can be filtered.
 */
package com.obtano.gazelle.shared.action.filter;

import java.math.BigDecimal;

public class BigDecimalFilter<F extends Enum<?>> implements Filter {

    private static final long serialVersionUID = -4695316877884601461L;

    public enum Qualifier {
        EQUALS,
        GREATER,
        LESS,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL,
        NOT_EQUALS
    }

    /**
     * The constant of F that identifies which property the condition applies to.
     */
    private F field;
    private Qualifier qualifier;
    private BigDecimal value;

    public BigDecimalFilter() {

    }

    /**
     * Stores all three values through the setters without validation.
     */
    public BigDecimalFilter(F field, Qualifier qualifier, BigDecimal value) {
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

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

}
