/*
 * Builds a tip-adjust request for an existing transaction id. It sets the tip amount from the
 * given money and, when asked, requests signature verification. All other fields come from the
 * superclass constructor.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

class TipAdjustRequest extends ConvergeTransactionRequest {
    public String ssl_txn_id;
    public String ssl_verify;

    protected TipAdjustRequest(
            ECLTerminalConfiguration terminalConfiguration,
            MerchantCredentials credentials,
            ECLCurrencyCode currencyCode,
            ECLLanguageInformation languageInformation,
            String transactionId,
            ECLMoney money,
            boolean verifySignature) {
        super(
                terminalConfiguration,
                credentials,
                ConvergeTransactionType.TIP_ADJUST,
                currencyCode,
                languageInformation);

        // ssl_tip_amount is declared in the superclass.
        ssl_tip_amount = money.getAmount();
        ssl_txn_id = transactionId;
        // When verification is not asked for, ssl_verify stays null and the formatter leaves it
        // out of the body.
        if(verifySignature) {
            ssl_verify = "Y";
        }
    }
}
