/*
 * Formats every amount through the shared money utility whatever the currency, and keeps the base
 * class's empty configure.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.util.Locale;

public class PlainCurrencyFormatter extends CurrencyFormatter {

    @Override
    public String formatAmount(String inputAmount, String inputCurrencyCode, Locale inputLocale) {
        return ECLMoneyUtil.formatStringAmountAsStringCurrency(inputAmount, inputCurrencyCode, inputLocale);
    }
}
