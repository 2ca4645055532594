/*
 * Reports a library version string that is fixed in code.
 */
package com.fenterio.commerce;

public class ECLAndroidInformation {
    public static String getVersion() {
        return "7.1.0.88";
    }
}
