/*
 * A condition on one enum-named field whose value may be any Serializable object, covering
 * equality, null and emptiness checks, ONEOF membership and class-relation qualifiers. Both
 * constructors that set a qualifier require ONEOF to carry a List.
 */
package com.obtano.gazelle.shared.action.filter;

import java.io.Serializable;
import java.util.List;

public class ObjectFilter<F extends Enum<?>> implements Filter {

    private static final long serialVersionUID = -8675753274195810776L;

    public enum Qualifier {
        EQUALS,
        EQUALS_NULLABLE,
        NOTEQUALS,
        ISNULL,
        ISNOTNULL,
        ISEMPTY,
        ISNOTEMPTY,
        ONEOF,
        PARENTCLASSOF,
        CHILDCLASSOF
    }

    private F field;
    private Qualifier qualifier;
    /**
     * May be null; CompoundFilter.isNull treats an EQUALS filter with a null value as a null test.
     */
    private Serializable value;

    public ObjectFilter() {
    }

    /**
     * The value is set to null before the ONEOF check, so calling this constructor with ONEOF
     * always throws an Error.
     */
    public ObjectFilter(F field, Qualifier qualifier) {
        super();
        setField(field);
        setQualifier(qualifier);
        setValue(null);
        if (qualifier == Qualifier.ONEOF && !(value instanceof List<?>)) {
                throw new Error("ObjectFilter.Qualifier.ONEOF accepts List");
        }
    }

    public ObjectFilter(F field, Qualifier qualifier, Serializable value) {
        super();
        setField(field);
        setQualifier(qualifier);
        setValue(value);
        // Throws Error rather than an Exception, so catch blocks for Exception do not intercept
        // it; setQualifier and setValue do not repeat this check.
        if (qualifier == Qualifier.ONEOF && !(value instanceof List<?>)) {
            throw new Error("ObjectFilter.Qualifier.ONEOF accepts List");
        }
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

    public void setValue(Serializable value) {
        this.value = value;
    }

    public Serializable getValue() {
        return value;
    }
}
