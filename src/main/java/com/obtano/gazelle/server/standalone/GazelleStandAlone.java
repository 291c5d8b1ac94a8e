package com.obtano.gazelle.server.standalone;

import com.obtano.gazelle.server.constant.StandAloneConstant;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.PartnerPropertiesServer;
import com.obtano.gazelle.server.util.GazelleContextUtil;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.system.GazelleProperties;
import com.obtano.gazelle.shared.system.PartnerProperties;
import com.obtano.gazelle.shared.util.StringUtil;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * Launches Gazelle in stand alone mode (outside an application server/servlet container)
 */
public class GazelleStandAlone {

	final static GazelleLogger logger = GazelleLoggerFactory.getLogger(GazelleStandAlone.class);		

	static GazelleFrame gazelleFrame;
	static GazelleProperties gazelleProperties;
	static PartnerProperties partnerProperties;
	static PartnerPropertiesServer partnerPropertiesServer;
	static boolean gazelleFrameValid = true;

	
	/**
	 * Standalone launch method
	 * @param args 
	 */
	public static void main(String[] args) {
		try {			
			// Order matters: initPartnerProperties reads the partner name from gazelleProperties,
			// and disableAppNap reads partnerPropertiesServer. If a load fails, the field stays
			// null and the NullPointerException ends up in the catch below.
			initGazelleProperties();
			initPartnerProperties();
			disableAppNap();
			
			// Port checks run before any Swing frame or Jetty server exists, so a clash only shows
			// a dialog and main returns without starting anything.
			if(isPortClash()) {
				JOptionPane.showMessageDialog(null, 
						StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "portClash") , partnerProperties)
						, GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "error"),JOptionPane.ERROR_MESSAGE);
				
			} else if (isOfflineAndDesktopClash()) { 
				JOptionPane.showMessageDialog(null, 
						StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "offlineAndDesktopClash") , partnerProperties)
						, GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "error"),JOptionPane.ERROR_MESSAGE);
			} else {				
				gazelleFrame = new GazelleFrame(gazelleProperties, partnerProperties);			
				gazelleFrame.setVisible(true);
				if(!SystemConstant.isOffline()) {
					gazelleFrame.appendMessage(StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "gazelleLoadingPleaseWait") , partnerProperties));
				} else {
					gazelleFrame.appendMessage(StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "gazelleOfflineLoadingPleaseWait") , partnerProperties));					
				}
	
				// This call blocks in server.join until the server stops, so nothing after it in
				// main runs while Gazelle is up.
				runFromSource(args);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs from the war folder using an embedded jetty server
	 * 
	 * @param args
	 * @throws Exception
	 */
	private static void runFromSource(String[] args) throws Exception {
		final String methodName = "runFromSource";
		logger.enterMethod(methodName);
		Server server = new Server(StandAloneConstant.getPort());

		WebAppContext context = new WebAppContext();
		
		context.setDescriptor("war/WEB-INF/web.xml");
		context.setResourceBase("war");
		context.setContextPath("/");
		
		// False makes Jetty load classes from the webapp before the launcher's classpath, as the
		// servlet spec prefers.
		context.setParentLoaderPriority(false);

		initParams(context,args);		

		server.setHandler(context);

		// The monitor is built before server.start. Its constructor binds the monitor port and
		// throws if that port is taken, so the server never starts in that case.
		Thread monitor = new MonitorThread(server);
		monitor.start();
		server.start();
		openBrowser();
		// The monitor thread is a daemon, so the JVM does not stay alive for it. Shutdown comes
		// through System.exit in the monitor rather than from returning here.
		server.join();
		System.out.println(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "serverStopped"));
		logger.exitMethod(methodName);
	}

	/**
	 * Run from a deployable war (starts server on port defined in StandAloneConstant)
	 * 
	 * @param warPath
	 *            the path to the war file to serve
	 */
	private static void runFromWar(String warPath, String[] args) throws Exception {
		final String methodName = "runFromWar";
		logger.enterMethod(methodName,warPath);
		Server server = new Server(StandAloneConstant.getPort());

		WebAppContext context = new WebAppContext();

		context.setContextPath("/");
		// Same start-up as runFromSource, except Jetty serves a packed war instead of the war
		// folder.
		context.setWar(warPath);		
		context.setParentLoaderPriority(false);

		initParams(context,args);

		server.setHandler(context);

		Thread monitor = new MonitorThread(server);
		monitor.start();
		server.start();
		openBrowser();
		server.join();
		System.out.println(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "serverStopped"));
		logger.exitMethod(methodName);
	}

	

	/**
	 * Disable app napping on Mac OS X 10.9.
	 * 
	 * Changes command is:
	 * 
	 * defaults write [Bundle Identifier] NSAppSleepDisabled -bool YES
	 * 
	 */
	private static void disableAppNap() {

		final String methodName = "disableAppNap";
		logger.enterMethod(methodName);

		try {

			final String os = System.getProperty("os.name").toLowerCase();
			final String version = System.getProperty("os.version").toLowerCase();

			// This is a substring match, so any version string containing "10.9" qualifies, for
			// example "10.9.5".
			if (os.contains("mac") && version.contains("10.9")) {
				String bundleId = partnerPropertiesServer.getBundleId();
				if(SystemConstant.isOffline()) {
					bundleId += "Offline"; //special case so if desktop and offline running versions run together app dirs and other settings like app nap changes in mac are different 					
				}
				final String command = "defaults write " + bundleId + " NSAppSleepDisabled -bool YES";
				// The process is started and not waited on. Any failure is only logged, and the
				// launch continues.
				Runtime.getRuntime().exec(command);
			}
		} catch (Exception e) {
			logger.exception(methodName, e);
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Launches the default web browser, if supported, with a direct url to start using the application
	 */
	private static void openBrowser() {
		String location = "http://localhost:" + StandAloneConstant.getPort() + "/";
		
		//add locale so that the configured locale is used even when the browser has no stored preference
		
		String locationAdd = "";		
		String locale = gazelleProperties.getLocale();
		if(locale != null && !locale.isEmpty()) {
			locationAdd += "?locale=" + locale+"&/";
		}		
		location += locationAdd;
		
		System.out.println("~~~~~~~ " + GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "accessUrl") + " : " + location + " ~~~~~~~");
		gazelleFrame.appendMessage(StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "gazelleStartedLaunchingWebBrowser") , partnerProperties));
		
		String networkLocation = "";
		String networkLocationMsg = "";
		try {
			networkLocation = getCurrentEnvironmentNetworkIp();
		} catch(Exception e) { }
		// Addresses starting with "127" are loopback and useless to other machines, so they are
		// reported as none.
		if(networkLocation != null && !networkLocation.isEmpty() && !networkLocation.startsWith("127")) {
			networkLocation = "http://" + networkLocation + ":" + StandAloneConstant.getPort() + "/" + locationAdd;
			networkLocationMsg = networkLocation;
		} else {
			networkLocationMsg = GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "none");
		}
		
		System.out.println("~~~~~~~ " + GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "networkUrl") + " : " + networkLocationMsg + " ~~~~~~~");
		gazelleFrame.completeLoad(location, networkLocation);
		
		
		gazelleFrame.appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "accessUrl") + " : " + location);
		gazelleFrame.appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "networkUrl") + " : " + networkLocationMsg);

		try {
			// getDesktop throws when desktop is unsupported, before the isDesktopSupported check
			// runs. The catch below then shows the same manual-access message.
			final Desktop desktop = Desktop.getDesktop();
			if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {
				final URI uri = new URI(location);

				desktop.browse(uri);
			} else {
				gazelleFrame.appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "unableToLaunchWebBrowser"));
				JOptionPane.showMessageDialog(gazelleFrame, StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "needToAccessManually") , partnerProperties) + location);
			}
		} catch (final Exception e) {
			gazelleFrame.appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "unableToLaunchWebBrowser"));
			JOptionPane.showMessageDialog(gazelleFrame, StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "needToAccessManually") , partnerProperties) + location);
		}
	}

		
	
	private static void initGazelleProperties() {
				
		// The path is relative to the working directory, so the launcher must be started from the
		// folder that holds war.
		String gazellePropsPath  = "war/WEB-INF/classes/gazelle.properties";

		Properties props = new Properties();
		try {
			FileReader reader = new FileReader(new File(gazellePropsPath));
			try {
				props.load(reader);
			} finally {
				reader.close();
			}
			gazelleProperties = GazelleContextUtil.constructGazelleProperties(props);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void initPartnerProperties() {
		
		String partnerPropsPath  = "war/partners/" + gazelleProperties.getPartner() + "/" + "partner.properties";
		
		Properties props = new Properties();
		try {
			FileReader reader = new FileReader(new File(partnerPropsPath));
			try {
				props.load(reader);
			} finally {
				reader.close();
			}
			partnerPropertiesServer = new PartnerPropertiesServer(gazelleProperties.getPartner(),props);
			partnerProperties = partnerPropertiesServer.getPartnerProperties();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Monitors for a specific port being pinged (to shutdown Gazelle)
	 */
	private static class MonitorThread extends Thread {
		private ServerSocket socket;
		private Server server;

		public MonitorThread(Server server) {
			this.server = server;
			setDaemon(true);
			setName(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "stopmonitor"));
			try {
				// Backlog 1 and binding to localhost mean only processes on this machine can reach
				// the stop port.
				socket = new ServerSocket(StandAloneConstant.getMonitorPort(), 1, InetAddress.getByName("localhost"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void run() {
			try {
				// Blocks until the first connection. The line read is ignored, so any single
				// connection triggers shutdown.
				Socket accept = socket.accept();
				BufferedReader reader = new BufferedReader(new InputStreamReader(accept.getInputStream()));
				reader.readLine();
				gazelleFrame.appendMessage(StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "gazelleShuttingDown") , partnerProperties));
				System.out.println(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "shuttingDown"));
				// The pause gives the frame time to show the shutdown message before the server
				// stops and the JVM exits.
				Thread.sleep(1000);
				server.stop();
				accept.close();
				socket.close();
				System.exit(0);
			} catch (Exception e) {
			}
		}
	}
	
	//get user data dir for gazelle automatically based on OS	
	public static String getAppData () {
		// Stays null on systems other than mac, win and linux.
		String appData = null;	
		final String os = System.getProperty("os.name").toLowerCase();
		if (os.contains("mac")) {
			final String directory = partnerProperties.getProductNameShort().replace(" ", ""); //just name without spaces
			appData = System.getProperty("user.home") + "/Library/Application Support/" + directory;			
		} else if (os.contains("win")) {
			final String directory = partnerProperties.getProductNameShort().replace(" ", ""); //just name without spaces
			appData = System.getenv("APPDATA") + "/"+directory;
		} else if (os.contains("linux")) {
			// For a short product name "My App" on Linux this gives ~/.myapp. The Mac and Windows
			// branches keep the capitals, giving MyApp.
			final String directory = partnerProperties.getProductNameShort().toLowerCase().replace(" ", ""); //just name without spaces
			appData = System.getProperty("user.home") + "/."+directory;
		}
		if(SystemConstant.isOffline() && appData != null) {
			appData += "Offline"; //special case so if desktop and offline running versions run together app dirs and other settings like app nap changes in mac are different
		}
		return appData;
	}
	
	/**
	 * Initialize params
	 * 
	 * @param context
	 * @param args
	 */
	private static void initParams(WebAppContext context, String[] args) {

		final String methodName = "initParams";

		final Map initParams = context.getInitParams();
		
		String appData = getAppData();
		
		// add stand alone param and any other option params for h2/mysql
		if (args.length > 0) {
			// Only the first argument selects the database. Any unrecognized value falls back to
			// h2, like having no arguments.
			if (args[0].equalsIgnoreCase("-server")) {
				// -server leaves STANDALONE unset
			} else if (args[0].equalsIgnoreCase("-mysql")) {
				initParams.put("STANDALONE", "mysql");
			} else if (args[0].equalsIgnoreCase("-h2")) {
				initParams.put("STANDALONE", "h2");
			} else {
				initParams.put("STANDALONE", "h2"); //default to h2
			}
		} else {
			initParams.put("STANDALONE", "h2"); //default to h2
		}

		//allow check for skip appdata so default can be overridden
		if(args.length > 1 && args[1].equalsIgnoreCase("-noappdata")) {
			// -noappdata is honored only as the second argument, so a database option must come
			// before it.
			appData = null;
		} 
		
		// When no app data path is set, GAZELLE_APPDATA is left out of the init params instead of
		// being put as null.
		if(appData != null) {
			initParams.put("GAZELLE_APPDATA",appData);
		}
		
		logger.info(methodName, initParams.toString());
	}

	/**
	 * Get network IP address
	 * 
	 * @return the local host address
	 */
	private static String getCurrentEnvironmentNetworkIp() throws UnknownHostException {
	    return InetAddress.getLocalHost().getHostAddress();
	}		
	
	//return true if the server port is already in use
	private static boolean isPortClash() {
		final int portToCheck = StandAloneConstant.getPort();
		return isPortActive(portToCheck);		
	}
	
	//return true if port 10200 (offline) or 10100 (desktop) is in use...offline and desktop hosted versions cannot run at the same time
	private static boolean isOfflineAndDesktopClash() {
		// Each mode checks the other mode's port, so the desktop and offline builds cannot run
		// side by side.
		int portToCheck = StandAloneConstant.PORT_OFFLINE;
		if(SystemConstant.isOffline()) {
			portToCheck = StandAloneConstant.PORT_DESKTOP;
		}
		return isPortActive(portToCheck);				
	}

	private static boolean isPortActive(int portToCheck) {
		Socket socket = null;
		boolean reachable = false;

		try {
		   // A successful connect means something is already listening. Any failure, including a
		   // refused connection or an unknown host, counts as free.
		   socket = new Socket("localhost", portToCheck);
		   reachable = true;
		} catch (Exception e) {

		} finally {
		   if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				/* Ignore */ }
		   }
		}
		return reachable;	
	}
}
