package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * A TERMINAL_PROVISIONING request holding an integrator id, a provisioning code and an
 * authentication key.
 */
public class RequestTerminalProvisioning extends HostModuleRequest {
    protected RequestTerminalProvisioning() {
    }

    private String integratorId;

    /**
     * Returns the integratorId of this RequestTerminalProvisioning instance
     *
     * @return integratorId of this RequestTerminalProvisioning instance
     */
    public String getIntegratorId() {
        return integratorId;
    }

    private String provisioningCode;

    /**
     * Returns the provisioningCode of this RequestTerminalProvisioning instance
     *
     * @return provisioningCode of this RequestTerminalProvisioning instance
     */
    public String getProvisioningCode() {
        return provisioningCode;
    }

    /**
     * The authentication key has a public getter, like the other fields, and it is part of the
     * object passed to toJsonWrapped for validation.
     */
    private String authenticationKey;

    /**
     * Returns the authenticationKey of this RequestTerminalProvisioning instance
     *
     * @return authenticationKey of this RequestTerminalProvisioning instance
     */
    public String getAuthenticationKey() {
        return authenticationKey;
    }

    /**
     *  Builder to build {@link RequestTerminalProvisioning}<p>
     *  Create and populate the builder to be able to build your RequestTerminalProvisioning:<br/><br/>
     *  <pre>
     *  {@code RequestTerminalProvisioning.Builder builder = new RequestTerminalProvisioning.Builder();
     *        [You should set the values of your builder created]
     *  //builder.setIntegratorId(...)
     *  //builder.setProvisioningCode(...)
     *  //builder.setAuthenticationKey(...)
     *  //... etc
     *  OperationResultHolder<RequestTerminalProvisioning> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestTerminalProvisioning> {
        /**
         * Each call creates a fresh request from the current builder values. After validation
         * through the native bridge, the request is returned only on ECLNone. Any other code
         * returns a null object.
         */
        public OperationResultHolder<RequestTerminalProvisioning> build() {
            // Create the object
            RequestTerminalProvisioning objectToBuild = new RequestTerminalProvisioning();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestTerminalProvisioning(JsonUtility.toJsonWrapped(objectToBuild)));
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

        protected String integratorId;

        protected String provisioningCode;

        protected String authenticationKey;

        AbstractBuilder() {
            // Fixed here, so every request built from this builder is tagged
            // TERMINAL_PROVISIONING.
            requestType = EnumRequestType.TERMINAL_PROVISIONING;
        }

        public BuilderObject setIntegratorId(String integratorId) {
            this.integratorId = integratorId;
            return self();
        }

        public BuilderObject setProvisioningCode(String provisioningCode) {
            this.provisioningCode = provisioningCode;
            return self();
        }

        public BuilderObject setAuthenticationKey(String authenticationKey) {
            this.authenticationKey = authenticationKey;
            return self();
        }

        /**
         * The base fields are copied first. The three strings are then assigned unchecked, so a
         * missing value reaches the native validation as null.
         */
        protected void copyAllValues(RequestTerminalProvisioning objectToBuild) {
            super.copyAllValues(objectToBuild);
            objectToBuild.integratorId = this.integratorId;
            objectToBuild.provisioningCode = this.provisioningCode;
            objectToBuild.authenticationKey = this.authenticationKey;
        }
    }
}
