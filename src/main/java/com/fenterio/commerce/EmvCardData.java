/*
 * Jackson model of EMV card data. It holds a TLV request string and a key status, set through
 * chainable setters, plus string fields each bound to a JSON property named after its EMV tag. The
 * tag fields have no setters in this class and are read through plain getters. Null fields are
 * left out of the JSON, so a fresh instance with nothing set serializes as {}, and unknown
 * incoming properties are ignored. getApplicationName chooses a display name from two of the tags.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class EmvCardData {
    @JsonProperty("tlvRequest")
    private String tlvRequest;
    @JsonProperty("keys")
    private ConfigUpdateStatus keys;

    /**
     * Each setter returns this, so a request can be built in one expression, such as new
     * EmvCardData().setTlvRequest(tlv).setKeys(keys).
     */
    EmvCardData setTlvRequest(String tlvRequest) {
        this.tlvRequest = tlvRequest;
        return this;
    }
    EmvCardData setKeys(ConfigUpdateStatus keys) {
        this.keys = keys;
        return this;
    }

    /**
     * Tag values are kept as the raw strings from JSON; nothing here parses, checks length or
     * validates them.
     */
    @JsonProperty("applicationIdentifierTag4F")
    private String applicationIdentifierTag4F;
    @JsonProperty("issuerScriptTemplateOneTag71")
    private String issuerScriptTemplateOneTag71;
    @JsonProperty("issuerScriptTemplateTwoTag72")
    private String issuerScriptTemplateTwoTag72;
    @JsonProperty("applicationInterchangeProfileTag82")
    private String applicationInterchangeProfileTag82;
    @JsonProperty("dedicatedFileNameTag84")
    private String dedicatedFileNameTag84;
    @JsonProperty("authorizationResponseCodeTag8A")
    private String authorizationResponseCodeTag8A;
    @JsonProperty("issuerAuthenticationDataTag91")
    private String issuerAuthenticationDataTag91;
    @JsonProperty("terminalVerificationResultsTag95")
    private String terminalVerificationResultsTag95;
    @JsonProperty("transactionDateTag9A")
    private String transactionDateTag9A;
    @JsonProperty("transactionTimeTag9F21")
    private String transactionTimeTag9F21;
    @JsonProperty("authorizedAmountTag9F02")
    private String authorizedAmountTag9F02;
    @JsonProperty("applicationVersionNumberTag9F09")
    private String applicationVersionNumberTag9F09;
    @JsonProperty("issuerApplicationDataTag9F10")
    private String issuerApplicationDataTag9F10;
    @JsonProperty("applicationPreferredNameTag9F12")
    private String applicationPreferredNameTag9F12;
    @JsonProperty("interfaceDeviceSerialNumberTag9F1E")
    private String interfaceDeviceSerialNumberTag9F1E;
    @JsonProperty("applicationCryptogramTag9F26")
    private String applicationCryptogramTag9F26;
    @JsonProperty("cryptogramInformationDataTag9F27")
    private String cryptogramInformationDataTag9F27;
    @JsonProperty("terminalCapabilitiesTag9F33")
    private String terminalCapabilitiesTag9F33;
    @JsonProperty("cardholderVerificationMethodResultsTag9F34")
    private String cardholderVerificationMethodResultsTag9F34;
    @JsonProperty("applicationTransactionCounterTag9F36")
    private String applicationTransactionCounterTag9F36;
    @JsonProperty("unpredictableNumberTag9F37")
    private String unpredictableNumberTag9F37;
    @JsonProperty("transactionSequenceCounterTag9F41")
    private String transactionSequenceCounterTag9F41;
    @JsonProperty("applicationPanSequenceNumberTag5F34")
    private String applicationPanSequenceNumberTag5F34;
    @JsonProperty("transactionStatusInformationTag9B")
    private String transactionStatusInformationTag9B;
    @JsonProperty("applicationLabelTag50")
    private String applicationLabelTag50;

    /**
     * The getter names match the JSON property names, so each maps to the same property as its
     * field instead of adding a new one.
     */
    public String getTlvRequest() { return tlvRequest; }
    public ConfigUpdateStatus getKeys() { return keys; }
    public String getApplicationIdentifierTag4F() { return applicationIdentifierTag4F; }
    public String getIssuerScriptTemplateOneTag71() { return issuerScriptTemplateOneTag71; }
    public String getIssuerScriptTemplateTwoTag72() { return issuerScriptTemplateTwoTag72; }
    public String getApplicationInterchangeProfileTag82() { return applicationInterchangeProfileTag82; }
    public String getDedicatedFileNameTag84() { return dedicatedFileNameTag84; }
    public String getAuthorizationResponseCodeTag8A() { return authorizationResponseCodeTag8A; }
    public String getIssuerAuthenticationDataTag91() { return issuerAuthenticationDataTag91; }
    public String getTerminalVerificationResultsTag95() { return terminalVerificationResultsTag95; }
    public String getTransactionDateTag9A() { return transactionDateTag9A; }
    public String getTransactionTimeTag9F21() { return transactionTimeTag9F21; }
    public String getAuthorizedAmountTag9F02() { return authorizedAmountTag9F02; }
    public String getApplicationVersionNumberTag9F09() { return applicationVersionNumberTag9F09; }
    public String getIssuerApplicationDataTag9F10() { return issuerApplicationDataTag9F10; }
    public String getApplicationPreferredNameTag9F12() { return applicationPreferredNameTag9F12; }
    public String getInterfaceDeviceSerialNumberTag9F1E() { return interfaceDeviceSerialNumberTag9F1E; }
    public String getApplicationCryptogramTag9F26() { return applicationCryptogramTag9F26; }
    public String getCryptogramInformationDataTag9F27() { return cryptogramInformationDataTag9F27; }
    public String getTerminalCapabilitiesTag9F33() { return terminalCapabilitiesTag9F33; }
    public String getCardholderVerificationMethodResultsTag9F34() { return cardholderVerificationMethodResultsTag9F34; }
    public String getApplicationTransactionCounterTag9F36() { return applicationTransactionCounterTag9F36; }
    public String getUnpredictableNumberTag9F37() { return unpredictableNumberTag9F37; }
    public String getTransactionSequenceCounterTag9F41() { return transactionSequenceCounterTag9F41; }
    public String getApplicationPanSequenceNumberTag5F34() { return applicationPanSequenceNumberTag5F34; }
    public String getTransactionStatusInformationTag9B() { return transactionStatusInformationTag9B; }

    public String getApplicationLabelTag50() { return applicationLabelTag50; }

    public @JsonIgnore String getApplicationName() {
        String name = applicationPreferredNameTag9F12;
        return ECLStringUtil.isNullOrEmpty(name, true) ? applicationLabelTag50 : name;
    }
}
