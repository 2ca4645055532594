package com.fenterio.commerce;

/**
 * A receipt of a transaction, or of one found in the history.
 */
public interface ECLReceiptInterface {
    /**
     * Sets a message printed on the receipt in addition to its standard content.
     */
    void setCustomMessage(String customMessage);

    ECLReceiptType getType();

    /**
     * @return null when the receipt can be produced, else the reason it cannot
     */
    ECLCommerceError validate();
}
