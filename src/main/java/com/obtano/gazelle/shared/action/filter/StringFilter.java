/*
 * A condition that matches one enum-named field against a String using exact, prefix, suffix or
 * substring qualifiers, plus negated forms of all except CONTAINS.
 */
package com.obtano.gazelle.shared.action.filter;

public class StringFilter<F extends Enum<?>> implements Filter {

    private static final long serialVersionUID = 7830253764681621924L;

    public enum Qualifier {
        EQUALS,
        STARTS_WITH,
        ENDS_WITH,
        CONTAINS,
        NOT_EQUALS,
        NOT_STARTS_WITH,
        NOT_ENDS_WITH
    }

    private F field;
    private Qualifier qualifier;
    private String value;

    /**
     * Leaves field, qualifier and value null.
     */
    public StringFilter() {

    }

    /**
     * Stores the arguments through the setters; a null or empty value is kept as given.
     */
    public StringFilter(F field, Qualifier qualifier, String value) {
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

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
