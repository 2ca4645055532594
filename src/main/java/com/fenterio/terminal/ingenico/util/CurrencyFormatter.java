/*
 * Base for formatters that turn an amount string into display text for a given currency and
 * locale. Subclasses supply formatAmount and may override configure, which does nothing here, to
 * adjust the terminal.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class CurrencyFormatter {

    private static final Set<String> dollarCurrencyCodes = new HashSet<String>(Arrays.asList(
            "USD",
            "CAD",
            "AUD",
            "NZD"
    ));

    /**
     * Exact, case-sensitive match against the four codes, so "usd" or null gives false.
     */
    protected boolean isDollarCurrency(String currencyCode) {
        return dollarCurrencyCodes.contains(currencyCode);
    }

    public void configure(IngenicoConfigurationHelper configurationHelper, IngenicoRbaWrapper ingenicoDevice) {
    }

    public abstract String formatAmount(String inputAmount, String inputCurrencyCode, Locale inputLocale);

}
