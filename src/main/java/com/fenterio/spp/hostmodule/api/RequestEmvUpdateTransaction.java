package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSignatureData;

/**
 * An EMV_UPDATE_TRANSACTION request pairing a transaction identifier with signature data.
 */
public class RequestEmvUpdateTransaction extends HostModuleRequest {
    protected RequestEmvUpdateTransaction() {
    }

    private String transactionIdentifier;

    /**
     * Returns the transactionIdentifier of this RequestEmvUpdateTransaction instance
     *
     * @return transactionIdentifier of this RequestEmvUpdateTransaction instance
     */
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    private ECLSignatureData signatureData;

    public ECLSignatureData getSignatureData() {
        return signatureData;
    }

    /**
     *  Builder to build {@link RequestEmvUpdateTransaction}<p>
     *  Create and populate the builder to be able to build your RequestEmvUpdateTransaction:<br/><br/>
     *  <pre>
     *  {@code RequestEmvUpdateTransaction.Builder builder = new RequestEmvUpdateTransaction.Builder();
     *        [You should set the values of your builder created]
     *  //builder.setTransactionIdentifier(...)
     *  //builder.setSignatureData(...)
     *  //... etc
     *  OperationResultHolder<RequestEmvUpdateTransaction> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestEmvUpdateTransaction> {
        /**
         * Each call creates a fresh request. It is validated through the native bridge and
         * returned only when the code is ECLNone. For any other code the object is null.
         */
        public OperationResultHolder<RequestEmvUpdateTransaction> build() {
            // Create the object
            RequestEmvUpdateTransaction objectToBuild = new RequestEmvUpdateTransaction();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestEmvUpdateTransaction(JsonUtility.toJsonWrapped(objectToBuild)));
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

        protected String transactionIdentifier;

        protected ECLSignatureData signatureData;

        AbstractBuilder() {
            // Fixed here, so every request built from this builder is tagged
            // EMV_UPDATE_TRANSACTION.
            requestType = EnumRequestType.EMV_UPDATE_TRANSACTION;
        }

        public BuilderObject setTransactionIdentifier(String transactionIdentifier) {
            this.transactionIdentifier = transactionIdentifier;
            return self();
        }

        /**
         * The signature data is held by reference and handed as the same object to every request
         * built afterwards. Changes to it later show in those requests.
         */
        public BuilderObject setSignatureData(ECLSignatureData signatureData) {
            this.signatureData = signatureData;
            return self();
        }

        /**
         * The base fields must be copied before the two fields below. Both are assigned as they
         * are, so null passes through to the validation.
         */
        protected void copyAllValues(RequestEmvUpdateTransaction objectToBuild) {
            super.copyAllValues(objectToBuild);
            objectToBuild.transactionIdentifier = this.transactionIdentifier;
            objectToBuild.signatureData = this.signatureData;
        }
    }
}
