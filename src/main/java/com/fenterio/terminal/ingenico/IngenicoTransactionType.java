package com.fenterio.terminal.ingenico;

/**
 * The transaction type the reader is told (M14), with the id it is sent under.
 */
public enum IngenicoTransactionType {

    SALE("01"),

    RETURN("02"),

    VOID("03"),

    CASH_ADVANCE("04"),

    BALANCE_INQUIRY("05"),

    /** A payment to the card (original credit transaction). */
    MONEY_TRANSFER_OCT("06"),

    /** A void of a return. */
    VOID_RETURN("07");

    private final String id;

    IngenicoTransactionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isPurchase() {
        return this == SALE;
    }

    public boolean isRefund() {
        return this == RETURN;
    }

    public boolean isCashAdvance() {
        return this == CASH_ADVANCE;
    }

    public boolean isBalanceInquiry() {
        return this == BALANCE_INQUIRY;
    }
}
