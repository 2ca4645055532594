package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Defines the source or type of a payment method.
 * This enumeration is used to identify whether a payment was made using a traditional card,
 * a digital wallet via Apple Pay, or a digital wallet via Google Pay.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
public enum ECLPaymentMethodOrigin {
    /**
     * Renaming a constant changes its name() and valueOf() string.
     */
    CARD,
    APPLE_PAY,
    GOOGLE_PAY
}
