package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardEligibilityLookupData;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fenterio.commerce.ECLTransactionSearchResult;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * An EXTRA_CHARGE_LOOKUP request combining a transaction, card eligibility lookup data and an
 * original pre-auth search result.
 */
public class RequestExtraChargeLookup extends HostModuleRequest {
    protected RequestExtraChargeLookup() {
    }

    /**
     * Only this interface-typed field goes through JsonSerializationWrapperSerializer. The
     * eligibility data and the pre-auth search result use the mapper's default serialization.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    private ECLTransactionInterface transaction;

    /**
     * Returns the transaction of this RequestExtraChargeLookup instance
     *
     * @return transaction of this RequestExtraChargeLookup instance
     */
    public ECLTransactionInterface getTransaction() {
        return transaction;
    }

    private ECLCardEligibilityLookupData cardEligibilityLookupData;

    /**
     * Returns the cardEligibilityLookupData of this RequestExtraChargeLookup instance
     *
     * @return cardEligibilityLookupData of this RequestExtraChargeLookup instance
     */
    public ECLCardEligibilityLookupData getCardEligibilityLookupData() {
        return cardEligibilityLookupData;
    }

    private ECLTransactionSearchResult originalPreAuthTransaction;

    /**
     * Returns the originalPreAuthTransaction of this RequestExtraChargeLookup instance
     *
     * @return originalPreAuthTransaction of this RequestExtraChargeLookup instance
     */
    public ECLTransactionSearchResult getOriginalPreAuthTransaction() {
        return originalPreAuthTransaction;
    }

    /**
     *  Builder to build {@link RequestExtraChargeLookup}<p>
     *  Create and populate the builder to be able to build your RequestExtraChargeLookup:<br/><br/>
     *  <pre>
     *  {@code RequestExtraChargeLookup.Builder builder = new RequestExtraChargeLookup.Builder();
     *        [You should set the values of your builder created]
     *  //builder.setTransaction(...)
     *  //builder.setCardEligibilityLookupData(...)
     *  //builder.setOriginalPreAuthTransaction(...)
     *  //... etc
     *  OperationResultHolder<RequestExtraChargeLookup> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestExtraChargeLookup> {
        /**
         * Each call builds a new request from the current builder state. All three object fields
         * are validated together through the native bridge. The request is returned only on
         * ECLNone, and otherwise it is null.
         */
        public OperationResultHolder<RequestExtraChargeLookup> build() {
            // Create the object
            RequestExtraChargeLookup objectToBuild = new RequestExtraChargeLookup();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestExtraChargeLookup(JsonUtility.toJsonWrapped(objectToBuild)));
            return new OperationResultHolder<>(
                    validationResult,
                    validationResult == ECLCommerceError.Codes.ECLNone ? objectToBuild : null
            );
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected ECLTransactionInterface transaction;

        protected ECLCardEligibilityLookupData cardEligibilityLookupData;

        protected ECLTransactionSearchResult originalPreAuthTransaction;

        AbstractBuilder() {
            // Fixed here, so every request built from this builder is tagged EXTRA_CHARGE_LOOKUP.
            requestType = EnumRequestType.EXTRA_CHARGE_LOOKUP;
        }

        public BuilderObject setTransaction(ECLTransactionInterface transaction) {
            this.transaction = transaction;
            return self();
        }

        public BuilderObject setCardEligibilityLookupData(ECLCardEligibilityLookupData cardEligibilityLookupData) {
            this.cardEligibilityLookupData = cardEligibilityLookupData;
            return self();
        }

        /**
         * Stored by reference. The built request points at this same search result, so later
         * changes to it are visible there.
         */
        public BuilderObject setOriginalPreAuthTransaction(ECLTransactionSearchResult originalPreAuthTransaction) {
            this.originalPreAuthTransaction = originalPreAuthTransaction;
            return self();
        }

        /**
         * The base fields are copied first. The three references are then shared, not duplicated,
         * and null values are passed on for the validation to judge.
         */
        protected void copyAllValues(RequestExtraChargeLookup objectToBuild) {
            super.copyAllValues(objectToBuild);
            objectToBuild.transaction = this.transaction;
            objectToBuild.cardEligibilityLookupData = this.cardEligibilityLookupData;
            objectToBuild.originalPreAuthTransaction = this.originalPreAuthTransaction;
        }
    }
}
