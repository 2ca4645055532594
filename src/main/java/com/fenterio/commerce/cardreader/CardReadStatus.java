package com.fenterio.commerce.cardreader;

/**
 * Possible states of a card encountered at the card reader during the card scanning.
 */
public enum CardReadStatus {

    /**
     * The application returned an error executing the card read.
     */
    CARD_READ_ERROR,

    /**
     * The contactless application is not supported by the acquirer.
     */
    APPLICATION_NOT_SUPPORTED,

    /**
     * The card reader has detected a wallet application on the consumer phone and the consumer should check the
     * phone.
     */
    SEE_PHONE,

    /**
     * The contactless card reader has detected and reported the presence of more than one contactless card/token
     * inside its Radio Field.
     */
    CONTACTLESS_MULTIPLE_CARDS_PRESENTED,

    /**
     * The contactless card reader has detected the same contactless card/token which requires a re-tap to complete
     * the processing of the card application.
     */
    CONTACTLESS_RE_TAP_SAME,

    /**
     * The contactless reader has detected the presence of a contactless card/token but the contactless card read is
     * not enabled.
     */
    CONTACTLESS_NOT_SUPPORTED
}
