/*
 * Carries a licence as plain data: on/off feature switches, per-kind entitled counts, a start and
 * end date, a name, and stored valid, empty and error markers. Each accessor only reads or writes
 * its own field, so no call order is required and no setter changes another field. isLite is the
 * only member that computes anything. A GazelleContext holds one of these, but its constructor
 * stores null, so code reaching the entitlement through a context must check for null first.
 * Because the class is Serializable, any new field must itself be Serializable or be transient.
 */
package com.obtano.gazelle.shared.system;

import java.io.Serializable;
import java.util.Date;

/**
 * Licence flags, limits and validity period. Every flag starts false and every count 0, so a fresh
 * instance enables nothing and is not valid.
 */
public class GazelleEntitlement implements Serializable
{
    /**
     * Package-private. isLite compares the entitlement name against this value.
     */
    static final String GAZELLE_LITE_NAME          = "Gazelle Lite";
    /**
     * Changing this id makes previously serialized entitlements fail to deserialize.
     */
    private static final long serialVersionUID     = 6970204931217711194L;
    /**
     * Feature switches. Each is/set pair touches only its own field, so setPromotionEnabled(true),
     * for example, leaves paymentEnabled false. Any dependency between features has to be enforced
     * by the caller.
     */
    private boolean           wwwEnabled           = false;
    private boolean           mobileEnabled        = false;
    private boolean           triggerEnabled       = false;
    private boolean           aclEnabled           = false;
    private boolean           giftCardEnabled      = false;
    private boolean           mailerEnabled        = false;
    private boolean           barcodeEnabled       = false;
    /**
     * valid, empty and error are only stored here. Nothing in this class derives them from the
     * flags, counts or dates, so whoever fills the entitlement must set them.
     */
    private boolean           valid                = false;
    /**
     * Separate from valid. No setter updates the other, so an instance can report valid and empty
     * at the same time.
     */
    private boolean           empty                = false;
    private boolean           promotionEnabled     = false;
    private boolean           paymentEnabled       = false;
    private boolean           advancedReportEnabled = false;
    private boolean           saleExceptionEnabled = false;
    private boolean           purchaseOrderEnabled = false;
    private boolean           offlineEnabled       = false;

    /**
     * Counts are plain ints without bounds checks; the setters accept any value, negatives
     * included.
     */
    private int               entitledBranchCount  = 0;
    private int               entitledItemCount    = 0;
    private int               entitledStaffCount   = 0;
    private int               entitledCustomerCount = 0;
    private int               entitledSupplierCount = 0;
    private int               entitledBrandCount   = 0;
    private int               entitledClassCount   = 0;
    private int               entitledMonthlySaleCount = 0;
    private int               entitledMonthlyPurchaseCount = 0;
    private int               entitledTerminalCount = 0;

    /**
     * Both dates start null. Nothing here compares them with each other or with the current date.
     */
    private Date              dateStart            = null;
    private Date              dateEnd              = null;

    /**
     * The name starts null (no entitlement installed); isLite is then false.
     */
    private String            name                 = null;
    /**
     * Starts null. setError replaces it with whatever it is given, null included, and isValid does
     * not look at it.
     */
    private String            error                = null;

    /**
     * Leaves every field at its initializer. Java deserialization runs neither this constructor
     * nor the field initializers of this class, so a deserialized instance holds exactly the
     * values that were written.
     */
    public GazelleEntitlement()
    {
    }

    public void setWWWEnabled( boolean wwwEnabled )
    {
        this.wwwEnabled = wwwEnabled;
    }

    public boolean isWWWEnabled()
    {
        return wwwEnabled;
    }

    public void setMobileEnabled( boolean mobileEnabled )
    {
        this.mobileEnabled = mobileEnabled;
    }

    public boolean isMobileEnabled()
    {
        return mobileEnabled;
    }

    public void setMailerEnabled( boolean mailerEnabled )
    {
        this.mailerEnabled = mailerEnabled;
    }

    public boolean isMailerEnabled()
    {
        return mailerEnabled;
    }

    public void setEntitledBranchCount( int count )
    {
        this.entitledBranchCount = count;
    }

    /**
     * Returns the raw stored value. The default is also 0, so a caller cannot tell a count that
     * was never set from one set to zero.
     */
    public int getEntitledBranchCount()
    {
        return entitledBranchCount;
    }

    public void setEntitledItemCount( int count )
    {
        this.entitledItemCount = count;
    }

    public int getEntitledItemCount()
    {
        return entitledItemCount;
    }

    public void setEntitledStaffCount( int count )
    {
        this.entitledStaffCount = count;
    }

    public int getEntitledStaffCount()
    {
        return entitledStaffCount;
    }

    public void setEntitledCustomerCount( int customer )
    {
        this.entitledCustomerCount = customer;
    }

    public int getEntitledCustomerCount()
    {
        return entitledCustomerCount;
    }

    public void setEntitledBrandCount( int count )
    {
        this.entitledBrandCount = count;
    }

    public int getEntitledBrandCount()
    {
        return entitledBrandCount;
    }

    public void setEntitledClassCount( int count )
    {
        this.entitledClassCount = count;
    }

    public int getEntitledClassCount()
    {
        return entitledClassCount;
    }

    /**
     * Keeps the caller's Date object itself, not a copy. Mutating that object later also changes
     * this start date, and getDateStart hands out the same object.
     */
    public void setDateStart( Date dateStart )
    {
        this.dateStart = dateStart;
    }

    public Date getDateStart()
    {
        return dateStart;
    }

    public void setDateEnd( Date dateEnd )
    {
        this.dateEnd = dateEnd;
    }

    public Date getDateEnd()
    {
        return dateEnd;
    }

    /**
     * The name drives isLite. After setName("GAZELLE LITE") isLite returns true, and after
     * setName("Gazelle") it returns false.
     */
    public void setName( String name )
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Only stores the flag. For example, setValid(true) with dateEnd already in the past still
     * makes isValid return true.
     */
    public void setValid( boolean valid )
    {
        this.valid = valid;
    }

    public boolean isValid()
    {
        return valid;
    }

    /**
     * Monthly limits are single ints. Nothing here tracks a month or resets the value.
     */
    public void setEntitledMonthlySaleCount( int saleCount )
    {
        this.entitledMonthlySaleCount = saleCount;
    }

    public int getEntitledMonthlySaleCount()
    {
        return entitledMonthlySaleCount;
    }

    public void setEntitledMonthlyPurchaseCount( int count )
    {
        this.entitledMonthlyPurchaseCount = count;
    }

    public int getEntitledMonthlyPurchaseCount()
    {
        return entitledMonthlyPurchaseCount;
    }

    public void setEntitledTerminalCount( int terminalCount )
    {
        this.entitledTerminalCount = terminalCount;
    }

    public int getEntitledTerminalCount()
    {
        return entitledTerminalCount;
    }

    public void setAdvancedReportEnabled( boolean advancedReportEnabled )
    {
        this.advancedReportEnabled = advancedReportEnabled;
    }

    public boolean isAdvancedReportEnabled()
    {
        return advancedReportEnabled;
    }

    public int getEntitledSupplierCount()
    {
        return entitledSupplierCount;
    }

    public void setEntitledSupplierCount( int supplierCount )
    {
        this.entitledSupplierCount = supplierCount;

    }

    public boolean isTriggerEnabled()
    {
        return triggerEnabled;
    }

    public void setTriggerEnabled( boolean triggerEnabled )
    {
        this.triggerEnabled = triggerEnabled;
    }

    public boolean isAclEnabled()
    {
        return aclEnabled;
    }

    public void setAclEnabled( boolean aclEnabled )
    {
        this.aclEnabled = aclEnabled;
    }

    public boolean isPromotionEnabled()
    {
        return promotionEnabled;
    }

    public void setPromotionEnabled( boolean promotionEnabled )
    {
        this.promotionEnabled = promotionEnabled;
    }

    public boolean isGiftCardEnabled()
    {
        return giftCardEnabled;
    }

    public void setGiftCardEnabled( boolean giftcardEnabled )
    {
        this.giftCardEnabled = giftcardEnabled;
    }

    /**
     * Case-insensitive match of the name against GAZELLE_LITE_NAME. A null name is not Lite.
     */
    public boolean isLite()
    {
        // Calling equalsIgnoreCase on the constant rather than on name keeps a null name from
        // throwing; the call then returns false.
        return GAZELLE_LITE_NAME.equalsIgnoreCase( name );
    }

    public void setPurchaseOrderEnabled( boolean purchaseOrderEnabled )
    {
        this.purchaseOrderEnabled = purchaseOrderEnabled;
    }

    public boolean isPurchaseOrderEnabled()
    {
        return purchaseOrderEnabled;
    }

    public boolean isPaymentEnabled()
    {
        return paymentEnabled;
    }

    public void setPaymentEnabled( boolean paymentEnabled )
    {
        this.paymentEnabled = paymentEnabled;
    }

    public boolean isBarcodeEnabled()
    {
        return barcodeEnabled;
    }

    public void setBarcodeEnabled( boolean barcodeEnabled )
    {
        this.barcodeEnabled = barcodeEnabled;
    }

    public boolean isSaleExceptionEnabled()
    {
        return saleExceptionEnabled;
    }

    public void setSaleExceptionEnabled( boolean saleExceptionEnabled )
    {
        this.saleExceptionEnabled = saleExceptionEnabled;
    }

    public boolean isEmpty()
    {
        return empty;
    }

    public void setEmpty( boolean empty )
    {
        this.empty = empty;
    }

    public String getError()
    {
        return error;
    }

    public void setError( String error )
    {
        this.error = error;
    }

    public boolean isOfflineEnabled()
    {
        return offlineEnabled;
    }

    /**
     * Plain stored flag. GazelleContext.hasCashierOnlyRole decides offline mode from
     * SystemConstant.isOffline and does not read this field.
     */
    public void setOfflineEnabled( boolean offlineEnabled )
    {
        this.offlineEnabled = offlineEnabled;
    }
}
