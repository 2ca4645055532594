/*
 * Reports the Converge module version, which is the shared SDK version, labelled
 * "commerce-converge".
 */
package com.fenterio.commerce;

/**
 * Measurable metadata about the Converge Module.
 */
public class ECLConvergeInformation {

    public static String getVersion() {
        return CommerceSdkVersion.getSdkVersion();
    }

    public static ECLVersionInfo getVersionInfo(){
        return new ECLVersionInfo("commerce-converge", getVersion());
    }

}
