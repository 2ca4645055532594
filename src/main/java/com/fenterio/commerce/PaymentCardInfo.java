/*
 * Groups a card's billing address, encrypted card and PIN data and holder name for JSON, with
 * chained setters that return this instance.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Any part not set stays null and is left out of the JSON; for example a card without a PIN has no
 * encryptedPin key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class PaymentCardInfo {

    @JsonProperty(value = "billTo")
    private BillingAddress billTo;

    @JsonProperty(value = "encryptedCard")
    private EncryptedTrackData encryptedCard;

    @JsonProperty(value = "encryptedPin")
    private EncryptedTrackData encryptedPin;

    @JsonProperty(value = "holderName")
    private String holderName;

    PaymentCardInfo setHolderName(String name)
    {
        this.holderName = name;
        return this;
    }

    PaymentCardInfo setEncryptedCard(EncryptedTrackData track)
    {
        this.encryptedCard = track;
        return this;
    }

    PaymentCardInfo setEncryptedPin(EncryptedTrackData encryptedPin) {
        this.encryptedPin = encryptedPin;
        return this;
    }

    PaymentCardInfo setBillTo(BillingAddress billTo) {
        this.billTo = billTo;
        return this;
    }

}
