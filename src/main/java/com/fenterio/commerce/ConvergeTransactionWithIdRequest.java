/*
 * A Converge transaction request that also carries the identifier of an existing transaction in
 * the public ssl_txn_id field; the other fields come from the ConvergeTransactionRequest
 * constructor.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;

class ConvergeTransactionWithIdRequest extends ConvergeTransactionRequest {

	public String ssl_txn_id;

	public ConvergeTransactionWithIdRequest(ECLTerminalConfiguration terminalConfiguration,
			MerchantCredentials credentials, ConvergeTransactionType transactionType,
			String txnId, ECLCurrencyCode currency, ECLLanguageInformation language) {
        super(terminalConfiguration, credentials, transactionType, currency, language);
		this.ssl_txn_id = txnId;
	}


}
