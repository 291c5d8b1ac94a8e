/*
 * A condition that compares one enum-named field with a Date, using plain qualifiers alongside
 * separate DATE_ qualifiers. It also carries a client flag, which the three-argument constructor
 * sets to true.
 */
package com.obtano.gazelle.shared.action.filter;

import java.util.Date;

public class DateFilter<F extends Enum<?>> implements Filter {

    private static final long serialVersionUID = 5249294279317344689L;

    public enum Qualifier {
        EQUALS,
        BEFORE,
        AFTER,
        EQUALSORAFTER,
        EQUALSORBEFORE,
        DATE_EQUALSORAFTER,
        DATE_EQUALSORBEFORE,
        DATE_EQUALS
    }

    private F field;
    private Qualifier qualifier;
    private Date value;
    /**
     * False by default; only the three-argument constructor or setClient sets it to true.
     */
    private boolean client;

    public DateFilter() {

    }

    public DateFilter(F field, Qualifier qualifier, Date value) {
        super();
        setField(field);
        setQualifier(qualifier);
        // The same Date object is stored rather than a copy, so changing the caller's Date
        // afterwards changes this filter's value.
        Date value_ = value;
        setValue(value_);
        setClient(true);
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

    public void setValue(Date value) {
        this.value = value;
    }

    public Date getValue() {
        return value;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public boolean isClient() {
        return client;
    }

}
