/*
 * Holds the inputs gathered for an authorization, set one by one through setters; only the card
 * data and the payment type can be read back. Every field starts as null or false, so reading card
 * data or payment type before setting it returns null.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaAccountType;
import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.RuaPinData;
import com.fenterio.terminal.roam.RuaTransactionType;

public class RuaTransactionFlowAuthorizationRequest {

    private RuaTransactionType transactionType = null;
    private RuaPaymentType paymentType = null;
    private RuaAccountType accountType = null;
    /**
     * The base, gratuity and authorization amounts are stored separately, exactly as given;
     * nothing in this class derives one from the others, so callers must keep them consistent.
     */
    private ECLMoney transactionBaseAmount = null;
    private ECLMoney transactionGratuityAmount = null;
    private ECLMoney transactionAuthAmount = null;
    private RuaCardData cardData = null;
    /**
     * Defaults to false and changes only through setMposAcceptanceDevice.
     */
    private boolean mposAcceptanceDevice = false;

    public RuaCardData getCardData() {
        return cardData;
    }

    public RuaPaymentType getPaymentType() {
        return paymentType;
    }

    public void setAccountType(RuaAccountType accountType) {
        this.accountType = accountType;
    }

    /**
     * Stores the reference as passed, so getCardData returns that same object.
     */
    public void setCardData(RuaCardData cardData) {
        this.cardData = cardData;
    }

    public void setMposAcceptanceDevice(boolean mposAcceptanceDevice) {
        this.mposAcceptanceDevice = mposAcceptanceDevice;
    }

    public void setPaymentType(RuaPaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setTransactionAuthAmount(ECLMoney transactionAuthAmount) {
        this.transactionAuthAmount = transactionAuthAmount;
    }

    public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
        this.transactionBaseAmount = transactionBaseAmount;
    }

    public void setTransactionGratuityAmount(ECLMoney transactionGratuityAmount) {
        this.transactionGratuityAmount = transactionGratuityAmount;
    }

    public void setTransactionType(RuaTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setPinData(RuaPinData pinData) {
    }

}
