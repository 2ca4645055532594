/*
 * Ties EMV public key items into the generic paged list transaction, passing page size and relay
 * state through and naming ExtraChargeLookupResponse as the response type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paged list of EMV public keys; converts each valid item of the response
 * to ECLPublicKeyData.
 */
class PublicKeyItemConverter extends PagedListTransaction<ECLPublicKeyData, EmvPublicKey, UnifiedGatewayRequestData, ExtraChargeLookupResponse> {
    private static final Logger slf4jLogger = LoggerFactory.getLogger(PublicKeyItemConverter.class);
    private static final CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jLogger, PublicKeyItemConverter.class.getName());

    public PublicKeyItemConverter(int pageSize, String relayState) {
        super(pageSize, relayState, ExtraChargeLookupResponse.class, defaultLogger);
    }

    @Override
    protected ECLPublicKeyData convertUnifiedGatewayItemToCommerceItem(EmvPublicKey ugItem) {
        // Gives null for an invalid key; createCommercePublicKeyData repeats the same isValid
        // check, so the result is the same either way.
        if (ugItem.isValid()) {
            return ugItem.createCommercePublicKeyData();
        }

        return null;
    }

    /**
     * Answers true to the base class's stopWhenCannotCovert question; it applies to the null
     * returned above for an invalid key.
     */
    @Override
    protected boolean stopWhenCannotCovert() {
        return true;
    }
}
