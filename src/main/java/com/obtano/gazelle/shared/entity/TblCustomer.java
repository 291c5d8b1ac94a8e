/*
 * Customer entity kept as plain fields with getters and setters. It holds the identity
 * (customerId), references to a country and a customer group, personal and contact details, a
 * split address, several flags, and points and account values as BigDecimal. getId and
 * getEntityClass report the key and class to the GazelleEntity base. equals and hashCode compare
 * by customerId when it is set and defer to the base otherwise.
 */
package com.obtano.gazelle.shared.entity;

import com.obtano.gazelle.shared.entity.base.GazelleEntity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Customer with login, contact and address details and running points and account values. Once
 * customerId is assigned, it defines the customer's identity.
 */
public class TblCustomer extends GazelleEntity {

    @Override
    public Integer getId() {
        return getCustomerId();
    }

    @Override
    public Class getEntityClass() {
        return TblCustomer.class;
    }

    @Override
    public int hashCode() {
        // Until customerId is assigned the base hash is used, so the hash value changes at the
        // moment an id is set.
        if (getCustomerId() == null) {
            return super.hashCode();
        }
        return getCustomerId().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TblCustomer) {
            // Id comparison needs both ids to be present. Customers with ids 7 and 7 are equal
            // whatever their other fields, while ids 7 and null are compared by the base equals.
            if (this.getCustomerId() != null && ((TblCustomer) o).getCustomerId() != null) {
                return this.getCustomerId().equals(((TblCustomer) o).getCustomerId());
            } else {
                return super.equals(o);
            }
        }
        // Null and objects of other classes, TblAudit or TblStaff included, are never equal to a
        // customer.
        return false;
    }

    private Integer customerId;
    /**
     * Held as a Date rather than a counter; only setVersion assigns it in this class.
     */
    private Date version;
    /**
     * The long constructor does not set this, so it stays null until setTblCountry is called.
     */
    private TblCountry tblCountry;
    private TblCustomerGroup tblCustomerGroup;
    private String salutation;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Lower-case hex SHA-256 of the plain password.
     */
    private String password;
    private String membershipNo;
    private String ic;
    // "M" or "F".
    private String gender;
    private Date dateOfBirth;
    private String occupation;
    private String handPhone;
    private String homePhone;
    /**
     * The address is split into block, street, unit, building, postal code, city and state, each a
     * separate String that may be null.
     */
    private String blockNumber;
    private String street;
    private String unitNumber;
    private String buildingName;
    private String postalCode;
    private String city;
    private String state;
    private boolean subscribe;
    /**
     * Points and account are BigDecimal, which keeps decimal amounts exact with no binary
     * rounding. The constructor stores both as given, so a null passed in stays null.
     */
    private BigDecimal points;
    private BigDecimal account;
    /**
     * A primitive boolean, so unlike the Integer id it can never be null and defaults to false.
     */
    private boolean active;
    private Date dateTimeCreated;
    private boolean www;
    private boolean taxable;
    private String remarks;
    private String attributes;

    /**
     * Leaves every reference null and every boolean false, including active.
     */
    public TblCustomer() {
    }

    /**
     * Sets only the fields passed in. customerId, version, country, contact and address fields and
     * remarks stay null, so equals and hashCode use the base until an id is assigned.
     */
    public TblCustomer(TblCustomerGroup tblCustomerGroup, String firstName, String lastName, String email, String password, boolean subscribe, BigDecimal points, BigDecimal account, boolean active, Date dateTimeCreated, boolean www, boolean taxable) {
        this.tblCustomerGroup = tblCustomerGroup;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        // Stored exactly as given, and the field holds the hash, so the caller must hash first,
        // for example with PasswordUtilServer.hashPassword.
        this.password = password;
        this.subscribe = subscribe;
        this.points = points;
        this.account = account;
        this.active = active;
        this.dateTimeCreated = dateTimeCreated;
        this.www = www;
        this.taxable = taxable;
    }

    /**
     * Null for a customer whose id has not been assigned; getId returns the same value.
     */
    public Integer getCustomerId() {
        return this.customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Date getVersion() {
        return this.version;
    }

    public void setVersion(Date version) {
        this.version = version;
    }

    public TblCountry getTblCountry() {
        return this.tblCountry;
    }

    public void setTblCountry(TblCountry tblCountry) {
        this.tblCountry = tblCountry;
    }

    public TblCustomerGroup getTblCustomerGroup() {
        return this.tblCustomerGroup;
    }

    public void setTblCustomerGroup(TblCustomerGroup tblCustomerGroup) {
        this.tblCustomerGroup = tblCustomerGroup;
    }

    public String getSalutation() {
        return this.salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * No hashing happens here; the value is kept exactly as passed.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getMembershipNo() {
        return this.membershipNo;
    }

    public void setMembershipNo(String membershipNo) {
        this.membershipNo = membershipNo;
    }

    public String getIc() {
        return this.ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getDateOfBirth() {
        return this.dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getOccupation() {
        return this.occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getHandPhone() {
        return this.handPhone;
    }

    public void setHandPhone(String handPhone) {
        this.handPhone = handPhone;
    }

    public String getHomePhone() {
        return this.homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getBlockNumber() {
        return this.blockNumber;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    public String getStreet() {
        return this.street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getUnitNumber() {
        return this.unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getBuildingName() {
        return this.buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isSubscribe() {
        return this.subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public BigDecimal getPoints() {
        return this.points;
    }

    /**
     * Replaces the value outright; any adding to a running total is left to the caller.
     */
    public void setPoints(BigDecimal points) {
        this.points = points;
    }

    public BigDecimal getAccount() {
        return this.account;
    }

    public void setAccount(BigDecimal account) {
        this.account = account;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Set from the constructor argument or this class's setter; nothing here fills in the current
     * time.
     */
    public Date getDateTimeCreated() {
        return this.dateTimeCreated;
    }

    public void setDateTimeCreated(Date dateTimeCreated) {
        this.dateTimeCreated = dateTimeCreated;
    }

    public boolean isWww() {
        return this.www;
    }

    public void setWww(boolean www) {
        this.www = www;
    }

    public boolean isTaxable() {
        return this.taxable;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public String getRemarks() {
        return this.remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getAttributes() {
        return this.attributes;
    }

    /**
     * Replaces the whole attributes text; there is no update of a single key.
     */
    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

}
