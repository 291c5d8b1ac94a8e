/*
 * Holds one session's state (tenant, current and HQ branch, staff, staff groups, terminal,
 * customer and several settings objects) and answers login, role, branch-type and browser
 * questions from it. The constructor sets a fixed default tenant, fresh GazelleProperties,
 * SessionProperties and SharedSettings, and a placeholder branch with id -1; every other reference
 * starts null. The browser checks all read sessionProperties.getBrowser() and match case-sensitive
 * substrings, so that string must be non-null and lowercase. copyContentsFrom moves every field
 * across through the setters, and equals compares session, IP, branch, staff and tenant.
 */
package com.obtano.gazelle.shared.system;

import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblTerminal;

import java.io.Serializable;
import java.util.ArrayList;

public class GazelleContext implements Serializable
{
    /**
     * Fixed so that serialized contexts stay compatible while the class changes.
     */
    private static final long        serialVersionUID   = -7729627533085113443L;
    private String                   tenant;
    /**
     * Kept apart from tblBranch; nothing here derives one from the other, and only
     * copyContentsFrom and its own setter change it.
     */
    private TblBranch                hqTblBranch;
    private TblBranch                tblBranch;
    private TblStaff                 tblStaff;
    /**
     * Read from both ends: hasCashierOnlyRole uses the first group, while getTblStaffGroup and
     * isAdmin use the last, so with one group they agree.
     */
    private ArrayList<TblStaffGroup> tblStaffGroups;
    private PolicyDatabase           policyDatabase;
    private ArrayList<TblBranch>     tblBranches;
    private GazelleEntitlement       gazelleEntitlement;
    private GazelleProperties        gazelleProperties;
    private SessionProperties        sessionProperties;
    private TblCustomer              tblCustomer;
    private TblTerminal              tblTerminal;
    private SharedSettings           sharedSettings;
    private StaffSettings            staffSettings;
    private String                   cloudTenant;
    private PartnerProperties        partnerProperties;

    public GazelleContext()
    {
        // A fixed default tenant string, kept until setTenant or copyContentsFrom replaces it.
        setTenant( "b0bfa14759" );
        setGazelleProperties( new GazelleProperties() );
        // Passing null here stores the placeholder branch, not null, so tblBranch is set from
        // construction on.
        setTblBranch( null );
        setTblStaff( null );
        // Must stay non-null: every browser check and equals dereference it without a check.
        setSessionProperties( new SessionProperties() );
        setSharedSettings( new SharedSettings() );
        setGazelleEntitlement( null );
        setTblCustomer( null );
        setTblTerminal( null );
        setPolicyDatabase( null );
        setStaffSettings( null );
        setCloudTenant( null );
        setPartnerProperties( null );
    }

    public GazelleProperties getGazelleProperties()
    {
        return gazelleProperties;
    }

    public void setGazelleProperties( GazelleProperties gazelleProperties )
    {
        this.gazelleProperties = gazelleProperties;
    }

    /**
     * Never stores null. A null argument is swapped for a placeholder branch with id -1, which
     * getBranchName turns into an empty name.
     */
    public void setTblBranch( TblBranch tblBranch )
    {
        if ( tblBranch != null )
            this.tblBranch = tblBranch;
        else
        {
            // Placeholder branch with id -1 when none is set
            TblBranch tblBranch_ = new TblBranch( null, null, "",
                    "", true, true, 0.0, "NULL", 7.0, 0.0, true, 0.0 );
            tblBranch_.setBranchId( -1 );
            this.tblBranch = tblBranch_;
        }
    }

    public TblBranch getTblBranch()
    {
        return this.tblBranch;
    }

    public void setTblStaff( TblStaff tblStaff )
    {
        this.tblStaff = tblStaff;
    }

    public TblStaff getTblStaff()
    {
        return tblStaff;
    }

    /**
     * A missing staff gives the text Unauthenticated, the same text that isAuthenticated rejects
     * as a staff user name.
     */
    public String getUserName()
    {
        if ( tblStaff == null )
        {
            return "Unauthenticated";
        }
        else
        {
            return tblStaff.getUserName();
        }
    }

    public String getBranchName()
    {
        // The placeholder branch from setTblBranch has id -1, so it yields an empty name rather
        // than its own name.
        if ( ( tblBranch == null ) || ( tblBranch.getBranchId().intValue() == -1 ) )
            return "";

        return tblBranch.getName();
    }

    public String getTerminalName()
    {
        // tblTerminal starts null, so this returns an empty string until a terminal is set; id -1
        // is also treated as no terminal.
        if ( ( tblTerminal == null ) || ( tblTerminal.getTerminalId().intValue() == -1 ) )
            return "";

        return tblTerminal.getName();
    }

    public void setTblBranches( ArrayList<TblBranch> tblBranches )
    {
        this.tblBranches = tblBranches;
    }

    public ArrayList<TblBranch> getTblBranches()
    {
        return this.tblBranches;
    }

    public void setSessionProperties( SessionProperties sessionProperties )
    {
        this.sessionProperties = sessionProperties;
    }

    /**
     * Needs a branch, a staff and a staff user name other than Unauthenticated. Since setTblBranch
     * never stores null, the branch test passes even for the placeholder, so the result rests on
     * the staff.
     */
    public boolean isAuthenticated()
    {
        return !( ( tblBranch == null ) || ( tblStaff == null ) || tblStaff.getUserName().equals( "Unauthenticated" ) );
    }

    /**
     * In offline mode this is true whatever the groups are. Otherwise only the first staff group
     * counts: role 1 gives true, and a null or empty list gives false.
     */
    public boolean hasCashierOnlyRole()
    {
        if ( SystemConstant.isOffline() )
            return true;

        if ( ( tblStaffGroups == null ) || tblStaffGroups.isEmpty() )
            return false;

        TblStaffGroup tblStaffGroup = tblStaffGroups.iterator().next();

        return tblStaffGroup.getRole() == 1;
    }

    public boolean isIndonesian()
    {
        // Returns false for a null locale; otherwise the client locale must equal in, ignoring
        // case, the code Java's Locale uses for Indonesian.
        String locale = getSessionProperties().getClientLocale();
        if ( ( locale != null ) && locale.equalsIgnoreCase( "in" ) )
            return true;

        return false;
    }

    /**
     * isHQ, isBranch and isMisc compare the current branch type with HQ, BRANCH or MISC, ignoring
     * case.
     */
    public boolean isHQ()
    {
        if ( ( tblBranch != null ) && tblBranch.getType().equalsIgnoreCase( "HQ" ) )
            return true;

        return false;
    }

    public boolean isBranch()
    {
        if ( ( tblBranch != null ) && tblBranch.getType().equalsIgnoreCase( "BRANCH" ) )
            return true;

        return false;
    }

    public boolean isWWW()
    {
        // True only for a staff whose user name is WWW, ignoring case; false while no staff is
        // set.
        if ( ( tblStaff != null ) && tblStaff.getUserName().equalsIgnoreCase( "WWW" ) )
            return true;

        return false;
    }

    public boolean isMisc()
    {
        if ( ( tblBranch != null ) && tblBranch.getType().equalsIgnoreCase( "MISC" ) )
            return true;

        return false;
    }

    public SessionProperties getSessionProperties()
    {
        return sessionProperties;
    }

    /**
     * Example: a browser string containing android or mobile gives true; a desktop string with
     * neither gives false.
     */
    public boolean isMobile()
    {
        boolean isMobile = false;

        String ua = sessionProperties.getBrowser();

        if ( ua.contains( "mobile" ) || ua.contains( "android" ) )
            isMobile = true;

        return isMobile;
    }

    /**
     * Adds touch and win64 to the mobile markers, so a string such as windows nt 10.0; win64; x64
     * counts as touch.
     */
    public boolean isTouch()
    {
        boolean isTouch = false;

        String ua = sessionProperties.getBrowser();

        if ( ua.contains( "mobile" ) || ua.contains( "android" )
                || ua.contains( "touch" ) || ua.contains( "win64" ) )
            isTouch = true;

        return isTouch;
    }

    public boolean isGoogleChromeDesktop()
    {
        String ua = sessionProperties.getBrowser();

        // Chrome counts as desktop only when the string has neither android nor mobile.
        if ( ua.contains( "chrome" ) && !ua.contains( "android" ) && !ua.contains( "mobile" ) )
            return true;

        return false;
    }

    public boolean isLinux()
    {
        return ( sessionProperties.getBrowser().contains( "linux" ) );
    }

    public boolean isIPhone()
    {
        return ( sessionProperties.getBrowser().contains( "iphone" ) );
    }

    public boolean isAndroid()
    {
        return ( sessionProperties.getBrowser().contains( "android" ) );
    }

    /**
     * Android without the mobile marker counts as a tablet: android 13; sm-x700 gives true, while
     * android 13; mobile gives false.
     */
    public boolean isAndroidTablet()
    {
        String browser = sessionProperties.getBrowser();
        if ( browser.contains( "android" ) && !browser.contains( "mobile" ) )
            return true;

        return false;
    }

    public boolean isInternetExplorer()
    {
        return ( sessionProperties.getBrowser().contains( "msie" ) );
    }

    public boolean isFirefox()
    {
        return ( sessionProperties.getBrowser().contains( "firefox" ) );
    }

    public boolean isSafari()
    {
        // Chrome user agents usually contain safari too, so this is also true for them.
        return ( sessionProperties.getBrowser().contains( "safari" ) );
    }

    public boolean isIpad()
    {
        return ( sessionProperties.getBrowser().contains( "ipad" ) );
    }

    /**
     * Checks session, IP, branch, staff and tenant in that order and stops at the first mismatch.
     * Only the staff comparison allows null; a null session, IP or tenant on this side throws.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( o instanceof GazelleContext )
        {
            GazelleContext g = (GazelleContext) o;
            if ( !getSessionProperties().getSession().equals( g.getSessionProperties().getSession() ) )
                return false;

            if ( !getSessionProperties().getIP().equals( g.getSessionProperties().getIP() ) )
                return false;

            if ( !getTblBranch().equals( g.getTblBranch() ) )
                return false;

            if ( getTblStaff() == null ? g.getTblStaff() != null : !getTblStaff().equals( g.getTblStaff() ) )
                return false;

            if ( !getTenant().equals( g.getTenant() ) )
                return false;

            return true;
        }
        else
        {
            return false;
        }
    }

    public void setTblStaffGroups( ArrayList<TblStaffGroup> tblStaffGroups )
    {
        this.tblStaffGroups = tblStaffGroups;
    }

    public ArrayList<TblStaffGroup> getTblStaffGroups()
    {
        return tblStaffGroups;
    }

    /**
     * Returns the last group. It throws on a null list, and on an empty one, because get is then
     * called with index -1.
     */
    public TblStaffGroup getTblStaffGroup()
    {
        return tblStaffGroups.get( tblStaffGroups.size() - 1 );
    }

    /**
     * A null source is ignored. Each field goes through its setter, so this context shares the
     * source's objects instead of copies, and the branch passes through setTblBranch's null
     * handling.
     */
    public void copyContentsFrom( GazelleContext gazelleContext )
    {
        if ( gazelleContext == null )
            return;

        setTenant( gazelleContext.getTenant() );
        setTblCustomer( gazelleContext.getTblCustomer() );
        setTblStaff( gazelleContext.getTblStaff() );
        setTblBranch( gazelleContext.getTblBranch() );
        setHqTblBranch( gazelleContext.getHqTblBranch() );
        setTblTerminal( gazelleContext.getTblTerminal() );
        setTblBranches( gazelleContext.getTblBranches() );
        setTblStaffGroups( gazelleContext.getTblStaffGroups() );
        setGazelleProperties( gazelleContext.getGazelleProperties() );
        setPolicyDatabase( gazelleContext.getPolicyDatabase() );
        setSessionProperties( gazelleContext.getSessionProperties() );
        setPartnerProperties( gazelleContext.getPartnerProperties() );
        setSharedSettings( gazelleContext.getSharedSettings() );
        setGazelleEntitlement( gazelleContext.getGazelleEntitlement() );
        setStaffSettings( gazelleContext.getStaffSettings() );
        setCloudTenant( gazelleContext.getCloudTenant() );
    }

    /**
     * The empty-list test comes before getTblStaffGroup, so the index -1 case never arises here.
     * Example: a last group with level 100 or more gives true, level 99 gives false.
     */
    public boolean isAdmin()
    {
        if ( ( tblStaffGroups == null ) || tblStaffGroups.isEmpty() || ( getTblStaffGroup() == null ) )
            return false;

        if ( getTblStaffGroup().getLevel() >= 100 )
            return true;

        return false;
    }

    public void setGazelleEntitlement( GazelleEntitlement gazelleEntitlement )
    {
        this.gazelleEntitlement = gazelleEntitlement;
    }

    public GazelleEntitlement getGazelleEntitlement()
    {
        return gazelleEntitlement;
    }

    public void setHqTblBranch( TblBranch hqTblBranch )
    {
        this.hqTblBranch = hqTblBranch;
    }

    public TblBranch getHqTblBranch()
    {
        return hqTblBranch;
    }

    public void setTblCustomer( TblCustomer tblCustomer )
    {
        this.tblCustomer = tblCustomer;
    }

    public TblCustomer getTblCustomer()
    {
        return tblCustomer;
    }

    public void setSharedSettings( SharedSettings sharedSettings )
    {
        this.sharedSettings = sharedSettings;
    }

    public SharedSettings getSharedSettings()
    {
        return sharedSettings;
    }

    public void setTblTerminal( TblTerminal tblTerminal )
    {
        this.tblTerminal = tblTerminal;
    }

    public TblTerminal getTblTerminal()
    {
        return tblTerminal;
    }

    public void setPolicyDatabase( PolicyDatabase policyDatabase )
    {
        this.policyDatabase = policyDatabase;
    }

    public PolicyDatabase getPolicyDatabase()
    {
        return policyDatabase;
    }

    public StaffSettings getStaffSettings()
    {
        return staffSettings;
    }

    public void setStaffSettings( StaffSettings staffSettings )
    {
        this.staffSettings = staffSettings;
    }

    public String getTenant()
    {
        return tenant;
    }

    public void setTenant( String tenant )
    {
        this.tenant = tenant;
    }

    public String getCloudTenant()
    {
        return cloudTenant;
    }

    public void setCloudTenant( String cloudTenant )
    {
        this.cloudTenant = cloudTenant;
    }

    public PartnerProperties getPartnerProperties()
    {
        return partnerProperties;
    }

    /**
     * Compares the partner names ignoring case. partnerProperties starts null and must be set
     * first, and the GazelleProperties map must be present.
     */
    public boolean isDefaultPartner()
    {
        return partnerProperties.getPartner().equalsIgnoreCase( gazelleProperties.getPartner() );
    }

    public void setPartnerProperties( PartnerProperties partnerProperties )
    {
        this.partnerProperties = partnerProperties;
    }
}
