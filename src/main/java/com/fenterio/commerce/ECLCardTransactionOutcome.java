package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCredentialOnFileType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.math.BigDecimal;

/**
 * Outcome for card transactions.
 * Provides specialized and card-specific data in case of transactions involving cards, or a dedicated reader.
 * <p>
 *     On construction, a parent ECLTransactionOutcome can be provided.
 *     When this is the case, the general outcome information is copied from the parent.
 * </p>
 * @since 2.4.0 (as ECLCardTransactionOutcome)
 */
@SupportedSince(Version = "2.4.0")
@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.8.0")
public class ECLCardTransactionOutcome extends ECLTransactionOutcome {
    protected String authCode;
    protected ECLTransactionState state;
    protected String maskPan;
    protected ECLCardTenderScheme cardScheme;
    protected String cardHoldersFirstName;
    protected String cardHoldersLastName;
    protected String cardExpirationDate;
    protected ECLResponseCode responseCode;
    protected boolean fallback;
    protected ECLCardEntryType cardEntryType;
    protected ECLCardType cardType;
    protected ECLAccountType debitAccountType;
    protected String avsResponse;
    protected String issuerResponse;
    protected boolean keyUpdateNeeded;
    protected ECLMoney balanceDue;
    protected ECLMoney amountRequested;
    protected ECLLanguageInformation transactionLanguage;
    protected ECLSignatureOption signatureOption;
    protected String octRefNumber;
    protected String transactionLaneNumber;
    protected String originalAuthorizationResponseData;
    protected String ps2000Data;
    protected ECLMoney accountBalance;
    protected String referenceNumber;
    protected ECLDccAmount dccAmount;
    protected BigDecimal dccConversionRate;
    protected BigDecimal dccMarkupPercent;
    protected String dccRateProvider;
    protected ECLPanToken panToken;
    protected ECLCredentialOnFileType credentialOnFileType;
    protected String credentialOnFileData;
    protected ECLAvsResponseCode avsResponseCode;

    /**
     * Builds a card outcome on top of an existing general outcome. The superclass copies the
     * parent's general fields first, and the card fields then come only from the builder.
     * buildBasedOn runs validateParameters before it calls this constructor.
     */
    protected ECLCardTransactionOutcome(ECLTransactionOutcome other,
                                        final GenericBuilder builder) {
        super(other);

        // The parent's identifier wins. The builder's identifier is used only when the parent has
        // none (null or empty).
        if (ECLStringUtil.isNullOrEmpty(this.identifier, true)) {
            this.identifier = builder.identifier;
        }
        // Every card field is assigned from the builder, so card fields left unset on the builder
        // end up null or false.
        this.authCode = builder.authCode;
        this.state = builder.state;
        this.maskPan = builder.maskPan;
        this.cardScheme = builder.cardScheme;
        this.cardHoldersFirstName = builder.cardHoldersFirstName;
        this.cardHoldersLastName = builder.cardHoldersLastName;
        this.cardExpirationDate = builder.cardExpirationDate;
        this.responseCode = builder.responseCode;
        this.fallback = builder.fallback;
        this.cardEntryType = builder.cardEntryType;
        this.cardType = builder.cardType;
        this.debitAccountType = builder.debitAccountType;
        this.avsResponse = builder.avsResponse;
        this.avsResponseCode = builder.avsResponseCode;
        this.issuerResponse = builder.issuerResponse;
        this.keyUpdateNeeded = builder.keyUpdateNeeded;
        this.balanceDue = builder.balanceDue;
        this.amountRequested = builder.amountRequested;
        this.transactionLanguage = builder.transactionLanguage;
        this.signatureOption = builder.signatureOption;
        this.octRefNumber = builder.octRefNumber;
        this.transactionLaneNumber = builder.transactionLaneNumber;
        this.originalAuthorizationResponseData = builder.originalAuthorizationResponseData;
        this.ps2000Data = builder.ps2000Data;
        this.accountBalance = builder.accountBalance;
        this.referenceNumber = builder.referenceNumber;
        // Unlike gratuity and receipt data below, the error always comes from the builder. A null
        // error on the builder therefore replaces any error the parent carried.
        this.error = builder.error;
        this.dccAmount = builder.dccAmount;
        this.dccConversionRate = builder.dccConversionRate;
        this.dccMarkupPercent = builder.dccMarkupPercent;
        this.dccRateProvider = builder.dccRateProvider;
        this.panToken = builder.panToken;
        this.credentialOnFileType = builder.credentialOnFileType;
        this.credentialOnFileData = builder.credentialOnFileData;

        // Gratuity and receipt data from the parent are kept unless the builder supplies a
        // non-null value, so an unset builder field never wipes them.
        final ECLMoney gratuity = builder.gratuity;
        if (gratuity != null) {
            this.gratuity = gratuity;
        }
        final Object receiptData = builder.receiptData;
        if (receiptData != null) {
            this.receiptData = receiptData;
        }
    }

    /**
     * Goes through a fresh Builder but calls the builder constructor directly, so
     * validateParameters is not run. An outcome that would fail validation can still be copied
     * this way.
     */
    protected ECLCardTransactionOutcome(final ECLCardTransactionOutcome other) {
        this(new Builder().copy(other));
    }

    /**
     * Builder-only path: the superclass takes the general fields from the same builder. Here
     * gratuity is assigned even when it is null, unlike the parent-based constructor.
     */
    protected ECLCardTransactionOutcome(final GenericBuilder<?> builder) {
        super(builder);

        this.authCode = builder.authCode;
        this.state = builder.state;
        this.maskPan = builder.maskPan;
        this.cardScheme = builder.cardScheme;
        this.cardHoldersFirstName = builder.cardHoldersFirstName;
        this.cardHoldersLastName = builder.cardHoldersLastName;
        this.cardExpirationDate = builder.cardExpirationDate;
        this.responseCode = builder.responseCode;
        this.fallback = builder.fallback;
        this.cardEntryType = builder.cardEntryType;
        this.cardType = builder.cardType;
        this.debitAccountType = builder.debitAccountType;
        this.avsResponse = builder.avsResponse;
        this.avsResponseCode = builder.avsResponseCode;
        this.issuerResponse = builder.issuerResponse;
        this.keyUpdateNeeded = builder.keyUpdateNeeded;
        this.balanceDue = builder.balanceDue;
        this.amountRequested = builder.amountRequested;
        this.transactionLanguage = builder.transactionLanguage;
        this.signatureOption = builder.signatureOption;
        this.octRefNumber = builder.octRefNumber;
        this.transactionLaneNumber = builder.transactionLaneNumber;
        this.originalAuthorizationResponseData = builder.originalAuthorizationResponseData;
        this.ps2000Data = builder.ps2000Data;
        this.gratuity = builder.gratuity;
        this.accountBalance = builder.accountBalance;
        this.referenceNumber = builder.referenceNumber;
        this.dccAmount = builder.dccAmount;
        this.dccConversionRate = builder.dccConversionRate;
        this.dccMarkupPercent = builder.dccMarkupPercent;
        this.dccRateProvider = builder.dccRateProvider;
        this.panToken = builder.panToken;
        this.credentialOnFileType = builder.credentialOnFileType;
        this.credentialOnFileData = builder.credentialOnFileData;
    }

    /**
     * Returns null for success, otherwise an error saying why the transaction does not count as
     * successful. For example, approved + COMMITTED gives null, approved + UNDER_REVIEW gives not
     * committed, declined + HOLD gives void, and declined + COMMITTED gives declined.
     */
    @Override
    public ECCError successful() {
        // For approved outcomes, state must be non-null, because a switch on a null enum throws
        // NullPointerException.
        if (isApproved()) {
            /* This is about approved transactions; we can be more detailed. */
            switch (state) {
                case FAILED_DUE_TO_FRAUD_PREVENTION:
                case FAILED_DUE_TO_PRE_AUTH_RULE:
                case FAILED_DUE_TO_POST_AUTH_RULE:
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailedDueToRule);
                case UNCOMMITTED:
                case UNDER_REVIEW:
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNotCommitted);
                case VOID:
                case HOLD:
                    return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionVoid);

                case COMMITTED:
                case PARTIALLY_COMMITTED:
                case UNKNOWN:
                    /* Unknown doesn't matter, so report it as success */
                    return null;
                // An approved outcome whose state is not listed above ends up reported as
                // declined. VOID and HOLD were already handled, so the check below cannot match
                // it.
                default:
                    /* Any other state falls through to the checks below */
                    break;
            }
        }

        // Reached by non-approved outcomes and by approved ones with an unlisted state. VOID and
        // HOLD keep the more specific void error even when the outcome was not approved.
        if (state == ECLTransactionState.VOID || state == ECLTransactionState.HOLD) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionVoid);
        }

        /* It is a simple catch-all: The transaction was not approved and we have no additional information */
        return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined);
    }

    /**
     * One of the two conditions is enough: either the signature was sent or store-and-forward has
     * finished.
     */
    @Override
    public boolean isCompleteDuringCheckOfTransactionCompletion() {
        return isSignatureSent() || storeAndForwardComplete;
    }

    /**
     * Card outcomes are always reported through the mag-stripe callback of the reader interface.
     */
    @Override
    public void receivedOutcomeForTransaction(final ECLCardReaderTransactionInterface transaction,
                                              final ECLCardReaderInterface callback) {
        callback.receivedMagStripeOutcomeForTransaction(transaction, this);
    }

    /**
     * Returns the response code the card scheme sent.
     * <p>Refer to the table of response codes in the Transaction Declines section of the Developers Guide for a list of response codes.</p>
     *
     * @return The value of the responseCode.
     */
    public ECLResponseCode getResponseCode() {

        return this.responseCode;

    }

    /**
     * It is set if the issuer sends back additional response information.
     *
     * @return The value of the issuerResponse.
     */
    public String getIssuerResponse() {

        return this.issuerResponse;

    }

    /**
     * Returns authCode, returned by a sale, authorisation or a force transactions.
     *
     * @return The value of the authCode.
     */
    public String getAuthCode() {

        return this.authCode;

    }

    /**
     * A code indicating the transaction state of the transaction. The only possible values depend on the transaction type:
     *    pre-auth - ECLTransactionStatePreAuthCommitted, ECLTransactionStatePreAuthNotCommitted, or ECLTransactionStatePreAuthRuled
     *    post-auth - ECLTransactionStatePostAuthCommitted, ECLTransactionStatePostAuthNotCommitted, or ECLTransactionStatePostAuthRuled
     *    sale, verbal auth and ebt voucher void - ECLTransactionStateVoid
     *    unknown - ECLTransactionStateUnknown
     *
     * @return The value of the state.
     */
    public ECLTransactionState getState() {

        return this.state;

    }

    /**
     * A masked and truncated version of the passed account number. It is truncated so that the true identify of the account is approximated at best.
     * The masking is to ensure that insufficient information is kept for an attacker to know all of the account numbers, without compromising our
     * customers ability to use the response data for other purposes if need be.
     *
     * @return The value of the maskPan.
     */
    public String getMaskPan() {

        return this.maskPan;

    }

    /**
     * A method to query which card scheme was used in the card swipe, parsed from the track data.
     *
     * @return The value of the cardScheme.
     */
    public ECLCardTenderScheme getCardScheme() {

        return this.cardScheme;

    }

    /**
     * If the first name was successfully parsed out of the data on the card, then it will be set here.
     *
     * @return The value of the cardHoldersFirstName.
     */
    public String getCardHoldersFirstName() {

        return this.cardHoldersFirstName;

    }

    /**
     * If the last name was successfully parsed out of the data on the card, then it will be set here.
     *
     * @return The value of the cardHoldersLastName.
     */
    public String getCardHoldersLastName() {

        return this.cardHoldersLastName;

    }

    /**
     * If the card expiration date was parsed out, the date will be provided
     * in this field; otherwise this field will be null. This field is not
     * guaranteed to always be present.
     *
     * @return The value of the cardExpirationDate.
     */
    @SupportedSince(Version = "6.3.0")
    public String getCardExpirationDate() {

        return this.cardExpirationDate;

    }

    /**
     * Returns whether or not the transaction performed on an ECLzApplicationCardReader reader that gave an ECCICCFallback response during the outcome.
     *
     * @return The value of the fallback.
     */
    public boolean getIsFallback() {

        return this.fallback;

    }

    /**
     * This is present in eDebit transactions when an attempt for partial payment was made on an ECLTransactionStateSale.
     * It represents the remaining amount due after a successful partial transaction.
     * It is only set when amounts for both the request and response of the attempted transaction is non-zero,
     * and when the amount requested during the transaction is less than the remaining account balance.
     * It is always the difference between the amount requested and the amount authorized prior to rounding.
     *
     * @return The value of the balanceDue.
     */
    public ECLMoney getBalanceDue() {

        return this.balanceDue;

    }

    /**
     * The original requested amount.
     *
     * @return The value of the amountRequested.
     */
    public ECLMoney getAmountRequested() {

        return this.amountRequested;

    }

    /**
     * The check must read getAuthorizationResult before super.updateResult replaces it. After that
     * call both sides would hold the new result, and the reset to UNCOMMITTED would never happen.
     */
    @Override
    public void updateResult(final ECLTransactionAuthorizationResult result) {
        /* If an earlier approval is replaced by a result that is not an approval,
         * go back to uncommitted.
         */
        if (!ECLTransactionAuthorizationResult.isApproved(result) &&
                ECLTransactionAuthorizationResult.isApproved(this.getAuthorizationResult())) {
            // Only a change from approved to non-approved resets the state. Approved to approved
            // and non-approved to non-approved leave it unchanged.
            this.state = ECLTransactionState.UNCOMMITTED;
        }

        super.updateResult(result);
    }

    /**
     * Reports an ICC mode only for fallback outcomes. Otherwise it returns null rather than a
     * default mode.
     */
    public ECLTransactionMode getIccMode() {
        if (fallback) { return ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE; } else { return null; }
    }

    /**
     * Void an outcome explicitly, using a declined result.
     * <p>
     *     This clears the auth code, the authorized amount and the balance due.
     * </p>
     */
    public void voidOutcome() {
        // Example: voiding an approved COMMITTED outcome this way leaves state UNCOMMITTED (set by
        // updateResult), not VOID, so successful() then reports declined.
        voidOutcome(ECLTransactionAuthorizationResult.DECLINED);
    }

    /**
     * Void an outcome explicitly using the supplied result.
     * @param result The new result to use.
     */
    public void voidOutcome(final ECLTransactionAuthorizationResult result) {
        // updateResult must run first, while the old result is still in place, so that a previous
        // approval triggers the reset to UNCOMMITTED. Only authCode, amountAuthorized and
        // balanceDue are cleared; amountRequested and the other card data stay.
        this.updateResult(result);
        this.authCode = null;
        this.amountAuthorized = null;
        this.balanceDue = null;
    }

    public ECLCardEntryType getCardEntryType()
    {
        return this.cardEntryType;
    }

    /**
     * Debit transaction only.
     * May be set to tell what type of account is being used for the transaction.
     * It will be one of the ECLDebitAccountType values, like 'Checking'.
     *
     * @return The value of the debitAccountType.
     */
    public ECLAccountType getDebitAccountType() {

        return this.debitAccountType;

    }

    /**
     * A method to query which card type was used in the card swipe, parsed from the track data.
     *
     * @return The value of the cardType.
     */
    public ECLCardType getCardType() {

        return this.cardType;

    }

    /**
     * Indicates if a key update is necessary. This is an indication that authorization was approved, but that a verification request and key update should be performed.
     *
     * @return The value of the keyUpdateNeeded.
     */
    public boolean isKeyUpdateNeeded() {

        return this.keyUpdateNeeded;

    }

    /**
     * An indicator of the results of the attempted AVS.
     *
     * @return The value of the aVS Response.
     */
    public String getAVSResponse() {

        return this.avsResponse;

    }

    @SupportedSince(Version = "6.1.0")
    public ECLAvsResponseCode getAVSResponseCode() {

        return this.avsResponseCode;
    }

    /* Only null or a single letter is accepted as AVS response; anything else is ignored. */
    void setAVSResponse(final String newValue) {

        // null is passed through and clears the stored value.
        if (null != newValue) {
            // The length is tested before charAt(0), so an empty string is rejected instead of
            // throwing. For example, "Y" is stored, while "", "YY" and "1" are ignored and the
            // previous value stays. Character.isLetter also accepts letters outside A-Z. The
            // builder's avsResponse setter does not apply this check.
            boolean validResponse = (1 == newValue.length());
            validResponse = validResponse && Character.isLetter(newValue.charAt(0));
            if (!validResponse) {
                return;
            }
        }

        this.avsResponse = newValue;

    }

    public ECLLanguageInformation getTransactionLanguage() {
        return transactionLanguage;
    }

    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }

    /**
     * OCT Reference Number
     * <p>only available in a ECLTransactionStateOriginalCreditTransaction.</p>
     *
     * @return The OCT Reference Number (MasterCard)
     */
    public String getOctRefNumber() {
        return octRefNumber;
    }

    /**
     * Returns the transaction lane number. This number is typically used to differentiate outcomes coming from simultaneous transactions in a queue.
     *
     * @return The value of transactionLaneNumber.
     */
    public String getTransactionLaneNumber() {
        return this.transactionLaneNumber;
    }

    public String getOriginalAuthorizationResponseData() {
        return originalAuthorizationResponseData;
    }

    public String getPs2000Data() {
        return ps2000Data;
    }

    /**
     * Remaining account balance.
     * <p>Only available in a ECLTransactionStateCheckBalance.</p>
     *
     * @return The remaining balance
     */
    public ECLMoney getAccountBalance() {
        return accountBalance;
    }

    /**
     * The reference number is a unique identifier retrieved from the
     * connected PIN pad device after a successful/declined transaction.
     *
     * @return The value of the referenceNumber.
     */
    public String getReferenceNumber() {

        return this.referenceNumber;

    }

    /**
     * The original amount.
     *
     * @return The value of the dccAmount
     * @since 6.5.0
     */
    @SupportedSince(Version = "6.5.0")
    public ECLDccAmount getDccAmount() {
        return dccAmount;
    }

    /**
     * Dcc rate conversion that is normally to five decimal places
     *
     * @return The value of dccConversionRate
     * @since 6.5.0
     */
    @SupportedSince(Version = "6.5.0")
    public BigDecimal getDccConversionRate() {
        return dccConversionRate;
    }

    /**
     * Dcc markup rate that is normally two decimal places
     *
     * @return The value of dccMarkupPercet
     * @since 6.5.0
     */
    @SupportedSince(Version = "6.5.0")
    public BigDecimal getDccMarkupPercent() {
        return dccMarkupPercent;
    }

    /**
     * Dcc rate provider name
     *
     * @return The value of dccRateProvider
     * @since 6.5.0
     */
    @SupportedSince(Version = "6.5.0")
    public String getDccRateProvider() {
        return dccRateProvider;
    }

    /**
     * Returns the currency this transaction was processed in.
     * This will use the currency code of the server's response, or fall back to the amount(s) in the request/response,
     * if no currency was set there.
     * If neither is set, {@code UNSET} will be returned.
     */
    @Override
    public ECLCurrencyCode getCurrencyCode() {
        // Precedence is the superclass value, then amountRequested, then balanceDue, then
        // accountBalance. The first non-null amount wins even if its own currency is UNSET, and
        // later amounts are not consulted. Example: server currency UNSET, amountRequested in EUR,
        // balanceDue in USD gives EUR. If all three amounts are null, UNSET or UNKNOWN is returned
        // as is.
        ECLCurrencyCode currencyForOutcome = super.getCurrencyCode();
        if (currencyForOutcome == ECLCurrencyCode.UNSET || currencyForOutcome == ECLCurrencyCode.UNKNOWN) {
            if (amountRequested != null) {
                currencyForOutcome = amountRequested.getCurrencyCode();
            } else if (balanceDue != null) {
                currencyForOutcome = balanceDue.getCurrencyCode();
            } else if (accountBalance != null) {
                currencyForOutcome = accountBalance.getCurrencyCode();
            }
        }

        return currencyForOutcome;
    }

    /* Sets the card entry type (e.g. contactless). */
    public void setCardEntryType(final ECLCardEntryType entryType) {
        this.cardEntryType = entryType;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public ECLPanToken getPanToken() {
        return panToken;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public ECLCredentialOnFileType getCredentialOnFileType() {
        return credentialOnFileType;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public String getCredentialOnFileData() {
        return credentialOnFileData;
    }

    /**
     * Self-typed so that chained setters return the concrete builder type. Subclasses supply
     * self() and build().
     */
    public static abstract class GenericBuilder<T extends GenericBuilder<T>> extends ECLTransactionOutcome.GenericBuilder<T> {
        protected String authCode;
        protected ECLTransactionState state;
        protected String maskPan;
        protected ECLCardTenderScheme cardScheme;
        protected String cardHoldersFirstName;
        protected String cardHoldersLastName;
        protected String cardExpirationDate;
        protected ECLResponseCode responseCode;
        protected boolean fallback;
        protected ECLCardEntryType cardEntryType;
        protected ECLCardType cardType;
        protected ECLAccountType debitAccountType;
        protected String avsResponse;
        protected ECLAvsResponseCode avsResponseCode;
        protected String issuerResponse;
        protected boolean keyUpdateNeeded;
        protected ECLMoney balanceDue;
        protected ECLMoney amountRequested;
        protected ECLLanguageInformation transactionLanguage;
        protected ECLSignatureOption signatureOption;
        protected String octRefNumber;
        protected String transactionLaneNumber;
        protected String originalAuthorizationResponseData;
        protected String ps2000Data;
        protected ECLMoney accountBalance;
        protected String referenceNumber;
        protected ECLDccAmount dccAmount;
        protected BigDecimal dccConversionRate;
        protected BigDecimal dccMarkupPercent;
        protected String dccRateProvider;
        protected ECLPanToken panToken;
        protected ECLCredentialOnFileType credentialOnFileType;
        protected String credentialOnFileData;

        /**
         * Returns authCode, returned by a sale, authorisation or a force transactions.
         *
         * @param authCode Provide the authorization code.
         * @return this instance
         */
        public T authCode(final String authCode) {
            this.authCode = authCode;
            return self();
        }

        /**
         * Set the transaction state.
         *<p>The only possible values depend on the transaction type:
        </p><p>       pre-auth - ECLTransactionStatePreAuthCommitted, ECLTransactionStatePreAuthNotCommitted, or ECLTransactionStatePreAuthRuled
        </p><p>       post-auth - ECLTransactionStatePostAuthCommitted, ECLTransactionStatePostAuthNotCommitted, or ECLTransactionStatePostAuthRuled
        </p><p>       sale, verbal auth and ebt voucher void - ECLTransactionStateVoid
        </p><p>       unknown - ECLTransactionStateUnknown
         *
         * @param state Supply the transaction state.
         * @return this instance
         */
        public T state(final ECLTransactionState state) {
            this.state = state;
            return self();
        }

        /**
         * Masked pan.
         * <p>A masked and truncated version of the passed account number. It is truncated so that the true identify of the account is approximated at best.
         * The masking is to ensure that insufficient information is kept for an attacker to know all of the account numbers, without compromising our
         * customers ability to use the response data for other purposes if need be.</p>
         *
         * @param maskPan The masked card number.
         * @return this instance
         */
        public T maskPan(final String maskPan) {
            this.maskPan = maskPan;
            return self();
        }

        /**
         * Card scheme
         * <p>A method to query which card scheme was used in the card swipe, parsed from the track data.</p>
         *
         * @param cardScheme The card scheme.
         * @return this instance
         */
        public T cardScheme(final ECLCardTenderScheme cardScheme) {
            this.cardScheme = cardScheme;
            return self();
        }

        /**
         * Set the card holder's first name.
         * <p>if the first name was successfully parsed out of the data on the card, then it will be set here.</p>
         *
         * @param cardHoldersFirstName The card holder's first name
         * @return this instance
         */
        public T cardHoldersFirstName(final String cardHoldersFirstName) {
            this.cardHoldersFirstName = cardHoldersFirstName;
            return self();
        }

        /**
         * Returns the card holder's last name.
         * <p>If the last name was successfully parsed out of the data on the card, then it will be set here.</p>
         *
         * @param cardHoldersLastName The card holder's last name.
         * @return this instance
         */
        public T cardHoldersLastName(final String cardHoldersLastName) {
            this.cardHoldersLastName = cardHoldersLastName;
            return self();
        }

        /**
         * Card expiration date.
         * <p>If the card expiration date was parsed out, the date will be provided
         * in this field; otherwise this field will be null. This field is not
         * guaranteed to always be present.</p>
         *
         * @param cardExpirationDate The card expiration date
         * @return this instance
         */
        public T cardExpirationDate(final String cardExpirationDate) {
            this.cardExpirationDate = cardExpirationDate;
            return self();
        }

        /**
         * Response code from the transaction.
         * <p>Returns the response code the card scheme sent.
         * </p>Refer to the table of response codes in the Transaction Declines section of the Developers Guide for a list of response codes.<p>
         *
         * @param responseCode The response code.
         * @return this instance
         */
        public T responseCode(final ECLResponseCode responseCode) {
            this.responseCode = responseCode;
            return self();
        }

        /**
         * Denotes if the transaction performed on an ECLzApplicationCardReader reader had a ECCICCFallback response during the outcome.
         * <p>Returns whether or not the transaction performed on an ECLzApplicationCardReader reader that gave an ECCICCFallback response during the outcome.
         *
         * @param fallback Set to true if the outcome performed on an ECLzApplicationCardReader that had a ECCICCFallback response.
         */
        public T isFallback(final boolean fallback) {
            this.fallback = fallback;
            return self();
        }

        /**
         * Set the card entry type.
         *
         * @param cardEntryType The card entry type.
         * @return this instance
         */
        public T cardEntryType(final ECLCardEntryType cardEntryType) {
            this.cardEntryType = cardEntryType;
            return self();
        }

        /**
         * Card Type
         * <p>A method to query which card type was used in the card swipe, parsed from the track data.
         *
         * @param cardType The card type.
         * @return this instance
         */
        public T cardType(final ECLCardType cardType) {
            this.cardType = cardType;
            return self();
        }

        /**
         * Debit account type.
         * <p>Debit transaction only.
         * May be set to tell what type of account is being used for the transaction.
         * It will be one of the ECLDebitAccountType values, like 'Checking'.</p>
         *
         * @param debitAccountType The debit account type.
         * @return this instance
         */
        public T debitAccountType(final ECLAccountType debitAccountType) {
            this.debitAccountType = debitAccountType;
            return self();
        }

        /**
         * Indicator of AVS response.
         * <p>An indicator of the results of the attempted AVS.</p>
         *
         * @param avsResponse The AVS response.
         * @return this instance
         */
        public T avsResponse(final String avsResponse) {
            this.avsResponse = avsResponse;
            return self();
        }

        /**
         * ECLAvsResponseCode
         *
         * @return this instance
         */
        public T avsResponseCode(final ECLAvsResponseCode code) {
            this.avsResponseCode = code;
            return self();
        }

        /**
         * The ISO 8583 1987 field 39 as a string.
         *
         * @param issuerResponse The server response
         * @return this instance
         */
        public T issuerResponse(final String issuerResponse) {
            this.issuerResponse = issuerResponse;
            return self();
        }

        /**
         * Indicates whether key update is needed based on the response message from the card scheme.
         *
         * @param keyUpdateNeeded set to true if key update is needed; otherwise false
         * @return this instance
         */
        public T keyUpdateNeeded(final boolean keyUpdateNeeded) {
            this.keyUpdateNeeded = keyUpdateNeeded;
            return self();
        }

        /**
         * Sets the balance due.
         * <p>This is present in eDebit transactions when an attempt for partial payment was made on an ECLTransactionStateSale.
         * It represents the remaining amount due after a successful partial transaction.
         * It is only set when amounts for both the request and response of the attempted transaction is non-zero,
         * and when the amount requested during the transaction is less than the remaining account balance.
         * It is always the difference between the amount requested and the amount authorized prior to rounding.</p>
         *
         * @param balanceDue the balance due on the payment transaction
         * @return this instance
         */
        public T balanceDue(final ECLMoney balanceDue) {
            this.balanceDue = balanceDue;
            return self();
        }

        /**
         * Amount requested
         * <p>The original requested amount.</p>
         *
         * @param amountRequested the original requested amount
         * @return this instance
         */
        public T amountRequested(final ECLMoney amountRequested) {
            this.amountRequested = amountRequested;
            return self();
        }

        /**
         * Set the transaction language.
         *
         * @param transactionLanguage The transaction language.
         * @return this instance
         */
        @JsonSetter("transactionLanguage")
        public T transactionLanguage(final ECLLanguageInformation transactionLanguage) {
            this.transactionLanguage = transactionLanguage;
            return self();
        }

        /**
         * Set the panToken.
         *
         * @param panToken The panToken.
         * @return this instance
         */
        public T panToken(final ECLPanToken panToken) {
            this.panToken = panToken;
            return self();
        }

        /**
         * Set the credential on file type.
         *
         * @param credentialOnFileType The credential on file type.
         * @return this instance
         */
        public T credentialOnFileType(final ECLCredentialOnFileType credentialOnFileType) {
            this.credentialOnFileType = credentialOnFileType;
            return self();
        }

        /**
         * Set the credentials on file data
         *
         * @param credentialOnFileData The credentials on file data.
         * @return this instance
         */
        public T credentialOnFileData(final String credentialOnFileData) {
            this.credentialOnFileData = credentialOnFileData;
            return self();
        }

        /**
         * Set the transaction language.
         * <p>Please use {@link #transactionLanguage(ECLLanguageInformation)} in conjunction with {@link ECLLanguageInformation} instead.
         * This variant has subpar heuristics on how to determine,
         * and is only for backwards compatibility.
         * However, this method accepts a String as well, though one that needs to match the values in {@link ECLLanguageCode}.</p>
         *
         * @param transactionLanguage The transaction language.
         * @return this instance
         */
        public T transactionLanguage(final String transactionLanguage) {
            // Null input yields UNSET language with no reference number. A language information
            // object is always created, never null.
            ECLLanguageCode languageCode = ECLLanguageCode.UNSET;
            String refernceNumber = null;
            if (transactionLanguage != null) {
                languageCode = ECLLanguageCode.getLanguageCodeFromString(transactionLanguage);

                // Since we only know the language string, the country code must be
                // UNSET - we don't know, thus
                // the other fields are left null
                switch (languageCode) {
                    // Only ENGLISH and FRENCH carry a reference number. Every other code,
                    // including one from an unrecognised string, leaves it null.
                    case ENGLISH:
                        refernceNumber = "1";
                        break;
                    case FRENCH:
                        refernceNumber = "3";
                        break;
                    default:
                        // Unknown Languages, leave the field null
                        break;
                }

            }

            // The country is always UNSET because only the language string is known. The last
            // field is left null.
            this.transactionLanguage = new ECLLanguageInformation(languageCode, ECLCountryCode.UNSET, refernceNumber, null);

            return self();
        }

        /**
         * Set the signature option to use on the receipts
         *
         * @param signatureOption the default signature option to use on receipts
         * @return this instance
         */
        public T signatureOption(final ECLSignatureOption signatureOption) {
            this.signatureOption = signatureOption;
            return self();
        }

        /**
         * Set the OCT reference number (MASTERCARD)
         *
         * @param octRefNumber the OCT reference number (MASTERCARD)
         * @return this instance
         * @see #getOctRefNumber()
         */
        public T octRefNumber(final String octRefNumber) {
            this.octRefNumber = octRefNumber;
            return self();
        }

        /**
         * Sets the transaction lane number
         *
         * @param transactionLaneNumber The transaction lane number
         * @see #getTransactionLaneNumber()
         * @return this instance
         */
        public T transactionLaneNumber(final String transactionLaneNumber) {
            this.transactionLaneNumber = transactionLaneNumber;
            return self();
        }

        /**
         * Sets the original authorization response data
         *
         * @param originalAuthorizationResponseData The original authorization response data
         * @see #getOriginalAuthorizationResponseData()
         * @return this instance
         */
        public T originalAuthorizationResponseData(final String originalAuthorizationResponseData) {
            this.originalAuthorizationResponseData = originalAuthorizationResponseData;
            return self();
        }

        /**
         * Sets the PS2000 data for visa card scheme.
         *
         * @param ps2000Data The PS2000 data.
         * @return this instance
         */
        public T ps2000Data(final String ps2000Data) {
            this.ps2000Data = ps2000Data;
            return self();
        }

        /**
         * Set the card balance after the transaction.
         *
         * @param accountBalance The card balance
         * @return this instance
         */
        public T accountBalance(final ECLMoney accountBalance) {
            this.accountBalance = accountBalance;
            return self();
        }

        /**
         * Sets the reference number
         *
         * @param referenceNumber The reference number
         * @return this instance
         */
        public T referenceNumber(final String referenceNumber) {
            this.referenceNumber = referenceNumber;
            return self();
        }

        /**
         * Sets the Dcc amount.
         *
         * @return this instance
         */
        public T dccAmount(final ECLDccAmount dccAmount) {
            this.dccAmount = dccAmount;
            return self();
        }

        /**
         * Sets the Dcc Rate conversion amount.
         *
         * @return this instance
         */
        public T dccConversionRate(final BigDecimal dccConversionRate) {
            this.dccConversionRate = dccConversionRate;
            return self();
        }

        /**
         * Sets the Dcc Rate markup percent.
         *
         * @return this instance
         */
        public T dccMarkupPercent(final BigDecimal dccMarkupPercent) {
            this.dccMarkupPercent = dccMarkupPercent;
            return self();
        }

        /**
         * Sets the Dcc Rate provider.
         *
         * @return this instance
         */
        public T dccRateProvider(final String dccRateProvider) {
            this.dccRateProvider = dccRateProvider;
            return self();
        }

        /**
         * Copies every card field from outcome after the superclass has copied the general ones.
         * Object values such as amounts are assigned by reference, so the builder and the source
         * share them rather than holding duplicates.
         */
        public T copy(final ECLCardTransactionOutcome outcome) {
            super.copy(outcome);

            authCode = outcome.authCode;
            state = outcome.state;
            maskPan = outcome.maskPan;
            cardScheme = outcome.cardScheme;
            cardHoldersFirstName = outcome.cardHoldersFirstName;
            cardHoldersLastName = outcome.cardHoldersLastName;
            cardExpirationDate = outcome.cardExpirationDate;
            responseCode = outcome.responseCode;
            fallback = outcome.fallback;
            cardEntryType = outcome.cardEntryType;
            cardType = outcome.cardType;
            debitAccountType = outcome.debitAccountType;
            avsResponse = outcome.avsResponse;
            avsResponseCode = outcome.avsResponseCode;
            issuerResponse = outcome.issuerResponse;
            keyUpdateNeeded = outcome.keyUpdateNeeded;
            balanceDue = outcome.balanceDue;
            amountRequested = outcome.amountRequested;
            transactionLanguage = outcome.transactionLanguage;
            signatureOption = outcome.signatureOption;
            octRefNumber = outcome.octRefNumber;
            transactionLaneNumber = outcome.transactionLaneNumber;
            originalAuthorizationResponseData = outcome.originalAuthorizationResponseData;
            ps2000Data = outcome.ps2000Data;
            accountBalance = outcome.accountBalance;
            referenceNumber = outcome.referenceNumber;
            dccAmount = outcome.dccAmount;
            dccConversionRate = outcome.dccConversionRate;
            dccMarkupPercent = outcome.dccMarkupPercent;
            dccRateProvider = outcome.dccRateProvider;
            panToken = outcome.panToken;
            credentialOnFileType = outcome.credentialOnFileType;
            credentialOnFileData = outcome.credentialOnFileData;

            return self();
        }

        /**
         * The amount checks apply only to approved outcomes, so a declined outcome passes whatever
         * its amounts are. Failure returns false rather than throwing, and build turns that into
         * null.
         */
        @Override
        public boolean validateParameters() {
            if (!super.validateParameters()) {
                return false;
            }

            /* Sanity checks on the amounts of approved outcomes. */
            if (ECLTransactionAuthorizationResult.isApproved(authorizationResult)) {
                // The currency comparison is skipped when the authorized amount has no currency.
                if (amountRequested != null && amountAuthorized != null && amountAuthorized.getCurrencyCode() != null) {
                    if (amountRequested.getCurrencyCode() != amountAuthorized.getCurrencyCode()) {
                        return false;
                    }
                }

                // Here both currencies are compared even if either of them is null.
                if (balanceDue != null && amountAuthorized != null) {
                    if (balanceDue.getCurrencyCode() != amountAuthorized.getCurrencyCode()) {
                        return false;
                    }
                }

                // Worked example for an approved outcome: requested 10.00, authorized 6.00 and
                // balance due 4.00 passes. Authorized 12.00 fails, balance due 11.00 fails, and a
                // requested amount without an authorized amount fails. The balance due is not
                // checked against requested minus authorized.
                if (amountRequested != null) {
                    if (amountAuthorized == null) {
                        /* An authorised amount always needs to be reported. */
                        return false;
                    } else {
                        // Equal amounts pass; only an authorized amount strictly above the request
                        // fails.
                        if (amountRequested.getAmount() < amountAuthorized.getAmount()) {
                            /* The amount authorised can't be more than originally requested. */
                            return false;
                        }

                        if (balanceDue != null && balanceDue.getAmount() > amountRequested.getAmount()) {
                            /* The remaining amount can't be higher than the requested amount. */
                            return false;
                        }
                    }
                }
            }

            return true;
        }

        /**
         * Each concrete builder decides what an invalid parameter set produces.
         */
        @Override
        public abstract ECLCardTransactionOutcome build();
    }

    public static final class Builder extends GenericBuilder<Builder> {
        @Override
        public ECLCardTransactionOutcome build() {
            // Invalid parameters give null, not an exception, so callers must check the result.
            if (validateParameters()) {
                return new ECLCardTransactionOutcome(this);
            }

            return null;
        }

        /**
         * Build a new ECLCardTransactionOutcome instance using this builder.
         * The general outcome information is taken from the parent during construction.
         *
         * @param parent This will act as the parent for the card transaction outcome.
         * @return A new instance, or null on any error.
         */
        public ECLCardTransactionOutcome buildBasedOn(final ECLTransactionOutcome parent) {
            // The result and the authorized amount are taken from the parent before validation,
            // overwriting anything set on this builder. The amount checks therefore run against
            // the parent's values, and the builder stays modified even when validation fails.
            this.authorizationResult = parent.getAuthorizationResult();
            this.amountAuthorized = parent.getAmountAuthorized();
            if (validateParameters()) {
                return new ECLCardTransactionOutcome(parent, this);
            }

            return null;
        }

        /**
         * Closes the self-type, so chained calls on Builder return Builder.
         */
        @Override
        public Builder self() {
            return this;
        }
    }
}
