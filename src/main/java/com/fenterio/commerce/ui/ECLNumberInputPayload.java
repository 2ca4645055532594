/*
 * Describes a numeric entry: a title id with default text, whether the input is money, a whole
 * number or a decimal number, a minimum and maximum length, and an optional currency code.
 * Constructors store values without checking them, so a minimum above the maximum is kept as
 * given. The no-argument form leaves the references null and both lengths 0.
 */
package com.fenterio.commerce.ui;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

public class ECLNumberInputPayload {
    public static enum NumberInputType {
        MONEY,
        NUMBER,
        NUMBER_DECIMAL
    }

    public final String titleId;
    public final String titleDefaultText;
    public final NumberInputType inputType;
    public final int minLength;
    public final int maxLength;
    public final ECLCurrencyCode currencyCode;

    public ECLNumberInputPayload() {
        this.titleId = null;
        this.titleDefaultText = null;
        this.inputType = null;
        this.minLength = 0;
        this.maxLength = 0;
        this.currencyCode = null;
    }

    /**
     * Delegates to the six-argument form with a null currency code; defaultTitleText is stored as
     * titleDefaultText.
     */
    public ECLNumberInputPayload(String titleId, String defaultTitleText, NumberInputType inputType, int minLength, int maxLength) {
        this(titleId, defaultTitleText, inputType, minLength, maxLength, null);
    }

    public ECLNumberInputPayload(String titleId, String titleDefaultText, NumberInputType inputType, int minLength, int maxLength, ECLCurrencyCode currencyCode) {
        this.titleId = titleId;
        this.titleDefaultText = titleDefaultText;
        this.inputType = inputType;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.currencyCode = currencyCode;
    }
}
