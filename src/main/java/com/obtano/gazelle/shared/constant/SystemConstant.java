/*
 * Request parameter names, a main tenant key, base web addresses and deployment switches. The
 * three switch methods return constant values, so as written the cloud and offline modes are
 * always off and the service flag is always on.
 */
package com.obtano.gazelle.shared.constant;

public class SystemConstant {
	
	/**
	 * Names of the request parameters carrying the tenant, e-mail and instance id; the tenant one
	 * is just the letter a.
	 */
	public static final String TENANT_REQUEST_PARAM = "a";
	public static final String EMAIL_REQUEST_PARAM = "email";
	public static final String INSTANCEID_REQUEST_PARAM = "instanceid";
		
	public static final String TENANT_MAIN = "b0bfa14759";
	
	public static final String OBTANO_URL = "http://www.vendor.example";
	public static final String PHOSTERTSOFT_GAZELLE_URL = "http://www.vendor.example/sw/gazelle";
	public static final String GAZELLE_URL = "http://gazelle.vendor.example";
	public static final String GAZELLE_TENANT_URL = "http://gazelle.vendor.example/cloud/tenants";
	public static final String GAZELLE_TENANT_PROPERTIES_URL = "http://gazelle.vendor.example/cloud/tenants/gazelle---.properties";
	public static final String GAZELLE_CLOUD_URL = "https://cloud.vendor.example";

	public static boolean isCloud(){
		return false;
	}

	public static boolean isOffline(){
		return false;
	}
	
	private static final boolean IS_CLOUD = false;
	private static final boolean IS_OFFLINE = false;
	private static final boolean IS_GAZELLESERVICE_ENABLED = true;
	
	public static boolean isGazelleServiceEnabled(){
		return IS_GAZELLESERVICE_ENABLED;
	}
}
