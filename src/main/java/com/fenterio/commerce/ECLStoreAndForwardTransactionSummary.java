/*
 * Records one store-and-forward transaction: three identifiers, finalDisposition, the offline
 * authorization result, amount and amountAuthorized, any error, the original and last online
 * attempt times, maskPan, type and terminalName. Every field is final and set once from Builder,
 * which Jackson also uses when deserializing, mapping JSON names to the set-prefixed methods.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Date;

@SupportedSince(Version = "6.8.0")
@JsonDeserialize(builder = ECLStoreAndForwardTransactionSummary.Builder.class)
public class ECLStoreAndForwardTransactionSummary
{
    /**
     * safId, gatewayTransactionId and clientTransactionId are independent strings; none is derived
     * from another, and any may be null.
     */
    private final String safId;
    private final String gatewayTransactionId;
    private final String clientTransactionId;
    /**
     * Kept apart from offlineAuthorizationResult, so the result given offline and the final
     * disposition can be read separately.
     */
    private final ECLStoreAndForwardDisposition finalDisposition;
    private final ECLTransactionAuthorizationResult offlineAuthorizationResult;
    /**
     * amount and amountAuthorized are stored separately and never compared here, so they may hold
     * different values.
     */
    private final ECLMoney amount;
    private final ECLMoney amountAuthorized;
    /**
     * Typed as the base ECCError, so it can hold any subclass, such as ECLStoreAndForwardError.
     */
    private final ECCError error;
    /**
     * Both Date fields hold the builder's objects; Date is mutable, so changes through the getters
     * or the original references reach this summary.
     */
    private final Date originalDateTime;
    private final Date lastAttemptedOnlineDateTime;
    /**
     * Returned exactly as set; this class does no masking or formatting of its own.
     */
    private final String maskPan;
    private final ECLTransactionType type;
    private final String terminalName;

    /**
     * Copies all thirteen builder fields by reference; unset ones stay null, and no field is
     * required.
     */
    private ECLStoreAndForwardTransactionSummary(Builder builder)
    {
        this.safId = builder.safId;
        this.gatewayTransactionId = builder.gatewayTransactionId;
        this.clientTransactionId = builder.clientTransactionId;
        this.finalDisposition = builder.finalDisposition;
        this.offlineAuthorizationResult = builder.offlineAuthorizationResult;
        this.amount = builder.amount;
        this.amountAuthorized = builder.amountAuthorized;
        this.error = builder.error;
        this.originalDateTime = builder.originalDateTime;
        this.lastAttemptedOnlineDateTime = builder.lastAttemptedOnlineDateTime;
        this.maskPan = builder.maskPan;
        this.type = builder.type;
        this.terminalName = builder.terminalName;
    }

    public String getSafId()
    {
        return safId;
    }

    public String getGatewayTransactionId()
    {
        return gatewayTransactionId;
    }

    public String getClientTransactionId()
    {
        return clientTransactionId;
    }

    public ECLStoreAndForwardDisposition getFinalDisposition()
    {
        return finalDisposition;
    }

    public ECLTransactionAuthorizationResult getOfflineAuthorizationResult()
    {
        return offlineAuthorizationResult;
    }

    public ECLMoney getAmount()
    {
        return amount;
    }

    public ECLMoney getAmountAuthorized()
    {
        return amountAuthorized;
    }

    /**
     * Null when no error was set on the builder.
     */
    public ECCError getError()
    {
        return error;
    }

    /**
     * Null when setOriginalDateTime was never called.
     */
    public Date getOriginalDateTime()
    {
        return originalDateTime;
    }

    public Date getLastAttemptedOnlineDateTime()
    {
        return lastAttemptedOnlineDateTime;
    }

    public String getMaskPan()
    {
        return maskPan;
    }

    public ECLTransactionType getType()
    {
        return type;
    }

    public String getTerminalName()
    {
        return terminalName;
    }

    /**
     * Each setter overwrites its field and returns this builder, so calls chain and a repeated
     * call keeps the last value.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder
    {
        private String safId;
        private String gatewayTransactionId;
        private String clientTransactionId;
        private ECLStoreAndForwardDisposition finalDisposition;
        private ECLTransactionAuthorizationResult offlineAuthorizationResult;
        private ECLMoney amount;
        private ECLMoney amountAuthorized;
        private ECCError error;
        private Date originalDateTime;
        private Date lastAttemptedOnlineDateTime;
        private String maskPan;
        private ECLTransactionType type;
        private String terminalName;

        /**
         * Stores the value unchanged, including null or empty strings.
         */
        public Builder setSafId(String safId)
        {
            this.safId = safId;
            return this;
        }

        public Builder setGatewayTransactionId(String gatewayTransactionId)
        {
            this.gatewayTransactionId = gatewayTransactionId;
            return this;
        }

        public Builder setClientTransactionId(String clientTransactionId)
        {
            this.clientTransactionId = clientTransactionId;
            return this;
        }

        public Builder setFinalDisposition(ECLStoreAndForwardDisposition finalDisposition)
        {
            this.finalDisposition = finalDisposition;
            return this;
        }

        public Builder setOfflineAuthorizationResult(ECLTransactionAuthorizationResult offlineAuthorizationResult)
        {
            this.offlineAuthorizationResult = offlineAuthorizationResult;
            return this;
        }

        public Builder setAmount(ECLMoney amount)
        {
            this.amount = amount;
            return this;
        }

        public Builder setAmountAuthorized(ECLMoney amountAuthorized)
        {
            this.amountAuthorized = amountAuthorized;
            return this;
        }

        public Builder setError(ECCError error)
        {
            this.error = error;
            return this;
        }

        public Builder setOriginalDateTime(Date originalDateTime)
        {
            this.originalDateTime = originalDateTime;
            return this;
        }

        public Builder setLastAttemptedOnlineDateTime(Date lastAttemptedOnlineDateTime)
        {
            this.lastAttemptedOnlineDateTime = lastAttemptedOnlineDateTime;
            return this;
        }

        public Builder setMaskPan(String maskPan)
        {
            this.maskPan = maskPan;
            return this;
        }

        public Builder setType(ECLTransactionType type)
        {
            this.type = type;
            return this;
        }

        public Builder setTerminalName(String terminalName)
        {
            this.terminalName = terminalName;
            return this;
        }

        /**
         * Each call makes a new summary from the current builder values; later setter calls do not
         * affect summaries already built, though Date and other mutable objects stay shared.
         */
        public ECLStoreAndForwardTransactionSummary build() { return new ECLStoreAndForwardTransactionSummary(this); }
    }
}
