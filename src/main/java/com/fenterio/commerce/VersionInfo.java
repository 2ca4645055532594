/*
 * Static helpers that read version strings from a properties resource on the classpath and look
 * one up by module name, falling back to Unknown.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VersionInfo {
	private static final Logger logger = LoggerFactory.getLogger(VersionInfo.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger,
			VersionInfo.class.getName());

	protected static void loadProperties(Properties properties, String propertiesFileName) {
		// A missing resource yields a null stream and leaves properties unchanged, with no log
		// entry.
		try (InputStream instream = CommerceSdkVersion.class.getClassLoader().getResourceAsStream(propertiesFileName)) {
			if (instream != null) {
				properties.load(instream);
			}
		} catch (IOException ex) {
			commerceLogger.info("failed to load jars_version properties", ex);
		}
	}

	protected static String getVersion(Properties systemProps, String moduleName) {
		if (systemProps != null) {
			String version = systemProps.getProperty(moduleName);
			if (version != null) {
				return version;
			}
		}
		// Null properties or an absent key both give Unknown, never null.
		return "Unknown";
	}

}
