/*
 * Carries the outcome of a card reader authorization: a result and auth code fixed at
 * construction, plus a growing set of processing flags, an optional account balance and a
 * surcharge status. The flag set only grows through addAuthorizationResponseFlag, and its getter
 * returns the live set, so holders of it see later additions.
 */
package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.EnumSet;

public class CardReaderTransactionAuthResponse {
    private final ECLTransactionAuthorizationResult transactionAuthorizationResult;
    private final String authCode;
    /**
     * EnumSet.noneOf starts an empty set typed to the flag enum; adding a flag already present
     * leaves a single entry.
     */
    private final EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags = EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);
    private ECLMoney accountBalance;
    /**
     * Starts at UNSET rather than null, so callers get a value even when no status was set.
     */
    private ECLSurchargeStatus surchargeStatus = ECLSurchargeStatus.UNSET;

    public CardReaderTransactionAuthResponse(ECLTransactionAuthorizationResult transactionAuthorizationResult, String authCode) {
        this.transactionAuthorizationResult = transactionAuthorizationResult;
        this.authCode = authCode;
    }

    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
        return transactionAuthorizationResult;
    }

    public String getAuthCode() {
        return authCode;
    }

    public EnumSet<ECLTransactionProcessingResponseFlag> getAuthorizationResponseFlags() {
        return authorizationResponseFlags;
    }

    public void addAuthorizationResponseFlag(ECLTransactionProcessingResponseFlag flag) {
        this.authorizationResponseFlags.add(flag);
    }

    public ECLMoney getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(ECLMoney accountBalance) {
        this.accountBalance = accountBalance;
    }

    public ECLSurchargeStatus getSurchargeStatus() {
        return surchargeStatus;
    }

    public void setSurchargeStatus(ECLSurchargeStatus surchargeStatus) {
        this.surchargeStatus = surchargeStatus;
    }
}
