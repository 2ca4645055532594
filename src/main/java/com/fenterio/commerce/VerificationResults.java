package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Class to declare the VerificationResults in Unified Gateway Api Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class VerificationResults {
    /**
     * Each field binds to the JSON key named in its annotation. A key missing from the response
     * leaves the field null, and unknown keys are ignored through the class annotation.
     */
    @JsonProperty("name")
    private UnifiedGatewayEnumVerificationResult name;
    @JsonProperty("securityCode")
    private UnifiedGatewayEnumVerificationResult securityCode;
    @JsonProperty("addressStreet")
    private UnifiedGatewayEnumVerificationResult addressStreet;
    @JsonProperty("addressPostalCode")
    private UnifiedGatewayEnumVerificationResult addressPostalCode;
    @JsonProperty("threeDSecureV1")
    private UnifiedGatewayEnumVerificationResult threeDSecureV1;
    @JsonProperty("threeDSecureV2")
    private UnifiedGatewayEnumVerificationResult threeDSecureV2;
    @JsonProperty("cryptogramSecurity")
    private UnifiedGatewayEnumVerificationResult cryptogramSecurity;

    /**
     * @return 'name' verification result.
     */
    public UnifiedGatewayEnumVerificationResult getNameVerificationResult() {
        // All getters return the raw bound value, null when the response omitted it.
        return this.name;
    }

    /**
     * @return 'security code' verification result.
     */
    public UnifiedGatewayEnumVerificationResult getSecurityCodeVerificationResult() {
        return this.securityCode;
    }

    /**
     * @return 'address street' verification result.
     */
    public UnifiedGatewayEnumVerificationResult getAddressStreetVerificationResult() {
        return this.addressStreet;
    }

    /**
     * @return 'address postal code' verification result.
     */
    public UnifiedGatewayEnumVerificationResult getAddressPostalCodeVerificationResult() {
        return this.addressPostalCode;
    }

    /**
     * @return three domain secure verification result.
     */
    public UnifiedGatewayEnumVerificationResult getThreeDSecureV1VerificationResult() {
        // Version 1 and version 2 results are separate keys and may each be present or absent
        // independently.
        return this.threeDSecureV1;
    }

    /**
     * @return three domain secure 2 verification result.
     */
    public UnifiedGatewayEnumVerificationResult getThreeDSecureV2VerificationResult() {
        return this.threeDSecureV2;
    }

    /**
     * @return cryptogram security verification result.
     */
    public UnifiedGatewayEnumVerificationResult getCryptogramSecurityVerificationResult() {
        return this.cryptogramSecurity;
    }
}
