/*
 * Builds card requests of a caller-chosen kind that point at an earlier transaction through
 * ssl_txn_id. One constructor forwards only an amount and language; the other also forwards a card
 * tender. Both pass no historian and ECLTriState.NO to ConvergeMagStripeCardTransactionRequest.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

class TransactionReferenceRequest extends ConvergeMagStripeCardTransactionRequest {

    public String ssl_txn_id;

    protected TransactionReferenceRequest(
            final ECLTerminalConfiguration configuration,
            final MerchantCredentials sessionInformation,
            final ConvergeTransactionType requestKind,
            ECLMoney aPaymentAmount,
            String aTransactionID,
            final ECLLanguageInformation languageInfo) {

        // Uses the nine-argument superclass constructor, with the remaining optional values passed
        // as null.
        super(  configuration,
                null,
                sessionInformation,
                requestKind,
                aPaymentAmount,
                null,
                languageInfo,
                null,
                ECLTriState.NO);

        this.ssl_txn_id = aTransactionID;
    }

    protected TransactionReferenceRequest(
            final ECLTerminalConfiguration configuration,
            final MerchantCredentials sessionInformation,
            final ConvergeTransactionType requestKind,
            ECLMoney amount,
            CardTender tender,
            String ssl_txn_id,
            final ECLLanguageInformation languageInformation) {

        // Uses the full superclass constructor: optional amounts, taxes and extra charge are null,
        // the donation flag is false, customer-present is NO and card reader attributes are null.
        super(  configuration,
                null,
                sessionInformation,
                requestKind,
                amount,
                null,
                null,
                null,
                null,
                false,
                ECLTriState.NO,
                tender,
                languageInformation,
                null);

        this.ssl_txn_id = ssl_txn_id;
    }

}
