package com.fenterio.commerce;

/**
 * Transaction type, as combination of request type and transaction type in one string
 */
enum ConvergeResponseTransactionType {
    
    ACTIVATION("ACTIVATION"),
    RELOAD("RELOAD"),
    INQUIRY("INQUIRY"),
    GIFT_CARD_REDEMPTION("REDEMPTION"),
    SALE("SALE"),
    SIGNATURE("SIGNATURE"),
    UPDATE_TIP("UPDATETIP"),
    VOID("VOID"),
    RETURN("RETURN"),
    REFUND("REFUND"),
    /**
     * Several labels differ from the constant names; for example, PREAUTHORIZATION is "AUTHONLY".
     * Use toString() and fromText() rather than name() and valueOf() to convert.
     */
    PREAUTHORIZATION("AUTHONLY"),
    PREAUTH_EMV_CHIP("EMVCHIPAUTHONLY"),
    PREAUTH_EMV_SWIPE("EMVSWIPEAUTHONLY"),
    PREAUTH_COMPLETE("COMPLETE"),
    PREAUTH_DELETE("DELETE"),
    HISTORY("HISTORY"),
    ACCOUNT("ACCOUNT"),
    DEBIT_SALE("PURCHASE"),
    FORCE("FORCE"),
    MONEY_TRANSFER_OCT_DISBURSEMENT("OCTDISBURSEMENT"),
    OCT_FUNDING("OCTFUNDING"),
    EMV_CHIP_SALE("EMVCHIPSALE"),
    EMV_SWIPE_SALE("EMVSWIPESALE"),
    EMV_CHIP_RETURN("EMVCHIPRETURN"),
    /**
     * This is the only label with a space in it. Matching in fromText compares the text exactly
     * apart from letter case.
     */
    CASH_ADVANCE("CASH ADVANCE"),
    EMV_CHIP_CASH_ADVANCE("EMVCHIPCASHADVANCE"),
    EMV_SWIPE_CASH_ADVANCE("EMVSWIPECASHADVANCE");
    
    private final String label;
    
    ConvergeResponseTransactionType(String label) {
        this.label = label;
    }

    /**
     * Returns the label rather than the constant name.
     */
    @Override
    public String toString(){
        return this.label;
    }

    /**
     * Retrieves the enumeration value by the string.
     * @param text The string of the name
     * @return The enumeration value.
     * @throws IllegalArgumentException If the value is not found.
     */
    public static ConvergeResponseTransactionType fromText(String text) throws IllegalArgumentException {
        // The match ignores letter case, and the first match in declaration order wins. Null or
        // unknown text throws IllegalArgumentException instead of returning null.
        if (text != null) {
            for (final ConvergeResponseTransactionType type : ConvergeResponseTransactionType.values()) {
                if (text.equalsIgnoreCase(type.label)) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("No ConvergeTransactionType constant with text " + text + " found");
    }

}
