/*
 * Holds a partner's names, links and colors, and builds image and page URLs from baseURL. Icon and
 * logo URLs use the optional iconURL_ and logoURL_ overrides when set, and fall back to fixed
 * paths under baseURL otherwise. Page URLs put baseURL, then a mode prefix chosen on each call by
 * getBaseURLPrefix, then a fixed page name.
 */
package com.obtano.gazelle.shared.system;

import com.obtano.gazelle.shared.constant.SystemConstant;

import java.io.Serializable;

/**
 * Branding and link settings of a partner.
 */
public class PartnerProperties implements Serializable
{
    private static final long serialVersionUID = 2417326560818263007L;

    private String            partner;
    private String            productNameShort;
    private String            productNameLong;
    private String            companyNameShort;
    private String            companyNameLong;
    private String            baseURL;
    private String            websiteURL;
    /**
     * Returned by getEmail as stored; nothing in this class reads it.
     */
    private String            email;
    // e.g. #FFFFFF
    private String            backgroundColor;
    
    // Overrides the default icon URL when set
    private String            iconURL_;
    // Overrides the default logo URL when set
    private String            logoURL_;

    public String getProductNameShort()
    {
        return productNameShort;
    }

    public void setProductNameShort( String productNameShort )
    {
        this.productNameShort = productNameShort;
    }

    public String getProductNameLong()
    {
        return productNameLong;
    }

    public void setProductNameLong( String productNameLong )
    {
        this.productNameLong = productNameLong;
    }

    public String getBaseURL()
    {
        return baseURL;
    }
    
    public void setBaseURL( String baseURL )
    {
        this.baseURL = baseURL;
    }

    public String getCompanyNameShort()
    {
        return companyNameShort;
    }

    public void setCompanyNameShort( String companyNameShort )
    {
        this.companyNameShort = companyNameShort;
    }

    public String getCompanyNameLong()
    {
        return companyNameLong;
    }

    public void setCompanyNameLong( String companyNameLong )
    {
        this.companyNameLong = companyNameLong;
    }

    /**
     * Any non-null override wins, even an empty string. Otherwise the path is appended to baseURL,
     * so a baseURL of base gives base/images/icon.png, and a null baseURL gives
     * null/images/icon.png through string concatenation.
     */
    public String getIconURL()
    {
        if ( iconURL_ != null )
            return iconURL_;

        return getBaseURL() + "/images/icon.png";
    }

    /**
     * Same rule as getIconURL: a non-null override wins, otherwise images/logo.png is appended to
     * baseURL.
     */
    public String getLogoURL()
    {
        if ( logoURL_ != null )
            return logoURL_;

        return getBaseURL() + "/images/logo.png";
    }

    /**
     * Example: with a baseURL of base in cloud mode this gives base/cloud/license.html, and
     * base/desktop/license.html otherwise. The purchase, welcome, register and support pages
     * follow the same pattern.
     */
    public String getLicenseURL()
    {
        return getBaseURL() + getBaseURLPrefix() + "/license.html";
    }

    public String getPurchaseURL()
    {
        return getBaseURL() + getBaseURLPrefix() + "/purchase.html";
    }

    public String getWelcomeURL()
    {
        return getBaseURL() + getBaseURLPrefix() + "/welcome.html";
    }

    public String getRegisterURL()
    {
        return getBaseURL() + getBaseURLPrefix() + "/register.html";
    }

    public String getSupportURL()
    {
        return getBaseURL() + getBaseURLPrefix() + "/support.html";
    }

    public String getWebsiteURL()
    {
        return websiteURL;
    }

    public void setWebsiteURL( String websiteURL )
    {
        this.websiteURL = websiteURL;
    }

    /**
     * Compared ignoring case by GazelleContext.isDefaultPartner with the partner key of
     * GazelleProperties.
     */
    public String getPartner()
    {
        return partner;
    }
    
    public void setPartner( String partner )
    {
        this.partner = partner;
    }

    public String getEmail()
    {
        return email;
    }
    
    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor( String backgroundColor )
    {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Unlike getIconURL, this returns the raw override, which is null when unset.
     */
    public String getIconURL_()
    {
        return iconURL_;
    }

    public void setIconURL_( String iconURL_ )
    {
        this.iconURL_ = iconURL_;
    }

    /**
     * Returns the raw logo override; getLogoURL is the method that applies the fallback.
     */
    public String getLogoURL_()
    {
        return logoURL_;
    }

    public void setLogoURL_( String logoURL_ )
    {
        this.logoURL_ = logoURL_;
    }
    
    /**
     * Checked on every call, not stored, so each built URL follows the cloud or desktop mode in
     * force when it is asked for.
     */
    public String getBaseURLPrefix()
    {
        return SystemConstant.isCloud() ? "/cloud" : "/desktop";
    }
}
