/*
 * Performs the initial setup of a cloud tenant whose entitlement is still empty, using company,
 * country, currency, two tax rates and a price-includes-tax flag from the request. It validates
 * the request, installs an entitlement through an Admin action and creates a tax code whose rate
 * is the rounded sum of the two rates. It then points the context's branch at that tax code and
 * updates the branch and its country. The tax code must be created before the branch update
 * because the branch refers to the record returned by the create call.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Admin;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class FirstStepsAPIHandler {
	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(FirstStepsAPIHandler.class);
	
	private static FirstStepsAPIHandler INSTANCE = null;

	private FirstStepsAPIHandler() {

	}

	public static FirstStepsAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FirstStepsAPIHandler();
		}
		return INSTANCE;
	}

	public boolean process(String tenant, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {
		// Setup is refused outside cloud mode and for any tenant that already has an entitlement.
		if (!SystemConstant.isCloud()) {
			throw new GazelleException("Only Gazelle Cloud");
		}
		if (!gazelleContext.getGazelleEntitlement().isEmpty()) {
			throw new GazelleException("Entitlement not Empty");
		}
		boolean result = false;
		
		String company = request.getParameter("company");
		if (company == null || company.isEmpty()) {
			throw new GazelleException("Invalid Company");	
		}
		String country = request.getParameter("country");
		if (country == null || country.isEmpty()) {
			throw new GazelleException("Invalid Country");	
		}
		String currency = request.getParameter("currency");
		if (currency == null || currency.isEmpty()) {
			throw new GazelleException("Invalid Currency");	
		}
		// Double.parseDouble throws NullPointerException on a missing tax value and
		// NumberFormatException on text that is not a number.
		double tax1 = Double.parseDouble(request.getParameter("tax1"));
		double tax2 = Double.parseDouble(request.getParameter("tax2"));
		// Only the text true, in any letter case, sets the flag; a missing parameter throws
		// NullPointerException here.
		boolean priceIncludesTax =request.getParameter("priceincludestax").equalsIgnoreCase("true");

		// Install the default entitlement for a new cloud tenant
		String entitlement = "4325261218797023428986932";
		Admin action = new Admin(Admin.AdminOperation.INSTALLENTITLEMENT);
		action.setParameter(entitlement);
		APIHelper.execute(action, servlet, request, tenant);

		TblTaxCode tblTaxCode = new TblTaxCode();
		tblTaxCode.setName("Tax");
		// Compounding of the second rate is off, which matches the effective rate being a plain
		// sum in recalculateEffectiveTaxRate.
		tblTaxCode.setCompoundTaxRate2(false);
		tblTaxCode.setTaxRate1(tax1);
		tblTaxCode.setTaxRate2(tax2);
		tblTaxCode.setTaxRate(recalculateEffectiveTaxRate(tax1, tax2));
		Create<TblTaxCode> createTaxCodeAction = new Create<>(tblTaxCode);
		// The created tax code is taken back from the response so the branch refers to the stored
		// record.
		tblTaxCode = APIHelper.execute(createTaxCodeAction, servlet, request, tenant).getData().get(0);

		TblBranch tblBranch = gazelleContext.getTblBranch();
		tblBranch.setTblTaxCode(tblTaxCode);
		tblBranch.setDisplayName(company);
		// Address, phone, header and footer are cleared to empty strings, leaving the company name
		// as the only display text.
		tblBranch.setDisplayAddress1("");
		tblBranch.setDisplayAddress2("");
		tblBranch.setDisplayPhone("");
		tblBranch.setDisplayHeader("");
		tblBranch.setDisplayFooter("");
		tblBranch.setPriceIncludesTax(priceIncludesTax);
		Update<TblBranch> updateBranchAction = new Update<>(tblBranch);
		APIHelper.execute(updateBranchAction, servlet, request, tenant);

		TblCountry tblCountry = gazelleContext.getTblBranch().getTblCountry();
		tblCountry.setName(country);
		tblCountry.setCurrency(currency); 
		Update<TblCountry> updateCountryAction = new Update<>(tblCountry);
		APIHelper.execute(updateCountryAction, servlet, request, tenant);
		
		result = true;
				
		return result;
	}
	
	/**
	 * Adds the two rates, rounds with NumberUtil's MathContext, then sets five decimal places half
	 * up; for example 0.1 and 0.2, whose double sum is 0.30000000000000004, give 0.3.
	 */
	protected double recalculateEffectiveTaxRate(double taxRate1, double taxRate2) {
		double effectiveTaxRate = taxRate1 + taxRate2;
		BigDecimal b = new BigDecimal(effectiveTaxRate, NumberUtil.getMathContext());
	    b = b.setScale(5, RoundingMode.HALF_UP); 
	    effectiveTaxRate = b.doubleValue();
		return effectiveTaxRate;
	}
}
