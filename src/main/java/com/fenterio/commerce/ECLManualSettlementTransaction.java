package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ECLManualSettlementTransaction class represents a manual settlement transaction to be
 * initiated through the commerce SDK
 *
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.0.0")
public class ECLManualSettlementTransaction implements ECLManualSettlementTransactionInterface {
    /**
     * The sub-account id for a manual settlement.
     */
    @JsonProperty("subAccountId")
    private String subAccountId;

    /**
     * List containing Transaction identifiers.
     */
    @JsonProperty("transactions")
    private List<String> transactions;

    /**
     * The merchant transaction reference for a manual settlement.
     */
    @JsonProperty("merchantTransactionReference")
    private String merchantTransactionReference;

    /**
     * Constructor for {@link ECLManualSettlementTransaction}
     */
    public ECLManualSettlementTransaction() {}

    /**
     * Create an instance of {@link ECLManualSettlementTransaction} based on the details provided with the Builder object.
     *
     * @param builder
     *            {@link ECLManualSettlementTransaction} get the details for manual settlement transaction.
     */
    public ECLManualSettlementTransaction(Builder builder) {
        // A null builder leaves every field null instead of throwing.
        if (builder != null) {
            this.setSubAccountId(builder.subAccountId);
            // Goes through the setter, so the builder's list is copied at build time; later
            // changes to that list do not reach this transaction.
            this.setTransactions(builder.transactions);
            this.setMerchantTransactionReference(builder.merchantTransactionReference);
        }
    }

    /**
     * Constructs a manual settlement transaction based on the provided manual settlement transaction.
     *
     * @param transaction
     *            Manual Settlement transaction containing the manual settlement transaction details.
     */
    public ECLManualSettlementTransaction(ECLManualSettlementTransaction transaction) {
        // A null source gives a transaction with all fields null.
        if (transaction != null) {
            this.subAccountId = transaction.subAccountId;
            this.transactions = transaction.transactions;
            this.merchantTransactionReference = transaction.merchantTransactionReference;
        }
    }

    /**
     * Get the sub-account id for a manual settlement.
     *
     * @return SubAccountId
     *
     */
    @Override
    public String getSubAccountId() {
        return subAccountId;
    }

    /**
     * Set the sub-account id for a manual settlement.
     *
     * @param subAccountId
     *            The sub-account id for a manual settlement.
     *
     */
    @Override
    public void setSubAccountId(String subAccountId) {
        this.subAccountId = subAccountId;
    }

    /**
     * Get a list of transaction identifiers for a manual settlement transaction.
     *
     * @return A list of transaction identifiers.
     */
    @Override
    public List<String> getTransactions() {
        // Returns a read-only view, so callers cannot add or remove identifiers; null stays null
        // rather than becoming an empty list.
        return transactions != null ? Collections.unmodifiableList(transactions) : null;
    }

    /**
     * Set a list of transaction identifiers for a manual settlement
     * transaction.
     *
     * @param transactions
     *            List containing Transaction identifiers.
     */
    @Override
    public void setTransactions(List<String> transactions) {
        // Copies the input so later edits to the caller's list are not seen; an empty list stays
        // empty, null stays null, and duplicates are kept.
        this.transactions = (transactions != null) ? new ArrayList<>(transactions) : null;
    }

    /**
     * Gets the merchant transaction reference for a manual settlement
     * transaction.
     *
     * @return The merchant transaction reference.
     */
    @Override
    public String getMerchantTransactionReference() {
        return merchantTransactionReference;
    }

    /**
     * Set the merchant transaction reference for a manual settlement
     * transaction.
     *
     * @param merchantTransactionReference
     *            The merchant transaction reference.
     */
    @Override
    public void setMerchantTransactionReference(String merchantTransactionReference) {
        this.merchantTransactionReference = merchantTransactionReference;
    }

    /**
     * Returns the transaction type.
     *
     * @return Transaction type for manual settlement.
     */
    @Override
    public ECLTransactionType getType() {
        // Fixed type, independent of any field value.
        return ECLTransactionType.MANUAL_SETTLEMENT;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public ECLAccountMarketSegment getMarketSegment() {
        // Always UNKNOWN; setMarketSegment discards its value, so this never changes.
        return ECLAccountMarketSegment.UNKNOWN;
    }

    @Override
    public ECLCommerceError checkReceiptSupport() {
        return null;
    }

    @Override
    public boolean isCreatedByExtension() {
        return false;
    }

    /**
     * Manual settlement keeps no invoice number: the value is dropped and getInvoiceNumber always
     * returns null. The other empty setters below behave the same for their fields.
     */
    @Override
    public void setInvoiceNumber(String invoiceNumber) {

    }

    @Override
    public void setPurchaserReference(String purchaserReference) {

    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    public void setRestaurantData(ECLRestaurantData restaurantData) {

    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setOriginalTransactionIdentifier(String originalTransactionIdentifier) {

    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public void setMarketSegment(ECLAccountMarketSegment value) {

    }

    /**
     * Time zone and lane number are discarded; getTransactionLaneNumber always returns null.
     */
    @Override
    public void setTimezone(ECLTimeZone timeZone) {

    }

    @Override
    public void setTransactionLaneNumber(String transactionLaneNumber) {

    }

    @Override
    public ECLExtraChargeInfo getExtraChargeInfo() {
        // Extra charge, currency and language are not tracked; these getters always return null.
        return null;
    }

    @Override
    public ECLCurrencyCode getCurrencyCode() {
        return null;
    }

    @Override
    public String getInvoiceNumber() {
        return null;
    }

    @Override
    public String getTransactionLaneNumber() {
        return null;
    }

    @Override
    public String getClientTransactionIdentifier() {
        return null;
    }

    @Override
    public ECLLanguageInformation getLanguageInformation() {
        return null;
    }

    @Override
    public boolean requireCardReaderByDefault() {
        // Never requests a card reader; the settlement names existing transactions by identifier
        // instead of reading a card.
        return false;
    }

    @Override
    public ECLExtraChargeDecision getExtraChargeDecision() {
        return null;
    }

    /**
     * Both attribute overloads drop key and value; nothing is stored.
     */
    @Override
    public void setAttribute(String key, String attribute) {

    }

    @Override
    public void setAttribute(String key, ECCSensitiveDataInterface attribute) {

    }

    @Override
    public ECLValidationErrors validate() {
        // Returns null rather than an ECLValidationErrors object, so callers must check for null
        // before reading results.
        return null;
    }

    @Override
    public boolean canCancel() {
        // Never cancellable.
        return false;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    public String getOriginalTransactionIdentifier() {
        return null;
    }

    @Override
    public String getPurchaserReference() {
        return null;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    public ECLRestaurantData getRestaurantData() {
        return null;
    }

    /**
     * Builder class to construct an {@link ECLManualSettlementTransaction} object
     * while avoiding a succession of long argument list.
     *
     */
    public static class Builder {
        /**
         * The sub-account id for a manual settlement.
         */
        private String subAccountId;

        /**
         * List containing Transaction identifiers.
         */
        private List<String> transactions;

        /**
         * The merchant transaction reference for a manual settlement
         */
        private String merchantTransactionReference;

        /**
         * Builder for:
         * {@link ECLManualSettlementTransaction#setSubAccountId(String)}
         *
         * @param subAccountId
         *            SubAccount ID to be set in the
         *            {@link ECLManualSettlementTransaction} object.
         * @return object for builder operations on
         *         {@link ECLManualSettlementTransaction}.Builder
         */
        public Builder subAccountId(String subAccountId) {
            this.subAccountId = subAccountId;
            return this;
        }

        /**
         * Builder for:
         * {@link ECLManualSettlementTransaction#setTransactions(List)}
         *
         * @param transactions
         *            Transaction to be set in the
         *            {@link ECLManualSettlementTransaction} object.
         * @return object for builder operations on
         *         {@link ECLManualSettlementTransaction}.Builder
         */
        public Builder transactionIds(List<String> transactions) {
            // Stores the caller's list reference; the copy happens only in build(), so edits made
            // before build() are included.
            this.transactions = transactions;
            return this;
        }

        /**
         * Builder for:
         * {@link ECLManualSettlementTransaction#setMerchantTransactionReference(String)}
         *
         * @param merchantTransactionReference
         *            Merchant transaction reference to be set in the
         *            {@link ECLManualSettlementTransaction} object.
         * @return object for builder operations on
         *         {@link ECLManualSettlementTransaction}.Builder
         */
        public Builder merchantTransactionReference(String merchantTransactionReference) {
            this.merchantTransactionReference = merchantTransactionReference;
            return this;
        }

        /**
         * Builds and gets a {@link ECLManualSettlementTransaction} based on the
         * values provided to the builder.
         *
         * @return The new {@link ECLManualSettlementTransaction} object
         */
        public ECLManualSettlementTransaction build() {
            // No validation: a missing sub-account or transaction list still yields an instance.
            return new ECLManualSettlementTransaction(this);
        }
    }
}
