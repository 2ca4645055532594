/*
 * Supplies the SDK version string, read through VersionInfo from core_versioninfo.properties,
 * which is loaded once at class initialization.
 */
package com.fenterio.commerce;

import java.util.Properties;

class CommerceSdkVersion extends VersionInfo {

  private static final String VERSION_PROPERTY_KEY = "CommerceSDKVersion";
  private static final Properties PROPERTIES = new Properties();

  static {
    loadProperties(PROPERTIES, "core_versioninfo.properties");
  }

  static String getSdkVersion() {
    return getVersion(PROPERTIES, VERSION_PROPERTY_KEY);
  }

}
