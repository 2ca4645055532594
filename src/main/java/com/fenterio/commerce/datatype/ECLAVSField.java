package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Enum of AVS address fields
 *
 */
@SupportedSince(Version = "4.0.0")
public enum ECLAVSField {
    /**
     * Cardholder first name
     */
    CARDHOLDER_FIRST_NAME,

    /**
     * Cardholder last name
     */
    CARDHOLDER_LAST_NAME,

    /**
     * Transaction address
     */
    CARDHOLDER_ADDRESS,

    /**
     * Transaction city
     */
    CARDHOLDER_CITY,

    /**
     * Transaction state
     */
    CARDHOLDER_STATE,

    /**
     * Transaction ZIP
     */
    CARDHOLDER_ZIP,

    /**
     * Transaction country
     */
    CARDHOLDER_COUNTRY,

    /**
     * Transaction email
     */
    CARDHOLDER_EMAIL
}
