/*
 * Formats only dollar currencies through the shared money utility. Any other code, such as EUR,
 * gets the input amount back unchanged.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.util.Locale;

public class DollarOnlyCurrencyFormatter extends CurrencyFormatter {

    @Override
    public String formatAmount(String inputAmount, String inputCurrencyCode, Locale inputLocale) {
        String formattedAmount = inputAmount;
        if (isDollarCurrency(inputCurrencyCode)) {
            formattedAmount = ECLMoneyUtil.formatStringAmountAsStringCurrency(formattedAmount, inputCurrencyCode,
                    inputLocale);
        }
        return formattedAmount;
    }
}
