/*
 * Immutable device settings that Jackson builds from the "deviceConfiguration" JSON block.
 */
package com.fenterio.commerce.cardreader;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CardReaderDeviceConfiguration {

    private final int cardRemoveBeepIntervalMs;

    /**
     * Jackson calls this creator with the "cardRemoveBeepIntervalMs" value. The parameter is a
     * primitive int, so under Jackson's default settings a missing property becomes 0.
     */
    @JsonCreator
    public CardReaderDeviceConfiguration(
            @JsonProperty("cardRemoveBeepIntervalMs") int cardRemoveBeepIntervalMs) {
        this.cardRemoveBeepIntervalMs = cardRemoveBeepIntervalMs;
    }

    public int getCardRemoveBeepIntervalMs() {
        return cardRemoveBeepIntervalMs;
    }
}
