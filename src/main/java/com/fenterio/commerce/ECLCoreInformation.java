package com.fenterio.commerce;

/**
 * Measurable metadata about the Core Module.
 */
public class ECLCoreInformation {

    /**
     * The same shared SDK version that ECLConvergeInformation reports.
     */
    public static String getVersion() {
        return CommerceSdkVersion.getSdkVersion();
    }

}
