/*
 * Jackson fills the private fields directly through their @JsonProperty names, since there are no
 * setters, and any key missing from the JSON leaves its field null; the class only exposes them
 * through getters.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One sub-account (merchant account) item of the gateway's accounts list. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class UnifiedSubAccountInfo {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("description")
    private String description;

    @JsonProperty("tradeName")
    private String tradeName;

    /**
     * Phone, email and website are kept as plain strings with no format check.
     */
    @JsonProperty("businessPhone")
    private String businessPhone;

    @JsonProperty("businessEmail")
    private String businessEmail;

    @JsonProperty("businessWebsite")
    private String businessWebsite;

    /**
     * Read into the gateway's signature verification enum rather than kept as a string.
     */
    @JsonProperty("signatureVerification")
    private UnifiedGatewayEnumSignatureVerification signatureVerification;

    /**
     * The processor accounts the sub-account is linked to.
     */
    @JsonProperty("processorAccounts")
    private List<String> processorAccounts;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getBusinessPhone() {
        return businessPhone;
    }

    public String getBusinessEmail() {
        return businessEmail;
    }

    public String getBusinessWebsite() {
        return businessWebsite;
    }

    public UnifiedGatewayEnumSignatureVerification getSignatureVerification() {
        return signatureVerification;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show in this object;
     * null when the key was absent.
     */
    public List<String> getProcessorAccounts() {
        return processorAccounts;
    }
}
