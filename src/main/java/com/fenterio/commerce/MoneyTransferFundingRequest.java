/*
 * Request of a caller-chosen kind that marks itself as funding through ssl_oct_funding_indicator,
 * which is fixed at "1".
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;

class MoneyTransferFundingRequest extends ConvergeTransactionRequest {
    public String ssl_oct_funding_indicator = "1";

    public MoneyTransferFundingRequest(
            final ECLTerminalConfiguration terminalConfiguration,
            final MerchantCredentials sessionInformation,
            ConvergeTransactionType requestKind,
            final ECLLanguageInformation languageInfo) {

        // The currency comes from terminalConfiguration, so a null configuration fails here with a
        // NullPointerException.
        super(  terminalConfiguration,
                sessionInformation,
                requestKind,
                terminalConfiguration.getCurrencyCode(),
                languageInfo);
    }
}
