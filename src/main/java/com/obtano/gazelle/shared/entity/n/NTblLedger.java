/*
 * Holds one ledger result row as plain fields with getters and setters. It reports its class to
 * GazelleEntity but, unlike the table entities, does not override getId, equals or hashCode, so
 * those come from the base class.
 */
package com.obtano.gazelle.shared.entity.n;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One row of the native ledger queries, filled by alias (payee, reference, amount, dateTime, type).
 * It has no table and no id.
 */
public class NTblLedger extends GazelleEntity {

    @Override
    public Class getEntityClass() {
        return NTblLedger.class;
    }

    private String payee;
    private String reference;
    /**
     * A BigDecimal, so exact decimal values from the query are kept without binary rounding.
     */
    private BigDecimal amount;
    private Date dateTime;
    /**
     * A free String; no values are checked here.
     */
    private String type;

    public String getPayee() {
        return this.payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getReference() {
        return this.reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
