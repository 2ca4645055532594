/*
 * Builds a lookup request from a currency transaction's amounts and a card lookup data set. It
 * copies entry mode, KSN, encrypted track, track format, card data and PAN token into the fields
 * sent to Converge. createResponse then chooses the response type from the transaction type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLTriState;

/**
 * Lookup request built from card lookup data (encrypted track data, card data or PAN token).
 */
class EncryptedTrackRequest extends ConvergeTransactionRequest {

    public String ssl_entry_mode;
    public String ssl_ksn;
    public String ssl_enc_track_data;
    public String ssl_enc_track_data_format;
    public ECCSensitiveDataInterface ssl_card_number;
    public String ssl_token;

    EncryptedTrackRequest(ECLTerminalConfiguration terminalConfiguration,
                          MerchantCredentials credentials,
                          ConvergeTransactionType transactionType,
                          ECLCardLookupData binLookupData,
                          CurrencyTransaction currencyTransaction) {
        // Subtotal, discount, taxes, gratuity, tax-inclusive flag, partial approval and language
        // all come from the transaction. Extra-charge info and reader attributes are null.
        super(terminalConfiguration, credentials, transactionType,
                currencyTransaction.getSubtotal(),
                currencyTransaction.getDiscount(),
                currencyTransaction.getTaxes(),
                currencyTransaction.getTotalGratuity(),
                null,
                currencyTransaction.getIsTaxInclusive(),
                currencyTransaction.isPartialApprovalAllowed(),
                currencyTransaction.getLanguageInformation(),
                null
        );
        ECLPosEntryModeE4 entryModeE4 = ECLPosEntryModeUtil.convertCardPosEntryModeToE4(binLookupData.getPosEntryMode(), ECLTriState.YES);
        // An entry mode that converts to an unknown E4 value is sent as null.
        this.ssl_entry_mode = ECLPosEntryModeE4.isKnownValue(entryModeE4) ? entryModeE4.getCode() : null;
        this.ssl_ksn = binLookupData.getKsn();
        this.ssl_enc_track_data = binLookupData.getEncryptedTrackData();
        // A missing track data format leaves this field null instead of throwing.
        this.ssl_enc_track_data_format = binLookupData.getTrackDataFormat() != null ?
                binLookupData.getTrackDataFormat().getConvergeGatewayString() : null;
        this.ssl_card_number = binLookupData.getCardData();
        ECLPanToken panToken = binLookupData.getPanToken();
        // ssl_token is set only when a PAN token is present; otherwise it stays null.
        if (panToken != null) {
            this.ssl_token = panToken.getToken();
        }
    }

    @Override
    protected ConvergeResponse createResponse() {
        // Only BIN_LOOKUP and SERVICEFEE_LOOKUP get a dedicated response. Any other type, such as
        // CARD_ELIGIBILITY_LOOKUP, returns null here.
        switch (transactionType) {
            case BIN_LOOKUP:
                return new ConvergeBinLookupResponse();
            case SERVICEFEE_LOOKUP:
                return new ConvergeServiceFeeLookupResponse();
            default:
                return null;
        }
    }
}
