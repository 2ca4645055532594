/*
 * Supplies the screen keys, message codes, config file name and display text used to drive the pin
 * pad. Most methods pick between two fixed values depending on whether the configuration helper
 * reports an Axium device. A few choices also depend on the terminal country, touch support, the
 * prompt language count or flags passed by the caller. The text builders fetch localized strings
 * through the wrapper's commerce string interface on Axium devices, and otherwise fall back to
 * plainly formatted money or percentages. Callers reach everything through one shared instance,
 * and all results are plain strings or null.
 */
package com.fenterio.terminal.ingenico.operation;

import com.fenterio.commerce.ECLCommerceStringInterface;
import com.fenterio.commerce.ECLCommerceStringManager;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoExtraChargeLookupOutcome;
import com.fenterio.terminal.ingenico.util.MoneyFormatUtil;

import java.text.NumberFormat;
import java.util.Locale;

public class DisplayStringResolver {

    /**
     * Shared single instance; the constructor is private, so this is the only one.
     */
    public static final DisplayStringResolver instance = new DisplayStringResolver();
    /**
     * Read once when the instance is built; the device checks below all go through this helper.
     */
    private IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();

    private DisplayStringResolver() {
    }

    /**
     * Only an Axium device with a non-null wrapper gets a localized title. Every other case,
     * including a missing string interface or a blank title for the key, returns the formatted
     * amount alone. For example, a title of Total produces "Total " followed by the formatted
     * amount.
     */
    public String buildAmountString(IngenicoRbaWrapper wrapper, ECLMoney paymentAmount, ECLLanguageInformation languageInformation, String key) {

        // The wrapper null check guards the string interface lookup; on non-Axium devices the
        // wrapper is never touched.
        if (configurationHelper.isAxiumDevice() && wrapper != null) {

            String amount;
            ECLCommerceStringInterface commerceStringInterface = wrapper.getCommerceStringInterface();

            if (commerceStringInterface == null) {

                amount = MoneyFormatUtil.formatMoney(paymentAmount);

            } else {

                // The locale comes from the language information, so the same key can yield a
                // different title per language.
                String title = commerceStringInterface.retrieveString(ECLCommerceStringManager.getLocaleForECLLanguageInformation(languageInformation), key);

                // A null or empty title falls back to the bare amount, so the result never starts
                // with a lone space.
                if (ECLStringUtil.isNullOrEmpty(title, true)) {

                    amount = MoneyFormatUtil.formatMoney(paymentAmount);

                } else {

                    amount = title + " " + MoneyFormatUtil.formatMoney(paymentAmount);
                }
            }

            return amount;

        } else {

            return MoneyFormatUtil.formatMoney(paymentAmount);
        }
    }

    /**
     * Like most getters here, returns the Axium key or the other device key based only on
     * isAxiumDevice.
     */
    public String getWarningTitleKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "status_title_only_warning";

        } else {

            return "MSGTHICK.K3Z";
        }
    }

    public String getInfoTitleKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "status_title_only_info";

        } else {

            return "MSG.K3Z";
        }
    }

    public String getTitleKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "title";

        } else {

            return "PROMPTLINE1";
        }
    }

    /**
     * Axium devices use a Canada-specific menu key when the terminal country code is CA; other
     * devices get one combined key string whatever the country.
     */
    public String getSelectAccountTypeKey() {

        String resultKey;

        if (configurationHelper.isAxiumDevice()) {

            if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.CA) {

                resultKey = "24.menu_select_account_type_ca";

            } else {

                resultKey = "24.menu_select_account_type";
            }

        } else {

            resultKey = "24.ELAVON_ACCT.K3Z\u001cBbtn1,S\u001cBbtn3,S";
        }

        return resultKey;
    }

    /**
     * Returns an empty string for a null outcome. On Axium with a wrapper and string interface, it
     * fills a localized format with the amount or percentage for the charge type. If that format
     * is missing or blank, or the type is none of the three handled, it falls back to the plain
     * formatted amount for a fixed service fee and to the percentage for any other type.
     */
    public String getExtraChargeText(IngenicoRbaWrapper wrapper, IngenicoExtraChargeLookupOutcome extraChargeOutcome, ECLLanguageInformation logLocale) {

        // Starts empty so that a null outcome, or a fallback whose value is null, returns an empty
        // string rather than null.
        String extraChargeMsg = "";
        String messageFormat = null;
        String formatParameter = null;

        if (extraChargeOutcome != null) {

            // All three conditions must hold to use localized text; any missing piece goes
            // straight to the plain fallback.
            if (configurationHelper.isAxiumDevice() && wrapper!=null &&
                    wrapper.getCommerceStringInterface() != null) {

                ECLCommerceStringInterface commerceStringInterface = wrapper.getCommerceStringInterface();
                Locale finalLocale = ECLCommerceStringManager.getLocaleForECLLanguageInformation(logLocale);

                // The switch has no default, so any other charge type leaves messageFormat null
                // and goes to the fallback below.
                switch (extraChargeOutcome.extraChargeLookupType) {
                    case SERVICE_FEE_FIXED_AMOUNT:
                        messageFormat = commerceStringInterface.retrieveString(finalLocale, "ServiceFeeAmountAssessment");
                        formatParameter = MoneyFormatUtil.formatMoney(extraChargeOutcome.extraChargeAmount);
                        break;
                    case SERVICE_FEE_PERCENTAGE:
                        messageFormat = commerceStringInterface.retrieveString(finalLocale, "ServiceFeePercentageAssessment");
                        formatParameter = formatPercent(extraChargeOutcome);
                        break;
                    case CREDIT_SURCHARGE:
                        messageFormat = commerceStringInterface.retrieveString(finalLocale, "SurchargeAssessment");
                        formatParameter = formatPercent(extraChargeOutcome);
                        break;
                }

                if (!ECLStringUtil.isNullOrEmpty(messageFormat, true)) {

                    // String.format gets a single argument, so a localized format asking for a
                    // second one throws MissingFormatArgumentException. The percentage argument is
                    // an empty string when the percent is null or zero.
                    return String.format(messageFormat, formatParameter);
                }
            }

            // No localized message available: show the plain amount or percentage
            if (extraChargeOutcome.extraChargeLookupType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT) {

                // A null amount leaves the result as the empty string rather than formatting null.
                if (extraChargeOutcome.extraChargeAmount != null) {

                    extraChargeMsg = MoneyFormatUtil.formatMoney(extraChargeOutcome.extraChargeAmount);
                }

            } else {

                // Surcharge and percentage fees take this branch; a zero percent gives an empty
                // string via formatPercent.
                if (extraChargeOutcome.extraChargePercent != null) {

                    extraChargeMsg = formatPercent(extraChargeOutcome);
                }
            }
        }

        return extraChargeMsg;
    }

    /**
     * Axium devices use one line key for every charge type. Other devices choose an amount or
     * percentage key, where anything but a fixed-amount service fee, including null, gets the
     * percentage key.
     */
    public String getExtraChargeLineKey(ECLExtraChargeType extraChargeLookupType) {

        if (configurationHelper.isAxiumDevice()) {

            return "line_display_2";

        } else if (extraChargeLookupType == ECLExtraChargeType.SERVICE_FEE_FIXED_AMOUNT) {

            return "SCAMOUNT";

        } else {

            return "SCPERCENT";
        }
    }

    public String getNumericInputKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "input_numeric";

        } else {

            return "INPUT.K3Z";
        }
    }

    public String getAlphaInputKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "input_alpha";

        } else {

            return "ALPHA.K3Z";
        }
    }

    /**
     * On Axium the prompt language count picks the 1, 2 or 3 variant, and any count other than 1
     * or 2, including 0, uses the 3 variant; the flags then add the other-amount and lang
     * suffixes. For example, count 2 with isLanguage true and no other amount gives
     * confirmation_gratuity_2_lang. The Axium check runs first, so the touch branch applies only
     * to other devices and ignores all three arguments. The last branch ignores the count and uses
     * only the two flags.
     */
    public String getGratuityConfirmationKey(boolean isLanguage, int promptLanguageCount, boolean isOtherAmountSupported) {

        String confirmationKey;

        if (configurationHelper.isAxiumDevice()) {

            switch (promptLanguageCount) {
                case 1:
                    confirmationKey = isOtherAmountSupported ? isLanguage ? "confirmation_gratuity_1_other_amount_lang" : "confirmation_gratuity_1_other_amount" : isLanguage ? "confirmation_gratuity_1_lang" : "confirmation_gratuity_1";
                    break;
                case 2:
                    confirmationKey = isOtherAmountSupported ? isLanguage ? "confirmation_gratuity_2_other_amount_lang" : "confirmation_gratuity_2_other_amount" : isLanguage ? "confirmation_gratuity_2_lang" : "confirmation_gratuity_2";
                    break;
                default:
                    confirmationKey = isOtherAmountSupported ? isLanguage ? "confirmation_gratuity_3_other_amount_lang" : "confirmation_gratuity_3_other_amount" : isLanguage ? "confirmation_gratuity_3_lang" : "confirmation_gratuity_3";
            }

        } else if (configurationHelper.isTouchDevice()){

            confirmationKey = "E_GRAT_Q.K3Z";

        } else {

            if (isLanguage) {

                confirmationKey = isOtherAmountSupported ? "E_GRAT_Q_A.K3Z" : "E_GRAT_Q_L.K3Z";

            } else {

                confirmationKey = isOtherAmountSupported ? "E_GRAT_Q_O.K3Z" : "E_GRAT_Q_B.K3Z";
            }
        }

        return confirmationKey;
    }

    public String getLanguageSelectionKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "language_selection";

        } else {

            return "E_LANG.K3Z";
        }
    }

    public String getPromptCode() {

        if (configurationHelper.isAxiumDevice()) {

            return "370";

        } else {

            return "387";
        }
    }

    public String getPaymentTypeMenuKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "menu_select_payment_type";

        } else {

            return "FENTERIO_PAY1.K3Z";
        }
    }

    public String getServiceFeeAmountKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "confirmation_service_fee_amount";

        } else {

            return "E_SFA_CNF.K3Z";
        }
    }

    public String getServiceFeePercentageKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "confirmation_service_fee_percentage";

        } else {

            return "E_SF_CNF.K3Z";
        }
    }

    public String getDccConfirmationKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "confirmation_dcc";

        } else {

            return "E_DCC_CNF.K3Z";
        }
    }

    public String getExchangeRateLabelKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "line_display_2";

        } else {

            return "EXCHANGERATE";
        }
    }

    public String getMarkupRateLabelKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "line_display_3";

        } else {

            return "MARKUPRATE";
        }
    }

    public String getLocalCurrencyKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "local_currency";

        } else {

            return "LOCCUR";
        }
    }

    public String getLocalAmountKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "local_amount";

        } else {

            return "LOCAMT";
        }
    }

    /**
     * Same key on every device type; no configuration check is made, and the home currency flag
     * key below works the same way.
     */
    public String getLocalCurrencyFlagKey() {

        return "local_currency_flag";
    }

    public String getHomeCurrencyKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "home_currency";

        } else {

            return "HOMECUR";
        }
    }

    public String getHomeAmountKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "home_amount";

        } else {

            return "HOMEAMT";
        }
    }

    public String getHomeCurrencyFlagKey() {

        return "home_currency_flag";
    }

    public String getAmountConfirmationKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "confirmation_amount";

        } else {

            return "FENTERIO_AMTV.K3Z";
        }
    }

    public String getSurchargeConfirmationKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "confirmation_surcharge";

        } else {

            return "E_SC_CNF.K3Z";
        }
    }

    /**
     * Same as buildAmountString with the TransactionAmount string key.
     */
    public String getTransactionAmountText(IngenicoRbaWrapper ingenicoRbaWrapper, ECLMoney paymentAmount, ECLLanguageInformation filteredLocale) {

        return buildAmountString(ingenicoRbaWrapper, paymentAmount, filteredLocale, "TransactionAmount");
    }

    public String getBaseAmountKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "amount_display";

        } else {

            return "BASEAMOUNT";
        }
    }

    public String getPromptLine2Key() {

        if (configurationHelper.isAxiumDevice()) {

            return "amount_display";

        } else {

            return "PROMPTLINE2";
        }
    }

    /**
     * Axium devices have no first prompt line key and get null, so callers must handle a null key.
     */
    public String getPromptLine1Key() {

        if (configurationHelper.isAxiumDevice()) {

            return null;

        } else {

            return "PROMPTLINE1";
        }
    }

    /**
     * Returns null when there is no request or transaction type, and on Axium devices. Otherwise
     * VOID, RETURN and VOID_RETURN each get their own code, and every other type shares the
     * default code.
     */
    public String getTransactionTypeMessageCode(IngenicoAmountVerificationRequest amountVerificationRequest) {

        if (amountVerificationRequest == null || amountVerificationRequest.getTransactionType() == null) {

            return null;

        } else {

            if (configurationHelper.isAxiumDevice()) {

                return null;

            } else {

                switch (amountVerificationRequest.getTransactionType()) {

                    case VOID:

                        return "391";

                    case RETURN:

                        return "392";

                    case VOID_RETURN:

                        return "393";

                    default:

                        return "390";
                }
            }
        }
    }

    public String getBalanceInquiryConfirmationKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "balance_inquiry_confirmation";

        } else {

            return "E_BAL_INQ.K3Z";
        }
    }

    public String getAccountBalanceKey() {

        if (configurationHelper.isAxiumDevice()) {

            return "amount_display";

        } else {

            return "ACCOUNTBALANCE";
        }
    }

    public String getDisplayModeCode() {

        String displayMode;

        if (configurationHelper.isAxiumDevice()) {

            displayMode = "7";

        } else {

            displayMode = "8";
        }

        return displayMode;
    }

    /**
     * Can return a key, null or an empty string. On Axium: read_cards when exception handling is
     * requested or there is at most one card data standard, otherwise the language selection key.
     * On other devices: null in those same two cases. With more than one standard, the default
     * standard code picks a key, where H gives null and a null or unrecognized code gives an empty
     * string.
     */
    public String getReadCardsKey(int numberCardDataStandards, String defaultCardDataStandard, boolean doReadCardsExeptionHandling) {

        String key = "";

        if (configurationHelper.isAxiumDevice()) {

            if (doReadCardsExeptionHandling || numberCardDataStandards <= 1) {

                key = "read_cards";

            } else {

                key = "read_cards_lang_selection";
            }

        } else {

            if (!doReadCardsExeptionHandling) {

                if (numberCardDataStandards > 1) {

                    if (defaultCardDataStandard != null) {

                        switch (defaultCardDataStandard) {

                            case "CMS": {
                                key = "E_CELSWIPE.K3Z";
                            }
                            break;

                            case "MS": {
                                key = "E_ELSWIPE.K3Z";
                            }
                            break;

                            case "CS": {
                                key = "E_LCSCOD.K3Z";
                            }
                            break;

                            case "CM": {
                                key = "E_CLSWIPE.K3Z";
                            }
                            break;

                            case "S": {
                                key = "E_LSCOD.K3Z";
                            }
                            break;

                            case "M": {
                                key = "E_LSWIPE.K3Z";
                            }
                            break;

                            case "H": {
                                key = null;
                            }
                            break;

                            case "C": {
                                key = "E_LCCOD.K3Z";
                            }
                            break;

                            default: {
                                key = "";
                            }
                            break;
                        }

                    } else {

                        key = "";
                    }

                } else {

                    key = null;
                }

            } else {

                key = null;
            }
        }

        return key;
    }

    public String getConfigFileName() {

        if (configurationHelper.isAxiumDevice()) {

            return "Arc.json";

        } else {

            return "RCC.INI";
        }
    }

    /**
     * isCashback only matters on non-Axium devices; Axium uses one sign key for both.
     */
    public String getSignKey(boolean isCashback) {

        if (configurationHelper.isAxiumDevice()) {

            return "sign";

        } else {

            if (isCashback) {

                return "OPT_SIGN.K3Z";

            } else {

                return "SIGN.K3Z";
            }
        }
    }

    /**
     * Uses the default locale's percent format, which multiplies by 100, so the stored percent is
     * divided by 100 first; fraction digits range from 0 to 2. For example, 3.5 becomes 0.035 and
     * prints as 3.5%, and 3.0 prints as 3% in a US-style locale. A null or zero percent gives an
     * empty string.
     */
    private String formatPercent(IngenicoExtraChargeLookupOutcome extraChargeOutcome) {

        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        String extraChargePercent = "";

        if (extraChargeOutcome.extraChargePercent != null && extraChargeOutcome.extraChargePercent.doubleValue() != 0) {

            extraChargePercent = String.format("%s", format.format(
                    extraChargeOutcome.extraChargePercent.doubleValue() / 100.0));
        }

        return extraChargePercent;
    }
}
