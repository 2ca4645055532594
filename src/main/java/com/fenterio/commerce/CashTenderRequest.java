/*
 * Builds a Converge request for a cash tender by forwarding the caller's amounts, taxes, gratuity,
 * tax-inclusive flag, tender and return language to the shared transaction-request constructor,
 * with fixed values for the card-only settings.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.Collection;

/**
 * Cash tender request
 */
class CashTenderRequest extends ConvergeTransactionRequest {


    public CashTenderRequest(ECLTerminalConfiguration terminalConfig,
                             MerchantCredentials credentials,
                             ConvergeTransactionType type,
                             ECLMoney baseAmount,
                             ECLMoney discountAmount,
                             Collection<ECLTax> taxes,
                             ECLMoney gratuityAmount,
                             boolean isTaxInclusive,
                             CashTender tender,
                             ECLLanguageInformation returnLanguageInformation) {
        // Extra-charge info and card-reader attributes are passed as null and partial approval as
        // NO. As a result, a cash request never carries either value and never allows a partial
        // approval.
        super(terminalConfig, credentials, type,
                baseAmount, discountAmount, taxes, gratuityAmount,
                null, isTaxInclusive,
                ECLTriState.NO,
                tender,
                returnLanguageInformation, null);
    }
}
