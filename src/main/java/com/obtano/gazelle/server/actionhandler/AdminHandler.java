/*
 * Runs one administrative request, picked by the action's AdminOperation, in one branch of a
 * single switch and returns an AdminResponse. Before the switch, execute asks AccessManager for
 * access except in a few entitlement and offline cases. After any branch that finishes, it posts
 * an event through EventManager with the operation name. Branches cover log files and levels,
 * tenant control and entitlements, HQL clean-ups on the tenant's database, the temporary and
 * upload directories, storage authorisation and offline sync. Several branches are limited to one
 * fixed tenant id, and any non-GazelleException is wrapped in a GazelleException before leaving
 * execute.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.cloud.client.CloudClient;
import com.obtano.gazelle.server.cloud.client.OfflineCache;
import com.obtano.gazelle.server.cloud.server.CloudTracker;
import com.obtano.gazelle.server.constant.StandAloneConstant;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.storage.DropboxStorage;
import com.obtano.gazelle.server.storage.Storage;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.server.util.DateUtilServer;
import com.obtano.gazelle.server.util.EntitlementUtil;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.server.util.ReportUtil;
import com.obtano.gazelle.shared.action.Admin;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.AdminResponse;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.GazelleEntitlement;
import com.obtano.gazelle.shared.util.DateUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Handles Admin actions and answers with AdminResponse without keeping per-request state in
 * fields. The servlet context from the base class is needed by ADMINPWD and SHUTDOWN, and SHUTDOWN
 * also passes on the servlet request.
 */
public class AdminHandler  extends GazelleActionHandler<Admin, AdminResponse> {

    /**
     * Count handed to FileUtil.tailFile by TAILLOGS; changing it changes how much of the end of
     * the log a TAILLOGS request returns.
     */
    final static int TAIL_LOG_N = 350;
    /**
     * Shared by all instances; it traces entry to execute, its exit on success, and the warnings
     * written by the clean-up and shutdown branches.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(AdminHandler.class);

    /**
     * The result stays null until a case assigns it, and the default case throws instead, so a
     * returned response is never null.
     */
    @Override
    public AdminResponse execute(Admin action, GazelleContext gazelleContext) throws Exception {

        String methodName = "execute";
        logger.enterMethod(methodName, action, gazelleContext);
        try {

            Admin.AdminOperation adminOperation = action.getAdminOperation();
            // With a valid entitlement, every operation goes to the access step. With an invalid
            // one, only INSTALLENTITLEMENT and SHUTDOWN get past without it, so a tenant without a
            // usable entitlement can still install one. Inside that step, ENTITLEMENTINFO never
            // asks for access and OFFLINESYNC skips it only in offline mode. The request passes 7
            // and the operation name, the same pair the closing event uses.
            if ((EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isValid()) ||
                    /* Without a valid entitlement, installing one and shutting down need no access check */
                    (adminOperation != Admin.AdminOperation.INSTALLENTITLEMENT && adminOperation != Admin.AdminOperation.SHUTDOWN)
                    ) {
                // Admins
                if (!(adminOperation == Admin.AdminOperation.ENTITLEMENTINFO || (SystemConstant.isOffline() && adminOperation == Admin.AdminOperation.OFFLINESYNC)))
                    AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 7, adminOperation.name(), null);
            }

            AdminResponse adminResponse = null;


            switch (adminOperation) {

                case DELETELOGS: {

                    // Only for main tenant
                    onlyMainTenant(gazelleContext);

                    // Works on the whole log directory, not only the file TAILLOGS reads; a
                    // missing path or a path that is not a directory fails before anything is
                    // deleted.
                    String logFilePath = SettingsManager.getInstance(gazelleContext.getTenant()).getLogDirectory();
                    File logFileDir = new File(logFilePath);
                    logger.debug(methodName, "Log dir : " + logFileDir.getAbsolutePath());

                    if (!logFileDir.exists() || !logFileDir.isDirectory()) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "logDirectoryNotAccessible") + logFileDir.getAbsolutePath());
                    }

                    // Only names ending in .log are touched, and those ending in pos.log are kept:
                    // app.log is deleted, pos.log and daypos.log stay, and notes.txt is ignored. A
                    // failed delete is only logged with its false result and stops neither the
                    // loop nor the request.
                    for (File logFile : logFileDir.listFiles()) {
                        if (logFile.getName().endsWith(".log")) {
                            if (logFile.getName().endsWith("pos.log")) {
                                // Main log file
                                logger.info(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "mainLogFileSkipping") + logFile.getAbsolutePath());
                            } else {
                                boolean result = logFile.delete();
                                logger.info(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "deleteLogFile") + logFile.getAbsolutePath() + " : " + result);
                            }
                        }
                    }

                    adminResponse = new AdminResponse();
                    break;
                }

                case CHANGELOGSLEVEL: {
                    // Only for main tenant
                    onlyMainTenant(gazelleContext);

                    // The parameter's string form picks the level, ignoring case. Plain names
                    // other than OFF go through setLevel, and names with a ROOT. prefix go through
                    // setRootLevel, so "root.warn" sets the root level to WARN. Any other text, a
                    // blank one included, throws invalidParameter and leaves the levels unchanged.
                    String param = action.getParameter().toString();

                    if (param.equalsIgnoreCase("ALL")) {
                        GazelleLoggerFactory.setLevel(GazelleLogger.Level.ALL);
                    } else if (param.equalsIgnoreCase("TRACE")) {
                        GazelleLoggerFactory.setLevel(GazelleLogger.Level.TRACE);
                    } else if (param.equalsIgnoreCase("DEBUG")) {
                        GazelleLoggerFactory.setLevel(GazelleLogger.Level.DEBUG);
                    } else if (param.equalsIgnoreCase("INFO")) {
                        GazelleLoggerFactory.setLevel(GazelleLogger.Level.INFO);
                    } else if (param.equalsIgnoreCase("WARN")) {
                        GazelleLoggerFactory.setLevel(GazelleLogger.Level.WARN);
                    } else if (param.equalsIgnoreCase("ERROR")) {
                        GazelleLoggerFactory.setLevel(GazelleLogger.Level.ERROR);
                    } else if (param.equalsIgnoreCase("FATAL")) {
                        GazelleLoggerFactory.setLevel(GazelleLogger.Level.FATAL);
                    } else if (param.equalsIgnoreCase("OFF")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.OFF);

                    } else if (param.equalsIgnoreCase("ROOT.ALL")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.ALL);
                    } else if (param.equalsIgnoreCase("ROOT.TRACE")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.TRACE);
                    } else if (param.equalsIgnoreCase("ROOT.DEBUG")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.DEBUG);
                    } else if (param.equalsIgnoreCase("ROOT.INFO")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.INFO);
                    } else if (param.equalsIgnoreCase("ROOT.WARN")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.WARN);
                    } else if (param.equalsIgnoreCase("ROOT.ERROR")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.ERROR);
                    } else if (param.equalsIgnoreCase("ROOT.FATAL")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.FATAL);
                    } else if (param.equalsIgnoreCase("ROOT.OFF")) {
                        GazelleLoggerFactory.setRootLevel(GazelleLogger.Level.OFF);
                    } else {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidParameter"));
                    }

                    adminResponse = new AdminResponse();
                    break;
                }
                case TAILLOGS: {

                    // Only for main tenant
                    onlyMainTenant(gazelleContext);

                    // Uses the single current log file named in settings; it must exist, be a
                    // regular file and be readable.
                    String logFilePath = SettingsManager.getInstance(gazelleContext.getTenant()).getLogFile();
                    File logFile = new File(logFilePath);
                    logger.debug(methodName, "Log file : " + logFile.getAbsolutePath());

                    if (!logFile.exists() || !logFile.isFile() || !logFile.canRead()) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "logDirectoryNotAccessible") + logFile.getAbsolutePath());
                    }

                    // The tail text is copied into a new, uniquely named file in the tenant's
                    // temporary directory. The response carries the URL built from the temporary
                    // directory URL with that same file name, so path and URL must stay in step.
                    // writeStringToFile without a charset writes in the platform default encoding.
                    String result = FileUtil.tailFile(logFile, TAIL_LOG_N);
                    String fileName = FileUtil.generateUniqueFileName("log", "log");
                    String filePath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory() + "/" + fileName;

                    File outputFile = new File(filePath);
                    String returnedUrl = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectoryURL() + "/" + fileName;
                    FileUtils.writeStringToFile(outputFile, result);

                    adminResponse = new AdminResponse(returnedUrl);
                    break;
                }
                case ADMINPWD: {

                    // Needs a servlet context, then runs only in cloud mode for the fixed tenant
                    // id that onlyMainTenant also checks; any other caller gets notAuthorized.
                    if (this.getServletContext() == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "servletcontextNull"));
                    }

                    // Tenant administration, only from the main tenant in the cloud
                    if (SystemConstant.isCloud() && gazelleContext.getTenant().equals("b0bfa14759")) {
                        // Fallback text, returned when the second word names no known operation.
                        String result = "Invalid Operation";
                        String operation = "";
                        String parameter = action.getParameter().toString();
                        // The parameter is split on whitespace. The first word is a tenant id or
                        // one of the commands flush and list, the second is an optional operation,
                        // and for installent a third word carries the entitlement. For example,
                        // "t42 readent" reads tenant t42's entitlement, "flush" clears the cloud
                        // tracker cache, and "list" returns the initialised tenants.
                        Scanner scanner = new Scanner(parameter);

                        String tenant = scanner.next();
                        if (scanner.hasNext()) {
                            operation = scanner.next();
                        }

                        if (tenant.equalsIgnoreCase("flush") || tenant.isEmpty()) {
                            CloudTracker.getInstance().flushCache();
                            result = "OK";
                        } else if (tenant.equalsIgnoreCase("list")) {
                            result = TenantManager.getInstance().getAllInitialisedTenants().toString();
                        } else {

                            // With no operation, the named tenant's staff member with username
                            // Admin is read through ReadHandler, and the password field of the
                            // first match is returned; a tenant that is not initialised gives Not
                            // Started.
                            if (operation.isEmpty()) {
                                if (TenantManager.getInstance().isInitialised(tenant)) {

                                    // Get Details of tenant
                                    Session dbSession = null;
                                    try {
                                        // The session comes from the named tenant's factory, not
                                        // the caller's, while ReadHandler still receives the
                                        // caller's context.
                                        dbSession = HibernateContext.getSessionFactory(tenant).openSession();

                                        // Get Admin password
                                        StringFilter<Read.Field> adminFilter = new StringFilter<Read.Field>(Read.Field.STAFF_USERNAME, StringFilter.Qualifier.EQUALS, "Admin");
                                        Read<TblStaff> readAction = new Read<TblStaff>(Read.Query.STAFF_BRANCH_STAFFGROUP__PASSWORD, adminFilter) ;
                                        ReadHandler<TblStaff> actionHandler = new ReadHandler<TblStaff>();
                                        ReadResponse<TblStaff> response = actionHandler.execute(readAction, gazelleContext, dbSession);
                                        List<TblStaff> results = response.getData();

                                        if (results != null && !results.isEmpty()) {
                                            result = results.get(0).getPassword();
                                        }

                                        // Closed here on success. The catch below closes it on
                                        // failure, guarding that close so its own error is only
                                        // logged and the original error is the one rethrown.
                                        dbSession.close();

                                    } catch (Exception ex) {
                                        try {
                                            if (dbSession != null) {
                                                dbSession.close();
                                            }
                                        } catch (Exception ex1) {
                                            logger.exception(methodName, ex1);
                                        }
                                        if (ex instanceof GazelleException) {
                                            throw (GazelleException) ex;
                                        } else {
                                            throw new GazelleException(ex);
                                        }
                                    }
                                } else {
                                    result = "Not Started";
                                }
                            } else {
                                // Each operation first checks whether the tenant is initialised.
                                // Stop, installent and readent need it running, and start needs it
                                // stopped; the opposite state returns Not Started or Not Stopped
                                // and changes nothing.
                                if (operation.equalsIgnoreCase("stop")) {
                                    if (TenantManager.getInstance().isInitialised(tenant)) {
                                        TenantManager.getInstance().removeTenant(tenant);
                                        result = "OK";
                                    } else {
                                        result = "Not Started";
                                    }
                                } else if (operation.equalsIgnoreCase("installent")) {
                                    if (TenantManager.getInstance().isInitialised(tenant)) {
                                        String entitlement = "";

                                        // If no third word is given, an empty string is installed
                                        // and its handling is left to EntitlementManager.
                                        if (scanner.hasNext()) {
                                            entitlement = scanner.next();
                                        }

                                        EntitlementManager.getInstance(tenant).installGazelleEntitlement(entitlement, gazelleContext);
                                        result = "OK";
                                    } else {
                                        result = "Not Started";
                                    }
                                } else if (operation.equalsIgnoreCase("readent")) {
                                    if (TenantManager.getInstance().isInitialised(tenant)) {
                                        GazelleEntitlement entitlement = EntitlementManager.getInstance(tenant).getGazelleEntitlement();
                                        // Newlines become br tags, matching the HTML form that
                                        // ENTITLEMENTINFO returns.
                                        result = EntitlementUtil.getEntitlementString(entitlement, gazelleContext).replace("\n", "<br />");
                                    } else {
                                        result = "Not Started";
                                    }
                                } else if (operation.equalsIgnoreCase("start")) {
                                    if (!TenantManager.getInstance().isInitialised(tenant)) {
                                        TenantManager.getInstance().initialiseTenant(tenant);
                                        result = "OK";
                                    } else {
                                        result = "Not Stopped";
                                    }
                                }
                            }
                        }

                        // Every path through the tenant commands that does not throw ends here
                        // with a text result, the fallback included.
                        adminResponse = new AdminResponse(result);

                    } else {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "notAuthorized"));
                    }

                    break;
                }

                case INSTALLENTITLEMENT: {

                    // Any parameter that is not a String is refused, null included, since
                    // instanceof is false for null.
                    Object parameter = action.getParameter();

                    if (!(parameter instanceof String)) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "installEntitlementParameterMustBeOf"));
                    }

                    String entitlementString = (String) parameter;

                    // All whitespace is removed, so a key pasted with spaces or line breaks
                    // becomes one unbroken string before it is compared or installed.
                    entitlementString = entitlementString.replaceAll("\\s", "");
                    logger.debug(methodName, "Entitlement String : " + entitlementString);

                    // Three fixed codes are swapped for real entitlement text before installing.
                    // desktoplite loads res/gazelle.lite.entitlement under the base server path,
                    // only outside cloud mode and for one partner. The first numeric code
                    // generates a trial entitlement only when the context's entitlement is empty,
                    // and the second does the same only in cloud mode. Any other string is
                    // installed as given.
                    if (entitlementString.equalsIgnoreCase("desktoplite") && !SystemConstant.isCloud() && gazelleContext.getPartnerProperties().getPartner().equalsIgnoreCase("1_obtano")) {
                        String entitlementPath = SettingsManager.getBaseServerPath() + "/res/gazelle.lite.entitlement";
                        entitlementString = FileUtils.readFileToString(new File(entitlementPath));
                        logger.debug(methodName, "Gazelle Desktop Lite, Entitlement String : " + entitlementString);
                    } else if (entitlementString.equalsIgnoreCase("538355291266123285911831818462065") && gazelleContext.getGazelleEntitlement().isEmpty()) {
                        // Free trial for Gazelle Pro
                        entitlementString = EntitlementManager.getInstance(gazelleContext.getTenant()).generateTrialEntitlement();
                        logger.debug(methodName, "Gazelle Pro Trial, Entitlement String : " + entitlementString);
                    } else if (entitlementString.equalsIgnoreCase("4325261218797023428986932") && SystemConstant.isCloud()) {
                        // Free trial for Gazelle APIs
                        entitlementString = EntitlementManager.getInstance(gazelleContext.getTenant()).generateTrialEntitlement();
                        logger.debug(methodName, "Gazelle Pro Trial API, Entitlement String : " + entitlementString);
                    }

                    // Installing comes before initialiseTenant, so the caller's tenant is set up
                    // under the entitlement just installed.
                    EntitlementManager.getInstance(gazelleContext.getTenant()).installGazelleEntitlement(entitlementString, gazelleContext);
                    TenantManager.getInstance().initialiseTenant(gazelleContext.getTenant());
                    adminResponse = new AdminResponse();
                    break;
                }

                case ENTITLEMENTINFO: {

                    String ret = "";

                    Session session = null;

                    try {
                        // The session carries an interceptor for this context and serves only the
                        // count queries below; finally closes it whatever happens, logging any
                        // close error.
                        session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(new HibernateInterceptor(gazelleContext, ""));
                        GazelleEntitlement entitlement = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement();
                        // Without a valid entitlement, only the invalidEntitlement message is
                        // returned and no query runs.
                        boolean valid = entitlement.isValid();

                        StringBuffer sb = new StringBuffer();

                        if (valid) {
                            // Builds an HTML fragment: a heading with the entitlement name, then a
                            // table with one row per limit, made of a label cell, a separator cell
                            // and a value cell.
                            sb.append("<h3>&nbsp;" + entitlement.getName() + "</h3><hr /><table>");
                            sb.append("<tr><td>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "start") + "</td><td>&nbsp;&nbsp;:&nbsp;&nbsp;</td><td>" + DateUtilServer.formatDate(entitlement.getDateStart()) + "</td></tr>");
                            sb.append("<tr><td>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "end") + "</td><td>&nbsp;&nbsp;:&nbsp;&nbsp;</td><td>" + DateUtilServer.formatDate(entitlement.getDateEnd()) + "</td></tr>");

                            // Branch
                            int currentBranchCount = ((Long) session.createQuery("select count(*) from TblBranch where active = true and physical = true and type = 'BRANCH'").iterate().next()).intValue();
                            // Branch usage counts only rows that are active, physical and of type
                            // BRANCH. Each count is an HQL count(*) read as Long and narrowed to
                            // int.
                            int entitledBranchCount = entitlement.getEntitledBranchCount();
                            sb.append("<tr><td>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "branch") + "</td><td>&nbsp;&nbsp;:&nbsp;&nbsp;</td><td>" + getEntitlementString(currentBranchCount, entitledBranchCount, gazelleContext) + "</td></tr>");

                            // Customer
                            int currentCustomerCount = ((Long) session.createQuery("select count(*) from TblCustomer where active = true").iterate().next()).intValue() - 1;
                            // The active-customer count above is reduced by one before display, so
                            // 5 active customers show as 4.
                            int entitledCustomerCount = entitlement.getEntitledCustomerCount();
                            sb.append("<tr><td>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "customer") + "</td><td>&nbsp;&nbsp;:&nbsp;&nbsp;</td><td>" + getEntitlementString(currentCustomerCount, entitledCustomerCount, gazelleContext) + "</td></tr>");

                            // Item
                            int currentItemCount = ((Long) session.createQuery("select count(*) from TblItem where active = true and hasVariations = false").iterate().next()).intValue();
                            // Items with variations are left out of the item count.
                            int entitledItemCount = entitlement.getEntitledItemCount();
                            sb.append("<tr><td>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "item") + "</td><td>&nbsp;&nbsp;:&nbsp;&nbsp;</td><td>" + getEntitlementString(currentItemCount, entitledItemCount, gazelleContext) + "</td></tr>");

                            // Staff
                            int currentStaffCount = ((Long) session.createQuery("select count(*) from TblStaff where active = true and username <> 'WWW' and username <> 'Unauthenticated' and username <> 'Admin'").iterate().next()).intValue();
                            // Staff usage leaves out the WWW, Unauthenticated and Admin usernames.
                            int entitledStaffCount = entitlement.getEntitledStaffCount();
                            sb.append("<tr><td>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "staff") + "</td><td>&nbsp;&nbsp;:&nbsp;&nbsp;</td><td>" + getEntitlementString(currentStaffCount, entitledStaffCount, gazelleContext) + "</td></tr>");

                            // The online store row appears only in cloud mode and shows enabled or
                            // disabled from isWWWEnabled.
                            if (SystemConstant.isCloud()) {
                                sb.append("<tr><td>" + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "onlineStore") + "</td><td>&nbsp;&nbsp;:&nbsp;&nbsp;</td><td>" + (entitlement.isWWWEnabled() ? GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "enabled") : GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "disabled")) + "</td></tr>");
                            }

                            ret += sb.toString();
                        } else {
                            ret += GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidEntitlement");
                        }
                    } catch (Exception ex) {
                        // Query and session errors are wrapped, so the caller only ever sees
                        // GazelleException from this branch.
                        if (ex instanceof GazelleException) {
                            throw (GazelleException) ex;
                        } else {
                            throw new GazelleException(ex);
                        }
                    } finally {
                        try {
                            if (session != null) session.close();
                        } catch (Exception ex) {
                            logger.exception(methodName, ex);
                        }
                    }
                    adminResponse = new AdminResponse();
                    adminResponse.setResult(ret);

                    break;
                }                

                case COMPILEREPORTS: {
                    // Limited to the main tenant; recompiles every report through ReportUtil with
                    // its flag set to true and returns an empty response.
                    onlyMainTenant(gazelleContext);
                    ReportUtil.compileAllJRXML(true);
                    adminResponse = new AdminResponse();
                    break;
                }

                case CLEANAUDIT: {
                    // The parameter must parse as a non-negative int. A parse failure becomes
                    // invalidParameter and a negative value becomes noOfDaysToKeepMust, both
                    // before any session is opened.
                    String param = action.getParameter().toString();
                    int noOfDaysToKeep = 0;

                    try {
                        noOfDaysToKeep = Integer.parseInt(param);
                    } catch (Exception ex) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidParameter"));
                    }

                    if (noOfDaysToKeep < 0) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "noOfDaysToKeepMust"));
                    }

                    Session dbSession = null;
                    Transaction tx = null;

                    try {
                        dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                        tx = dbSession.beginTransaction();

                        // Bulk HQL delete of audit rows whose date_between value, from their
                        // dateTime to the current timestamp, is at least noOfDaysToKeep. With 30,
                        // a row whose value is 30 or more is removed, and with 0 every row with a
                        // value of 0 or more goes.
                        String queryString = "delete from TblAudit audit where date_between(audit.dateTime, current_timestamp()) >= " + noOfDaysToKeep;
                        Query query = dbSession.createQuery(queryString);
                        query.executeUpdate();

                        // Commit, then close on success. On any failure the catch rolls back,
                        // closes and rethrows; each cleanup step is guarded, so a second error is
                        // only logged and cannot replace the first.
                        tx.commit();
                        dbSession.close();
                    } catch (Exception ex) {
                        try {
                            if (tx != null) {
                                tx.rollback();
                            }
                        } catch (Exception ex1) {
                            logger.exception(methodName, ex1);
                        }
                        try {
                            if (dbSession != null) {
                                dbSession.close();
                            }
                        } catch (Exception ex1) {
                            logger.exception(methodName, ex1);
                        }
                        if (ex instanceof GazelleException) {
                            throw (GazelleException) ex;
                        } else {
                            throw new GazelleException(ex);
                        }
                    }

                    // Logged at warn level with the day count, only after the delete has
                    // committed.
                    logger.warn(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "auditClearedNoOfDaysTo") + noOfDaysToKeep);
                    adminResponse = new AdminResponse();
                    break;
                }

                case CLEANCUSTOMER: {
                    // Same non-negative day-count rule as CLEANAUDIT.
                    String param = action.getParameter().toString();
                    int noOfDaysToKeep = 0;

                    try {
                        noOfDaysToKeep = Integer.parseInt(param);
                    } catch (Exception ex) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidParameter"));
                    }

                    if (noOfDaysToKeep < 0) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "noOfDaysToKeepMust"));
                    }

                    Session dbSession = null;
                    Transaction tx = null;

                    try {
                        dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                        tx = dbSession.beginTransaction();

                        // The cut-off is noOfDaysToKeep days before now. With 7, only customers
                        // created on or before the date seven days back are read.
                        Date dateLimit = DateUtil.getDateBefore(new Date(), noOfDaysToKeep);
                        // The AND filter narrows candidates to customers that are inactive,
                        // flagged www and created by the cut-off. They are read through
                        // ReadHandler in this same session, so the deletes below fall inside the
                        // open transaction.
                        CompoundFilter filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
                        DateFilter<Read.Field> dateFilter = new DateFilter<Read.Field>(Read.Field.CUSTOMER_DATETIMECREATED, DateFilter.Qualifier.DATE_EQUALSORBEFORE, dateLimit);
                        filter.addFilter(dateFilter);

                        BooleanFilter<Read.Field> nonActiveFilter = new BooleanFilter<Read.Field>(Read.Field.CUSTOMER_ACTIVE, BooleanFilter.Qualifier.EQUALS, false);
                        filter.addFilter(nonActiveFilter);

                        BooleanFilter<Read.Field> wwwFilter = new BooleanFilter<Read.Field>(Read.Field.CUSTOMER_WWW, BooleanFilter.Qualifier.EQUALS, true);
                        filter.addFilter(wwwFilter);

                        Read<TblCustomer> readAction = new Read<TblCustomer>(Read.Query.CUSTOMER_, filter);
                        ReadHandler<TblCustomer> actionHandler = new ReadHandler<TblCustomer>();
                        ReadResponse<TblCustomer> response = actionHandler.execute(readAction, gazelleContext, dbSession);
                        List<TblCustomer> results = response.getData();

                        // Of those, only customers whose lower-cased remarks contain online
                        // registration and not online confirmation are deleted; customers with
                        // null remarks are skipped.
                        if (results != null && !results.isEmpty()) {
                            for (TblCustomer tblCustomer : results) {
                                if (tblCustomer.getRemarks() != null) {
                                    String note = tblCustomer.getRemarks().toLowerCase();
                                    // Registered online but never confirmed
                                    if (note.contains("online registration") && !note.contains("online confirmation")) {
                                        try {
                                            // A failed delete of one customer is logged and the
                                            // loop goes on; the remaining deletes are still
                                            // committed below.
                                            dbSession.delete(tblCustomer);
                                        } catch (Exception ex) {
                                            logger.exception(methodName, ex);
                                        }
                                    }
                                }
                            }
                        }
                        
                        tx.commit();
                        dbSession.close();
                    } catch (Exception ex) {
                        try {
                            if (tx != null) {
                                tx.rollback();
                            }
                        } catch (Exception ex1) {
                            logger.exception(methodName, ex1);
                        }
                        try {
                            if (dbSession != null) {
                                dbSession.close();
                            }
                        } catch (Exception ex1) {
                            logger.exception(methodName, ex1);
                        }
                        if (ex instanceof GazelleException) {
                            throw (GazelleException) ex;
                        } else {
                            throw new GazelleException(ex);
                        }
                    }

                    logger.warn(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "customerClearedNoOfDaysTo") + noOfDaysToKeep);
                    adminResponse = new AdminResponse();
                    break;
                }

                case CLEANSTAFFATTENDANCE: {
                    // Same non-negative day-count rule as CLEANAUDIT, checked before the session
                    // opens.
                    String param = action.getParameter().toString();
                    int noOfDaysToKeep = 0;

                    try {
                        noOfDaysToKeep = Integer.parseInt(param);
                    } catch (Exception ex) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidParameter"));
                    }

                    if (noOfDaysToKeep < 0) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "noOfDaysToKeepMust"));
                    }

                    Session dbSession = null;
                    Transaction tx = null;

                    try {
                        dbSession = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession();
                        tx = dbSession.beginTransaction();

                        // Same date_between rule as the audit clean-up, applied to staff
                        // attendance rows.
                        String queryString = "delete from TblStaffAttendance staffAttendance where date_between(staffAttendance.dateTime, current_timestamp()) >= " + noOfDaysToKeep;
                        Query query = dbSession.createQuery(queryString);
                        query.executeUpdate();

                        tx.commit();
                        dbSession.close();
                    } catch (Exception ex) {
                        try {
                            if (tx != null) {
                                tx.rollback();
                            }
                        } catch (Exception ex1) {
                            logger.exception(methodName, ex1);
                        }
                        try {
                            if (dbSession != null) {
                                dbSession.close();
                            }
                        } catch (Exception ex1) {
                            logger.exception(methodName, ex1);
                        }
                        if (ex instanceof GazelleException) {
                            throw (GazelleException) ex;
                        } else {
                            throw new GazelleException(ex);
                        }
                    }

                    // Logged at warn level with the day count once the commit has succeeded.
                    logger.warn(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "staffAttendanceClearedNoOfDays") + noOfDaysToKeep);
                    adminResponse = new AdminResponse();
                    break;
                }

                case DBINFO: {
                    // Lists mode, connection URL, catalog, driver class and username from the
                    // tenant's Hibernate configuration, one per line; an unset property prints as
                    // null. The connection password is not among them.
                    Configuration config = HibernateContext.getConfiguration(gazelleContext.getTenant());
                    String ret = "";
                    ret += "gazelle.mode : " + config.getProperty("gazelle.mode") + "\n";
                    ret += "hibernate.connection.url : " + config.getProperty("hibernate.connection.url") + "\n";
                    ret += "hibernate.default_catalog : " + config.getProperty("hibernate.default_catalog") + "\n";
                    ret += "hibernate.connection.driver_class : " + config.getProperty("hibernate.connection.driver_class") + "\n";
                    ret += "hibernate.connection.username : " + config.getProperty("hibernate.connection.username");

                    adminResponse = new AdminResponse();
                    adminResponse.setResult(ret);
                    break;
                }

                // Main tenant only. A servlet context and a standalone installation are also
                // required, checked in that order before anything is stopped.
                case SHUTDOWN: {
                    // Only for main tenant
                    onlyMainTenant(gazelleContext);

                    // Shutdown Standalone Service
                    if (this.getServletContext() == null) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "servletcontextNull"));
                    }
                    if (!SettingsManager.getInstance(gazelleContext.getTenant()).isStandAlone()) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "onlyForStandalone"));
                    }

                    // Perform a logout
                    if (gazelleContext.isAuthenticated()) {
                        // An authenticated caller is first logged out by running a new
                        // AuthenticateHandler with the Unauthenticated username. The new handler
                        // is given this handler's servlet context and request before it executes.
                        Authenticate logoutAction = new Authenticate("Unauthenticated", null, null, null, null);
                        AuthenticateHandler handler = new AuthenticateHandler();

                        handler.setServletContext(this.getServletContext());
                        handler.setHttpServletRequest(this.getHttpServletRequest());

                        handler.execute(logoutAction, gazelleContext);
                    }

                    // The stop signal is a CRLF written to a socket on localhost at the standalone
                    // monitor port. The event after the switch is posted only after this signal
                    // has been sent.
                    Socket socket = new Socket(InetAddress.getByName("localhost"), StandAloneConstant.getMonitorPort());
                    OutputStream out = socket.getOutputStream();

                    logger.warn(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "shuttingDown"));
                    out.write("\r\n".getBytes());
                    out.flush();
                    socket.close();
                    adminResponse = new AdminResponse();
                    break;
                }


                case DELETETEMP: {
                    // Only for main tenant
                    onlyMainTenant(gazelleContext);

                    // The whole temporary directory is removed recursively and then created again
                    // empty, so files written there by TAILLOGS or awaiting PUBLICSTORE are
                    // removed with it.
                    String tempDirStr = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory();
                    logger.warn(methodName, GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "clearTemporary") + tempDirStr);
                    File tempDir = new File(tempDirStr);

                    if (tempDir.exists()) {
                        FileUtils.deleteDirectory(tempDir);
                    }

                    // mkdirs also covers a directory that did not exist before; false means it
                    // could not be created and is reported as unableToCreateTemporaryDirectory.
                    if (!tempDir.mkdirs()) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "unableToCreateTemporaryDirectory"));
                    }

                    adminResponse = new AdminResponse();
                    break;
                }
                
                case PUBLICSTORE: {
                    // The parameter is a file name, then an optional previous file after a comma.
                    // For example, "pic.png,old/abc.png" stores pic.png from the temporary
                    // directory and passes the upload path plus abc.png as the previous file.
                    String[] paramSplitted = action.getParameter().toString().split(",");
                    String param = paramSplitted[0];

                    // If a previous file exists, retreive for deletion
                    String previousFileName = null;
                    if (paramSplitted.length > 1 && !paramSplitted[1].trim().isEmpty()) {
                        // Only the last name of the previous path is kept, so any directory part
                        // in it never reaches the upload path.
                        previousFileName = SettingsManager.getInstance(gazelleContext.getTenant()).getStorageUploadPath() + new File(paramSplitted[1]).getName();
                    }

                    String tempDirPath = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory();
                    String filePath = tempDirPath + "/" + param;
                    // Both paths are made canonical, so .. parts are resolved before the check.
                    // The source must lie inside the temporary directory and must not be that
                    // directory itself. An empty name resolves to the directory and "../x" to a
                    // path outside it; both give invalidParameter.
                    File tempBaseDir = new File(tempDirPath + "/").getCanonicalFile();
                    File sourceFile = new File(filePath).getCanonicalFile();
                    if (sourceFile.equals(tempBaseDir) || !sourceFile.toPath().startsWith(tempBaseDir.toPath())) {
                        throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidParameter"));
                    }
                    // The stored copy gets a fresh unique name that keeps only the source's
                    // extension, e.g. png for pic.png.
                    String storedFilePath = SettingsManager.getInstance(gazelleContext.getTenant()).getStorageUploadPath() + FileUtil.generateUniqueFileName("", FilenameUtils.getExtension(filePath));
                    
                    // localStore gets the source and target paths, the optional previous file and
                    // the tenant; the URL it returns goes back to the caller.
                    String returnedURL = Storage.getInstance().localStore(filePath, storedFilePath, previousFileName, gazelleContext.getTenant());

                    adminResponse = new AdminResponse(returnedURL);
                    break;
                }
                
                case DRPBOXINITAUTH: {
                    // Returns the authorisation URL from the tenant's DropboxStorage instance
                    // unchanged.
                    String returnedURL = DropboxStorage.getInstance(gazelleContext.getTenant()).getAuthenticationURL();
                    adminResponse = new AdminResponse(returnedURL);
                    break;
                }
                
                case DROPBOXCOMPLETEAUTH: {
                    // Returns the key from the tenant's completeAuthentication call unchanged as
                    // the result.
                    String key = DropboxStorage.getInstance(gazelleContext.getTenant()).completeAuthentication();
                    adminResponse = new AdminResponse(key);
                    break;
                }
                
                case OFFLINESYNC: {

                    String username;
                    String password;
                    final ArrayList<String> failed;
                    
                    try {
                        // The credentials come from the cloud client's properties and are used for
                        // both the sale flush and the sync.
                        username = CloudClient.getInstance().getCloudProperties().getUsername();
                        password = CloudClient.getInstance().getCloudProperties().getPassword();
                        
                        // flushCreateSale returns the sales that failed. A full synchronize
                        // follows only when that list is null or empty, so after any failure the
                        // response lists the failures and nothing else is synced.
                        failed = OfflineCache.getInstance().flushCreateSale(username, password, gazelleContext);
                        
                        // Synchronize only when every pending sale went through
                        if (failed == null || failed.isEmpty()) {
                            CloudClient.getInstance().synchronize(username, password, gazelleContext);
                        }

                    } catch (Exception ex) {
                        // Any failure here is rethrown as a GazelleException built from the
                        // message alone.
                        throw new GazelleException(ex.getMessage());
                    }

                    // The failed list, possibly null or empty, is the response content.
                    adminResponse = new AdminResponse(failed);
                    
                    break;
                }

                // Unmatched operations throw invalidOperation, so no event is posted for them.
                default: {
                    throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidOperation"));
                }

            }

            // Event
            EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 7, adminOperation.name(), "");

            // The event above runs only after a branch finished without throwing, and it uses the
            // same 7 and operation name as the access request.
            logger.exitMethod(methodName, adminResponse);
            return adminResponse;

        } catch (Exception ex) {
            // A GazelleException passes through as is; anything else, including runtime errors
            // from the branches, is wrapped.
            if (ex instanceof GazelleException) {
                throw ex;
            } else {
                throw new GazelleException(ex);
            }
        }
    }

    /**
     * Throws onlyMainTenant unless the context's tenant equals the fixed id that ADMINPWD also
     * checks; otherwise it returns normally.
     */
    private void onlyMainTenant(GazelleContext gazelleContext) throws GazelleException {
        if (!gazelleContext.getTenant().equals("b0bfa14759")) {
            throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "onlyMainTenant"));
        }
    }

    /**
     * Formats usage as the count, then the outOf message, then the limit. A limit of
     * Integer.MAX_VALUE is shown as the message under key u instead of the number. For count 3 and
     * limit 10, the text is 3, the outOf text, then 10.
     */
    private String getEntitlementString(int count, int entitledCount, GazelleContext gazelleContext) {
        String entitledStr = (entitledCount == Integer.MAX_VALUE) ? GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "u") : "" + entitledCount;
        return count + GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "outOf") + entitledStr;
    }

    /**
     * Tells the base class which action type this handler serves.
     */
    @Override
    public Class getActionType() {
        return Admin.class;
    }
}
