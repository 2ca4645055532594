// Stand-in for the ROAM reader SDK's ResponseType (kind of data a transaction response carries); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ResponseType {
    CONTACTLESS_ONLINE_DOL, CONTACTLESS_RESPONSE_DOL, CONTACT_AMOUNT_DOL, CONTACT_QUICK_CHIP_RESPONSE_DOL, LIST_OF_AIDS, MAGNETIC_CARD_DATA, UNKNOWN
}
