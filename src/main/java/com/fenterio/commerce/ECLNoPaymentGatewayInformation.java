package com.fenterio.commerce;

public class ECLNoPaymentGatewayInformation {
    /**
     * Gets the Commerce SDK's version.
     *
     * @return Commerce SDK's version.
     */
    public static String getVersion() {
        return CommerceSdkVersion.getSdkVersion();
    }

    /**
     * Gets the Payment Gateway Adaptor information.
     *
     * @return An object representing the payment gateway adaptor
     * information.
     */
    public static ECLVersionInfo getVersionInfo() {
        // Pairs the fixed adaptor name with the SDK version, so both report the same version
        // string.
        return new ECLVersionInfo("commerce-nopaymentgateway", getVersion());
    }
}
