/*
 * A condition that compares one enum-named field with a primitive int under a Qualifier; because
 * the value is an int, it cannot be null.
 */
package com.obtano.gazelle.shared.action.filter;

public class IntegerFilter<F extends Enum<?>> implements Filter {

    public enum Qualifier {
        EQUALS,
        GREATER,
        LESS,
        GREATER_OR_EQUAL,
        LESS_OR_EQUAL,
        NOTEQUALS
    }

    /**
     * Compared against value by CompoundFilter.isNull: an EQUALS filter holding -1 on a field
     * whose name ends in "ID" counts there as a null test.
     */
    public static int ID_NULL = -1;

    private static final long serialVersionUID = 637146688680623231L;

    private F field;
    private Qualifier qualifier;
    private int value;

    public IntegerFilter() {

    }

    public IntegerFilter(F field, Qualifier qualifier, int value) {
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

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
