/*
 * Reads the wrapper and RBA version strings from rba_versioninfo.properties, which is loaded into
 * one shared Properties object when the class initializes, using VersionInfo's loadProperties and
 * getVersion.
 */
package com.fenterio.commerce;

import java.util.Properties;

class RBAVersionInfo extends VersionInfo {
	private static final String wrapperVersionKey = "IngenicoRbaWrapperVersion";
	private static final String rbaVersionKey = "IngenicoRbaVersion";

	private static final Properties properties = new Properties();
	static {
		loadProperties(properties, "rba_versioninfo.properties");
	}

	static String getWrapperVersion() {
		return getVersion(properties, wrapperVersionKey);
	}

	static String getRbaVersion() {
		return getVersion(properties, rbaVersionKey);
	}
}
