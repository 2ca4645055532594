/*
 * Extends the authorization response with EMV tags, copied from the constructor argument and
 * extendable later through addEmvTagToValue.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CardReaderTransactionEmvAuthResponse extends CardReaderTransactionAuthResponse {

    private final Map<String, String> emvTags = new HashMap<>();

    public CardReaderTransactionEmvAuthResponse(ECLTransactionAuthorizationResult authorizationResult,
                                                String authCode,
                                                Map<String, String> emvTags) {
        super(authorizationResult, authCode);
        // A null map yields an empty tag map.
        if (emvTags != null) {
            this.emvTags.putAll(emvTags);
        }
    }

    public Map<String, String> getMapEmvTagToValue() {
        // Callers get a read-only view: they cannot modify it, yet it shows tags added afterward.
        return Collections.unmodifiableMap(emvTags);
    }

    public void addEmvTagToValue(String emvTag, String value) {
        this.emvTags.put(emvTag, value);
    }
}
