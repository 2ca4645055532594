/*
 * Collects the payment types a selection prompt allows; the set starts empty and grows by union on
 * each addAllowedPaymentType call.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

import java.util.EnumSet;

public class IngenicoPaymentTypeSelectionRequest
{
    private final EnumSet<IngenicoPaymentType> allowedPaymentTypes;


    public IngenicoPaymentTypeSelectionRequest()
    {
        allowedPaymentTypes = EnumSet.noneOf(IngenicoPaymentType.class);
    }


    public void addAllowedPaymentType(EnumSet<IngenicoPaymentType> paymentTypes)
    {
        // Adds to the existing set rather than replacing it; a null argument throws
        // NullPointerException.
        allowedPaymentTypes.addAll(paymentTypes);
    }


    public EnumSet<IngenicoPaymentType> getAllowedPaymentTypes()
    {
        // Returns the live set, so changes made by the caller alter this request.
        return allowedPaymentTypes;
    }
}
