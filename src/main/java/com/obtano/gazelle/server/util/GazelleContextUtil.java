/*
 * Fills a GazelleContext with the current tenant's server-side data: entitlement, branches,
 * properties, policy database, shared client settings, and fresh copies of the staff, staff group,
 * branch, terminal and customer it already holds. The one-argument refresh opens a Hibernate
 * session from the tenant's session factory, runs the two-argument refresh inside one transaction
 * and commits, or rolls back and closes on failure. The two-argument form is for callers that
 * already own a session and leaves its lifetime to them. Most values come from the tenant's
 * SettingsManager, and constructGazelleProperties separately turns a java.util.Properties into
 * GazelleProperties.
 */
package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.GazelleEntitlement;
import com.obtano.gazelle.shared.system.GazelleProperties;
import com.obtano.gazelle.shared.system.PolicyDatabase;
import com.obtano.gazelle.shared.system.StaffSettings;
import com.obtano.gazelle.shared.system.helper.QuickKeySettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * A utility class containing static methods for refreshing and building
 * context related data.
 */
public class GazelleContextUtil {

    /**
     * One logger shared by all static methods, used for enter, exit and exception tracing.
     */
    static final GazelleLogger logger = GazelleLoggerFactory.getLogger(GazelleContextUtil.class);

    /**
     * Refresh the {@link GazelleContext}
     *
     * @param gazelleContext gazelleContext to be refreshed
     * @throws GazelleException Exception thrown
     */
    public static void refresh(GazelleContext gazelleContext) throws GazelleException {
        final String methodName = "refresh";
        logger.enterMethod(methodName, gazelleContext);
        Session session = null;
        Transaction tx = null;
        try {
            // Each tenant has its own session factory, so the context's tenant decides which
            // database is read.
            session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
            tx = session.beginTransaction();
            // All entity refreshes and lazy loads in the two-argument refresh run inside this
            // single transaction.
            refresh(gazelleContext, session);
            tx.commit();
            // The session is closed here only on success; on failure the catch block closes it
            // instead.
            session.close();
        } catch (Exception e) {
            // Rollback comes before close, and each step has its own try so a failure in one still
            // lets the other run and never hides the original exception.
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (Exception e1) {
                logger.exception(methodName, e1);
            }
            try {
                if (session != null) {
                    session.close();
                }
            } catch (Exception e1) {
                logger.exception(methodName, e1);
            }
            // A GazelleException is rethrown unchanged; any other exception is wrapped, so callers
            // only ever see GazelleException. On this path exitMethod is not logged.
            if (e instanceof GazelleException) {
                throw (GazelleException) e;
            } else {
                throw new GazelleException(e);
            }
        }
        logger.exitMethod(methodName);
    }

    /**
     * Refresh {@link GazelleContext}. The session context provide by other session / request / transaction.
     *
     * @param gazelleContext gazelleContext to be refreshed
     * @param session sessionContext
     * @throws GazelleException Exception thrown
     */
    public static void refresh(GazelleContext gazelleContext, Session session) throws GazelleException {
        final String methodName = "refresh";
        logger.enterMethod(methodName, gazelleContext, session);

        // Settings and entitlement are looked up per tenant, so a context for one tenant never
        // receives another tenant's values.
        SettingsManager settingsManager = SettingsManager.getInstance(gazelleContext.getTenant());

        GazelleEntitlement gazelleEntitlement = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement();
        gazelleContext.setGazelleEntitlement(gazelleEntitlement);

        gazelleContext.setHqTblBranch(settingsManager.getHQTblBranch());
        gazelleContext.setTblBranches(settingsManager.getTblBranches());
        gazelleContext.setGazelleProperties(settingsManager.getGazelleProperties());
        gazelleContext.setPartnerProperties(settingsManager.getPartnerPropertiesServer().getPartnerProperties());
        PolicyDatabase policyDatabase = settingsManager.getPolicyDatabase();
        gazelleContext.setPolicyDatabase(policyDatabase);

        if (gazelleContext.getTblStaff() != null) {
            // session.refresh reloads the staff row from the database, replacing any in-memory
            // changes to that entity.
            session.refresh(gazelleContext.getTblStaff());
            for (TblBranch tblBranch : gazelleContext.getTblStaff().getTblBranchs()) {
                // The returned values are discarded; the calls only read each branch and its tax
                // code while the session is still open, so that data is loaded before the session
                // ends.
                tblBranch.getCode();
                if (tblBranch.getTblTaxCode() != null) {
                    tblBranch.getTblTaxCode().getTaxRate();
                }
            }
            // Staff settings are parsed again from the freshly reloaded staff record, so they
            // match the database rather than the earlier copy.
            gazelleContext.setStaffSettings(StaffSettings.parseStaffSettings(gazelleContext.getTblStaff().getSettings()));
        }

        if (gazelleContext.getTblStaffGroup() != null) {
            session.refresh(gazelleContext.getTblStaffGroup());
            for (TblStaffGroup tblStaffGroup : gazelleContext.getTblStaffGroups()) {
                // The description is read only to load each group while the session is open; the
                // result is unused.
                tblStaffGroup.getDescription();
            }
        }

        // The context's branch is swapped for the equal instance in the settings manager's branch
        // list, and its terminal for the equal instance among that branch's terminals. For
        // example, if the context branch equals the second list entry, that entry becomes the
        // context branch. If no branch matches, neither branch nor terminal is replaced.
        if (gazelleContext.getTblBranch() != null) {
            for (TblBranch tblBranch : settingsManager.getTblBranches()) {
                if (gazelleContext.getTblBranch().equals(tblBranch)) {
                    if (gazelleContext.getTblTerminal() != null) {
                        for (TblTerminal tblTerminal : tblBranch.getTblTerminals()) {
                            if (gazelleContext.getTblTerminal().equals(tblTerminal)) {
                                gazelleContext.setTblTerminal(tblTerminal);
                                break;
                            }
                        }
                    }
                    gazelleContext.setTblBranch(tblBranch);
                    break;
                }
            }
        }

        if (gazelleContext.getTblCustomer() != null) {
            session.refresh(gazelleContext.getTblCustomer());
            session.refresh(gazelleContext.getTblCustomer().getTblCustomerGroup());
            if (gazelleContext.getTblCustomer().getTblCountry() != null) {
                session.refresh(gazelleContext.getTblCustomer().getTblCountry());
                // Reading shipping only forces the country's data to load while the session is
                // open.
                gazelleContext.getTblCustomer().getTblCountry().getShipping();
            }
        }

        // Shared settings are overwritten from the settings manager on every refresh, so clients
        // see the current tenant configuration.
        gazelleContext.getSharedSettings().setClientRefreshInterval(settingsManager.getClientRefreshInterval());
        gazelleContext.getSharedSettings().setClientIdleTimeout(settingsManager.getClientIdleTimeout());
        gazelleContext.getSharedSettings().setDevelopment(settingsManager.getServerDevelopment());
        gazelleContext.getSharedSettings().setClientLogoURL(settingsManager.getClientLogoURL());
        gazelleContext.getSharedSettings().setBackgroundImgURL(settingsManager.getClientBackgroundImgURL());
        gazelleContext.getSharedSettings().setStandAlone(settingsManager.isStandAlone());
        gazelleContext.getSharedSettings().setServerUpdateCheck(settingsManager.getServerUpdateCheck());
        gazelleContext.getSharedSettings().setServerPush(settingsManager.getServerPush());
        gazelleContext.getSharedSettings().setMainSiteURL(settingsManager.getWWWMainSiteURL());
        gazelleContext.getSharedSettings().setStrongPassword(settingsManager.getBehaviourRequireStrongPassword());
        gazelleContext.getSharedSettings().setBarcodeInRow(settingsManager.getBehaviourBarcodeInRow());
        gazelleContext.getSharedSettings().setWwwAllowCOD(settingsManager.getWWWAllowCOD());
        gazelleContext.getSharedSettings().setWwwAllowFree(settingsManager.getWWWAllowFree());
        gazelleContext.getSharedSettings().setWwwRequireAddress(settingsManager.getWWWRequireAddress());
        gazelleContext.getSharedSettings().setWwwShowStoreHeader(settingsManager.getWWWShowStoreHeader());
        gazelleContext.getSharedSettings().setWwwEnforceConfirmation(settingsManager.getWWWEnforceConfirmation());
        gazelleContext.getSharedSettings().setWwwBranchId(settingsManager.getWWWBranchId());
        gazelleContext.getSharedSettings().setClientShowFocusOutline(settingsManager.getClientShowFocusOutline());
        gazelleContext.getSharedSettings().setClientShowQuickKey(settingsManager.getClientShowQuickKey());
        gazelleContext.getSharedSettings().setClientAutoPrintReceipt(settingsManager.getClientAutoPrintReceipt());
        gazelleContext.getSharedSettings().setClientAutoCashRounding(settingsManager.getClientAutoCashRounding());
        gazelleContext.getSharedSettings().setReportPrintReceiptBarcode(settingsManager.getReportPrintReceiptBarcode());
        gazelleContext.getSharedSettings().setCentralServerURL("http://central.example/sw/pos");
        // Large receipt is true only when the receipt width is exactly the string "A4"; any other
        // value, including "a4", gives false.
        gazelleContext.getSharedSettings().setLargeReceipt(settingsManager.getReportReceiptWidth().equals("A4"));
        gazelleContext.getSharedSettings().setReportOutput(settingsManager.getReportReceiptOutput());

        gazelleContext.getSharedSettings().setBelowStock(settingsManager.getBehaviourBelowStock());
        gazelleContext.getSharedSettings().setPreventClip(settingsManager.getClientPreventClip());

        QuickKeySettings quickKeySettings = gazelleContext.getSharedSettings().getQuickKeySettings();
        // Quick key settings are parsed into the existing object held by shared settings rather
        // than into a new one.
        quickKeySettings.parseStringSettings(settingsManager.getClientQuickKey());

        String gazelleService = settingsManager.getServerGazelleConnector();
        // The connector counts as enabled only when the system constant allows the service and the
        // configured value has non-whitespace text; for example, null or "  " gives false.
        gazelleContext.getSharedSettings().setGazelleConnectorEnabled(SystemConstant.isGazelleServiceEnabled() &&
                gazelleService != null && !gazelleService.trim().isEmpty());

        logger.exitMethod(methodName);
    }

    /**
     * Construct GazelleProperties based on provided system default properties
     *
     * @param properties properties
     * @return gazelleProperties
     * @throws GazelleException Exception thrown
     */
    public static GazelleProperties constructGazelleProperties(Properties properties) throws GazelleException {
        final String methodName = "constructGazelleProperties";
        logger.enterMethod(methodName, properties);
        // The raw Map cast lets the Properties table be copied into a String map without per-entry
        // type checks. Only entries stored directly in the Properties table are copied; values
        // reachable only through a defaults Properties object are not included.
        HashMap<String, String> gazellePropertiesMap = new HashMap<String, String>((Map) properties);
        GazelleProperties ret = new GazelleProperties(gazellePropertiesMap);
        logger.exitMethod(methodName, ret);
        return ret;
    }

}
