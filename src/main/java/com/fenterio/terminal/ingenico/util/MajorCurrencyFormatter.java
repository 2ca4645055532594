/*
 * Formats dollar currencies and four major non-dollar currencies with the shared money utility,
 * and leaves any other currency's amount unchanged. Formatting a major currency sets a flag, so a
 * later configure call switches the device to UTF-8 encoding.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class MajorCurrencyFormatter extends CurrencyFormatter {

    private static final Set<String> majorCurrencyCodes = new HashSet<String>(Arrays
            .asList("EUR", "GBP", "JPY", "CNY"));

    /**
     * Instance state that nothing resets; once true it stays true for this formatter.
     */
    private boolean utf8Needed = false;

    @Override
    public String formatAmount(String inputAmount, String inputCurrencyCode, Locale inputLocale) {
        String formattedAmount = inputAmount;
        if (isDollarCurrency(inputCurrencyCode)) {
            formattedAmount = ECLMoneyUtil.formatStringAmountAsStringCurrency(formattedAmount, inputCurrencyCode,
                    inputLocale);
        } else {
            if (majorCurrencyCodes.contains(inputCurrencyCode)) {
                utf8Needed = true;
                formattedAmount = ECLMoneyUtil.formatStringAmountAsStringCurrency(formattedAmount, inputCurrencyCode,
                        inputLocale);
            }
        }
        return formattedAmount;
    }

    @Override
    public void configure(IngenicoConfigurationHelper configurationHelper, IngenicoRbaWrapper ingenicoDevice) {
        // Acts only if formatAmount has already seen a major currency on this instance, so calling
        // it first does nothing.
        if (utf8Needed) {
            configurationHelper.setUseUtf8Encoding(ingenicoDevice, true);
        }
    }
}
