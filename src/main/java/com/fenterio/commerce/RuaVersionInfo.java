package com.fenterio.commerce;

import java.util.Properties;

/**
 * Provides access to the version info contained within {@code rua_versioninfo.properties}.
 */
class RuaVersionInfo extends VersionInfo {
	/**
	 * Filled once in the static initializer below and shared by both getters, so the properties
	 * file is loaded once per class load.
	 */
	private static final Properties ruaVersion;
	private static final String RoamRuaVersion = "RoamRuaVersion";
	private static final String RoamRuaWrapperVersion = "RoamRuaWrapperVersion";

	static {
		ruaVersion = new Properties();
		
		VersionInfo.loadProperties(ruaVersion, "rua_versioninfo.properties");
	}

	/**
	 * Retrieves the RUA wrapper version.
	 *
	 * @return the RUA wrapper version
	 */
	public static String getRuaWrapperVersion() {
		// Whatever getVersion returns for a missing key is passed straight back to the caller.
		return VersionInfo.getVersion(ruaVersion, RoamRuaWrapperVersion);
	}

	/**
	 * Retrieves the RUA version.
	 *
	 * @return the RUA version
	 */
	public static String getRuaVersion() {
		return VersionInfo.getVersion(ruaVersion, RoamRuaVersion);
	}
}
