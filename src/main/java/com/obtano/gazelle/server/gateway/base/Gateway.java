/*
 * Contract for a payment processor: pay charges the amount in the given currency and returns a
 * result string, throwing GazelleException on failure.
 */
package com.obtano.gazelle.server.gateway.base;

import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.math.BigDecimal;

import org.hibernate.Session;

public interface Gateway {
	public String pay(String receiptNo, String currencyCode, BigDecimal amount, String reference, TblPaymentMethod tblPaymentMethod, GazelleContext gazelleContext, Session session) throws GazelleException;
}
