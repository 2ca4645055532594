package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.5.0")
public class ECLTerminalConfiguration {

    @JsonProperty("overriddenDebitNetworkPreferences")
    private ECLDebitNetworkPreferences overriddenDebitNetworkPreferences;

    @JsonProperty("pinlessDebitPreference")
    private ECLPinlessDebitPreference pinlessDebitPreference;

    @JsonProperty("surchargePreference")
    private ECLSurchargePreference surchargePreference;

    @JsonProperty("serviceFeePreference")
    private ECLServiceFeePreference serviceFeePreference;

    @JsonProperty("overriddenSignatureOption")
    private ECLSignatureOption overriddenSignatureOption;

    /**
     * The JSON key "isLevel3Support" differs from the field name. This field is the only place the
     * value is read or written.
     */
    @JsonProperty("isLevel3Support")
    private boolean level3Support;

    @JsonProperty("isDccEnabled")
    private boolean dccEnabled;

    /**
     * The hash string is stored exactly as given; nothing here computes or checks it.
     */
    @JsonProperty("allCredentialsHash")
    private String allCredentialsHash;

    @JsonProperty("accountCredentialsHash")
    private String accountCredentialsHash;

    /**
     * This field has no default and stays null unless it is deserialized.
     */
    @JsonProperty("isTapToPayEnabled")
    private ECLTriState tapToPayEnabled;

    @JsonProperty("terminalProfileId")
    private String terminalProfileId;

    /**
     * These defaults apply only to the no-arg constructor. The four-argument constructor replaces
     * them with whatever it is given, including null.
     */
    @JsonProperty("countryCode")
    private ECLCountryCode countryCode = ECLCountryCode.UNSET;

    @JsonProperty("currencyCode")
    private ECLCurrencyCode currencyCode = ECLCurrencyCode.UNSET;

    @JsonProperty("terminalLanguageInformation")
    private ECLLanguageInformation terminalLanguageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

    /**
     * overrideDefaultLanguage never stores null here, although deserialization can.
     */
    @JsonProperty("overriddenLanguageInformation")
    private ECLLanguageInformation overriddenLanguageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

    @JsonProperty("terminalSignatureOption")
    private ECLSignatureOption terminalSignatureOption = ECLSignatureOption.DISABLED;

    /**
     * Built with both parts null, so callers still have to handle null inner values.
     */
    @JsonProperty("terminalDeviceConfiguration")
    private ECLTerminalDeviceConfiguration terminalDeviceConfiguration = new ECLTerminalDeviceConfiguration(null, null);

    @JsonProperty("terminalCardholderInputMode")
    private ECLTerminalCardholderInputMode terminalCardholderInputMode = ECLTerminalCardholderInputMode.UNSET;

    /**
     * Jackson does not treat isOctDisbursementEnabled() as a getter because it returns
     * ECLTriState, not boolean. The annotated field carries the value instead.
     */
    @JsonProperty("isOctDisbursementEnabled")
    private ECLTriState octDisbursementEnabled = ECLTriState.UNKNOWN;

    @JsonProperty("isOctFundingEnabled")
    private ECLTriState octFundingEnabled = ECLTriState.UNKNOWN;

    /**
     * Postal code is required by default for both manual-entry cases until it is explicitly turned
     * off.
     */
    @JsonProperty("isRequirePostalCodeForManualKeyCardPresentTransaction")
    private boolean requirePostalCodeForManualKeyCardPresentTransaction = true;

    @JsonProperty("isRequirePostalCodeForManualKeyCardNotPresentTransaction")
    private boolean requirePostalCodeForManualKeyCardNotPresentTransaction = true;

    /**
     * Null by default. resolveDebitNetworkChoice tolerates a null value on either side.
     */
    @JsonProperty("terminalDebitNetworkPreferences")
    private ECLDebitNetworkPreferences terminalDebitNetworkPreferences;

    @JsonProperty("isIvuEnabled")
    private boolean ivuEnabled;

    public ECLTerminalConfiguration() {
    }

    /**
     * Only these four values are replaced. Every other field keeps its declared default.
     */
    public ECLTerminalConfiguration(ECLLanguageInformation terminalLanguageInformation,
                                    ECLCountryCode countryCode,
                                    ECLCurrencyCode currencyCode,
                                    ECLDebitNetworkPreferences terminalDebitNetworkPreferences) {

        this.terminalLanguageInformation = terminalLanguageInformation;
        this.countryCode = countryCode;
        this.currencyCode = currencyCode;
        this.terminalDebitNetworkPreferences = terminalDebitNetworkPreferences;
        this.ivuEnabled = false;
    }

    /**
     * Sets the ECLCountryCode
     *
     * @param countryCode country code object
     */
    public void setCountryCode(ECLCountryCode countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Gets the ECLCountryCode
     *
     * @return ECLCountryCode object
     */
    public ECLCountryCode getCountryCode() {
        return this.countryCode;
    }

    /**
     * Sets the ECLCurrencyCode
     *
     * @param currencyCode currency code object
     */
    public void setCurrencyCode(ECLCurrencyCode currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Gets the ECLCurrencyCode
     *
     * @return ECLCurrencyCode object
     */
    public ECLCurrencyCode getCurrencyCode() {
        return this.currencyCode;
    }

    /**
     * Returns the ECLSurchargePreference for this session, if enabled.
     *
     * @return the ECLSurchargePreference for this session, if enabled
     */
    public ECLSurchargePreference getSurchargePreference() {
        return this.surchargePreference;
    }

    /**
     * Sets the ECLSurchargePreference for this session.
     *
     * @param surchargePreference the ECLSurchargePreference for this session
     */
    public void setSurchargePreference(ECLSurchargePreference surchargePreference) {
        this.surchargePreference = surchargePreference;
    }

    /**
     * Gets the ECLServiceFeePreference for this session, if enabled.
     *
     * @return the ECLServiceFeePreference for this session, if enabled
     */
    public ECLServiceFeePreference getServiceFeePreference() {
        return this.serviceFeePreference;
    }

    /**
     * Sets the ECLServiceFeePreference for this session.
     *
     * @param serviceFeePreference the ECLServiceFeePreference for this session
     */
    public void setServiceFeePreference(ECLServiceFeePreference serviceFeePreference) {
        this.serviceFeePreference = serviceFeePreference;
    }

    /**
     * Sets IVU enabled.
     *
     * @param ivuEnabled true to enable IVU
     */
    public void setIvuEnabled(boolean ivuEnabled) {
        this.ivuEnabled = ivuEnabled;
    }

    /**
     * Get IVU enabled.
     *
     * @return true if IVU is enabled.
     */
    public boolean isIvuEnabled() {
        return this.ivuEnabled;
    }

    /**
     * Gets the device configuration properties associated with the terminal.
     */
    public ECLTerminalDeviceConfiguration getTerminalDeviceConfiguration() {
        return terminalDeviceConfiguration;
    }

    /**
     * Sets the configuration properties for the terminal device.
     */
    public void setTerminalDeviceConfiguration(ECLTerminalDeviceConfiguration terminalDeviceConfiguration) {
        this.terminalDeviceConfiguration = terminalDeviceConfiguration;
    }

    /**
     * Gets the terminal cardholder input mode associated with this configuration.
     */
    public ECLTerminalCardholderInputMode getTerminalCardholderInputMode() {
        return terminalCardholderInputMode;
    }

    /**
     * Sets the terminal configuration cardholder input mode.
     */
    public void setTerminalCardholderInputMode(ECLTerminalCardholderInputMode terminalCardholderInputMode) {
        this.terminalCardholderInputMode = terminalCardholderInputMode;
    }

    /**
     * Overrides the default terminal language with an ECLLanguageInformation without affecting the terminal's
     * language information. Passing null resets the override to an unset ECLLanguageInformation.
     *
     * @param overriddenLanguageInformation the language information to override the default language with
     */
    @JsonIgnore
    public void overrideDefaultLanguage(ECLLanguageInformation overriddenLanguageInformation) {
        // Null becomes an unset object, so getLanguage falls through to the terminal's language
        // instead of failing.
        if (overriddenLanguageInformation == null) {
            this.overriddenLanguageInformation =
                    new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        } else {
            this.overriddenLanguageInformation = overriddenLanguageInformation;
        }
    }

    /**
     * @return the language information backed by the overridden information, the remote terminal information,
     * or an unset ECLLanguageInformation object
     */
    @JsonIgnore
    public ECLLanguageInformation getLanguage() {
        // The override wins only when its language code is neither UNSET nor UNKNOWN. Its country
        // code is not checked. For example, an override of (UNKNOWN, X) with a terminal language
        // of (L, Y) returns the terminal's value.
        if (this.overriddenLanguageInformation != null &&
                this.overriddenLanguageInformation.getLanguageCode() != ECLLanguageCode.UNSET &&
                this.overriddenLanguageInformation.getLanguageCode() != ECLLanguageCode.UNKNOWN) {
            return this.overriddenLanguageInformation;
        } else if (this.terminalLanguageInformation != null &&
                this.terminalLanguageInformation.getLanguageCode() != ECLLanguageCode.UNSET &&
                this.terminalLanguageInformation.getLanguageCode() != ECLLanguageCode.UNKNOWN) {
            return this.terminalLanguageInformation;
        }

        // Returns a new object on each call, not a stored field.
        return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
    }

    /**
     * Gets the terminal language; to be used with discretion
     * For a normal usage we advise to use getLanguage instead
     *
     * @return the language information retrieved from the terminal
     */
    @JsonIgnore
    public ECLLanguageInformation getRemoteLanguage() {
        // Unlike getLanguage, this returns the raw value, which may be null, UNSET or UNKNOWN.
        return this.terminalLanguageInformation;
    }

    /**
     * Used to get the language override
     */
    @JsonIgnore
    public ECLLanguageInformation getOverriddenLanguageInformation() {
        return this.overriddenLanguageInformation;
    }

    /**
     * Overrides the debit network preference for this transaction/terminal session.
     *
     * @param overriddenDebitNetworkPreferences The debit network choice for this transaction/terminal session
     */
    public void overrideDebitNetworkPreferences(ECLDebitNetworkPreferences overriddenDebitNetworkPreferences) {
        // Passing null clears the override, and resolution then uses only the terminal's
        // preferences.
        this.overriddenDebitNetworkPreferences = overriddenDebitNetworkPreferences;
    }

    /**
     * Gets the debit network preference associated with the terminal.
     *
     * @return the debit network preference associated with the terminal
     */
    @JsonIgnore
    public ECLDebitNetworkPreferences getRemoteDebitNetworkPreferences() {
        return this.terminalDebitNetworkPreferences;
    }

    /**
     * Gets the debit network preference associated with the terminal session. This can be set via
     * ECLTerminalConfiguration::overrideDebitNetworkPreferences.
     *
     * @return the debit network preference for this terminal session
     */
    public ECLDebitNetworkPreferences getOverriddenDebitNetworkPreferences() {
        return this.overriddenDebitNetworkPreferences;
    }

    /**
     * Returns the debit network preference underlying the transaction based on the overridden preference and terminal's
     * debit network preference (if any).
     * <p>
     * Note: for card brands with neither an overridden nor a terminal preference, the choice is
     * ECLDebitNetworkChoice.UNSET.
     *
     * @return the ECLDebitNetworkPreferences with the preferences underlying the transaction
     */
    @JsonIgnore
    public ECLDebitNetworkPreferences getDebitNetworkPreferences() {
        // Only these five brands are resolved. A brand set in either source but not listed here is
        // dropped from the result, so a new brand must be added here.
        ECLDebitNetworkPreferences debitNetworkPreferences = new ECLDebitNetworkPreferences();

        debitNetworkPreferences.setPreference(ECLCardBrand.VISA, resolveDebitNetworkChoice(ECLCardBrand.VISA));
        debitNetworkPreferences.setPreference(ECLCardBrand.MASTERCARD, resolveDebitNetworkChoice(ECLCardBrand.MASTERCARD));
        debitNetworkPreferences.setPreference(ECLCardBrand.DISCOVER, resolveDebitNetworkChoice(ECLCardBrand.DISCOVER));
        debitNetworkPreferences.setPreference(ECLCardBrand.AMERICAN_EXPRESS, resolveDebitNetworkChoice(ECLCardBrand.AMERICAN_EXPRESS));
        debitNetworkPreferences.setPreference(ECLCardBrand.CUP, resolveDebitNetworkChoice(ECLCardBrand.CUP));

        return debitNetworkPreferences;
    }

    /**
     * Resolves each brand separately: the override choice if it is not UNSET, then the terminal's
     * choice, then UNSET. For example, with override VISA=A, MASTERCARD=UNSET and terminal
     * MASTERCARD=B, the result is VISA=A and MASTERCARD=B.
     */
    private ECLDebitNetworkChoice resolveDebitNetworkChoice(ECLCardBrand cardBrand) {
        ECLDebitNetworkChoice debitNetworkChoice = ECLDebitNetworkChoice.UNSET;

        if (this.overriddenDebitNetworkPreferences != null) {
            debitNetworkChoice =
                    this.overriddenDebitNetworkPreferences.getPreference(cardBrand);

            // Only UNSET falls through to the terminal. Any other override choice wins, even if
            // the terminal has a different one.
            if (debitNetworkChoice == ECLDebitNetworkChoice.UNSET &&
                    this.terminalDebitNetworkPreferences != null) {
                debitNetworkChoice = this.terminalDebitNetworkPreferences.getPreference(cardBrand);
            }
        } else if (this.terminalDebitNetworkPreferences != null) {
            debitNetworkChoice = this.terminalDebitNetworkPreferences.getPreference(cardBrand);
        }

        return debitNetworkChoice;
    }

    public ECLPinlessDebitPreference getPinlessDebitPreference() {
        return this.pinlessDebitPreference;
    }

    public void setPinlessDebitPreference(ECLPinlessDebitPreference pinlessDebitPreference) {
        this.pinlessDebitPreference = pinlessDebitPreference;
    }

    /**
     * Gets the signature option of the terminal. The overridden option is used when set, otherwise the terminal's
     * option when set, otherwise ECLSignatureOption.DISABLED.
     *
     * @return the overridden signature option if set, else the terminal signature option if set,
     * else ECLSignatureOption.DISABLED
     */
    @JsonIgnore
    public ECLSignatureOption getSignatureOption() {
        // ECLSignatureOption.isUnset decides each step. DISABLED is the final fallback even when
        // the terminal option was set to an unset value through its setter.
        if (!ECLSignatureOption.isUnset(this.overriddenSignatureOption)) {
            return this.overriddenSignatureOption;
        } else if (!ECLSignatureOption.isUnset(this.terminalSignatureOption)) {
            return this.terminalSignatureOption;
        } else {
            return ECLSignatureOption.DISABLED;
        }
    }

    /**
     * Gets the signature option set on the terminal. Defaults to Disabled.
     */
    public ECLSignatureOption getTerminalSignatureOption() {
        return this.terminalSignatureOption;
    }

    public void setTerminalSignatureOption(ECLSignatureOption terminalSignatureOption) {
        this.terminalSignatureOption = terminalSignatureOption;
    }

    /**
     * Returns the overridden signature option.
     *
     * @return a ECLSignatureOption
     */
    public ECLSignatureOption getOverriddenSignatureOption() {
        return this.overriddenSignatureOption;
    }

    /**
     * Returns true if dynamic currency conversion is enabled, false otherwise.
     *
     * @return a boolean indicating the status of DCC availability.
     */
    public boolean isDccEnabled() {
        return dccEnabled;
    }

    /**
     * Overrides the signature option. If the overridden signature option is unset, then the signature option
     * of the terminal is used.
     *
     * @param signatureOption The ECLSignatureOption for this session.
     */
    public void overrideSignatureOption(ECLSignatureOption signatureOption) {
        // There is no separate clear method. Passing a value that isUnset accepts restores the
        // terminal's option.
        this.overriddenSignatureOption = signatureOption;
    }

    /**
     * Enables Level 3 support.
     * By default, Level 3 is disabled.
     */
    @JsonIgnore
    public void enableLevel3Support() {
        // This is one-way: no method turns Level 3 back off, and only deserialization can set it
        // to false.
        level3Support = true;
    }

    @JsonIgnore
    public boolean isLevel3Support() {
        return level3Support;
    }

    /**
     * Indicates if this terminal can process an OCT disbursement.
     */
    public ECLTriState isOctDisbursementEnabled() {
        return octDisbursementEnabled;
    }

    /**
     * The setter name maps to the JSON key "isOctDisbursementEnabled", which matches the field
     * annotation.
     */
    public void setIsOctDisbursementEnabled(ECLTriState isOctDisbursementEnabled) {
        this.octDisbursementEnabled = isOctDisbursementEnabled;
    }

    /**
     * Indicates if this terminal can process an OCT funding.
     */
    public ECLTriState isOctFundingEnabled() {
        return octFundingEnabled;
    }

    public void setIsOctFundingEnabled(ECLTriState isOctFundingEnabled) {
        this.octFundingEnabled = isOctFundingEnabled;
    }

    public void setDccEnabled(boolean enable){
        this.dccEnabled = enable;
    }

    /**
     * Sets the terminal to require postal code if a keyed-in card transaction is utilized
     * @param requirePostalCode true requires enforcements
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public void setRequirePostalCodeForManualKeyCardPresentTransaction(boolean requirePostalCode) {
        this.requirePostalCodeForManualKeyCardPresentTransaction = requirePostalCode;
    }

    /**
     *
     * @return returns if the terminal required postal code on a keyed-in card transaction
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public boolean isRequirePostalCodeForManualKeyCardPresentTransaction() {
        return this.requirePostalCodeForManualKeyCardPresentTransaction;
    }

    /**
     * Sets the terminal to require postal code if a card-not-present, keyed-in card transaction is utilized
     * @param requirePostalCode true requires enforcement
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public void setRequirePostalCodeForManualKeyCardNotPresentTransaction(boolean requirePostalCode) {
        this.requirePostalCodeForManualKeyCardNotPresentTransaction = requirePostalCode;
    }

    /**
     *
     * @return returns if the terminal required postal code on a card-not-present keyed-in card transaction
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    public boolean isRequirePostalCodeForManualKeyCardNotPresentTransaction() {
        return this.requirePostalCodeForManualKeyCardNotPresentTransaction;
    }

    /**
     * The hash of all account credentials
     *
     * @return The hash of all account credentials
     * @since 6.8.0
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getAllCredentialsHash() {
        return allCredentialsHash;
    }

    /**
     * Sets the hash of all account credentials
     *
     * @param allCredentialsHash A hash of all account credentials
     *
     * @since 6.8.0
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setAllCredentialsHash(String allCredentialsHash) {
        this.allCredentialsHash = allCredentialsHash;
    }

    /**
     * The hash of the account credentials
     *
     * @return The hash of the account credentials
     *
     * @since 6.8.0
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getAccountCredentialsHash() {
        return accountCredentialsHash;
    }

    /**
     * Sets the hash of the account credentials
     *
     * @param accountCredentialsHash A hash of the account credentials
     *
     * @since 6.8.0
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setAccountCredentialsHash(String accountCredentialsHash) {
        this.accountCredentialsHash = accountCredentialsHash;
    }
}
