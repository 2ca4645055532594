/*
 * The tender of a payment: card, cash, electronic check, or UNKNOWN.
 */
package com.fenterio.commerce;

public enum ECLTenderType {
    UNKNOWN,
    CARD,
    CASH,
    ELECTRONICCHECK
}
