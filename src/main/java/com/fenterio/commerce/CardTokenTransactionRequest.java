package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLStringUtil;

/**
 * Card Token Transaction Request extends {@link ConvergeTransactionRequest} with the transaction parameters needed to
 * perform for a non payment card reader initiated transaction
 */
class CardTokenTransactionRequest extends ConvergeTransactionRequest {

    /**
     * @param configuration      Terminal configuration object
     * @param credentials        Merchant credentials object
     * @param transactionType    Type of transaction to perform
     * @param currencyTransaction Currency transaction object contains subtotal, discount, taxes and total gratuity
     * @param tender           Card tender object
     */
    protected CardTokenTransactionRequest(ECLTerminalConfiguration configuration,
                                          MerchantCredentials credentials,
                                          ConvergeTransactionType transactionType,
                                          CurrencyTransaction currencyTransaction,
                                          CardTender tender) {
        // currencyTransaction and tender must be non-null. All amounts and flags are read once
        // here, so later changes to currencyTransaction do not reach this request.
        super(configuration,
                credentials,
                transactionType,
                currencyTransaction.getSubtotal(),
                currencyTransaction.getDiscount(),
                currencyTransaction.getTaxes(),
                currencyTransaction.getTotalGratuity(),
                currencyTransaction.getExtraChargeInfo(),
                currencyTransaction.getIsTaxInclusive(),
                currencyTransaction.isPartialApprovalAllowed(),
                tender,
                currencyTransaction.getLanguageInformation(),
                null);

        // With no PAN token, ssl_token and ssl_exp_date are not set here. A blank expiry also
        // leaves ssl_exp_date untouched, so a whitespace-only date is never sent.
        ECLPanToken panToken = tender.getPanToken();
        if (panToken != null) {
            this.ssl_token = panToken.getToken();

            String expiry = panToken.getTokenExpirationDate();
            if (!ECLStringUtil.isNullOrEmpty(expiry, true)) {
                this.ssl_exp_date = expiry;
            }
        }

        // These three values are fixed for every token request, whatever the tender holds: card
        // not present and manual entry.
        this.ssl_card_present = "N";
        this.ssl_pos_mode = ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE.getCode();
        this.ssl_entry_mode = ECLPosEntryModeE4.MANUAL_ENTRY_CARD_NOT_PRESENT.getCode();
    }

    public String ssl_token;
    public String ssl_card_present;
    public String ssl_exp_date;
}
