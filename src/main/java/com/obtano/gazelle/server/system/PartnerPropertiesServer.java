/*
 * Holds one partner's branding and entitlement settings, read once from a Properties object in the
 * constructor. Keys missing from the properties leave their fields null. Icon and logo URLs come
 * from the cloud or desktop keys depending on SystemConstant.isCloud() at construction time. A
 * PartnerProperties copy carrying only the display fields is built at the end of the constructor
 * and handed out by getPartnerProperties.
 */
package com.obtano.gazelle.server.system;

import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.system.PartnerProperties;

import java.util.Properties;

public class PartnerPropertiesServer {

	private String partner;

	private String productNameShort;
	private String productNameLong;

	private String companyNameShort;
	private String companyNameLong;

	private String baseURL;
	private String websiteURL;

	private String email;

	private String entitlementKeyM;
	private String entitlementKeyE;

	private String backgroundColor;

	private String iconURL_;
	private String logoURL_;

	private String rootURL;
	private String bundleId;

	private PartnerProperties partnerProperties;

	public PartnerPropertiesServer(String partner, Properties properties) {
		this.partner = partner;

		productNameShort = properties.getProperty("productNameShort");
		productNameLong = properties.getProperty("productNameLong");

		companyNameShort = properties.getProperty("companyNameShort");
		companyNameLong = properties.getProperty("companyNameLong");

		baseURL = properties.getProperty("baseURL");
		websiteURL = properties.getProperty("websiteURL");

		email = properties.getProperty("email");

		// Property keys are "enKeyE" and "enKeyM", not the field names.
		entitlementKeyE = properties.getProperty("enKeyE");
		entitlementKeyM = properties.getProperty("enKeyM");

		backgroundColor = properties.getProperty("backgroundColor");

		rootURL = properties.getProperty("rootURL");

		// The choice is fixed per object; a change of mode later does not affect an already loaded
		// partner.
		if (SystemConstant.isCloud()) {
			iconURL_ = properties.getProperty("iconCloudURL");
			logoURL_ = properties.getProperty("logoCloudURL");
		} else {
			iconURL_ = properties.getProperty("iconDesktopURL");
			logoURL_ = properties.getProperty("logoDesktopURL");
		}

		bundleId = properties.getProperty("bundleId");

		// Runs last so the copy sees every value read above.
		constructPartnerProperties();
	}

	/**
	 * Entitlement keys, rootURL and bundleId are not copied, so they stay available only through
	 * this class's getters.
	 */
	private void constructPartnerProperties() {
		partnerProperties = new PartnerProperties();
		partnerProperties.setPartner(partner);
		partnerProperties.setProductNameShort(productNameShort);
		partnerProperties.setProductNameLong(productNameLong);
		partnerProperties.setCompanyNameShort(companyNameShort);
		partnerProperties.setCompanyNameLong(companyNameLong);
		partnerProperties.setBaseURL(baseURL);
		partnerProperties.setWebsiteURL(websiteURL);
		partnerProperties.setEmail(email);
		partnerProperties.setBackgroundColor(backgroundColor);
		partnerProperties.setIconURL_(iconURL_);
		partnerProperties.setLogoURL_(logoURL_);
	}

	public String getProductNameShort() {
		return productNameShort;
	}

	public String getProductNameLong() {
		return productNameLong;
	}

	public PartnerProperties getPartnerProperties() {
		return partnerProperties;
	}

	/**
	 * Returns whichever logo variant the constructor picked; the chosen icon URL is exposed only
	 * through the PartnerProperties copy.
	 */
	public String getLogoURL() {
		return logoURL_;
	}

	public String getCompanyNameShort() {
		return companyNameShort;
	}

	public String getCompanyNameLong() {
		return companyNameLong;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public String getWebsiteURL() {
		return websiteURL;
	}

	public String getPartner() {
		return partner;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Does not touch partnerProperties, so the copy built in the constructor keeps the email read
	 * from the properties.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public String getEntitlementKeyM() {
		return entitlementKeyM;
	}

	public String getEntitlementKeyE() {
		return entitlementKeyE;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getRootURL() {
		return rootURL;
	}

	public String getBundleId() {
		return bundleId;
	}
}
