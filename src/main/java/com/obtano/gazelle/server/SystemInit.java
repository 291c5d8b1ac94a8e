/*
 * Starts up the server side of the web application once, through a lazily created shared instance.
 * initialiseSystem fixes the exploded WAR root first, because the logging setup, the properties
 * file, the temporary directory and the report template are all found relative to it. It then
 * loads gazelle.properties before resolving the application data path, which falls back on those
 * properties, and loads partner properties before reading the default partner for the start-up
 * banner. Failures in the connector service, the tenant set-up or the test report are logged
 * without stopping start-up, while any other failure leaves as a GazelleException.
 */
package com.obtano.gazelle.server;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.GazelleConnectorManager;
import com.obtano.gazelle.server.system.PartnerManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.server.util.GazelleContextUtil;
import com.obtano.gazelle.server.util.ReportUtil;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleProperties;
import com.obtano.gazelle.shared.system.PartnerProperties;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.log4j.PropertyConfigurator;

public class SystemInit {
	
	final static GazelleLogger logger = GazelleLoggerFactory.getLogger(SystemInit.class);
	private String appDataPath;
	/**
	 * Holds "." until initialiseSystem replaces it with the servlet context's real path, stored
	 * without a trailing slash.
	 */
	private String baseServerPath = ".";
	private GazelleProperties gazelleProperties;
	/**
	 * Created on first call to getInstance and kept for the life of the class loader, so the paths
	 * and properties set during start-up are visible to every later caller.
	 */
	private static SystemInit INSTANCE = null;
	
	public static SystemInit getInstance() {
		if(INSTANCE == null){
			INSTANCE = new SystemInit();
		}
		return INSTANCE;
	}
	
	private SystemInit(){
		
	}
	
	/**
	 * Synchronized so two start-up calls cannot interleave their writes to the shared path and
	 * property fields.
	 */
	public synchronized void initialiseSystem(ServletContext servletContext) throws GazelleException {
		final String methodName = "initialiseSystem";
		try{
			baseServerPath = servletContext.getRealPath("/");
			
			// getRealPath returns null when the application is served from a packed archive, and
			// every later file lookup here needs a real directory.
			if(baseServerPath == null){
				final GazelleException e =new GazelleException("Base server path is null, you should run the software as an exploded WAR");
				logger.exception(methodName, e);
				throw e;
			}
			
			// Removes one trailing slash so that appended paths do not double it; for example
			// "/srv/webapp/" becomes "/srv/webapp", and the properties file is then read from
			// "/srv/webapp/WEB-INF/classes/gazelle.properties".
			if(baseServerPath.endsWith("/") == true){
				baseServerPath = baseServerPath.substring(0, baseServerPath.length() - 1);
			}
			
			// Runs before the properties are read, so log4j is configured before any later step
			// logs.
			initLogging();
			
			final String gazellePropertiesPath = baseServerPath + "/WEB-INF/classes/gazelle.properties";
			final Properties props = new Properties();
			final FileReader propsReader = new FileReader(new File(gazellePropertiesPath));
			try{
				props.load(propsReader);
			}finally{
				propsReader.close();
			}
			setGazelleProperties(GazelleContextUtil.constructGazelleProperties(props));
			
			// Must follow setGazelleProperties, because initAppDataPath reads getAppData from
			// those properties when the environment variable is unset.
			initAppDataPath(servletContext);
			
			logEnvironment();
			// The returned path, or "Error" when the directory cannot be made, is not used here.
			initTemporaryDirectory();
			initPartnerManager();
			
			TenantManager.getInstance().setStandAloneInitParameter(servletContext.getInitParameter("STANDALONE"));
			
			if(SystemConstant.isGazelleServiceEnabled() == true){
				try {
					GazelleConnectorManager.getInstance().start();
				} catch (Exception e) {
					logger.exception(methodName, e);
				}
			}
			
			// Outside cloud mode, one tenant is set up with the fixed key, and then a test report
			// is rendered for that same key.
			if(!SystemConstant.isCloud()){
				try {
					TenantManager.getInstance().initialiseTenant("b0bfa14759");
					initJasperReport();
				} catch (Exception e) {
					logger.exception(methodName, e);
				}
			}
			
			// Relies on initPartnerManager having loaded partner properties earlier in this
			// method.
			PartnerProperties partnerProperties = PartnerManager.getInstance().getDefaultPartnerPropertiesServer().getPartnerProperties();
			
			final String serverInfo = servletContext.getServerInfo();
			logger.info(methodName, "Server Info : " + serverInfo);
			logger.info(methodName, "Base Server Path : " + baseServerPath);
			logger.info(methodName, partnerProperties.getProductNameLong() + " v" + getGazelleProperties().getVersion() + " (" + getGazelleProperties().getBuild() + " " + getGazelleProperties().getBuildDate() + ")" + " Started...");
			
		}catch(Exception e){
			if(e instanceof GazelleException){
				throw (GazelleException)e;
			}
			throw new GazelleException(e);
		}
	}
	
	/**
	 * When the file is missing, the error goes to standard error because log4j has not been
	 * configured yet.
	 */
	void initLogging(){
		final String methodName = "initLogging";
		final String log4jfile = baseServerPath + "/WEB-INF/classes/log4j.run.properties";
		if(new File(log4jfile).exists()){
			PropertyConfigurator.configure(log4jfile);
			logger.debug(methodName, "Logging Properties : " + log4jfile);
		}else{
			System.err.println("Logging Configuration Error : " + log4jfile);
		}
	}
	
	/**
	 * Renders the heading report with no data into a uniquely named PDF in the tenant's temporary
	 * directory. If the precompiled .jasper file is present it is loaded; otherwise the .jrxml
	 * source is compiled. Any error is logged and not rethrown.
	 */
	void initJasperReport(){
		final String methodName = "initJasperReport";
		logger.enterMethod(methodName);
		try{
			final String fileName = FileUtil.generateUniqueFileName("test", "pdf");
			final String filePath = SettingsManager.getInstance("b0bfa14759").getTemporaryDirectory() + "/" + fileName;
			
			final String relativePath = "/WEB-INF/classes/com/obtano/gazelle/server/report/def/rpt_Heading.jrxml";
			
			final String xmlPath = SettingsManager.getBaseServerPath() + relativePath;
			// Derives the compiled file's name from the source file's name, for example
			// rpt_Heading.jrxml becomes rpt_Heading.jasper in the same folder.
			final String jasperPath = xmlPath.replace(".jrxml", ".jasper");
			
			File jrxmlFile = new File(xmlPath);
			File jasperFile = new File(jasperPath);
			JasperReport jasperReport = null;
			
			if(jasperFile.exists()){
				jasperReport = (JasperReport)JRLoader.loadObjectFromLocation(jasperPath);
			}else{
				jasperReport = ReportUtil.compileJRXML(jrxmlFile, true);
			}
			
			final JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, new HashMap(), new JREmptyDataSource());
			final JRPdfExporter jrPdfExporter = new JRPdfExporter();
			jrPdfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			jrPdfExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, filePath);
			jrPdfExporter.exportReport();
			
		}catch(Exception e){
			logger.exception(methodName, e);
		}
		logger.exitMethod(methodName);
	}
	
	/**
	 * Writes every environment variable and its value at debug level.
	 */
	void logEnvironment(){
		final String methodName = "logEnvironment";
		logger.enterMethod(methodName);
		
		final Map<String, String> envMap = System.getenv();
		for(final String key : envMap.keySet()){
			logger.debug(methodName, key + " = " + envMap.get(key));
		}
		
		logger.exitMethod(methodName);
	}
	
	/**
	 * Makes sure the gazelle folder under tmp in the server base path exists, creating any missing
	 * parent folders. It returns that path, or "Error" if the folders could not be created.
	 */
	private String initTemporaryDirectory() {
		final String methodName = "initTemporaryDirectory";
		logger.enterMethod(methodName);
		String ret = "Error";
		
		final String tempDirStr = getBaseServerPath() + "/tmp/gazelle";
		final File tempDir = new File(tempDirStr);
		if(tempDir.exists()){
			ret = tempDirStr;
		} else {
			if(tempDir.mkdirs()){
				ret = tempDirStr;
			}
		}
		
		logger.debug(methodName, "Gazelle Temp : " + ret);
		logger.exitMethod(methodName, ret);
		return ret;
	}
	
	/**
	 * Takes the first non-empty value from the GAZELLE_APPDATA environment variable, then the
	 * appData property, then the servlet init parameter of the same name, and creates that
	 * directory if it is missing.
	 */
	private void initAppDataPath(ServletContext servletContext){
		final String methodName = "initAppDataPath";
		logger.enterMethod(methodName, servletContext);
		
		appDataPath = System.getenv("GAZELLE_APPDATA");
		if(appDataPath == null || appDataPath.isEmpty()) {
			appDataPath = getGazelleProperties().getAppData();
			if(appDataPath == null || appDataPath.isEmpty()) {
				appDataPath = servletContext.getInitParameter("GAZELLE_APPDATA");
			}
		}
		
		if(appDataPath != null && !appDataPath.isEmpty()){
			// Replaces every "~" with the user's home directory, so "~/gazelle" becomes that home
			// directory followed by "/gazelle".
			appDataPath = appDataPath.replace("~", System.getProperty("user.home"));
			final File dir = new File(appDataPath);
			if(!dir.exists()){
				// A failed mkdirs is only logged; start-up continues with the path unchanged.
				final boolean result = dir.mkdirs();
				logger.info(methodName, "mkDir " + dir.getAbsolutePath() + " : " + result);
			}
		}
		
		// "Default" is logged only when no source gave a value.
		logger.info(methodName, "Application Data Path : " + (appDataPath == null ? "Default" : appDataPath));
		
		logger.exitMethod(methodName);
	}
	
	private void initPartnerManager(){
		final String methodName = "initPartnerManager";
		logger.enterMethod(methodName);
		
		PartnerManager partnerManager = PartnerManager.getInstance();
		partnerManager.loadPartnerPropertiesServer();
		
		logger.exitMethod(methodName);
	}
	
	public String getBaseServerPath(){
		return baseServerPath;
	}

	public void setAppDataPath(String appDataPath) {
		this.appDataPath = appDataPath;
	}

	public String getAppDataPath() {
		return appDataPath;
	}

	public void setGazelleProperties(GazelleProperties gazelleProperties) {
		this.gazelleProperties = gazelleProperties;
	}

	public GazelleProperties getGazelleProperties() {
		return gazelleProperties;
	}
	
}
