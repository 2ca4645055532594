package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * An EMV_KEYS request has no fields of its own beyond those copied from the base builder.
 */
public class RequestEmvKeys extends HostModuleRequest {
    protected RequestEmvKeys() {
    }

    /**
     *  Builder to build {@link RequestEmvKeys}<p>
     *  Create and populate the builder to be able to build your RequestEmvKeys:<br/><br/>
     *  <pre>
     *  {@code RequestEmvKeys.Builder builder = new RequestEmvKeys.Builder();
     *        [You should set the values of your builder created]
     *
     *  OperationResultHolder<RequestEmvKeys> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestEmvKeys> {
        /**
         * Even with nothing to set, build() still runs the native validation and returns a null
         * object for any code other than ECLNone.
         */
        public OperationResultHolder<RequestEmvKeys> build() {
            // Create the object
            RequestEmvKeys objectToBuild = new RequestEmvKeys();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestEmvKeys(JsonUtility.toJsonWrapped(objectToBuild)));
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

        AbstractBuilder() {
            requestType = EnumRequestType.EMV_KEYS;
        }


        /**
         * Only the base fields are copied. build() calls this the same way the other request types
         * do.
         */
        protected void copyAllValues(RequestEmvKeys objectToBuild) {
            super.copyAllValues(objectToBuild);
        }
    }
}
