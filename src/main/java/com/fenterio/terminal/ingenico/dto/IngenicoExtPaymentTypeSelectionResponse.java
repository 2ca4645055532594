package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

/**
 * The payment type chosen outside the reader (by the POS).
 */
public class IngenicoExtPaymentTypeSelectionResponse extends IngenicoExtResponse {
    private final IngenicoPaymentType paymentType;

    public IngenicoExtPaymentTypeSelectionResponse(IngenicoPaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public IngenicoPaymentType getPaymentType() {
        return paymentType;
    }
}
