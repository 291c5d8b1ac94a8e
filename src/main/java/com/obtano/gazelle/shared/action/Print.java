/*
 * Requests printing of barcodes, gift cards or vouchers, answered with a PrintResponse. PrintType
 * picks what to print, and ParameterType names the kind of object stored in the untyped parameter.
 * The three-argument constructor sets those three together, while secondaryParameter and tblBranch
 * stay null until their setters are called.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.response.PrintResponse;

import java.io.Serializable;

/**
 * Action to print barcodes, gift cards and vouchers
 */
public class Print extends GazelleAction<PrintResponse> {
	
	private static final long serialVersionUID = 5553520973023472794L;
	

	/**
	 * Plain int codes for barcode layout, 0 for feed and 1 for grid; no field in this class holds
	 * them.
	 */
	public final static int BARCODEMODE_FEED = 0;
	public final static int BARCODEMODE_GRID = 1;
	
	public enum ParameterType{
		ARRAYOFTBLITEM, ARRAYOFTBLSALE, TBLGIFTCARD, TBLVOUCHER
	}
	
	public enum PrintType{
		BARCODE, GIFTCARD, VOUCHER
	}
	
	private ParameterType parameterType;
	private PrintType printType;
	private Serializable parameter;
	/**
	 * Not set by any constructor, so it is null unless setSecondaryParameter is called.
	 */
	private Serializable secondaryParameter;
	private TblBranch tblBranch;
	
	public Print() {
		super();
	}
	
	public Print(PrintType printType, ParameterType parameterType, Serializable parameter) {
		super();
		this.printType = printType;
		this.parameterType = parameterType;
		this.parameter = parameter;
	}
	
	public void setParameterType(ParameterType parameterType) {
		this.parameterType = parameterType;
	}

	public ParameterType getParameterType() {
		return parameterType;
	}
	
	public void setParameter(Serializable parameter) {
		this.parameter = parameter;
	}
	
	public Serializable getParameter() {
		return parameter;
	}

	public void setTblBranch(TblBranch tblBranch) {
		this.tblBranch = tblBranch;
	}

	public TblBranch getTblBranch() {
		return tblBranch;
	}

	public void setPrintType(PrintType printType) {
		this.printType = printType;
	}

	public PrintType getPrintType() {
		return printType;
	}

	public void setSecondaryParameter(Serializable secondaryParameter) {
		this.secondaryParameter = secondaryParameter;
	}

	public Serializable getSecondaryParameter() {
		return secondaryParameter;
	}
}
