/*
 * Groups store-and-forward transaction summaries into four buckets: pending, successful, partially
 * successful and unsuccessful. Its fields are final and set only through Builder, which Jackson
 * also uses when deserializing, so JSON property names map to the set-prefixed builder methods.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

@SupportedSince(Version = "6.8.0")
@JsonDeserialize(builder = ECLStoreAndForwardReport.Builder.class)
public class ECLStoreAndForwardReport
{
    /**
     * Any bucket whose setter was never called stays null rather than empty, so callers should
     * check before reading its transactions.
     */
    private final ECLStoreAndForwardTransactionSummaries pendingTransactions;
    private final ECLStoreAndForwardTransactionSummaries successfulTransactions;
    private final ECLStoreAndForwardTransactionSummaries partiallySuccessfulTransactions;
    /**
     * Typed separately from the other three buckets, so its getter returns
     * ECLStoreAndForwardUnsuccessfulTransactionSummaries.
     */
    private final ECLStoreAndForwardUnsuccessfulTransactionSummaries unsuccessfulTransactions;

    /**
     * Copies references, not contents: the summaries objects passed to the builder are the ones
     * these getters return.
     */
    private ECLStoreAndForwardReport(Builder builder)
    {
        this.pendingTransactions = builder.pendingTransactions;
        this.successfulTransactions = builder.successfulTransactions;
        this.partiallySuccessfulTransactions = builder.partiallySuccessfulTransactions;
        this.unsuccessfulTransactions = builder.unsuccessfulTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getPendingTransactions()
    {
        return pendingTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getSuccessfulTransactions()
    {
        return successfulTransactions;
    }

    public ECLStoreAndForwardTransactionSummaries getPartiallySuccessfulTransactions()
    {
        return partiallySuccessfulTransactions;
    }

    public ECLStoreAndForwardUnsuccessfulTransactionSummaries getUnsuccessfulTransactions()
    {
        return unsuccessfulTransactions;
    }

    /**
     * Setters return the builder for chaining, and build can be called more than once; each call
     * makes a new report that shares the builder's current values.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder
    {
        private ECLStoreAndForwardTransactionSummaries pendingTransactions;
        private ECLStoreAndForwardTransactionSummaries successfulTransactions;
        private ECLStoreAndForwardTransactionSummaries partiallySuccessfulTransactions;
        private ECLStoreAndForwardUnsuccessfulTransactionSummaries unsuccessfulTransactions;

        public Builder setPendingTransactions(ECLStoreAndForwardTransactionSummaries pendingTransactions)
        {
            this.pendingTransactions = pendingTransactions;
            return this;
        }

        public Builder setSuccessfulTransactions(ECLStoreAndForwardTransactionSummaries successfulTransactions)
        {
            this.successfulTransactions = successfulTransactions;
            return this;
        }

        public Builder setPartiallySuccessfulTransactions(ECLStoreAndForwardTransactionSummaries partiallySuccessfulTransactions)
        {
            this.partiallySuccessfulTransactions = partiallySuccessfulTransactions;
            return this;
        }

        public Builder setUnsuccessfulTransactions(ECLStoreAndForwardUnsuccessfulTransactionSummaries unsuccessfulTransactions)
        {
            this.unsuccessfulTransactions = unsuccessfulTransactions;
            return this;
        }

        /**
         * Performs no validation, so an empty builder yields a report with all four buckets null.
         */
        public ECLStoreAndForwardReport build() { return new ECLStoreAndForwardReport(this); }
    }
}
