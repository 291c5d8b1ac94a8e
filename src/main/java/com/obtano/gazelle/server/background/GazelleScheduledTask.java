/*
 * Timer task that runs periodic housekeeping, keyed off an iteration counter bumped once at the
 * end of each run. Every run sends queued email and SMS, plus connector heartbeats when the
 * service is enabled. In cloud mode, every 15th run cleans up tenants. Every 40th run deletes
 * day-old temporary files and refreshes each tenant's entitlements and settings, and five runs
 * later tenant databases are backed up and tenant data refreshed.
 */
package com.obtano.gazelle.server.background;

import com.obtano.gazelle.server.communicate.Email;
import com.obtano.gazelle.server.communicate.SMS;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.storage.Storage;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.GazelleConnectorManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.server.util.CloudUtil;
import com.obtano.gazelle.server.util.DatabaseUtil;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class GazelleScheduledTask extends TimerTask {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(GazelleScheduledTask.class);
	/**
	 * Starts at 1, so the modulus checks see 1, 2, 3 and so on; with the listener's three-minute
	 * period, the 40th run comes about two hours after the first.
	 */
	private int iteration = 1;
	/**
	 * Tenant to the time of its last successful backup; written only after the external store
	 * succeeds, so a failed backup is retried at the next backup slot.
	 */
	private Map<String, Date> backupMap = new HashMap<String, Date>(); 

	@Override
	public void run() {
		String methodName = "run";
		logger.enterMethod(methodName);
		synchronized(this) {

			// For Cloud
			// 15th run
			if (SystemConstant.isCloud()) {
				// Fires on runs 15, 30, 45 and so on; a failure is logged and the rest of the run
				// continues.
				if (iteration % 15 == 0) {
					try {
						TenantManager.getInstance().cleanUpTenants();
					} catch (Exception e) {
						logger.exception(methodName, e);
					}
				}
			}

			// Standard
			// 40th run
			if (iteration % 40 == 0) {

				logger.debug(methodName, "Delete Temp, Refresh Settings");
				// The entitlement and settings refreshes each have their own try block, so one
				// failure is logged and later steps and tenants still run.
				for (String tenant : TenantManager.getInstance().getAllInitialisedTenants()) {

					// Remove > 24 hours files from Temp Folder
					FileUtil.deleteFilesOlderThanNHours(new File(SettingsManager.getInstance(tenant).getTemporaryDirectory()), 24);
					try {
						EntitlementManager.getInstance(tenant).refreshGazelleEntitlement();
					} catch (GazelleException e) {
						logger.exception(methodName, e);
					}
					try {
						SettingsManager.getInstance(tenant).refresh();
					} catch (GazelleException e) {
						logger.exception(methodName, e);
					}

				}
			}

			// Standard
			// Every run
			if (iteration % 1 == 0) {

				// Gazelle Service is Running Only
				if (SystemConstant.isGazelleServiceEnabled()) {
					logger.debug(methodName, "Send Heartbeats");
					GazelleConnectorManager.getInstance().sendHeartbeats();
				}

				// Any iteration modulo 1 is zero, so this block runs on every call.
				logger.debug(methodName, "Send Mail, SMS");
				Email.getInstance().sendQueuedEmails();
				SMS.getInstance().sendQueuedSMS();

			}

			// Standard
			// 5 runs after every 40th run
			if (iteration % 40 == 5) {
				// Fires on iterations 5, 45, 85 and so on; each tenant's backup failure is caught
				// on its own.
				logger.debug(methodName, "Backup Database Starting");
				Date now = new Date();
				for (String tenant : TenantManager.getInstance().getAllInitialisedTenants()) {

					// Auto backup enabled, online, and not yet backed up today
					if (SettingsManager.getInstance(tenant).getServerAutoBackup().equalsIgnoreCase("true") && !SystemConstant.isOffline() && (backupMap.get(tenant) == null || DateUtil.compareDate(now, backupMap.get(tenant)) != 0)) {
						try {

							// Database backup
							DateFormat df = new SimpleDateFormat("ddMMMyy_HHmm");
							// The stored name is backup plus the timestamp and .zip, while the
							// local path joins the temp directory with whatever name
							// databaseBackup returns.
							String fileName = "backup" + df.format(now) + ".zip";

							GazelleContext gazelleContext = new GazelleContext();
							gazelleContext.setTenant(tenant);
							String result = SettingsManager.getInstance(tenant).getTemporaryDirectory() + "/" + DatabaseUtil.databaseBackup(false, gazelleContext);
							logger.info(methodName, "Backup : " + tenant + " : " + fileName);
							Storage.getInstance().externalStore(result, SettingsManager.getInstance(tenant).getStorageBackupPath() + fileName, null, tenant);
							// Stamped with the time the pass began, so every tenant in one pass
							// shares the same date.
							backupMap.put(tenant, now);

						} catch (Exception e) {
							logger.exception(methodName, e);
						}
					}
				}
				logger.debug(methodName, "Backup Database Completed");
				logger.debug(methodName, "Refresh Tenant Data");
				// Runs once per backup slot, whether or not any backup succeeded.
				CloudUtil.refreshTenantData();
			}

			// Increment Iteration
			iteration++;
		}
		logger.exitMethod(methodName);
	}
}
