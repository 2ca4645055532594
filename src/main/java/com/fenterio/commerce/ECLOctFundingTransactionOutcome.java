package com.fenterio.commerce;

public class ECLOctFundingTransactionOutcome extends ECLSettleTransactionOutcome {

    /**
     * Field values come from the settle outcome; the builder argument is not read.
     */
    protected ECLOctFundingTransactionOutcome(ECLSettleTransactionOutcome outcome, GenericBuilder builder) {
        // Set after super() so OCT_FUNDING replaces whatever type the parent constructor assigned.
        super(outcome);
        this.transactionType = ECLTransactionType.OCT_FUNDING;
    }

    protected ECLOctFundingTransactionOutcome(ECLOctFundingTransactionOutcome outcome) {
        super(outcome);
        this.transactionType = ECLTransactionType.OCT_FUNDING;
    }

    protected ECLOctFundingTransactionOutcome(GenericBuilder builder) {
        super(builder);
        this.transactionType = ECLTransactionType.OCT_FUNDING;
    }

    /**
     * Abstract builder class for construction of new
     * {@link ECLOctFundingTransactionOutcome} objects.
     *
     * @param <T> Type of generic builder class extending this builder.
     */
    public abstract static class GenericBuilder<T extends GenericBuilder<T>> extends ECLSettleTransactionOutcome.GenericBuilder<T> {
        /**
         * Abstract builder method
         *
         * @return New {@link ECLOctFundingTransactionOutcome} object.
         */
        @Override
        public abstract ECLOctFundingTransactionOutcome build();
    }

    /**
     * Builder class to construct an {@link ECLOctFundingTransactionOutcome}
     * object while avoiding a longstanding argument list.
     */
    public static final class Builder extends ECLOctFundingTransactionOutcome.GenericBuilder<Builder> {
        /**
         * Builds and gets an {@link ECLOctFundingTransactionOutcome} based on the
         * values provided with the methods available with the class.
         *
         * @return The new {@link ECLOctFundingTransactionOutcome} object, or null if the parameters are not valid
         */
        @Override
        public ECLOctFundingTransactionOutcome build() {
            // Returns null, not an exception, when validateParameters() fails, so callers must
            // null-check.
            if (validateParameters()) {
                return new ECLOctFundingTransactionOutcome(this);
            } else {
                return null;
            }
        }

        /**
         * Builds and gets an {@link ECLOctFundingTransactionOutcome} based on a
         * provided {@link ECLSettleTransactionOutcome} with the methods available
         * with the class.
         *
         * @return The new {@link ECLOctFundingTransactionOutcome} object
         */
        public ECLOctFundingTransactionOutcome buildBasedOn(ECLSettleTransactionOutcome outcome) {
            // Unlike build(), this does not call validateParameters().
            return new ECLOctFundingTransactionOutcome(outcome, this);
        }

        /**
         * {@code self} based builder
         *
         * @return Builder objects with its own type
         */
        @Override
        public Builder self() {
            // Returns this so inherited setters keep the Builder type in chains.
            return this;
        }
    }
}
