package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLVoidTransactionInterface;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * An EMV_REVERSAL request wrapping one void transaction.
 */
public class RequestEmvReversal extends HostModuleRequest {
    protected RequestEmvReversal() {
    }

    /**
     * This interface-typed field is written through JsonSerializationWrapperSerializer, so the
     * JSON sent for validation uses that serializer's form for it.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    private ECLVoidTransactionInterface voidTransaction;

    /**
     * Returns the voidTransaction of this RequestEmvReversal instance
     *
     * @return voidTransaction of this RequestEmvReversal instance
     */
    public ECLVoidTransactionInterface getVoidTransaction() {
        return voidTransaction;
    }

    /**
     *  Builder to build {@link RequestEmvReversal}<p>
     *  Create and populate the builder to be able to build your RequestEmvReversal:<br/><br/>
     *  <pre>
     *  {@code RequestEmvReversal.Builder builder = new RequestEmvReversal.Builder();
     *        [You should set the values of your builder created]
     *  //builder.setVoidTransaction(...)
     *  //... etc
     *  OperationResultHolder<RequestEmvReversal> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestEmvReversal> {
        /**
         * A new request is created per call. The object is returned only when validation yields
         * ECLNone, and otherwise it is null.
         */
        public OperationResultHolder<RequestEmvReversal> build() {
            // Create the object
            RequestEmvReversal objectToBuild = new RequestEmvReversal();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestEmvReversal(JsonUtility.toJsonWrapped(objectToBuild)));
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

        protected ECLVoidTransactionInterface voidTransaction;

        AbstractBuilder() {
            // Fixed here, so every request built from this builder is tagged EMV_REVERSAL.
            requestType = EnumRequestType.EMV_REVERSAL;
        }

        /**
         * Only the reference is stored. The built request shares this object, so mutating it after
         * build() also changes a request that already passed validation.
         */
        public BuilderObject setVoidTransaction(ECLVoidTransactionInterface voidTransaction) {
            this.voidTransaction = voidTransaction;
            return self();
        }

        protected void copyAllValues(RequestEmvReversal objectToBuild) {
            super.copyAllValues(objectToBuild);
            objectToBuild.voidTransaction = this.voidTransaction;
        }
    }
}
