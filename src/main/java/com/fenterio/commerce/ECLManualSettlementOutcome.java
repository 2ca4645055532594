package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * ECLManualSettlementOutcome class represents the transaction data resulting from
 * execution of a manual settlement transaction.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
public class ECLManualSettlementOutcome extends ECLTransactionOutcome {
    /**
     * Creation date for the manual settlement.
     */
    protected String creationDate;

    /**
     * Modification date for the manual settlement.
     */
    protected String modificationDate;

    /**
     * Merchant linked to the manual settlement.
     */
    protected String merchant;

    /**
     * Account used for the manual settlement.
     */
    protected String account;

    /**
     * Constructs an ECLManualSettlementOutcome.
     */
    protected ECLManualSettlementOutcome(ECLTransactionOutcome outcome, GenericBuilder builder) {
        // Base transaction data comes from the given outcome; only the four settlement fields are
        // read from the builder, so base values set on the builder are ignored here.
        super(outcome);
        this.creationDate = builder.creationDate;
        this.modificationDate = builder.modificationDate;
        this.merchant = builder.merchant;
        this.account = builder.account;
    }

    /**
     * Constructs an ECLManualSettlementOutcome.
     */
    protected ECLManualSettlementOutcome(Builder builder) {
        // Everything comes from the builder, base fields included, through the parent's builder
        // constructor.
        super(builder);
        this.creationDate = builder.creationDate;
        this.modificationDate = builder.modificationDate;
        this.merchant = builder.merchant;
        this.account = builder.account;
    }

    /**
     * Constructs an ECLManualSettlementOutcome.
     */
    protected ECLManualSettlementOutcome(ECLManualSettlementOutcome outcome) {
        // Copy constructor: the strings are immutable, so sharing them with the source is enough.
        super(outcome);
        this.creationDate = outcome.creationDate;
        this.modificationDate = outcome.modificationDate;
        this.merchant = outcome.merchant;
        this.account = outcome.account;
    }

    /**
     * Returns the creation date.
     *
     * @return String containing the creation date.
     */
    public String getCreationDate() {
        // Dates are kept as the strings received; no parsing or format check is done.
        return this.creationDate;
    }

    /**
     * Returns the modification date.
     *
     * @return String containing the modification date.
     */
    public String getModificationDate() {
        return this.modificationDate;
    }

    /**
     * Returns the account identifier used for the manual settlement transaction.
     *
     * @return String containing the account identifier
     */
    public String getAccount() {
        return this.account;
    }

    /**
     * Returns the merchant linked to the manual settlement transaction.
     *
     * @return String containing the merchant
     */
    public String getMerchant() {
        return this.merchant;
    }

    /**
     * Abstract builder class for construction of new
     * {@link com.fenterio.commerce.ECLManualSettlementOutcome} objects.
     *
     * @param <T> Type of generic builder class extending this builder.
     */
    public abstract static class GenericBuilder<T extends GenericBuilder<T>> extends ECLTransactionOutcome.GenericBuilder<T> {
        /**
         * Creation date
         */
        protected String creationDate;

        /**
         * Modification date
         */
        protected String modificationDate;

        /**
         * Account data
         */
        protected String account;

        /**
         * Merchant data
         */
        protected String merchant;

        /**
         * Builder for creation date.
         *
         * @param creationDate
         *            Creation date to be set.
         * @return object for builder operations on
         * {@link com.fenterio.commerce.ECLManualSettlementOutcome}.Builder
         */
        public T creationDate(String creationDate) {
            // Each setter returns self() so chained calls keep the concrete builder type; calling
            // one twice keeps the last value.
            this.creationDate = creationDate;
            return self();
        }

        /**
         * Builder for modification date.
         *
         * @param modificationDate
         *            Modification date to be set.
         * @return object for builder operations on
         * {@link com.fenterio.commerce.ECLManualSettlementOutcome}.Builder
         */
        public T modificationDate(String modificationDate) {
            this.modificationDate = modificationDate;
            return self();
        }

        /**
         * Builder for account data.
         *
         * @param account
         *            Account to be set.
         * @return object for builder operations on
         * {@link com.fenterio.commerce.ECLManualSettlementOutcome}.Builder
         */
        public T account(String account) {
            this.account = account;
            return self();
        }

        /**
         * Builder for merchant data.
         *
         * @param merchant
         *            Merchant to be set.
         * @return object for builder operations on
         * {@link com.fenterio.commerce.ECLManualSettlementOutcome}.Builder
         */
        public T merchant(String merchant) {
            this.merchant = merchant;
            return self();
        }

        /**
         * Abstract builder method
         *
         * @return New {@link ECLManualSettlementOutcome} object.
         */
        @Override
        public abstract ECLManualSettlementOutcome build();
    }

    /**
     * Builder class to construct an {@link ECLManualSettlementOutcome}
     * object while avoiding a longstanding argument list.
     */
    public static final class Builder extends ECLManualSettlementOutcome.GenericBuilder<Builder> {
        /**
         * Builds and gets an {@link ECLManualSettlementOutcome} based on the
         * values provided with the methods available with the class.
         *
         * @return The new {@link ECLManualSettlementOutcome} object
         */
        @Override
        public ECLManualSettlementOutcome build() {
            // No validation: a builder with nothing set yields an outcome whose four settlement
            // fields are all null.
            return new ECLManualSettlementOutcome(this);
        }

        /**
         * Builds and gets an {@link ECLManualSettlementOutcome} based on a
         * provided {@link ECLTransactionOutcome} with the methods available
         * with the class.
         *
         * @return The new {@link ECLManualSettlementOutcome} object
         */
        public ECLManualSettlementOutcome buildBasedOn(ECLTransactionOutcome outcome) {
            // Combines an existing outcome with the settlement fields set so far; the outcome
            // argument is passed straight to the constructor.
            return new ECLManualSettlementOutcome(outcome, this);
        }

        /**
         * {@code self} based builder
         *
         * @return Builder objects with its own type
         */
        @Override
        public ECLManualSettlementOutcome.Builder self() {
            // Closes the recursive generic: GenericBuilder<Builder> needs self() to return this
            // same Builder.
            return this;
        }
    }
}
