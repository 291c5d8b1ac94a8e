package com.obtano.gazelle.server.constant;

import com.obtano.gazelle.shared.constant.SystemConstant;

/**
 * The desktop edition listens on 10100 and the offline edition on 10200, each with its stop
 * monitor on the next port and its embedded database on the one after.
 */
public class StandAloneConstant {
	public static final int PORT_DESKTOP = 10100;
	public static final int PORT_OFFLINE = 10200;

	public static int getPort() {
		return SystemConstant.isOffline() ? PORT_OFFLINE : PORT_DESKTOP;
	}

	public static int getMonitorPort() {
		return getPort() + 1;
	}

	public static int getDBPort() {
		return getPort() + 2;
	}
}
