package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Card scheme.
 * Enumerates the card schemes.
 */
@SupportedSince(Version = "2.4.0")
public enum ECLCardTenderScheme {
    /** Card scheme is unknown */
    UNKNOWN,
    /** The Visa Card Scheme */
    VISA,
    /** The Mastercard Scheme */
    MASTERCARD,
    /** The Maestro card scheme */
    MAESTRO,
    /** The American Express Card Scheme */
    AMEX,
    /** The Japanese Credit Bureau Scheme */
    JCB,
    /** The Diners Card Scheme */
    DINERS,
    /** The Discover Card Scheme */
    DISCOVER,
    /** The CarteBleue Card Scheme */
    CARTE_BLEUE,
    /** The CarteBlanche Card Scheme */
    CARTE_BLANC,
    /** The Voyager Card Scheme */
    VOYAGER,
    /** The WEX Card Scheme */
    WEX,
    /** The China union pay Scheme */
    CHINA_UNION_PAY,
    /** The style card scheme */
    STYLE,
    /** The laser card scheme */
    LASER,
    /** The pay pal card scheme */
    PAYPAL,
    /** The RPS card scheme */
    RPS,
    /** The toronto parking authority card scheme */
    TORONTO_PARKING_AUTHORITY,
    /** The city of ottawa card scheme */
    CITY_OF_OTTOWA,
    /** The DK12 card scheme */
    DK12,
    /** The Gift Card card scheme */
    GIFT_CARD,
    /** The MBNA card scheme */
    MBNA,
    /** The Interac card scheme */
    INTERAC,
    /** The Value Link card scheme */
    VALUE_LINK
}
