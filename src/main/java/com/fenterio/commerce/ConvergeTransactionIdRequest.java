/*
 * Builds transaction requests that refer to an earlier transaction by its identifier. Each of the
 * three constructors hands the terminal configuration, credentials and request kind to
 * ConvergeTransactionRequest, then stores the given identifier in ssl_txn_id. They differ in what
 * else they forward: only a currency code and language; an amount and card-on-file choice; or an
 * amount, taxes, partial-shipment flag, card-on-file choice and card tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.Collection;

class ConvergeTransactionIdRequest extends ConvergeTransactionRequest {

    /**
     * Identifier of the earlier transaction this request acts on; every constructor sets it after
     * the superclass constructor has returned.
     */
    public String ssl_txn_id;

    public ConvergeTransactionIdRequest(final ECLTerminalConfiguration terminalConfiguration,
                                        final MerchantCredentials sessionInformation,
                                        ConvergeTransactionType requestKind,
                                        String ssl_txn_id,
                                        final ECLCurrencyCode currencyCode,
                                        final ECLLanguageInformation languageInfo) {

        // Uses the currency-code form of the superclass constructor, so this constructor forwards
        // no amount.
        super(terminalConfiguration, sessionInformation, requestKind, currencyCode, languageInfo);
        this.ssl_txn_id = ssl_txn_id;
    }

    public ConvergeTransactionIdRequest(final ECLTerminalConfiguration terminalConfiguration,
            final MerchantCredentials sessionInformation,
            ConvergeTransactionType requestKind,
            ECLMoney aPaymentAmount,
            String aTransactionID,
            final ECLLanguageInformation languageInfo,
            final ECLTriState sendCustomerCardOnFileId) {

        // Forwards the amount, a literal false and the card-on-file choice; the other optional
        // superclass arguments, including the trailing one, are passed as null.
        super(  terminalConfiguration,
                sessionInformation,
                requestKind,
                aPaymentAmount,
                null,
                null,
                null,
                null,
                false,
                sendCustomerCardOnFileId,
                languageInfo,
                null);

        this.ssl_txn_id = aTransactionID;
    }

    public ConvergeTransactionIdRequest(
            final ECLTerminalConfiguration terminalConfiguration,
            final MerchantCredentials sessionInformation,
            final ConvergeTransactionType requestKind,
            final String ssl_txn_id,
            final ECLMoney amount,
            final Collection<ECLTax> aTaxArray,
            final boolean ssl_partial_shipment_flag,
            ECLTriState send_customer_card_on_file_id,
            CardTender tender,
            final ECLLanguageInformation languageInformation) {

        // Same call shape as the amount-only constructor, but it also forwards the tax collection,
        // the partial-shipment flag and the card tender.
        super(  terminalConfiguration,
                sessionInformation,
                requestKind,
                amount,
                null,
                aTaxArray,
                null,
                null,
                ssl_partial_shipment_flag,
                send_customer_card_on_file_id,
                tender,
                languageInformation,
                null);

        this.ssl_txn_id = ssl_txn_id;
    }
}
