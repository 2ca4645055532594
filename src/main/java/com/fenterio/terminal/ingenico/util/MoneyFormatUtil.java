/*
 * Formats ECLMoney amounts for display in a locale taken from the terminal configurations held by
 * the shared IngenicoConfigurationHelper. formatMoney resolves the locale and passes it to
 * formatMoneyForLocale. That method collapses CAD and USD symbols to "$" and drops grouping commas
 * unless the locale uses a comma as its decimal separator.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class MoneyFormatUtil {

    private static final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    /**
     * A null amount gives an empty string here, whereas formatMoneyForLocale returns null when the
     * currency code is missing.
     */
    public static String formatMoney(ECLMoney ECLMoney) {
        if (ECLMoney == null) {
            return "";
        }
        Locale locale = resolveLocale(configurationHelper.getServerTerminalConfiguration(),
                configurationHelper.getTerminalConfiguration());
        return formatMoneyForLocale(ECLMoney, locale);
    }

    public static String formatMoneyForLocale(ECLMoney ECLMoney, Locale locale) {
        if (ECLMoney.getCurrencyCode() == null) {
            return null;
        }
        // Shows CAD/USD currency codes as a plain "$" and drops grouping separators
        String formatted = ECLMoneyUtil.formatECLMoneyAsStringCurrency(ECLMoney, locale)
                .replace("CAD", "$")
                .replace("CA$", "$")
                .replace("USD", "$")
                .replace("US$", "$");
        // Where the decimal separator is a comma, commas mark decimals and must stay. Otherwise
        // "$1,234.50" becomes "$1234.50", and a null locale also drops commas.
        if (locale != null && DecimalFormatSymbols.getInstance(locale).getDecimalSeparator() == ',') {
            return formatted;
        }
        return formatted.replace(",", "");
    }

    /**
     * The server configuration's country wins when it is set and not UNSET. If it is missing, or
     * yields no fallback language, the terminal configuration's country is used, or UNSET when
     * that configuration is null. The Locale is built from the language code value and the country
     * enum name.
     */
    public static Locale resolveLocale(IngenicoTerminalConfiguration serverTerminalConfiguration, IngenicoTerminalConfiguration terminalConfiguration) {
        ECLCountryCode serverCountryCode = null;
        if (serverTerminalConfiguration != null) {
            ECLCountryCode reportedServerCountryCode = serverTerminalConfiguration.getCountryCode();
            if (reportedServerCountryCode != null && reportedServerCountryCode != ECLCountryCode.UNSET) {
                serverCountryCode = reportedServerCountryCode;
            }
        }
        ECLLanguageInformation languageInformation;
        if (serverCountryCode != null) {
            languageInformation = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, serverCountryCode);
        } else {
            languageInformation = null;
        }
        if (languageInformation == null) {
            ECLCountryCode configurationCountryCode = terminalConfiguration != null ? terminalConfiguration.getCountryCode() : ECLCountryCode.UNSET;
            languageInformation = ECLLanguageUtils.getFallbackLanguage(ECLLanguageCode.UNSET, configurationCountryCode);
        }
        String language = languageInformation.getLanguageCode().getValue();
        String country = languageInformation.getCountryCode().name();
        return new Locale(language, country);
    }

}
