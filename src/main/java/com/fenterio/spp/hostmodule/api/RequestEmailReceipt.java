package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * An EMAIL_RECEIPT request. Its fields are set only through the builder and are read back through
 * getters, which have no setters.
 */
public class RequestEmailReceipt extends HostModuleRequest {
    /**
     * Protected, so outside this package and its subclasses a request comes only from
     * Builder.build(), which validates it before returning it.
     */
    protected RequestEmailReceipt() {
    }

    /** Shopper email address */
    private String shopperEmailAddress;

    /**
     * Returns the shopperEmailAddress of this RequestEmailReceipt instance
     *
     * @return shopperEmailAddress of this RequestEmailReceipt instance
     */
    public String getShopperEmailAddress() {
        return shopperEmailAddress;
    }

    /** Transaction identifier */
    private String transactionIdentifier;

    /**
     * Returns the transactionIdentifier of this RequestEmailReceipt instance
     *
     * @return transactionIdentifier of this RequestEmailReceipt instance
     */
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    /**
     *  Builder to build {@link RequestEmailReceipt}<p>
     *  Create and populate the builder to be able to build your RequestEmailReceipt:<br/><br/>
     *  <pre>
     *  {@code RequestEmailReceipt.Builder builder = new RequestEmailReceipt.Builder();
     *        [You should set the values of your builder created]
     *  //builder.setShopperEmailAddress(...)
     *  //builder.setTransactionIdentifier(...)
     *  //... etc
     *  OperationResultHolder<RequestEmailReceipt> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestEmailReceipt> {
        /**
         * Each call creates a fresh request, so one builder can build several times. The request
         * is returned only when the native validation yields ECLNone. Any other code comes back
         * with a null object.
         */
        public OperationResultHolder<RequestEmailReceipt> build() {
            // Create the object
            RequestEmailReceipt objectToBuild = new RequestEmailReceipt();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestEmailReceipt(JsonUtility.toJsonWrapped(objectToBuild)));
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

        /** Shopper email address */
        protected String shopperEmailAddress;

        /** Transaction identifier */
        protected String transactionIdentifier;

        AbstractBuilder() {
            // Fixed here, so every request built from this builder is tagged EMAIL_RECEIPT and the
            // caller cannot choose another type.
            requestType = EnumRequestType.EMAIL_RECEIPT;
        }

        public BuilderObject setShopperEmailAddress(String shopperEmailAddress) {
            this.shopperEmailAddress = shopperEmailAddress;
            return self();
        }

        public BuilderObject setTransactionIdentifier(String transactionIdentifier) {
            this.transactionIdentifier = transactionIdentifier;
            return self();
        }

        protected void copyAllValues(RequestEmailReceipt objectToBuild) {
            // The base fields are copied first. The email address and transaction identifier are
            // then assigned as they are, so a null value reaches the native validation unchanged.
            super.copyAllValues(objectToBuild);
            objectToBuild.shopperEmailAddress = this.shopperEmailAddress;
            objectToBuild.transactionIdentifier = this.transactionIdentifier;
        }
    }
}
