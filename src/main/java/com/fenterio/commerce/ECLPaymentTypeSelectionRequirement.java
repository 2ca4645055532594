package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPaymentType;

import java.util.EnumSet;

/**
 * Contains the payment types the cardholder may choose from.
 */
public class ECLPaymentTypeSelectionRequirement
{
    private final EnumSet<ECLPaymentType> paymentTypes;

    public ECLPaymentTypeSelectionRequirement(EnumSet<ECLPaymentType> paymentTypes)
    {
        // A null set gives an empty requirement. The caller's set is copied, so later changes to
        // it are not seen here.
        this.paymentTypes = paymentTypes == null ? EnumSet.noneOf(ECLPaymentType.class) : EnumSet.copyOf(paymentTypes);
    }

    public EnumSet<ECLPaymentType> getPaymentTypes()
    {
        return paymentTypes;
    }
}
