/*
 * Surcharge state of a transaction, with UNSET for no status.
 */
package com.fenterio.commerce.datatype;

public enum ECLSurchargeStatus {
    UNSET,
    NOT_APPLIED,
    APPLIED,
    DECLINED
}
