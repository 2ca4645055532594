/*
 * Models a gateway transaction response as Jackson reads it from JSON, with one getter per bound
 * field and no setters, so its state is fixed once deserialized. Subclasses such as
 * PagedTransactions reuse it, and the type parameter sets the class of the deviceInteraction
 * payload. Nested objects such as CardDetails and Surcharge are read through their own getters,
 * while getSurchargeTotal, getRefundableAmount and getSurchargeRate reach into surcharge and
 * return null when it is absent. getFirstFailureErrorCode reduces the failures array to a single
 * error code.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class PaymentTransaction<DeviceInteraction extends UnifiedGatewayRequestData> {

    /**
     * Defaults to 200 when the JSON has no status, so a body without one reads as HTTP 200; a
     * status that is present replaces the default.
     */
    @JsonProperty("status")
    private int status = 200;

    /**
     * Left null when the response reports no failures; getFirstFailureErrorCode treats a null
     * array and an empty one alike.
     */
    @JsonProperty("failures")
    private UnifiedGatewayFailureObject[] failures;

    /**
     * Defaults to IN_PERSON when the property is missing; an explicit JSON null still overwrites
     * it with null.
     */
    @JsonProperty("shopperInteraction")
    private UnifiedGatewayEnumShopperInteraction shopperInteraction = UnifiedGatewayEnumShopperInteraction.IN_PERSON;

    @JsonProperty("id")
    private String id;

    @JsonProperty("href")
    private String href;

    @JsonProperty("createdAt")
    private String createdAt;

    @JsonProperty("modifiedAt")
    private String modifiedAt;

    @JsonProperty("authorizationExpiresAt")
    private String authorizationExpiresAt;

    @JsonProperty("paymentMethod")
    private String paymentMethod;

    @JsonProperty("paymentMethodOrigin")
    private UnifiedGatewayEnumPaymentMethodOrigin paymentMethodOrigin;

    @JsonProperty("merchant")
    private String merchant;

    @JsonProperty("processorAccount")
    private String processorAccount;

    @JsonProperty("terminal")
    private String terminal;

    @JsonProperty("account")
    private String account;

    @JsonProperty("source")
    private String source;

    @JsonProperty("issuerResponseCode")
    private String issuerResponseCode;

    @JsonProperty("total")
    private MoneyAmount total;

    @JsonProperty("totalRefunded")
    private MoneyAmount totalRefunded;

    /**
     * Is protected rather than private, so subclasses can read or assign it directly as well as
     * through its getter.
     */
    @JsonProperty("partialAuthorization")
    protected PartialAuthorizationInfo partialAuthorization;

    @JsonProperty("card")
    private CardDetails card;

    /**
     * Is typed by the class parameter, which is bounded by UnifiedGatewayRequestData, so callers
     * get the specific request-data type without casting.
     */
    @JsonProperty("deviceInteraction")
    private DeviceInteraction deviceInteraction;

    @JsonProperty("pointOfInteraction")
    private LaneNumberInfo pointOfInteraction;

    @JsonProperty("isHeldForReview")
    private boolean isHeldForReview;

    @JsonProperty("doCapture")
    private boolean doCapture;

    @JsonProperty("doSendReceipt")
    private boolean doSendReceipt;

    @JsonProperty("isAuthorized")
    private boolean isAuthorized;

    @JsonProperty("processorReference")
    private String processorReference;

    @JsonProperty("issuerReference")
    private String issuerReference;

    @JsonProperty("authorizationCode")
    private String authorizationCode;

    @JsonProperty("verificationResults")
    private VerificationResults verificationResults;

    /**
     * Bound to the JSON property named state, so the field name can change freely but the
     * annotation value must match the response.
     */
    @JsonProperty("state")
    private UnifiedGatewayEnumTransactionAuthorizationState transactionAuthorizationState;

    @JsonProperty("orderReference")
    private String orderReference;

    @JsonProperty("customReference")
    private String customReference;

    @JsonProperty("type")
    private UnifiedGatewayEnumTransactionType type;

    @JsonProperty("paymentMethodQualifier")
    private UnifiedGatewayEnumPaymentMethodQualifier paymentMethodQualifier;

    @JsonProperty("surcharge")
    private Surcharge surcharge;

    @JsonProperty("surchargeRate")
    private String surchargeRate;

    @JsonProperty("signature")
    private ProcessingFlags signature;

    public int getStatus() {
        return status;
    }

    /**
     * Returns the deserialized array itself, not a copy, so changes a caller makes to it are seen
     * by every later caller.
     */
    public UnifiedGatewayFailureObject[] getFailures() {
        return failures;
    }

    public UnifiedGatewayEnumShopperInteraction getShopperInteraction() {
        return shopperInteraction;
    }

    public String getId() {
        return id;
    }

    public String getHRef() {
        return href;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public String getAuthorizationExpiresAt() {
        return authorizationExpiresAt;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public UnifiedGatewayEnumPaymentMethodOrigin getPaymentMethodOrigin() {
        return paymentMethodOrigin;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getProcessorAccount() {
        return processorAccount;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getAccount() {
        return account;
    }

    public String getSource() {
        return source;
    }

    public String getIssuerResponseCode() {
        return issuerResponseCode;
    }
    
    public MoneyAmount getTotal() {
        return total;
    }

    public MoneyAmount getTotalRefunded() {
        return totalRefunded;
    }

    public PartialAuthorizationInfo getPartialAuthorization() {
        return partialAuthorization;
    }

    public CardDetails getCard() {
        return card;
    }

    public DeviceInteraction getDeviceInteraction() {
        return deviceInteraction;
    }

    public LaneNumberInfo getPointOfInteraction() {
        return pointOfInteraction;
    }

    public boolean isHeldForReview() {
        return isHeldForReview;
    }

    public boolean isDoCapture() {
        return doCapture;
    }

    public boolean isDoSendReceipt() {
        return doSendReceipt;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    public String getProcessorReference() {
        return processorReference;
    }

    public String getIssuerReference() {
        return issuerReference;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public VerificationResults getVerificationResults() {
        return verificationResults;
    }

    public UnifiedGatewayEnumTransactionAuthorizationState getTransactionAuthorizationState() {
        return transactionAuthorizationState;
    }

    public String getOrderReference() {
        return orderReference;
    }

    public String getCustomReference() {
        return customReference;
    }

    public UnifiedGatewayEnumTransactionType getType() {
        return type;
    }

    public UnifiedGatewayEnumPaymentMethodQualifier getPaymentMethodQualifier() {
        return paymentMethodQualifier;
    }

    public Surcharge getSurcharge() {
        return surcharge;
    }

    /**
     * Returns null both when surcharge is absent and when surcharge carries no surchargeTotal;
     * callers cannot tell these two cases apart from the result.
     */
    public MoneyAmount getSurchargeTotal() {
        if (surcharge != null) {
            return surcharge.getSurchargeTotal();
        }
        return null;
    }

    /**
     * Returns the surcharge's unadjustedRefundableTotal, so with no surcharge object the result is
     * null even when total and totalRefunded are present.
     */
    public MoneyAmount getRefundableAmount() {
        if (surcharge != null) {
            return surcharge.getUnadjustedRefundableTotal();
        }
        return null;
    }

    public String getSurchargeRate() {
        if (surcharge != null) {
            return surcharge.getRate();
        }
        return null;
    }

    public ProcessingFlags getSignature() {
        return signature;
    }

    /**
     * Returns null when failures is null or empty. Otherwise the result starts as
     * SERVER_INTERNAL_ERROR and is replaced by the code of the first entry that is non-null and
     * has a non-null code. For failures [null, {code: null}, {code: X}, {code: Y}] the result is
     * X, while [{code: null}] yields SERVER_INTERNAL_ERROR. A non-null return therefore means at
     * least one failure was reported.
     */
    public UnifiedGatewayEnumErrorCode getFirstFailureErrorCode() {
        UnifiedGatewayEnumErrorCode ret = null;

        if ((failures != null) && (failures.length > 0)) {
            // This fallback means a non-empty failures array never yields null, even when no entry
            // names a code.
            ret = UnifiedGatewayEnumErrorCode.SERVER_INTERNAL_ERROR;
            for (UnifiedGatewayFailureObject failure : failures) {
                if ((failure != null) && (failure.getCode() != null)) {
                    ret = failure.getCode();
                    break;
                }
            }
        }

        return ret;
    }
}
