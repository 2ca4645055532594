/*
 * Where a receipt is sent: printer, email, SMS, file or plain text.
 */
package com.fenterio.commerce;

public enum ECLReceiptOutputType {
    PRINTER,
    EMAIL,
    SMS,
    FILE,
    TEXT
}
