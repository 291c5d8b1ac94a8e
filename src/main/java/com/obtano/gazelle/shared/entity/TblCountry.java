/*
 * Carries per-country settings as a data object extending GazelleEntity. These are a name, an
 * exchange rate, currency text and code, a locale string, shipping text, a time offset in minutes,
 * a www flag and attributes, plus sets of branches, suppliers and customers. Unlike the other
 * entities in this package it has no version field. Identity follows countryId when both objects
 * have one; otherwise GazelleEntity decides. The class only stores these values and performs no
 * conversion with the exchange rate or the offset.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.util.HashSet;
import java.util.Set;

public class TblCountry extends GazelleEntity {

     private Integer countryId;
     private String name;
     /**
      * A primitive double, so it reads 0.0 after the no-argument constructor until setExchangeRate
      * is called. As binary floating point, it may not hold decimal rates exactly, unlike the
      * BigDecimal amounts used by other entities.
      */
     private double exchangeRate;
     private String currency;
     private String locale;
     private String shipping;
     /**
      * An int that defaults to 0. It is returned exactly as stored, so 330 stays 330 and is not
      * split into hours here.
      */
     private int timeOffsetMinutes;
     private String attributes;
     /**
      * False by default; the seven- and twelve-argument constructors both take it explicitly.
      */
     private boolean www;
     /**
      * Only the twelve-argument constructor or setCurrencyCode fills this. The seven-argument
      * constructor leaves it null, independent of the separate currency field.
      */
     private String currencyCode;
     private Set<TblBranch> tblBranchs = new HashSet<TblBranch>(0);
     private Set<TblSupplier> tblSuppliers = new HashSet<TblSupplier>(0);
     private Set<TblCustomer> tblCustomers = new HashSet<TblCustomer>(0);
    
    @Override
    public Integer getId() {
        return getCountryId();
    }

    @Override
    public Class getEntityClass() {
        return TblCountry.class;
    }
    
    /**
     * Hashes by countryId when set and by the superclass otherwise, so the result may change when
     * the id is first assigned.
     */
    @Override
    public int hashCode() {
        if (getCountryId() == null) {
            return super.hashCode();
        }
        return getCountryId().hashCode();
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof TblCountry) {
            if (getCountryId() != null && ((TblCountry)o).getCountryId() != null) {
                return getCountryId().equals(((TblCountry)o).getCountryId());
            }
            return super.equals(o);
        }
        return false;
    }    

    public TblCountry() {
    }

	
    /**
     * Sets every primitive explicitly, leaves attributes and currencyCode null, and keeps the
     * three sets empty.
     */
    public TblCountry(String name, double exchangeRate, String currency, String locale, String shipping, int timeOffsetMinutes, boolean www) {
        this.name = name;
        this.exchangeRate = exchangeRate;
        this.currency = currency;
        this.locale = locale;
        this.shipping = shipping;
        this.timeOffsetMinutes = timeOffsetMinutes;
        this.www = www;
    }
    
    /**
     * The three sets are stored by reference, so a null argument replaces the empty default.
     */
    public TblCountry(String name, double exchangeRate, String currency, String locale, String shipping, int timeOffsetMinutes, String attributes, boolean www, String currencyCode, Set<TblBranch> tblBranchs, Set<TblSupplier> tblSuppliers, Set<TblCustomer> tblCustomers) {
       this.name = name;
       this.exchangeRate = exchangeRate;
       this.currency = currency;
       this.locale = locale;
       this.shipping = shipping;
       this.timeOffsetMinutes = timeOffsetMinutes;
       this.attributes = attributes;
       this.www = www;
       this.currencyCode = currencyCode;
       this.tblBranchs = tblBranchs;
       this.tblSuppliers = tblSuppliers;
       this.tblCustomers = tblCustomers;
    }
   
    public Integer getCountryId() {
        return this.countryId;
    }
    
    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    public double getExchangeRate() {
        return this.exchangeRate;
    }
    
    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
    public String getCurrency() {
        return this.currency;
    }
    
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public String getLocale() {
        return this.locale;
    }
    
    public void setLocale(String locale) {
        this.locale = locale;
    }
    public String getShipping() {
        return this.shipping;
    }
    
    public void setShipping(String shipping) {
        this.shipping = shipping;
    }
    public int getTimeOffsetMinutes() {
        return this.timeOffsetMinutes;
    }
    
    public void setTimeOffsetMinutes(int timeOffsetMinutes) {
        this.timeOffsetMinutes = timeOffsetMinutes;
    }
    public String getAttributes() {
        return this.attributes;
    }
    
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }
    public boolean isWww() {
        return this.www;
    }
    
    public void setWww(boolean www) {
        this.www = www;
    }
    public String getCurrencyCode() {
        return this.currencyCode;
    }
    
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
    public Set<TblBranch> getTblBranchs() {
        return this.tblBranchs;
    }
    
    public void setTblBranchs(Set<TblBranch> tblBranchs) {
        this.tblBranchs = tblBranchs;
    }
    public Set<TblSupplier> getTblSuppliers() {
        return this.tblSuppliers;
    }
    
    public void setTblSuppliers(Set<TblSupplier> tblSuppliers) {
        this.tblSuppliers = tblSuppliers;
    }
    public Set<TblCustomer> getTblCustomers() {
        return this.tblCustomers;
    }
    
    public void setTblCustomers(Set<TblCustomer> tblCustomers) {
        this.tblCustomers = tblCustomers;
    }

}
