/*
 * Records the reader's EMV authorization confirmation. Transaction type, confirmation code, error
 * code and TLV data are fixed at construction, and only the card source can change afterwards.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionType;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class IngenicoEmvAuthorizationConfirmation
{
    /**
     * Starts as UNSET, so getCardSource reports UNSET rather than null until setCardSource runs.
     */
    private IngenicoCardSource cardSource = IngenicoCardSource.UNSET;
    private final IngenicoEmvTransactionType transactionType;
    private final IngenicoConfirmationResponseCode confirmationResponseCode;
    private final IngenicoEmvErrorResponseCode errorResponseCode;
    private final IngenicoTlvData tlvData;


    /**
     * Stores each argument as given with no null checks, so the getters may return null if the
     * caller passed null.
     */
    public IngenicoEmvAuthorizationConfirmation(IngenicoEmvTransactionType transactionType, IngenicoConfirmationResponseCode confirmationResponseCode, IngenicoEmvErrorResponseCode errorResponseCode, IngenicoTlvData tlvData)
    {
        this.transactionType = transactionType;
        this.confirmationResponseCode = confirmationResponseCode;
        this.errorResponseCode = errorResponseCode;
        this.tlvData = tlvData;
    }


    public IngenicoEmvTransactionType getTransactionType()
    {
        return transactionType;
    }


    public IngenicoConfirmationResponseCode getConfirmationResponseCode()
    {
        return confirmationResponseCode;
    }


    public IngenicoEmvErrorResponseCode getErrorResponseCode()
    {
        return errorResponseCode;
    }


    public IngenicoTlvData getTlvData()
    {
        return tlvData;
    }


    /**
     * Can be called any number of times; the last value set is the one getCardSource returns.
     */
    public void setCardSource(IngenicoCardSource cardSource)
    {
        this.cardSource = cardSource;
    }


    public IngenicoCardSource getCardSource()
    {
        return this.cardSource;
    }
}
