/*
 * Wraps one list of per-transaction store-and-forward summaries so a report bucket can be
 * deserialized through Builder with Jackson.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

@SupportedSince(Version = "6.8.0")
@JsonDeserialize(builder = ECLStoreAndForwardTransactionSummaries.Builder.class)
public class ECLStoreAndForwardTransactionSummaries
{
    private final List<ECLStoreAndForwardTransactionSummary>  transactions;

    /**
     * Keeps the caller's list reference, so later changes to that list show through
     * getTransactions; it is null if setTransactions was never called.
     */
    private ECLStoreAndForwardTransactionSummaries(Builder builder)
    {
        this.transactions = builder.transactions;
    }

    public List<ECLStoreAndForwardTransactionSummary> getTransactions()
    {
        return transactions;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder
    {
        private List<ECLStoreAndForwardTransactionSummary> transactions;

        public Builder setTransactions(List<ECLStoreAndForwardTransactionSummary> transactions)
        {
            this.transactions = transactions;
            return this;
        }

        /**
         * Builds without checks, so an empty builder gives a null list.
         */
        public ECLStoreAndForwardTransactionSummaries build() { return new ECLStoreAndForwardTransactionSummaries(this); }
    }
}
