/*
 * Collects the per-transaction settings that a flow later reads back. Callers fill it through
 * setters, and also through the collections handed out by the getters, which are the live objects
 * rather than copies. Values that are never set stay null or false.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.terminal.roam.CardReaderModes;
import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.RuaTransactionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RuaTransactionFlowProperties {

    private RuaTransactionType transactionType = null;
    /**
     * A TreeSet keeps the payment types sorted by their natural order and drops duplicates. There
     * is no add method, so callers add through the set returned by getAllowedPaymentTypes.
     */
    private final Set<RuaPaymentType> allowedPaymentTypes = new TreeSet<>();
    private ECLMoney transactionBaseAmount = null;
    private boolean useGratuityFlow = false;
    /**
     * This field is public and has no getter, so code reads the flag directly from the field;
     * setGratuityCustomEntryAllowed writes to the same field.
     */
    public boolean isGratuityCustomEntryAllowed = false;
    private boolean cashbackSupported = false;
    private ECLMoney cashBackLimit = null;
    /**
     * Because this is an ArrayList, rules stay in the order they were added, and duplicates are
     * kept.
     */
    private final List<RuaTransactionFlowSignatureRule> transactionFlowSignatureRules = new ArrayList<>();
    private ECLSignatureOption signatureOption;
    private CardReaderModes supportedCardReaderModes;
    private boolean dccSupported = false;

    public void addTransactionFlowSignatureRule(RuaTransactionFlowSignatureRule transactionFlowSignatureRule) {
        transactionFlowSignatureRules.add(transactionFlowSignatureRule);
    }

    public Set<RuaPaymentType> getAllowedPaymentTypes() {
        return allowedPaymentTypes;
    }

    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }

    public CardReaderModes getSupportedCardReaderModes() {
        return supportedCardReaderModes;
    }

    public ECLMoney getTransactionBaseAmount() {
        return transactionBaseAmount;
    }

    public List<RuaTransactionFlowSignatureRule> getTransactionFlowSignatureRules() {
        return transactionFlowSignatureRules;
    }

    public RuaTransactionType getTransactionType() {
        return transactionType;
    }

    public boolean isDccSupported() {
        return dccSupported;
    }

    public void setCashBackLimit(ECLMoney cashBackLimit) {
        this.cashBackLimit = cashBackLimit;
    }

    public void setCashbackSupported(boolean cashbackSupported) {
        this.cashbackSupported = cashbackSupported;
    }

    public void setDccSupported(boolean isSupported) {
        this.dccSupported = isSupported;
    }

    public void setGratuityCustomEntryAllowed(boolean isGratuityCustomEntryAllowed) {
        this.isGratuityCustomEntryAllowed = isGratuityCustomEntryAllowed;
    }

    public void setSignatureOption(ECLSignatureOption signatureOption) {
        this.signatureOption = signatureOption;
    }

    public void setSupportedCardReaderModes(CardReaderModes supportedCardReaderModes) {
        this.supportedCardReaderModes = supportedCardReaderModes;
    }

    public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
        this.transactionBaseAmount = transactionBaseAmount;
    }

    public void setTransactionType(RuaTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public void setUseGratuityFlow(boolean useGratuityFlow) {
        this.useGratuityFlow = useGratuityFlow;
    }

    /**
     * Reports the flag set by setUseGratuityFlow; it is false until that setter is called.
     */
    public boolean useGratuityFlow() {
        return useGratuityFlow;
    }
}
