/*
 * Builds an EMV card request for an OCT money transfer. It carries only the sale amount, tender,
 * return language, reader attributes and a reference number sent as ssl_oct_ref_number.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

class EmvOctRequest extends EmvCardRequest {
    protected String ssl_oct_ref_number;

    protected EmvOctRequest(ECLTerminalConfiguration terminalConfig,
                              MerchantCredentials credentials,
                              ECLMoney saleAmount,
                              CardTender tender,
                              ECLLanguageInformation returnLanguageInformation,
                              String octReferenceNumber,
                              ECLCardReaderAttributes cardReaderAttributes) {
        // Discount, taxes, gratuity and extra charges are null, and partial approval is NO. The
        // historian is null, so a bad response never triggers the transaction-search recovery.
        super(terminalConfig, null, credentials, ConvergeTransactionType.MONEY_TRANSFER_OCT_EMVCARD, saleAmount, null, null, null, null, false,
                ECLTriState.NO,
                tender, returnLanguageInformation, cardReaderAttributes);

        this.ssl_oct_ref_number = octReferenceNumber;
    }

}
