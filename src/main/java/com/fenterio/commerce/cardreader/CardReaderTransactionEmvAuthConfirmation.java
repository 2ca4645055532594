/*
 * Holds the card's authorization result for an EMV confirmation, a map of EMV tag to value and the
 * card entry type. The constructor fills its own map from the argument, tags can be added later,
 * and the getter returns that live map.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLCardEntryType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.HashMap;
import java.util.Map;

public class CardReaderTransactionEmvAuthConfirmation {
    private final ECLTransactionAuthorizationResult cardAuthorizationResult;
    private final Map<String, String> mapEmvTagToValue = new HashMap<>();
    /**
     * Stays UNKNOWN until setCardEntryType is called.
     */
    private ECLCardEntryType cardEntryType = ECLCardEntryType.UNKNOWN;

    public CardReaderTransactionEmvAuthConfirmation(ECLTransactionAuthorizationResult cardAuthorizationResult,
                                                    Map<String, String> mapEmvTagToValue) {
        this.cardAuthorizationResult = cardAuthorizationResult;
        // A null map leaves the tag map empty; entries are copied, so later changes to the
        // caller's map do not reach this object.
        if (mapEmvTagToValue != null) {
            this.mapEmvTagToValue.putAll(mapEmvTagToValue);
        }
    }

    public ECLTransactionAuthorizationResult getCardAuthorizationResult() {
        return cardAuthorizationResult;
    }

    public Map<String, String> getMapEmvTagToValue() {
        return mapEmvTagToValue;
    }

    public void addEmvTagToValue(String emvTag, String value) {
        this.mapEmvTagToValue.put(emvTag, value);
    }

    public ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    public void setCardEntryType(ECLCardEntryType cardEntryType) {
        this.cardEntryType = cardEntryType;
    }
}
