/*
 * Looks up localized message strings from named resource bundles, caching each loaded bundle by
 * bundle name and locale string in a static concurrent map. The context-taking getString reads the
 * locale from the client session properties and delegates to the string-locale overload. That
 * overload loads and caches a bundle on a miss and turns a missing bundle or key into the key
 * wrapped in exclamation marks. The per-area accessors only fix the bundle name.
 */
package com.obtano.gazelle.server.locale;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

public class GazelleMessages {

	private static GazelleMessages			INSTANCE			= null;

	static GazelleLogger			logger				= GazelleLoggerFactory.getLogger(GazelleMessages.class);

	private GazelleMessages() {

	}

	public static GazelleMessages getInstance() {
		if (INSTANCE == null)
			INSTANCE = new GazelleMessages();
		return INSTANCE;
	}

	/**
	 * Cache key: two locators are equal when both locale and bundle name are equal, and hashCode
	 * covers the same two fields so map lookups match.
	 */
	class BundleLocator {
		private String	locale;
		private String	bundleName;

		public BundleLocator(String bundleName, String locale) {
			this.locale = locale;
			this.bundleName = bundleName;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o == null)
				return false;

			if (!(o instanceof BundleLocator))
				return false;
			else {
				BundleLocator bl = (BundleLocator) o;
				if (this.locale.equals(bl.locale) && this.bundleName.equals(bl.bundleName))
					return true;
				else
					return false;

			}
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(locale, bundleName);
		}
	}

	/**
	 * Shared by all callers; entries are never removed here, so a loaded bundle stays cached.
	 */
	static Map<BundleLocator, ResourceBundle>	map	= new ConcurrentHashMap<BundleLocator, ResourceBundle>();

	public String getString(String bundleName, GazelleContext gazelleContext, String key)
	{
		// With no context the bundle is looked up and cached under an empty locale string.
		String locale = "";
		if (gazelleContext != null)
			locale = gazelleContext.getSessionProperties().getClientLocale();
		return getString(bundleName, locale, key);
	}

	public String getString(String bundleName, String locale, String key)
	{
		final String methodName = "getString";
		try
		{
			BundleLocator bundleLocator = new BundleLocator(bundleName, locale);
			ResourceBundle resourceBundle = map.get(bundleLocator);
			// Two threads missing at once may both load the bundle; the later put replaces the
			// earlier entry.
			if (resourceBundle == null)
			{
				logger.debug(methodName, "Creating ResourceBundle for : " + bundleName + ", " + locale + ", Key request : " + key);
				// The locale string is passed as the Locale language, e.g. en.
				resourceBundle = ResourceBundle.getBundle(bundleName, new Locale(locale));
				logger.debug(methodName, "ResourceBundle Result : " + resourceBundle);
				map.put(bundleLocator, resourceBundle);
			}
			return resourceBundle.getString(key);
		}
		catch (MissingResourceException mre)
		{
			// A missing key such as payment yields !payment!; a failed bundle load caches nothing,
			// so the next call tries again.
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}

	public String getActionHandlerMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages", gazelleContext, key);
	}

	public String getBarcodeMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.BarcodeMessages", gazelleContext, key);
	}

	public String getCommunicateMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.CommunicateMessages", gazelleContext, key);
	}

	public String getDatabaseMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.DatabaseMessages", gazelleContext, key);
	}

	public String getFunctionMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.FunctionMessages", gazelleContext, key);
	}

	/**
	 * Takes a locale string rather than a context, so it reads no session properties.
	 */
	public String getStandaloneMessage(String locale, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.StandaloneMessages", locale, key);
	}

	public String getTranscriptMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.TranscriptMessages", gazelleContext, key);
	}

	public String getSystemMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.SystemMessages", gazelleContext, key);
	}

	public String getUtilMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.UtilMessages", gazelleContext, key);
	}

	public String getWWWMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.WWWMessages", gazelleContext, key);
	}
	
	public String getCRUDValidatorMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.CRUDValidatorMessages", gazelleContext, key);
	}

	public String getCRUDMessage(GazelleContext gazelleContext, String key)
	{
		return getString("com.obtano.gazelle.server.locale.properties.CRUDMessages", gazelleContext, key);
	}

}
