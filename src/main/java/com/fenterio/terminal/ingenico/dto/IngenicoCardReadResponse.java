/*
 * Abstract base for card-read responses that wraps one IngenicoCardData. Every accessor reads from
 * that object on each call, so a response built with null card data throws on any accessor except
 * getCardData.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.Response;
import com.fenterio.terminal.ingenico.util.CardDataUtil;

public abstract class IngenicoCardReadResponse implements Response {

    private final IngenicoCardData cardData;

    protected IngenicoCardReadResponse(IngenicoCardData cardData) {
        this.cardData = cardData;
    }

    public IngenicoCardData getCardData() {
        return cardData;
    }

    public IngenicoCardSource getCardSource() {
        return cardData.getCardSource();
    }

    public String getServiceCode() {
        return cardData.getServiceCode();
    }

    /** The PAN with all but its first six and last four digits masked. */
    public String getPartialPan() {
        // Masking is done by CardDataUtil on every call; the unmasked PAN stays available through
        // getCardData.
        return CardDataUtil.maskPan(cardData.getPan());
    }

    public String getCardExpirationDate() {
        return cardData.getExpirationDate();
    }
}
