/*
 * Carries a request's card entry and terminal capability properties as JSON, with setters that
 * return the concrete subtype so calls can be chained on a subclass. Fields left unset stay null
 * and are omitted from the output, while the two fixed terminal type fields are always written.
 * Unknown properties are ignored when the type is read from JSON.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The device interaction properties sent in a Unified Gateway request
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class UnifiedGatewayRequestData<DeviceInteraction extends UnifiedGatewayRequestData>{

    @JsonProperty(value= "accountEntryMode")
    protected UnifiedGatewayEnumCardEntryMode accountEntryMode;
    @JsonProperty(value= "cardDataOutputCapabilities")
    protected List<UnifiedGatewayEnumCardDataOutputCapability> cardDataOutputCapabilities;
    @JsonProperty(value= "cardholderVerificationCapabilities")
    protected List<UnifiedGatewayEnumCardholderVerificationCapability> cardholderVerificationCapabilities;
    @JsonProperty(value= "cardholderVerificationMethod")
    protected UnifiedGatewayEnumCardholderVerificationMethod cardholderVerificationMethod;
    /**
     * Boxed, so it stays null and is left out of the JSON until setAttendedTerminal is called;
     * after that it is always written, even when false.
     */
    @JsonProperty(value= "isAttendedTerminal")
    protected Boolean isAttendedTerminal;
    /**
     * Same as above, set by setCardPresent.
     */
    @JsonProperty(value= "isCardPresent")
    protected Boolean isCardPresent;
    @JsonProperty(value= "pinLengthCapability")
    protected UnifiedGatewayEnumPinLengthCapability pinLengthCapability;
    @JsonProperty(value= "posEntryCapabilities")
    protected List<UnifiedGatewayEnumPosEntryCapability> posEntryCapabilities;
    @JsonProperty(value= "terminalOutputCapabilities")
    protected List<UnifiedGatewayEnumTerminalOutputCapability> terminalOutputCapabilities;
    /**
     * Final with a constant value, so every serialized request includes this and
     * mobilePosAcceptanceDeviceType as notApplicable.
     */
    @JsonProperty(value= "cardholderActivatedTerminalType")
    protected final String cardholderActivatedTerminalType = "notApplicable";
    @JsonProperty(value= "mobilePosAcceptanceDeviceType")
    protected final String mobilePosAcceptanceDeviceType = "notApplicable";

    /**
     * Package-private, so only classes in this package can create instances directly.
     */
    UnifiedGatewayRequestData (){

    }

    DeviceInteraction setAccountEntryMode(UnifiedGatewayEnumCardEntryMode accountEntryMode) {
        this.accountEntryMode = accountEntryMode;
        // Unchecked cast: a subclass must declare itself as its own DeviceInteraction argument, or
        // using the returned value as that type fails with ClassCastException.
        return (DeviceInteraction)this;
    }
    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show up in the request.
     */
    DeviceInteraction setPosEntryCapabilities(List<UnifiedGatewayEnumPosEntryCapability> posEntryCapabilities) {
        this.posEntryCapabilities = posEntryCapabilities;
        return (DeviceInteraction)this;
    }
    DeviceInteraction setCardPresent(boolean cardPresent) {
        this.isCardPresent = cardPresent;
        return (DeviceInteraction)this;
    }
    DeviceInteraction setAttendedTerminal(boolean attendedTerminal) {
        this.isAttendedTerminal = attendedTerminal;
        return (DeviceInteraction)this;
    }
    DeviceInteraction setCardDataOutputCapabilities(List<UnifiedGatewayEnumCardDataOutputCapability> cardDataOutputCapabilities) {
        this.cardDataOutputCapabilities = cardDataOutputCapabilities;
        return (DeviceInteraction)this;
    }
    DeviceInteraction setCardholderVerificationMethod(UnifiedGatewayEnumCardholderVerificationMethod cardholderVerificationMethod) {
        this.cardholderVerificationMethod = cardholderVerificationMethod;
        return (DeviceInteraction)this;
    }
    DeviceInteraction setCardholderVerificationCapabilities(List<UnifiedGatewayEnumCardholderVerificationCapability> cardholderVerificationCapabilities) {
        this.cardholderVerificationCapabilities = cardholderVerificationCapabilities;
        return (DeviceInteraction)this;
    }
    DeviceInteraction setPinLengthCapability(UnifiedGatewayEnumPinLengthCapability pinLengthCapability) {
        this.pinLengthCapability = pinLengthCapability;
        return (DeviceInteraction)this;
    }
    DeviceInteraction setTerminalOutputCapabilities(List<UnifiedGatewayEnumTerminalOutputCapability> terminalOutputCapabilities) {
        this.terminalOutputCapabilities = terminalOutputCapabilities;
        return (DeviceInteraction)this;
    }

    public UnifiedGatewayEnumCardEntryMode getAccountEntryMode() {
        return accountEntryMode;
    }

    /**
     * Getters return the stored references, lists included, directly.
     */
    public List<UnifiedGatewayEnumPosEntryCapability> getPosEntryCapabilities() {
        return posEntryCapabilities;
    }

    public List<UnifiedGatewayEnumCardDataOutputCapability> getCardDataOutputCapabilities() {
        return cardDataOutputCapabilities;
    }

    public UnifiedGatewayEnumCardholderVerificationMethod getCardholderVerificationMethod() {
        return cardholderVerificationMethod;
    }

    public List<UnifiedGatewayEnumCardholderVerificationCapability> getCardholderVerificationCapabilities() {
        return cardholderVerificationCapabilities;
    }

    public UnifiedGatewayEnumPinLengthCapability getPinLengthCapability() {
        return pinLengthCapability;
    }

    public List<UnifiedGatewayEnumTerminalOutputCapability> getTerminalOutputCapabilities() {
        return terminalOutputCapabilities;
    }

    /**
     * Always returns notApplicable.
     */
    public String getCardholderActivatedTerminalType() {
        return cardholderActivatedTerminalType;
    }

    public String getMobilePosAcceptanceDeviceType() {
        return mobilePosAcceptanceDeviceType;
    }
}
