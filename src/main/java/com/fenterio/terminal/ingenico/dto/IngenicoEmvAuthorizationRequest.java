/*
 * Exposes the chip-read fields through read-only getters that return the protected fields exactly
 * as a subclass left them.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.ECLCardholderVerificationCapability;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import java.util.EnumSet;

/**
 * Adds the chip read to the payment details; concrete EMV authorization requests subclass it and
 * assign the protected fields directly.
 */
public abstract class IngenicoEmvAuthorizationRequest extends IngenicoTransactionFlowAuthorizationRequest
{
    protected IngenicoCardSource cardSource;
    protected IngenicoTlvData tlvData;
    /**
     * Starts as an empty EnumSet, so the getter returns an empty set rather than null unless a
     * subclass reassigns it. The getter hands out this live set, so changes made by callers alter
     * the request.
     */
    protected EnumSet<ECLCardholderVerificationCapability> terminalAvailablePinEntryMethods = EnumSet.noneOf(ECLCardholderVerificationCapability.class);
    protected boolean swipeFallback;
    protected String terminalAuthorizationCode;
    protected String dependentDataFormat;
    protected boolean bypassDCC;

    /**
     * Leaves every reference field null and both booleans false until a subclass assigns them.
     */
    public IngenicoEmvAuthorizationRequest()
    {

    }

    public IngenicoCardSource getCardSource() {
        return cardSource;
    }

    public IngenicoTlvData getTlvData() {
        return tlvData;
    }

    public EnumSet<ECLCardholderVerificationCapability> getTerminalAvailablePinEntryMethods() {
        return terminalAvailablePinEntryMethods;
    }

    public boolean isSwipeFallback() {
        return swipeFallback;
    }

    public String getTerminalAuthorizationCode() {
        return terminalAuthorizationCode;
    }

    public String getDependentDataFormat() {
        return dependentDataFormat;
    }

    public boolean isBypassDCC() {
        return bypassDCC;
    }
}
