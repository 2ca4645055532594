package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * A SUB_ACCOUNTS request keyed by a processor account id.
 */
public class RequestSubAccounts extends HostModuleRequest {
    protected RequestSubAccounts() {
    }

    private String processorAccountId;

    /**
     * Returns the processorAccountId of this RequestSubAccounts instance
     *
     * @return processorAccountId of this RequestSubAccounts instance
     */
    public String getProcessorAccountId() {
        return processorAccountId;
    }

    /**
     *  Builder to build {@link RequestSubAccounts}<p>
     *  Create and populate the builder to be able to build your RequestSubAccounts:<br/><br/>
     *  <pre>
     *  {@code RequestSubAccounts.Builder builder = new RequestSubAccounts.Builder();
     *        [You should set the values of your builder created]
     *  //builder.setProcessorAccountId(...)
     *  //... etc
     *  OperationResultHolder<RequestSubAccounts> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestSubAccounts> {
        /**
         * Each call creates a new request. It is validated through the native bridge and returned
         * only on ECLNone. Any other code yields a null object together with that code.
         */
        public OperationResultHolder<RequestSubAccounts> build() {
            // Create the object
            RequestSubAccounts objectToBuild = new RequestSubAccounts();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestSubAccounts(JsonUtility.toJsonWrapped(objectToBuild)));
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

        protected String processorAccountId;

        AbstractBuilder() {
            // Fixed here, so every request built from this builder is tagged SUB_ACCOUNTS.
            requestType = EnumRequestType.SUB_ACCOUNTS;
        }

        public BuilderObject setProcessorAccountId(String processorAccountId) {
            this.processorAccountId = processorAccountId;
            return self();
        }

        /**
         * The base fields are copied first. The account id is assigned as it is, so null or an
         * empty string reaches the validation unchanged.
         */
        protected void copyAllValues(RequestSubAccounts objectToBuild) {
            super.copyAllValues(objectToBuild);
            objectToBuild.processorAccountId = this.processorAccountId;
        }
    }
}
