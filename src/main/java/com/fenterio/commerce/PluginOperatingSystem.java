package com.fenterio.commerce;

/**
 * Platform a plugin definition applies to.
 */
public enum PluginOperatingSystem {
	All,
	Android,
	Windows
}
