/*
 * Holds one terminal and one payment method as a single value that can be compared, hashed and
 * printed as a unit.
 */
package com.obtano.gazelle.shared.entity.helper;

import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblTerminal;

public class TerminalPaymentMethodPair {

	private TblTerminal tblTerminal;
	private TblPaymentMethod tblPaymentMethod;
	
	public TerminalPaymentMethodPair(TblTerminal tblTerminal_, TblPaymentMethod tblPaymentMethod_) {
		tblTerminal = tblTerminal_;
		tblPaymentMethod = tblPaymentMethod_;
	}
	
	public TblTerminal getTblTerminal() { return tblTerminal; }
	public TblPaymentMethod getTblPaymentMethod() { return tblPaymentMethod; }
	
	/**
	 * Two pairs are equal when both the terminal ids and the payment method ids match by equals;
	 * names and other fields are not compared.
	 */
	public boolean equals(Object o) {
		if(o != null && o instanceof TerminalPaymentMethodPair) {
			TerminalPaymentMethodPair o_ = (TerminalPaymentMethodPair) o;
			boolean compareResult = tblTerminal.getTerminalId().equals(o_.getTblTerminal().getTerminalId()) &&
				tblPaymentMethod.getPaymentMethodId().equals(o_.getTblPaymentMethod().getPaymentMethodId());
			return compareResult;
		}
		return false;
	}
	
	public int hashCode() {
		return tblTerminal.hashCode() + tblPaymentMethod.hashCode();
	}
	
	public String toString() {
		// Builds "<terminal name, payment method name>", for example a terminal named A with
		// method B prints as "<A, B>".
		return new StringBuilder("<").append(tblTerminal.getName()).append(", ").append(tblPaymentMethod.getName()).append(">").toString();
	}
}
