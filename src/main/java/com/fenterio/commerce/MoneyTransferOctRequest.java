/*
 * Builds a MONEY_TRANSFER_OCT_CREDITCARD card request that carries a caller-supplied OCT reference
 * number alongside the amount and card tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;

class MoneyTransferOctRequest extends ConvergeMagStripeCardTransactionRequest {
     protected String ssl_oct_ref_number;

    protected MoneyTransferOctRequest(
            final ECLTerminalConfiguration configuration,
            final MerchantCredentials sessionInformation,
            final ECLMoney amount,
            final CardTender tender,
            final ECLLanguageInformation languageInformation,
            final String ssl_oct_ref_number,
            final ECLCardReaderAttributes cardReaderAttributes) {

        // Passes no historian, no optional amounts, taxes or extra charge, a false donation flag
        // and ECLTriState.NO. Only the configuration, credentials, amount, tender, language and
        // card reader attributes come from the caller.
        super(  configuration,
                null,
                sessionInformation,
                ConvergeTransactionType.MONEY_TRANSFER_OCT_CREDITCARD,
                amount,
                null,
                null,
                null,
                null,
                false,
                ECLTriState.NO,
                tender, languageInformation,
                cardReaderAttributes);
        this.ssl_oct_ref_number = ssl_oct_ref_number;
    }
}
