/*
 * Value record for a dated, typed, described line with a quantity and unit amount, ordered by date
 * and able to report its rounded line total.
 */
package com.obtano.gazelle.server.function.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class Transaction implements Comparable<Transaction> {
    public Date date;
    public String type;
    public String description;
    public int quantity;
    public BigDecimal amount;

    public Transaction(Date date, String type, String description, int quantity, BigDecimal amount) {
        this.date = date;
        this.type = type;
        this.description = description;
        this.quantity = quantity;
        this.amount = amount;
    }

    /**
     * Orders by date alone, so two lines on the same date compare as equal whatever their other
     * fields hold.
     */
    public int compareTo(Transaction o) {
        return this.date.compareTo(o.date);
    }

    /**
     * Unit amount times quantity, rounded half-up to two places, e.g. 2.345 × 3 = 7.035 becomes
     * 7.04.
     */
    public BigDecimal getTotal() {
    	return amount.multiply(new BigDecimal(quantity)).setScale(2, RoundingMode.HALF_UP);
    }

}
