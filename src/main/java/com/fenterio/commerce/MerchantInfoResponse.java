/*
 * Reads a merchant info response from JSON into private fields and skips unknown keys. Its getters
 * convert the gateway's enums to commerce types and fill in defaults when a field is absent.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents merchant info response.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
class MerchantInfoResponse extends PaymentTransaction<UnifiedGatewayRequestData> {
    @JsonProperty("tradeName")
    private String tradeName;

    @JsonProperty("businessAddress")
    private PostalAddress businessAddress;

    @JsonProperty("marketSegment")
    private UnifiedGatewayEnumMarketSegment marketSegment;

    @JsonProperty("settlementCurrencyCode")
    private UnifiedGatewayEnumCurrencyCode settlementCurrencyCode;

    @JsonProperty("surcharging")
    private SurchargeSettings surcharging;

    @JsonProperty("fieldPolicies")
    private TransactionFieldPolicyHolder fieldPolicies;

    @JsonIgnore
    public String getTradeName() {
        return tradeName;
    }

    @JsonIgnore
    public PostalAddress getBusinessAddress() {
        return businessAddress;
    }

    @JsonIgnore
    public ECLAccountMarketSegment getAccountMarketSegment() {
        // A missing market segment yields RETAIL instead of null; a present one is converted
        // through its own mapping.
        return marketSegment != null ? marketSegment.getCommerceAccountMarketSegment() : ECLAccountMarketSegment.RETAIL;
    }

    public ECLCurrencyCode getCurrencyCode() {
        // In the same way, a missing settlement currency yields USD.
        return settlementCurrencyCode != null ? settlementCurrencyCode.getCommerceCurrencyCode() : ECLCurrencyCode.USD;
    }

    public ECLSurchargePreference getSurchargePreference() {
        // Unlike the two getters above, there is no default here: absent surcharge settings give
        // null rather than a preference.
        return surcharging != null ? surcharging.getSurchargePreference() : null;
    }

    public TransactionFieldPolicyHolder getFieldPolicies() {
        return this.fieldPolicies;
    }
}
