package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLManualSettlementTransaction;

/**
 * A MANUAL_SETTLEMENT request carrying one manual settlement transaction.
 */
public class RequestManualSettlement extends HostModuleRequest {
    protected RequestManualSettlement() {
    }

    private ECLManualSettlementTransaction manualSettlementRequest;

    /**
     * Returns the manualSettlementRequest of this RequestManualSettlement instance
     *
     * @return manualSettlementRequest of this RequestManualSettlement instance
     */
    public ECLManualSettlementTransaction getManualSettlementRequest() {
        return manualSettlementRequest;
    }

    /**
     *  Builder to build {@link RequestManualSettlement}<p>
     *  Create and populate the builder to be able to build your RequestManualSettlement:<br/><br/>
     *  <pre>
     *  {@code RequestManualSettlement.Builder builder = new RequestManualSettlement.Builder();
     *        [You should set the values of your builder created]
     *  //builder.setManualSettlementRequest(...)
     *  //... etc
     *  OperationResultHolder<RequestManualSettlement> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestManualSettlement> {
        /**
         * Each call creates a fresh request and runs the native validation on its JSON. It returns
         * the request only when the code is ECLNone, and otherwise a null object with the code.
         */
        public OperationResultHolder<RequestManualSettlement> build() {
            // Create the object
            RequestManualSettlement objectToBuild = new RequestManualSettlement();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestManualSettlement(JsonUtility.toJsonWrapped(objectToBuild)));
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

        protected ECLManualSettlementTransaction manualSettlementRequest;

        AbstractBuilder() {
            // Fixed here, so every request built from this builder is tagged MANUAL_SETTLEMENT.
            requestType = EnumRequestType.MANUAL_SETTLEMENT;
        }

        public BuilderObject setManualSettlementRequest(ECLManualSettlementTransaction manualSettlementRequest) {
            this.manualSettlementRequest = manualSettlementRequest;
            return self();
        }

        /**
         * The base fields are copied first. The settlement transaction is then shared by reference
         * with the built request.
         */
        protected void copyAllValues(RequestManualSettlement objectToBuild) {
            super.copyAllValues(objectToBuild);
            objectToBuild.manualSettlementRequest = this.manualSettlementRequest;
        }
    }
}
