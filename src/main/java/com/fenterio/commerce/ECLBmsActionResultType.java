package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Result of a Bridge Maintenance System action.
 */
@SupportedSince(Version = "5.5.0")
public enum ECLBmsActionResultType {
    /**
     * All actions completed successfully
     */
    SUCCESS("SUCCESS"),

    /**
     * Install was successful
     */
    INSTALLED("INSTALLED"),

    /**
     * Downloading of card reader certificate failed
     */
    CARD_READER_CERT_DOWNLOAD_FAILED("CR_DL_FAILED"),

    /**
     * Downloading of POS failed
     */
    POS_DOWNLOAD_FAILED("POS_DL_FAILED"),

    /**
     * Downloading of Properties failed
     */
    PROPERTIES_DOWNLOAD_FAILED("PROP_DL_FAILED"),

    /**
     * Card reader installation failed
     */
    CARD_READER_INSTALL_FAILED("INSTALL_FAILED"),

    /**
     * Connecting to Card Reader for cert updates failed.
     */
    CARD_READER_CERT_CONNECT_FAILED("CONNECT_FAILED");

    /**
     * This code string differs from the constant name for the failure values; for example,
     * CARD_READER_INSTALL_FAILED carries "INSTALL_FAILED". Compare against actionStr, not name().
     */
    public final String actionStr;

    ECLBmsActionResultType(String actionStr)
    {
        this.actionStr = actionStr;
    }
}
