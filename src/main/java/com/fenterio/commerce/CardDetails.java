/*
 * Holds a transaction's card data as Jackson reads it from JSON. Each field is bound to the JSON
 * property of the same name, and the class has getters only, so values are set during
 * deserialization and only read afterwards. PaymentTransaction.getCard returns it. JSON properties
 * that match no field are skipped, and a field whose property is missing keeps its Java default:
 * null for objects and enums, 0 for the int expiration fields.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Ignoring unknown properties means new fields in the gateway's JSON do not make deserialization
 * of this class fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CardDetails {
    @JsonProperty("holderName")
    private String holderName;

    @JsonProperty("panToken")
    private ResponsePanToken panToken;

    @JsonProperty("paymentAccountReference")
    private String paymentAccountReference;

    @JsonProperty("panFingerprint")
    private String panFingerprint;

    /**
     * Stays 0 when the JSON omits expirationMonth; 0 is not a calendar month, so a 0 here marks a
     * missing value rather than a real date.
     */
    @JsonProperty("expirationMonth")
    private int expirationMonth = 0;

    /**
     * Is likewise 0 when expirationYear is absent; check it together with expirationMonth before
     * building an expiry date from the two.
     */
    @JsonProperty("expirationYear")
    private int expirationYear = 0;

    @JsonProperty("billTo")
    private UnknownPropertiesIgnoringModel billTo;

    @JsonProperty("maskedNumber")
    private String maskedNumber;

    @JsonProperty("last4")
    private String last4;

    @JsonProperty("bin")
    private String bin;

    @JsonProperty("scheme")
    private UnifiedGatewayEnumCardScheme scheme;

    @JsonProperty("brand")
    private String brand;

    @JsonProperty("fundingSource")
    private String fundingSource;

    @JsonProperty("issuingBank")
    private String issuingBank;

    @JsonProperty("issuingCountry")
    private UnifiedGatewayEnumCountryCode issuingCountry;

    @JsonProperty("issuingCurrency")
    private UnifiedGatewayEnumCurrencyCode issuingCurrency;

    /**
     * These three flags use a tri-state enum instead of boolean, so an absent property reads as
     * null rather than being folded into false.
     */
    @JsonProperty("isDebit")
    private UnifiedGatewayEnumTriState isDebit;

    @JsonProperty("isCorporate")
    private UnifiedGatewayEnumTriState isCorporate;

    @JsonProperty("isDccAllowed")
    private UnifiedGatewayEnumTriState isDccAllowed;

    public String getHolderName() {
        return holderName;
    }

    public ResponsePanToken getPanToken() {
        return panToken;
    }

    public String getPaymentAccountReference() {
        return paymentAccountReference;
    }

    public String getPanFingerprint() {
        return panFingerprint;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public UnknownPropertiesIgnoringModel getBillTo() {
        return billTo;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public String getLast4() {
        return last4;
    }

    public String getBin() {
        return bin;
    }

    public UnifiedGatewayEnumCardScheme getScheme() {
        return scheme;
    }

    public String getBrand() {
        return brand;
    }

    public String getFundingSource() {
        return fundingSource;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public UnifiedGatewayEnumCountryCode getIssuingCountry() {
        return issuingCountry;
    }

    public UnifiedGatewayEnumCurrencyCode getIssuingCurrency() {
        return issuingCurrency;
    }

    public UnifiedGatewayEnumTriState getIsDebit() {
        return isDebit;
    }

    public UnifiedGatewayEnumTriState getIsCorporate() {
        return isCorporate;
    }

    public UnifiedGatewayEnumTriState getIsDccAllowed() {
        return isDccAllowed;
    }
}
