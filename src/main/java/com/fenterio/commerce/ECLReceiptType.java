/*
 * Whether a receipt is for a current transaction or a historical one.
 */
package com.fenterio.commerce;

public enum ECLReceiptType {
    TRANSACTION,
    HISTORICAL
}
