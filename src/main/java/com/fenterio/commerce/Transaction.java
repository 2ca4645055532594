package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * This class represents a commerce transaction.
 * <p/>
 * Do not instantiate this class directly.
 */
public abstract class Transaction implements ECLTransactionInterface, ECLTransactionRequirementsInterface
{
    @JsonProperty("type")
    private final ECLTransactionType type;
    private TransactionStage state;

    /**
     * Every transaction starts in the UnavailableTransactionHandler state.
     */
    public Transaction(final ECLTransactionType type) {
        this.type = type;
        resetToInitialState();
    }

    /**
     * Generate a transaction ID that can uniquely identify the transaction.
     * @return transaction Id
     */
    private static String generateClientTransactionId() {
        // The prefix is 0–99 printed as two digits. For example, 7 gives "07**" followed by the
        // 36-character UUID, 40 characters in all.
        final int number = new SecureRandom().nextInt(100);

        // Generated ID format will be like:
        // <prefix of 2 digits>**<UUID v4 string in grouped format with separators ->
        return String.format("%02d**%s", number, UUID.randomUUID().toString());
    }
    
    /**
     * JsonIgnore keeps this flag out of JSON, so a deserialized transaction starts with it false.
     * Once set, nothing here clears it.
     */
    @JsonIgnore
    private boolean didAttemptToSend;

    void markSendAttempted()
    {
        didAttemptToSend = true;
    }

    boolean wasSendAttempted()
    {
        return didAttemptToSend;
    }

    /**
     * Same one-way, non-serialized flag as didAttemptToSend, for offline processing.
     */
    @JsonIgnore
    private boolean didAttemptToProcessOffline;

    void markOfflineAttempted()
    {
        didAttemptToProcessOffline = true;
    }

    boolean wasOfflineAttempted()
    {
        return didAttemptToProcessOffline;
    }

    @Override
    public ECLTransactionType getType() {
        return type;
    }

    // Replaces the state with a new instance of the given class, unless it already is of that class
    void setStateFromClass(Class<?> stateClass)
    {
        // Only a change of class creates a new instance. Repeating the same transition keeps the
        // current state object and its data. If instantiation fails (the class needs an accessible
        // no-arg constructor), the previous state is kept without any error.
        if(state==null || !state.getClass().equals(stateClass))
        {
            try
            {
                Object object = stateClass.newInstance();
                state = (TransactionStage)object;
            }
            catch(Exception exception)
            {

            }
        }
    }

    void resetToInitialState()
    {
        setStateFromClass(UnavailableTransactionHandler.class);
    }

    void setStateToTransactionState()
    {
        setStateFromClass(TransactionState.class);
    }

    void setStateToCancellable()
    {
        setStateFromClass(CancellableTransactionState.class);
    }

    void setStateToCompleted()
    {
        setStateFromClass(CompletedTransactionHandler.class);
    }

    @Override
    public boolean canCancel() {
        // Delegates to the current state, so the answer changes with each setStateTo...
        // transition.
        return state.isStarted();
    }

    /**
     * Validates the transaction data.
     * @return A list of validation errors.
     */
    @Override
    public ECLValidationErrors validate() {
        return new ECLValidationErrors();
    }

    TransactionStage getState() { return state; }
    void setState(TransactionStage s) { state = s; }

    /**
     * UNSET/UNSET is neither ENGLISH nor FRENCH, so StringManager resolves this default to en-US.
     */
    @JsonProperty("languageInformation")
    private ECLLanguageInformation languageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

    @Override
    public ECLLanguageInformation getLanguageInformation() {
        return languageInformation;
    }

    void setLanguageInformation(final ECLLanguageInformation languageInformation) {
        this.languageInformation = languageInformation;
    }

    /**
     * An id assigned by the terminal. Using this method is optional.
     */
    @JsonProperty("invoiceNumber")
    private String invoiceNumber;

    @Override
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    /**
     * @param invoiceNumber An id assigned by the terminal.
     */
    @Override
    public void setInvoiceNumber(final String invoiceNumber) {
        // A null or blank value is ignored and the earlier invoice number is kept. Otherwise the
        // value is stored trimmed.
        if (!ECLStringUtil.isNullOrEmpty(invoiceNumber, true)) {
            this.invoiceNumber = invoiceNumber.trim();
        }
    }

    /**
     * The aspect of retailing a merchant is in, such as E-commerce.
     */
    @JsonProperty("marketSegment")
    private ECLAccountMarketSegment marketSegment = ECLAccountMarketSegment.UNKNOWN;
    @Override
    public ECLAccountMarketSegment getMarketSegment() {
        return marketSegment;
    }

    @Override
    public void setMarketSegment(final ECLAccountMarketSegment marketSegment) {
        this.marketSegment = marketSegment;
    }

    /**
     * Extra charge information, including the outcome of the extra charge lookup.
     */
    @JsonProperty("extraChargeInfo")
    private ECLExtraChargeInfo extraChargeInfo;
    @Override
    public ECLExtraChargeInfo getExtraChargeInfo() {
        return extraChargeInfo;
    }

    public void setExtraChargeInfo(final ECLExtraChargeInfo extraChargeInfo) {
        this.extraChargeInfo = extraChargeInfo;
    }

    /**
     * Returns the extra charge lookup outcome, or null when no extra charge information is set.
     */
    public ECLExtraChargeLookupOutcome getExtraChargeLookupOutcome() {
        if( extraChargeInfo != null ) {
            return extraChargeInfo.getExtraChargeLookupOutcome();
        } else {
            return null;
        }
    }

    /**
     * Captures the merchant's extra charge decision.
     */
    @JsonProperty("extraChargeDecision")
    private ECLExtraChargeDecision extraChargeDecision;
    @Override
    public ECLExtraChargeDecision getExtraChargeDecision() {
        return extraChargeDecision;
    }

    public void setExtraChargeDecision(final ECLExtraChargeDecision decision) {
        extraChargeDecision = decision;
    }

    @JsonProperty("bypassCreditSurcharge")
    private boolean bypassCreditSurcharge;
    public boolean getBypassCreditSurcharge() {
        return bypassCreditSurcharge;
    }
    public void setBypassCreditSurcharge(final boolean bypassCreditSurcharge) {
        this.bypassCreditSurcharge = bypassCreditSurcharge;
    }

    /**
     * Defaults to true: force-cancel is allowed unless turned off.
     */
    @JsonProperty("allowForceCancel")
    private boolean allowForceCancel = true;

    /**
     * Indicates whether the force-cancel function is allowed to be used on this transaction in the event that the transaction needs to be canceled.
     */
    public boolean allowForceCancel() {
        return allowForceCancel;
    }

    /**
     * Set whether the force-cancel feature is allowed for this transaction.
     */
    public void setAllowForceCancel(final boolean allowForceCancel) {
        this.allowForceCancel = allowForceCancel;
    }

    @JsonProperty("laneNumber")
    private String laneNumber;
    /**
     * Returns the lane number of this transaction.
     */
    @Override
    public String getTransactionLaneNumber() {
        return laneNumber;
    }
    /**
     * This method sets the intended transaction lane number, trimmed.
     */
    @JsonProperty("laneNumber")
    @Override
    public void setTransactionLaneNumber(String laneNumber){
        // Unlike the invoice number, a blank value is stored as an empty string and replaces the
        // earlier one.
        this.laneNumber = laneNumber == null ? null : laneNumber.trim();
    }

    @JsonProperty("merchantTransactionReference")
    private String merchantTransactionReference;
    /**
     * A value assigned by the merchant. Using this method is optional.
     */
    @Override
    public String getMerchantTransactionReference() {
        return merchantTransactionReference;
    }

    /**
     *
     * @param merchantTransactionReference A value assigned by the merchant.
     */
    @Override
    public void setMerchantTransactionReference(final String merchantTransactionReference) {
        // A null or blank value is ignored and the earlier reference is kept.
        if (!ECLStringUtil.isNullOrEmpty(merchantTransactionReference, true)) {
            this.merchantTransactionReference = merchantTransactionReference.trim();
        }
    }

    /**
     * A string of a random two-digit prefix and a {@link UUID UUID version 4}, used to uniquely identify the transaction.
     */
    @JsonProperty("clientTransactionIdentifier")
    private String clientTransactionIdentifier = generateClientTransactionId();
    @Override
    public String getClientTransactionIdentifier() {
        return clientTransactionIdentifier;
    }

    void noOp() {

    }

    @Override
    public ECLCommerceError checkReceiptSupport() {
        // no issues handling receipts in off the shelf transaction type
        return null;
    }

    /**
     * Null means no timezone has been given.
     */
    @JsonProperty("timezoneOffsetFromUTC")
    private ECLTimeZone timezoneOffsetFromUTC = null;

    /**
     * @param timezone Sets the timezone where the transaction is generated.
     */
    @Override
    public void setTimezone(final ECLTimeZone timezone) {
        this.timezoneOffsetFromUTC = timezone;
    }

    /**
     * Protected so subclass constructors such as TipAdjustTransaction can assign it. The setter
     * below performs none of their checks.
     */
    @JsonProperty("originalTransactionIdentifier")
    protected String originalTransactionIdentifier = null;

    @Override
    public String getOriginalTransactionIdentifier() {
        return this.originalTransactionIdentifier;
    }

    @Override
    public void setOriginalTransactionIdentifier(final String originalTransactionIdentifier) {
        this.originalTransactionIdentifier = originalTransactionIdentifier;
    }

    public ECLTimeZone getTimezone() {
        return timezoneOffsetFromUTC;
    }

    @JsonProperty("purchaserReference")
    private String purchaserReference = null;

    @Override
    public String getPurchaserReference() {
        return purchaserReference;
    }

    @Override
    public void setPurchaserReference(final String purchaserReference) {
        this.purchaserReference = purchaserReference;
    }

    @SuppressWarnings("UnusedDeclaration")
    @JsonProperty("terminalName")
    private String terminalName;
    void setTerminalName(final String name) {
        terminalName = name;
    }

    /**
     * The hash is serialized; the DataDigest credentials below are excluded by JsonIgnore.
     */
    @JsonProperty("accountCredentialsHash") private String accountCredentialsHash;
    void setAccountCredentialsHash(final String credentialsHash) { accountCredentialsHash = credentialsHash; }
    String getAccountCredentialsHash() { return accountCredentialsHash; }

    @JsonIgnore
    private DataDigest credentials;
    void setCredentials( final DataDigest credentials ) { this.credentials = credentials; }
    DataDigest getCredentials() { return this.credentials; }

    /**
     *
     * @return A transaction requiring tender will return true, a transaction that does not require tender will return false.
     */
    @Override
    public boolean requireCardReaderByDefault() {
        // Defaults to true; transactions that need no tender override this.
        return true;
    }

    /**
     * Indicates whether the transaction is created by extension.
     * @return TRUE if transaction is created by extension, FALSE if transaction is from the off the shelf transaction type classes.
     */
    @Override
    public boolean isCreatedByExtension() {
        // Defaults to true; the built-in transaction classes override this.
        return true;
    }

    /**
     * Get the currency code for the transaction.
     *
     * @return The currency code, or null when not provided.
     */
    @Override
    public ECLCurrencyCode getCurrencyCode() {
        // No currency by default; subclasses holding an amount, such as TipAdjustTransaction,
        // override this.
        return null;
    }

    /**
     * Both setAttribute forms ignore their input here; only subclasses that accept attributes
     * store anything.
     */
    @Override
    public void setAttribute( String attributeName, String attributeValue ) {
        // do nothing
    }

    @Override
    public void setAttribute( String attributeName, ECCSensitiveDataInterface sensitiveData ) {
        // do nothing
    }

    /**
     * Convert sensitive transaction details from the card reader into transaction data and process according to feature
     * specification.
     *
     * @param cardTender The tender information.
     * @param transactionDetails The transaction details to be converted.
     * @param accountData The account data.
     */
    public void updateCardReaderTransactionDetails(
            final CardTender cardTender,
            final ECLCardReaderTransactionDetails transactionDetails,
            final ECLAccountInterface accountData
    ) {
        // do nothing
    }

    @JsonProperty("restaurantData")
    private ECLRestaurantData restaurantData;

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    public ECLRestaurantData getRestaurantData(){
        return this.restaurantData;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    public void setRestaurantData(ECLRestaurantData data){
        this.restaurantData = data;
    }
}
