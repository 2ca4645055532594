/*
 * DCC decision values, with UNSET meaning none has been made.
 */
package com.fenterio.commerce;

public enum ECLDccDecision {
    UNSET,
    ACCEPT,
    REJECT,
    CANCEL
}
