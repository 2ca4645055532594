package com.fenterio.commerce.rbaconnector;

import com.alnolix.rba_sdk.ATTRIBUTE_ID;

/**
 * One attribute of an IP connection to the card reader, such as the TLS certificate and key files.
 */
public class RBASdkAttribute {
    private final ATTRIBUTE_ID id;
    private final String value;

    public RBASdkAttribute(ATTRIBUTE_ID id, String value) {
        this.id = id;
        this.value = value;
    }
}
