/*
 * Prepares and checks the database connection for each tenant, with one cached instance per tenant
 * id. configureDatabase picks connection settings, writes them into hibernate.cfg.xml from a
 * template and refreshes HibernateContext for that tenant. The main tenant reads them from a
 * custom XML file, a startup parameter, environment variables or a JSON file, else falls back to
 * embedded H2; every other tenant takes them from TenantManager. A plain JDBC check then reads the
 * schema version from tblmetadata, runs any newer versioned SQL scripts under res/database and
 * requires an HQ row in tblbranch. The results are kept in databaseOk and databaseVersion.
 */
package com.obtano.gazelle.server.database;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.actionhandler.DatabaseHandler;
import com.obtano.gazelle.server.constant.StandAloneConstant;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.shared.action.Database;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.DatabaseResponse;

import groovy.json.JsonSlurper;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.hibernate.cfg.Configuration;

public class DatabaseConfigurator {
    
    /**
     * Shared by all tenants; each log call passes the method name so entries can be matched to
     * enterMethod and exitMethod pairs.
     */
    final static GazelleLogger logger = GazelleLoggerFactory.getLogger(DatabaseConfigurator.class);
    
    //One instance per tenant
    private static Map<String, DatabaseConfigurator> INSTANCES = new HashMap<String, DatabaseConfigurator>();
    
    
    /**
     * Key into INSTANCES and into HibernateContext and TenantManager, so every configuration read
     * and write below is scoped to this tenant.
     */
    private String tenant; //Each instance represent a tenant
    /**
     * Reset to false at the start of each configureDatabase call, so a failed reconfiguration
     * never leaves an earlier true value in place.
     */
    private boolean databaseOk = false;
    /**
     * Stays -1 until a tblmetadata row is read, and afterwards keeps the last version read, even
     * if a later step of the check fails.
     */
    private int databaseVersion = -1;
    
    
    //checkDB, return results used for this class only
    private static final int CHECKDB_OK = 0;
    /**
     * A general failure (missing version row, no HQ branch, bad SQL) makes configureDatabase reset
     * the schema. A communication failure, meaning a ConnectException anywhere in the cause chain,
     * does not.
     */
    private static final int CHECKDB_FAIL_GENERAL = 1;
    private static final int CHECKDB_FAIL_COMM = 2;
    private static final boolean SERVER_IS_MYSQL_DEBUG = false;
    private static final boolean BACKUP_BEFORE_UPGRADE = false;
    
    /**
     * Private so that instances come only from getInstance, which keeps one instance per tenant.
     */
    private DatabaseConfigurator(String tenant) {
        this.tenant = tenant;
    }
    
    /**
     * Lazily creates and caches the instance for a tenant. The static lock stops two threads from
     * creating duplicates for the same tenant id.
     */
    public static synchronized DatabaseConfigurator getInstance(String tenant) {
        DatabaseConfigurator instance = INSTANCES.get(tenant);
        if (instance == null) {
            instance = new DatabaseConfigurator(tenant);
            INSTANCES.put(tenant, instance);
        }
        return instance;
    }
    
    /**
     * After removal, the next getInstance for this tenant builds a fresh instance with databaseOk
     * false and databaseVersion -1.
     */
    public static synchronized void removeInstance(String tenant) {
        INSTANCES.remove(tenant);
    }
    
    
    /**
     * Holds a class-wide lock, since all tenants share one hibernate.cfg.xml, so only one tenant's
     * setup runs at a time. A connection failure is reported without a reset. Any other check
     * failure resets the schema and checks again.
     */
    public synchronized boolean configureDatabase() throws GazelleException {
        // The method lock only serialises calls on one instance, so this class lock is what keeps
        // different tenants from rewriting the shared config file at the same time.
        synchronized (DatabaseConfigurator.class) {
        final String methodName = "configureDatabase";
        logger.enterMethod(methodName);
        
        databaseOk = false;
        //Configure hibernate first
        boolean initSuccess = configureHibernate();
        if (initSuccess) {
            int checkDBResult = checkDatabase();
            if (checkDBResult != CHECKDB_OK) {
                if (checkDBResult == CHECKDB_FAIL_COMM) {
                    logger.error(methodName, "Error caught on checkDB, unable to connect to database");
                    //Uh oh, we cant connect to the database
                } else {
                    logger.error(methodName, "Error caught on checkDB, resetting database");
                    // Passing -1 selects every numbered script folder, since all versions are
                    // greater than -1, and it skips the optional backup, which only runs for
                    // versions of 0 or more.
                    alterDatabaseSchema(-1);
                    
                    // The recheck runs against the schema the reset scripts just built. Its result
                    // alone decides databaseOk.
                    checkDBResult = checkDatabase();
                    if (checkDBResult != CHECKDB_OK) {
                        logger.error(methodName, "Database check fails and fail in resetting database");
                    } else {
                        // Rewrites the config and refreshes Hibernate again once the reset
                        // succeeds, so the session setup matches the rebuilt schema.
                        configureHibernate();
                    }
                }
            }
            databaseOk = (checkDBResult == CHECKDB_OK);
        } else {
            logger.error(methodName,"Error in initHibernate");
            databaseOk = false;
        }
        logger.exitMethod(methodName, databaseOk);
        return databaseOk;
        }
    }
    
    
    /**
     * Resolves the connection settings for this tenant and writes them through the seven-argument
     * overload. It returns true only if that write and refresh succeed. Any exception leaves
     * Hibernate pointed at an unreachable host, so later checks fail as connection errors.
     */
    private boolean configureHibernate() {
        final String methodName = "configureHibernate";
        logger.enterMethod(methodName);
       
        String mode = "";
        
        String jdbcUrl = null;
        String username = null;
        String password = null;
        String catalog = null;
        String driverClass = null;
        String hibDialect = null;
        
        boolean result = false;
        
        boolean mainTenant = false;
        
        String initParameter = null;
        
        // Only the tenant whose id equals this fixed value takes its settings from local sources.
        // Every other tenant uses the per-tenant record from TenantManager.
        if (tenant.equals("b0bfa14759")) {
            mainTenant = true;
        }
        
        try {
            // Sources are tried in a fixed order and the first match wins: the custom file, the
            // startup init parameter, GAZELLE_CLOUD, OPENSHIFT_DB_HOST, VCAP_SERVICES, the JSON
            // environment file, and finally embedded H2.
            if (mainTenant) {
                
                initParameter = TenantManager.getInstance().getStandAloneInitParameter();
                
                String baseDir = SystemInit.getInstance().getBaseServerPath()+ "/WEB-INF/classes/";
                File dotCloudEnvFile = new File("/home/dotcloud/environment.json");
                File customFile = null;
                
                // With no app data path set, the custom file is looked for beside the template in
                // WEB-INF/classes.
                if ((SystemInit.getInstance().getAppDataPath() == null || SystemInit.getInstance().getAppDataPath().isEmpty()))
                    customFile = new File(baseDir + "hibernate.custom.cfg.xml");
                else
                    customFile = new File(SystemInit.getInstance().getAppDataPath()+"/"+ "hibernate.custom.cfg.xml");
                
                if (customFile.exists() && customFile.canRead() && customFile.isFile()) {
                    mode = "CUSTOM";
                    logger.info(methodName,"Mode : " + mode);
                    
                    // Only the URL, username, password and catalog are taken from the custom file.
                    // The driver and dialect are derived from the URL further down.
                    String contents = FileUtils.readFileToString(customFile);
                    
                    //Read and set from custom configuration
                    Pattern pattern = Pattern.compile ("<property name\\=\"hibernate\\.connection\\.url\">(.+)</property>");
                    Matcher matcher = pattern.matcher(contents);
                    if (matcher.find()) {
                        jdbcUrl = matcher.group(1);
                    }
                    
                    pattern = Pattern.compile ("<property name\\=\"hibernate\\.connection\\.username\">(.+)</property>");
                    matcher = pattern.matcher(contents);
                    if (matcher.find()) {
                        username = matcher.group(1);
                    }
                    
                    pattern = Pattern.compile ("<property name\\=\"hibernate\\.connection\\.password\">(.+)</property>");
                    matcher = pattern.matcher(contents);
                    if (matcher.find()) {
                        password = matcher.group(1);
                    }
                    
                    pattern = Pattern.compile ("<property name\\=\"hibernate\\.default_catalog\">(.+)</property>");
                    matcher = pattern.matcher(contents);
                    if (matcher.find()) {
                        catalog = matcher.group(1);
                    }
                    
                } else if (initParameter != null) {
                    
                    mode = "GAZELLEDESKTOP-" + initParameter.toUpperCase();
                    logger.info(methodName,"Mode : " + mode);
                    
                    // A parameter other than h2 or mysql sets only the mode and leaves jdbcUrl
                    // null, so the dialect check below throws and the error path runs.
                    if (initParameter.equalsIgnoreCase("h2")) {
                        jdbcUrl = getH2JDBCURL();
                        username = "4WBUdKUT7vyBK8e";
                        password = "YOUR_H2_PASSWORD";
                    } else if (initParameter.equalsIgnoreCase("mysql")) {
                        jdbcUrl = getEmbeddedMySQLJDBCURL();
                        username = "9hUJqMQXoVpQsdTN";
                        password = "YOUR_MYSQL_PASSWORD";
                    }
                    
                } else if (System.getenv("GAZELLE_CLOUD") != null && !System.getenv("GAZELLE_CLOUD").isEmpty()) {
                    String env = System.getenv("GAZELLE_CLOUD");
                    mode = "CLOUD-"+env.toUpperCase();
                    logger.info(methodName,"Mode : " + mode);
                    
                    if (env.equalsIgnoreCase("h2")) {
                        jdbcUrl = getH2JDBCURL();
                        username = System.getenv("GAZELLE_CLOUD_H2_USERNAME");
                        password = System.getenv("GAZELLE_CLOUD_H2_PASSWORD");
                    } else if (env.equalsIgnoreCase("mysql")) {
                        String host = System.getenv("GAZELLE_CLOUD_MYSQL_HOST");
                        String port = System.getenv("GAZELLE_CLOUD_MYSQL_PORT");
                        username = System.getenv("GAZELLE_CLOUD_MYSQL_USERNAME");
                        password = System.getenv("GAZELLE_CLOUD_MYSQL_PASSWORD");
                        jdbcUrl = getMySQLJDBCURL(host, port);
                    }
                    
                    // The catalog is overridden only when this variable is non-empty. Otherwise it
                    // stays null and the template's default_catalog line is copied unchanged.
                    String catalog_ = System.getenv("GAZELLE_CLOUD_CATALOG");
                    
                    if (catalog_ != null && !catalog_.isEmpty())
                        catalog = catalog_;
                    
                } else if (System.getenv("OPENSHIFT_DB_HOST") != null && !System.getenv("OPENSHIFT_DB_HOST").isEmpty()) {
                    
                    mode = "OPENSHIFT";
                    logger.info(methodName,"Mode : " + mode);
                    
                    String host = System.getenv("OPENSHIFT_DB_HOST");
                    String port = System.getenv("OPENSHIFT_DB_PORT");
                    username = System.getenv("OPENSHIFT_DB_USERNAME");
                    password = System.getenv("OPENSHIFT_DB_PASSWORD");
                    
                    
                    jdbcUrl = getMySQLJDBCURL(host, port);
                    
                } else if (System.getenv("VCAP_SERVICES") != null && !System.getenv("VCAP_SERVICES").isEmpty()) {
                    
                    mode = "CLOUDFOUNDRY";
                    logger.info(methodName, "Mode : " + mode);
                    
                    String envVcap = System.getenv("VCAP_SERVICES");
                    
                    JsonSlurper slurper = new JsonSlurper();
                    Map jsonMap = (Map) slurper.parseText(envVcap);
                    
                    List mysqlList = (List) jsonMap.get("mysql-5.1");
                    
                    for (int i=0; i<mysqlList.size(); i++) {
                        // Turns each service's map text into comma-separated key=value tokens. For
                        // example, "{name=svc, credentials={name=db1, port=3306}}" becomes
                        // "marker, name=svc, credentials=marker, name=db1, port=3306". The nested
                        // "credentials=marker" token sets markerPassed, so only the name after it
                        // is taken as the catalog.
                        String mysqlString = mysqlList.get(i).toString().replace("{", "marker, ")
                                .replace("}", "");
                        
                        Scanner sc = new Scanner(mysqlString);
                        sc.useDelimiter(",");
                        
                        String hostname_ = "";
                        String port_ = "";
                        String username_ = "";
                        String password_ = "";
                        String catalog_ = "";
                        
                        boolean markerPassed = false;
                        
                        while (sc.hasNext()) {
                            String str = sc.next().trim();
                            
                            String splitted[] = str.split("=");
                            
                            // Tokens that do not split into exactly two parts are ignored. This
                            // covers the bare "marker" and any value that itself contains "=".
                            if (splitted.length == 2) {
                                
                                String key = splitted[0].trim();
                                String value = splitted[1].trim();
                                
                                if (key.equals("hostname")) {
                                    hostname_ = value;
                                }
                                if (key.equals("port")) {
                                    port_ = value;
                                }
                                if (key.equals("user")) {
                                    username_ = value;
                                }
                                if (key.equals("password")) {
                                    password_ = value;
                                }
                                if (key.equals("name")) {
                                    if (markerPassed)
                                        catalog_ = value;
                                }
                                if (key.equals("credentials")) {
                                    markerPassed = true;
                                }
                            }
                        }
                        
                        // Only the first entry in the mysql-5.1 list configures the connection.
                        // Later entries are logged with the password masked.
                        if (i == 0) {
                            
                            username = username_;
                            password = password_;
                            catalog = catalog_;
                            
                            jdbcUrl = getMySQLJDBCURL(hostname_, port_);
                            
                            //Read first one only
                        } else {
                            String jdbcUrl_ = getMySQLJDBCURL(hostname_, port_);
                            
                            logger.warn(methodName, jdbcUrl_ + "," + username_ + "," + "*****" + "," + catalog_);
                        }
                        
                    }
                    
        
                } else if (dotCloudEnvFile.exists() && dotCloudEnvFile.canRead() && dotCloudEnvFile.isFile()) {
                    mode = "DOTCLOUD";
                    logger.info(methodName, "Mode : " + mode);
                    String jsonStr = FileUtils.readFileToString(dotCloudEnvFile);
                    
                    //Parse json
                    JsonSlurper slurper = new JsonSlurper();
                    Map jsonMap = (Map) slurper.parseText(jsonStr);
                    
                    // A missing key makes toString throw on null, which sends control to the error
                    // path.
                    String host = jsonMap.get("DOTCLOUD_GAZELLEDB_MYSQL_HOST").toString();
                    String port = jsonMap.get("DOTCLOUD_GAZELLEDB_MYSQL_PORT").toString();
                    username = jsonMap.get("DOTCLOUD_GAZELLEDB_MYSQL_LOGIN").toString();
                    password = jsonMap.get("DOTCLOUD_GAZELLEDB_MYSQL_PASSWORD").toString();
                    
                    jdbcUrl = getMySQLJDBCURL(host, port);
                    
                } else {
                    mode = "SERVER-H2";
                    logger.info(methodName,"Mode : " + mode);
                    
                    jdbcUrl = getH2JDBCURL();
                    username = "4WBUdKUT7vyBK8e";
                    password = "YOUR_H2_PASSWORD";
                }
            } else {
                // Tenants other than the main one always use the database record kept by
                // TenantManager.
                TenantManager.TenantDatabase tenantDatabase = TenantManager.getInstance().getTenantDatabase(tenant);
                
                mode = "GAZELLECLOUD";
                
                jdbcUrl = tenantDatabase.getJdbcUrl();
                username = tenantDatabase.getUsername();
                password = tenantDatabase.getPassword();
                catalog = tenantDatabase.getCatalog();
            }
            
            if (jdbcUrl.contains(":mysql:")) {
                hibDialect = "com.obtano.gazelle.server.database.hibernate.GazelleMySQLDialect";
                driverClass = "com.mysql.jdbc.Driver";
            } else if (jdbcUrl.contains(":h2:")) {
                hibDialect = "com.obtano.gazelle.server.database.hibernate.GazelleH2Dialect";
                driverClass = "org.h2.Driver";
            }
            
            
            configureHibernate(jdbcUrl, username, password, catalog, driverClass, hibDialect, mode);
            
            result = true;
        } catch (Exception e) {
            

            // The host name cannot resolve, so the rewritten config still exists for this tenant
            // but any later connection attempt fails.
            jdbcUrl = "jdbc:mysql://thisisdummyhosttocatchexception:3306";
            username = "invalidusername";
            password = "invalidpassword";
            hibDialect = "com.obtano.gazelle.server.database.hibernate.GazelleMySQLDialect";
            driverClass = "com.mysql.jdbc.Driver";

            //Point hibernate at an unreachable database
            try {
	            configureHibernate(jdbcUrl, username, password, catalog, driverClass, hibDialect, "ERROR");
            } catch (Exception e1) {
            	
            }
            
            logger.exception(methodName, e);
            result = false;
        }
        
        logger.exitMethod(methodName, result);
        return result;
    }
    
    
    /**
     * Copies the template line by line. Any line mentioning one of the six property keys is
     * replaced with a property line holding the new value, unless that value is null. Writing
     * hibernate.cfg.xml and then refreshing HibernateContext in this order is what makes the new
     * settings take effect.
     */
    private void configureHibernate(String jdbcUrl, String username, String password, String catalog,
                                    String driverClass, String hibDialect, String mode) throws Exception {
        
        final String methodName = "configureHibernate";
        // The password is masked in this log entry. The debug line below leaves it out altogether.
        logger.enterMethod(methodName, jdbcUrl, username, "*****", catalog, driverClass, hibDialect, mode);
        logger.debug(methodName, "jdbcUrl : " + jdbcUrl + ", username : " + username
                + ", catalog : " + catalog);
        
        String baseDir = SystemInit.getInstance().getBaseServerPath()+ "/WEB-INF/classes/";
        
        File templateFile = new File(baseDir + "hibernate.template.cfg.xml");
        File resultFile = new File(baseDir + "hibernate.cfg.xml");
        
        String template = FileUtils.readFileToString(templateFile);
        String result = "";
        
        Scanner sc = new Scanner(template);
        
        // hasNext stops once only whitespace remains, so trailing blank lines of the template are
        // not copied.
        while (sc.hasNext()) {
            String line = sc.nextLine();
            
            // The else-if order matters because a line is matched by substring. The first key
            // found on a line decides which property replaces it.
            if (line.contains("hibernate.connection.url") && jdbcUrl != null) {
                result += ("        <property name=\"hibernate.connection.url\">" + jdbcUrl + "</property>");
            } else if (line.contains("hibernate.connection.username") && username != null){
                result += ("        <property name=\"hibernate.connection.username\">" + username + "</property>");
            } else if (line.contains("hibernate.connection.password") && password != null){
                result += ("        <property name=\"hibernate.connection.password\">" + password + "</property>");
            } else if (line.contains("hibernate.default_catalog") && catalog != null){
                result += ("        <property name=\"hibernate.default_catalog\">" + catalog + "</property>");
            } else if (line.contains("hibernate.connection.driver_class") && driverClass != null){
                result += ("        <property name=\"hibernate.connection.driver_class\">" + driverClass + "</property>");
            } else if (line.contains("hibernate.dialect") && hibDialect != null) {
                result += ("        <property name=\"hibernate.dialect\">" + hibDialect + "</property>");
            } else {
                result += line;
            }
            result += "\n";
        }
        
        FileUtils.writeStringToFile(resultFile, result);
        HibernateContext.refreshConfiguration(mode, tenant);
        logger.exitMethod(methodName);
    }
    
    
    
    /**
     * Checks the schema over a plain JDBC connection built from the tenant's current Hibernate
     * properties. It upgrades the schema when newer scripts exist and requires an HQ branch. Any
     * exception becomes a CHECKDB code instead of propagating.
     */
    private int checkDatabase() {
        final String methodName = "checkDatabase";
        logger.enterMethod(methodName);
        int result = CHECKDB_OK;
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            
            Configuration config = HibernateContext.getConfiguration(tenant);
            logger.info(methodName, tenant + " : " + config.getProperty("hibernate.connection.url") + ", " +
                    config.getProperty("hibernate.connection.username") + ", " +
                    config.getProperty("hibernate.default_catalog"));
            
            boolean valid = false;
            
            String url = "";
            String driver = config.getProperty("hibernate.connection.driver_class");
            if (driver.equals("com.mysql.jdbc.Driver")) {
                Class.forName("com.mysql.jdbc.Driver");
                
                url = config.getProperty("hibernate.connection.url");
                
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
                
                url += ("user=" + config.getProperty("hibernate.connection.username")
                        + "&password=" + config.getProperty("hibernate.connection.password"));
                
            } else if (driver.equals("org.h2.Driver")){
                Class.forName("org.h2.Driver");
                
                // H2 takes credentials as semicolon settings, for example "...;USER=u;PASSWORD=p".
                url = config.getProperty("hibernate.connection.url") + ";USER=" + config.getProperty("hibernate.connection.username") +
                        ";PASSWORD=" + config.getProperty("hibernate.connection.password");
                
            } else {
                throw new GazelleException("Unsupported Database : " + driver);
            }
            
            
            conn = DriverManager.getConnection(url);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT svalue FROM " + config.getProperty("hibernate.default_catalog") +".tblmetadata where skey = 'dbversion'");
            
            if (rs.next()) {
                // A non-numeric value makes parseInt throw, which counts as a general failure and
                // so triggers a reset.
                databaseVersion = Integer.parseInt(rs.getString(1));
                valid = true;
            }
            rs.close();
            stmt.close();
            conn.close();
            
            rs = null;
            stmt = null;
            conn = null;
            
            // No dbversion row is treated as a general failure, so configureDatabase resets the
            // schema.
            if (valid == false)
                throw new GazelleException("Empty databaseVersion");
            
            logger.debug(methodName, "databaseVersion : " + databaseVersion);
            
            // Runs only scripts from version folders numbered above the stored version. If any
            // ran, the config is rewritten and Hibernate is refreshed.
            boolean altered = alterDatabaseSchema(databaseVersion);
            if (altered) {
                configureHibernate();
            }
            
            valid = false;
            // Reopens with the URL built before the upgrade, on the assumption that the scripts do
            // not change the connection settings.
            conn = DriverManager.getConnection(url);
            
            // The version is re-read only after scripts ran, so databaseVersion reflects the
            // upgraded schema.
            if (altered) {
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT svalue FROM " + config.getProperty("hibernate.default_catalog") +".tblmetadata where skey = 'dbversion'");
                if (rs.next()) {
                    databaseVersion = Integer.parseInt(rs.getString(1));
                }
                rs.close();
                stmt.close();
                
                logger.debug(methodName, "databaseVersion (altered) : " + databaseVersion);
            }
            
            stmt = conn.createStatement();
            
            rs = stmt.executeQuery("SELECT * FROM " + config.getProperty("hibernate.default_catalog") +".tblbranch");
            
            // Every branch row is scanned. The check passes if at least one row's type equals HQ,
            // ignoring case.
            while (rs.next()) {
                String type = rs.getString("type");
                if (type.equalsIgnoreCase("HQ")) {
                    valid = true;
                }
            }
            
            rs.close();
            stmt.close();
            conn.close();
            
            rs = null;
            stmt = null;
            conn = null;
            
            if (valid == false)
                throw new GazelleException("Invalid HQ Branch");
            
        } catch (Exception e) {
            // The whole cause chain is searched, because the driver may wrap the socket error
            // inside its own exception.
            if (checkWhetherExceptionInstanceOfClass(e, "java.net.ConnectException")) {
                logger.exception(methodName,  e);
                result = CHECKDB_FAIL_COMM;
            } else {
                logger.error(methodName, e.getMessage());
                result = CHECKDB_FAIL_GENERAL;
            }
        } finally {
            
            // Each resource is closed separately so that one failing close still lets the others
            // run. The references are set to null after normal closes, which makes these closes
            // no-ops in that case.
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                logger.exception(methodName, e);
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception e) {
                logger.exception(methodName, e);
            }
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
                logger.exception(methodName, e);
            }
        }
        
        logger.exitMethod(methodName, result);
        return result;
    }
    
    
    private String getMySQLJDBCURL(String host, String port) {
        final String methodName = "getMySQLJDBCURL";
        logger.enterMethod(methodName, host, port);
        
        String jdbcURL = "jdbc:mysql://" + host + ":"+ port;
        
        logger.exitMethod(methodName, jdbcURL);
        
        return jdbcURL;
    }
    
    private String getH2JDBCURL() {
        final String methodName = "getH2JDBCURL";
        logger.enterMethod(methodName);
        // Relative to the working directory unless an app data path is set. In that case the
        // folder is created under that path, and a failed mkdirs is only logged.
        String path = "war/embed/db/h2";
        if (!(SystemInit.getInstance().getAppDataPath() == null || SystemInit.getInstance().getAppDataPath().isEmpty())) {
            path = SystemInit.getInstance().getAppDataPath() + "/" + path;
            File dir = new File(path);
            if (!dir.exists()) {
                boolean result = dir.mkdirs();
                logger.debug(methodName, "mkdir " + path + " : " + result);
            }
        }
        // The CDATA wrapper keeps the semicolons literal when the URL is placed inside the
        // generated XML.
        String jdbcURL = "<![CDATA[jdbc:h2:" + path + "/gazelle;IGNORECASE=TRUE;MVCC=TRUE]]>";
        
        logger.exitMethod(methodName, jdbcURL);
        
        return jdbcURL;
    }
    
    private String getEmbeddedMySQLJDBCURL() {
        final String methodName = "getEmbeddedMySQLJDBCURL";
        logger.enterMethod(methodName);
        
        String path = "war/embed/db/mysql";
        if (!(SystemInit.getInstance().getAppDataPath() == null || SystemInit.getInstance().getAppDataPath().isEmpty())) {
            path = SystemInit.getInstance().getAppDataPath() + "/" + path;
            File dir = new File(path);
            if (!dir.exists()) {
                boolean result = dir.mkdirs();
                logger.debug(methodName, "mkdir " + path + " : " + result);
            }
        }
        
        
        // Embedded MySQL runs on the port from StandAloneConstant with its data under path. The
        // CDATA wrapper keeps the "&" separators from being read as XML entities.
        String jdbcURL = "<![CDATA[jdbc:mysql:mxj://localhost:" + StandAloneConstant.getDBPort() +
                "/?server.socket=/tmp/embedsql.sock&server.basedir=" + path + "&createDatabaseIfNotExist=true&server.initialize-user=true]]>";
        
        logger.exitMethod(methodName, jdbcURL);
        return jdbcURL;
    }
    
    /**
     * Walks the cause chain recursively and matches by substring of the class name, so a subclass
     * whose name contains className also matches. The recursion ends at an exception that has no
     * cause.
     */
    private boolean checkWhetherExceptionInstanceOfClass(Throwable ex, String className) {
        
        if (ex.getCause() == null) {
            return ex.getClass().getName().contains(className);
        } 
        
        if (ex.getClass().getName().contains(className)) {
            return true;
        }
        
        return checkWhetherExceptionInstanceOfClass(ex.getCause(), className);
    }
    
    
    /**
     * Returns script paths for one database type, across every version folder whose numeric name
     * is greater than minVersion, in ascending version order. An exception is logged and whatever
     * had been gathered so far is returned.
     */
    private List<String> getSQLScripts(String databaseType, int minVersion) {
        final String methodName = "getSQLScripts";
        logger.enterMethod(methodName, databaseType, minVersion);
        
        List<String> ret = new ArrayList<String>();
        
        try {
            String baseSQLPath = SystemInit.getInstance().getBaseServerPath()+ "/res/database";
            File baseSQLDir = new File(baseSQLPath);
            
            if (baseSQLDir.exists() && baseSQLDir.isDirectory()) {
                // Only folders with an integer name count. Hidden entries and names such as
                // "readme" are skipped.
                File[] files = baseSQLDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File arg0) {
                        if (arg0.getName().startsWith("."))
                            return false;
                        else{
                            try {
                            Integer.parseInt(arg0.getName());
                            return true;
                            } catch (Exception e) {
                                return false;
                            }
                        }
                    }
                });
                
                // Sorting is numeric, so folders 2 and 10 run in the order 2 then 10. A string
                // sort would put 10 first.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        Integer v1 = Integer.parseInt(f1.getName());
                        Integer v2 = Integer.parseInt(f2.getName());
                        
                        return v1.compareTo(v2);
                    }
                });
                
                for (File file : files) {
                    int version = Integer.parseInt(file.getName());
                    // With folders 1, 2 and 10 and minVersion 2, only folder 10 contributes
                    // scripts.
                    if (version > minVersion) {
                        ret.addAll(getSQLScripts_(file.getAbsolutePath(), databaseType));
                    }
                }
            }
            
        } catch (Exception e) {
            logger.exception(methodName, e);
        }
        
        logger.exitMethod(methodName, ret);
        return ret;
    }
    
    /**
     * Lists the scripts in baseVersionPath/databaseType in numeric order of their names without
     * ".sql". For example, 2.sql runs before 10.sql. A missing folder gives an empty list.
     */
    private List<String> getSQLScripts_(String baseVersionPath, String databaseType) {
        final String methodName = "getSQLScripts_";
        logger.enterMethod(methodName, baseVersionPath, databaseType);
        
        List<String> ret = new ArrayList<String>();
        
        try {
            String dirPath = baseVersionPath + "/" + databaseType;
            File dirFile = new File(dirPath);
            
            if (dirFile.exists() && dirFile.isDirectory()) {
                File[] files = dirFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File arg0) {
                        if (arg0.getName().startsWith("."))
                            return false;
                        else{
                            try {
                            // Only the ".sql" text is removed before parsing, so a file named just
                            // "5" is also accepted.
                            Integer.parseInt(arg0.getName().replace(".sql", ""));
                            return true;
                            } catch (Exception e) {
                                return false;
                            }
                        }
                    }
                });
                
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        Integer v1 = Integer.parseInt(f1.getName().replace(".sql", ""));
                        Integer v2 = Integer.parseInt(f2.getName().replace(".sql", ""));
                        
                        return v1.compareTo(v2);
                    }
                });
                
                for (File file : files) {
                    ret.add(file.getAbsolutePath());
                }
            }
            
        } catch (Exception e) {
            logger.exception(methodName, e);
        }
        
        logger.exitMethod(methodName, ret);
        return ret;
    }
    
    /**
     * Runs a BACKUP operation through DatabaseHandler, with the schema-alteration flag set, and no
     * second argument. It returns false if the operation throws, and true otherwise, whatever
     * result it reports.
     */
    private boolean backupDatabase() {
        final String methodName = "backupDatabase";
        logger.enterMethod(methodName);
        
        try {
            Database action = new Database(Database.DatabaseOperation.BACKUP);
            DatabaseHandler handler = new DatabaseHandler();
            handler.setAlterDatabaseSchema(true);
            DatabaseResponse response = handler.execute(action, null);
            logger.warn(methodName, "BACKUP : " + response.getResult());
            
        } catch (Exception e) {
            logger.exception(methodName, e);
            logger.exitMethod(methodName, false);
            return false;
        }
        
        logger.exitMethod(methodName, true);
        return true;
    }
    
    /**
     * Picks the script type from the driver class name and runs every script for versions above
     * currentDBVersion through DatabaseReset, against the shared hibernate.cfg.xml. It returns
     * true only when at least one script was found and run. A driver that is neither MySQL nor H2
     * yields no scripts.
     */
    private boolean alterDatabaseSchema(int currentDBVersion) throws GazelleException {
        final String methodName = "alterDatabaseSchema";
        logger.enterMethod(methodName, currentDBVersion);
        boolean altered = false;
        
        String hibCfgPath = SystemInit.getInstance().getBaseServerPath() +
                            "/WEB-INF/classes/hibernate.cfg.xml";
        
        List<String> sqlScriptsPath = new ArrayList<String>();
        
        
        
        Configuration config = HibernateContext.getConfiguration(tenant);
        if (config.getProperty("hibernate.connection.driver_class").toLowerCase().contains("mysql")) {
            String databaseType = "mysql";
            List<String> scripts = getSQLScripts(databaseType, currentDBVersion);
            sqlScriptsPath.addAll(scripts);
        } else if (config.getProperty("hibernate.connection.driver_class").toLowerCase().contains("h2")) {
            String databaseType = "h2";
            List<String> scripts = getSQLScripts(databaseType, currentDBVersion);
            sqlScriptsPath.addAll(scripts);
        }
            
        
        logger.debug(methodName, "SQL Scripts : " + sqlScriptsPath.toString());
        
        
        if (sqlScriptsPath.isEmpty()) {
            logger.debug(methodName, "No db scripts for your database : " +
                    config.getProperty("hibernate.connection.driver_class") +
                    " and version > " + currentDBVersion);
        } else {
            
            // A backup is considered only for upgrades of an existing schema. A reset with -1
            // never backs up, and a failed backup stops the upgrade before any script runs.
            if (currentDBVersion >= 0) {  
                if (isBackupBeforeUpgrade()) {
                    logger.warn(methodName, "Backing up database");
                    boolean result = backupDatabase();
                    logger.warn(methodName, "Backup database result : " + result);
                    
                    if (!result) {
                        throw new GazelleException("Database backup failed");
                    }
                    
                }
            }
            
            logger.warn(methodName, "Running db scripts : " + sqlScriptsPath.toString());
            
            DatabaseReset dr = new DatabaseReset(hibCfgPath, sqlScriptsPath);
            dr.run();
            altered = true;
        }
                
        logger.exitMethod(methodName, altered);
        return altered;
    }

    /**
     * Reflects the last configureDatabase call. It stays false before the first call and after any
     * failed step.
     */
    public boolean isDatabaseOk() {
        return databaseOk;
    }
    
   
    private boolean isBackupBeforeUpgrade() {
        return BACKUP_BEFORE_UPGRADE;
    }
    
    /**
     * The schema version read during the last check, possibly the version after an upgrade. It is
     * -1 if no version row has ever been read.
     */
    public int getDatabaseVersion() {
        return databaseVersion;
    }
}
