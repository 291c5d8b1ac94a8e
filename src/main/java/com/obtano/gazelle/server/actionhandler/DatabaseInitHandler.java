/*
 * Writes or removes a per-tenant Hibernate configuration file and then reinitialises the tenant.
 * The tenant comes from the context or, when that is null, from the action. An access check is
 * made only while the tenant's database already works. The custom file is built by copying a
 * template line by line and replacing connection properties the action supplies, or it is deleted
 * when the action asks. After reinitialisation an event is posted if the database now works.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.database.DatabaseConfigurator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.shared.action.DatabaseInit;
import com.obtano.gazelle.shared.exception.DatabaseInitException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.DatabaseInitResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.File;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

public class DatabaseInitHandler extends GazelleActionHandler<DatabaseInit, DatabaseInitResponse> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(DatabaseInitHandler.class);

    public DatabaseInitResponse execute(DatabaseInit action,GazelleContext gazelleContext) throws GazelleException {
        final String methodName = "execute";
        logger.enterMethod(methodName,action);
        // A null context is accepted, and the tenant is then taken from the action.
        final String tenant = gazelleContext != null ? gazelleContext.getTenant() : action.getTenant();

        try {
            // The access check, with code 13 on "*", runs only when the tenant's database is
            // already usable; otherwise it is skipped.
            if (DatabaseConfigurator.getInstance(tenant).isDatabaseOk()) {
                AccessManager.getInstance(tenant).requestAccess(gazelleContext, 13, "*", null);
            }

            String baseDir = SettingsManager.getBaseServerPath() + "/WEB-INF/classes/";
            String appDataPath = SettingsManager.getInstance(tenant).getAppDataPath();

            File customFile =  null;
            // Example: appDataPath "/data" gives "/data/hibernate.custom.cfg.xml"; a null or empty
            // path puts the file beside the template under WEB-INF/classes.
            if (appDataPath != null && !appDataPath.isEmpty()) {
                customFile = new File(appDataPath + "/" + "hibernate.custom.cfg.xml");
            } else {
                customFile = new File(baseDir + "hibernate.custom.cfg.xml");
            }

            File templateFile = new File(baseDir + "hibernate.template.cfg.xml");

            // A template line mentioning a known key is replaced whole by a new property element
            // when the action supplies that value. Null values leave the template line as it is,
            // so with only a JDBC URL set, only the url line changes.
            if (!action.isDeleteCustom()) {
                String jdbcurl = action.getJdbcUrl();
                String username = action.getUsername();
                String password = action.getPassword();
                String catalog = action.getCatalog();
                String driver = null;
                String dialect = null;

                String template = FileUtils.readFileToString(templateFile);
                String result = "";

                Scanner sc = new Scanner(template);
                while (sc.hasNext()) {
                    String line = sc.nextLine();

                    // A line is matched by the first key it contains in this order, and any other
                    // text on that line is dropped.
                    if (line.contains("hibernate.connection.url") && jdbcurl != null) {
                        result +=  "<property name=\"hibernate.connection.url\">" + escapeXml(jdbcurl) + "</property>";
                    } else if (line.contains("hibernate.connection.username") && username != null) {
                        result +=  "<property name=\"hibernate.connection.username\">" + escapeXml(username) + "</property>";
                    } else if (line.contains("hibernate.connection.password") && password != null) {
                        result +=  "<property name=\"hibernate.connection.password\">" + escapeXml(password) + "</property>";
                    } else if (line.contains("hibernate.default_catalog") && catalog != null) {
                        result +=  "<property name=\"hibernate.default_catalog\">" + escapeXml(catalog) + "</property>";
                    } else if (line.contains("hibernate.connection.driver_class") && driver != null) {
                        result +=  "<property name=\"hibernate.connection.driver_class\">" + driver + "</property>";
                    } else if (line.contains("hibernate.dialect") && dialect != null) {
                        result +=  "<property name=\"hibernate.dialect\">" + dialect + "</property>";
                    } else {
                        result += line;
                    }
                    // Every output line ends with "\n" whatever line ending the template used.
                    result +=  "\n";
                }

                // Written with the platform default encoding, since no charset is passed.
                FileUtils.writeStringToFile(customFile,result);
            } else {
                // A missing file makes delete return false without throwing, so deleting twice is
                // not an error.
                customFile.delete();
            }

            // Reinitialisation picks up the new or removed file; a failure here is wrapped in
            // DatabaseInitException like the steps above.
            TenantManager.getInstance().initialiseTenant(tenant);

        } catch (Exception e) {
            // GazelleExceptions, such as one from the access check, pass through unchanged.
            if (e instanceof GazelleException) {
                throw (GazelleException)e;
            }

            throw new DatabaseInitException(e);
        }

        DatabaseInitResponse response = new DatabaseInitResponse();

        // Checked again after reinitialisation, so the event reflects the new configuration; the
        // context passed may be null.
        if (DatabaseConfigurator.getInstance(tenant).isDatabaseOk()) {
            EventManager.getInstance(tenant).postEvent(gazelleContext, 13,  "*", "");
        }

        logger.exitMethod(methodName,response);
        return response;
    }

    // Escapes user-supplied values so they stay plain text inside the XML element
    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public Class getActionType() {
        return DatabaseInit.class;
    }
}
