package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Card data output capabilities for a card reader
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
public enum ECLCardDataOutputCapability {
    /**
     * Card data output capability was not obtained or is unknown.
     */
    NONE,

    /**
     * Indicates the card reader can provide card data via magnetic stripe.
     */
    MAGNETIC_STRIPE,

    /**
     * Indicates the card reader can provide card data via EMV contact chip.
     */
    EMV_CONTACT,

    /**
     * Indicates the card reader can provide card data via EMV contactless chip.
     */
    EMV_CONTACTLESS,
}
