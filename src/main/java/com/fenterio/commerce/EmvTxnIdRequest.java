/*
 * Builds an EMV card request of a caller-chosen type that refers to an earlier transaction through
 * ssl_txn_id and carries only the sale amount and tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

class EmvTxnIdRequest extends EmvCardRequest {
    public String ssl_txn_id;

    protected EmvTxnIdRequest(ECLTerminalConfiguration terminalConfig,
                              MerchantCredentials credentials,
                              ConvergeTransactionType _transactionType,
                              ECLMoney saleAmount,
                              CardTender tender,
                              String ssl_txn_id,
                              ECLLanguageInformation returnLanguageInformation) {
        // Discount, taxes, gratuity, extra charges and reader attributes are null, and partial
        // approval is NO. The null historian means bad responses skip search recovery.
        super(terminalConfig, null, credentials, _transactionType, saleAmount, null, null, null, null, false,
                ECLTriState.NO,
                tender, returnLanguageInformation, null);

        this.ssl_txn_id = ssl_txn_id;
    }

}
