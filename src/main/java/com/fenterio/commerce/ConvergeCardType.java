/*
 * Lists the card kinds Converge accepts, each tied to the exact text sent on the wire, and maps
 * incoming text back to a constant.
 */
package com.fenterio.commerce;

enum ConvergeCardType {
    CREDITCARD("CREDITCARD"),
    GIFTCARD("GIFTCARD"),
    CASH("CASH"),
    DEBITCARD("DEBITCARD"),
    FOODSTAMP("FOODSTAMP"),
    CASHBENEFIT("CASHBENEFIT"),
    ELECTRONICCHECK("ELECTRONICCHECK");

    private final String text;

    private ConvergeCardType(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Matching ignores case, so "giftcard" yields GIFTCARD. A null or unmatched string never
     * returns null and throws IllegalArgumentException instead.
     */
    public static ConvergeCardType fromText(String s) throws IllegalArgumentException {
        if (s != null) {
            for (ConvergeCardType cardType : ConvergeCardType.values()) {
                if (s.equalsIgnoreCase(cardType.text)) {
                    return cardType;
                }
            }
        }
        throw new IllegalArgumentException("No ConvergeCardType constant with text " + s + " found");
    }
}
