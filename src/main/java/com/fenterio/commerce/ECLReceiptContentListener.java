package com.fenterio.commerce;

/**
 * A receipt processing listener that formats receipts itself: it gives the formatting bytes and
 * line width, and is handed the receipt contents as text.
 */
public interface ECLReceiptContentListener extends ECLReceiptProcessingListener {
    byte[] getCenterAlignmentBytes();

    byte[] getLeftAlignmentBytes();

    byte[] getRightAlignmentBytes();

    int getNumberOfCharactersPerLine();

    void notifyReceiptContents(ECLReceiptInterface receipt, String receiptContents);
}
