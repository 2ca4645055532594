/*
 * Reports the SDK version from CommerceSdkVersion and pairs it with the fixed module name
 * commerce-unifiedgateway in an ECLVersionInfo.
 */
package com.fenterio.commerce;

public class ECLUnifiedGatewayInformation {


    public static String getVersion() {
        return CommerceSdkVersion.getSdkVersion();
    }

    public static ECLVersionInfo getVersionInfo() {
        return new ECLVersionInfo("commerce-unifiedgateway" , getVersion());
    }
}
