/*
 * Builds a Converge transaction request from a card tender's EMV data. It copies the encrypted TLV
 * block, track format, cryptogram, MAC, account type, entry modes and token flags into request
 * fields, and keeps the TLV map for later lookups. When a response is bad and a historian was
 * supplied, actUponBadResponse tries to recover. It reads the card's first six and last four
 * digits from tag 57 and searches recent transactions by those digits, the merchant transaction id
 * and the total amount. Exactly one match becomes an EMV outcome handed to the parent receiver;
 * any other result falls back to the base class's bad-response handling.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvCardEntryType;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * These are the commerce message with EMV card reader
 */
class EmvCardRequest extends ConvergeTransactionRequest {


    private final static Logger logger = LoggerFactory.getLogger(EmvCardRequest.class);

    private final static CommerceLogger commerceLogger =
            CommerceLogger.getLogger(logger, EmvCardRequest.class.getName());

    /**
     * Holds "Y" or "N", taken from the tender's isAddToken in applyTokenFlags.
     */
    protected String ssl_add_token;

    /**
     * Holds "Y" or "N", taken from the tender's isGenerateToken in applyTokenFlags.
     */
    protected String ssl_get_token;

    protected String ssl_processing_code;

    /**
     * The transaction's system trace audit number (STAN).
     */
    protected String ssl_sys_trace_audit_no;

    /**
     * When null, actUponBadResponse skips the transaction-search recovery entirely.
     */
    private ECLHistorianInterface historian;

    /**
     * Maps each EMV tag to its value. getCardNumberInfo reads tag 57 from it, and buildEmvOutcome
     * reads tags 9F36, 5F34 and 9F26.
     */
    private Map<String, String> tlvMap;

    protected String ssl_tlv_enc;

    protected String ssl_enc_track_data_format;

    protected String issuerApplicationData;

    protected String applicationCryptogram;

    protected String ssl_mac_value;

    /**
     * Holds only "0" for CHECKING or "1" for SAVINGS; it stays null for every other account type.
     */
    protected String ssl_account_type;


    protected EmvCardRequest(ECLTerminalConfiguration terminalConfig,
                             ECLHistorianInterface historian,
                             MerchantCredentials credentials,
                             ConvergeTransactionType transactionType,
                             ECLMoney baseAmount,
                             ECLMoney discountAmount,
                             Collection<ECLTax> taxes,
                             ECLMoney gratuityAmount,
                             ECLExtraChargeInfo extraChargeInfo,
                             boolean isTaxInclusive,
                             ECLTriState allowPartialApproval,
                             CardTender cardTender,
                             ECLLanguageInformation returnLanguageInformation,
                             ECLCardReaderAttributes cardReaderAttributes) {
        super(terminalConfig, credentials, transactionType,
                baseAmount, discountAmount, taxes, gratuityAmount,
                extraChargeInfo, isTaxInclusive,
                allowPartialApproval,
                cardTender,
                returnLanguageInformation,
                cardReaderAttributes);
        this.historian = historian;

        // The tender and its EMV data are dereferenced without checks, so both must be non-null.
        // The track data format and POS entry capability below must be non-null too.
        ECLEmvCardData emvCardData = cardTender.getEmvCardData();
        this.tlvMap = emvCardData.getTlvDataAsMap();
        this.ssl_tlv_enc = emvCardData.getTlvDataAsString();
        this.ssl_enc_track_data_format = emvCardData.getTrackDataFormat().getConvergeGatewayString();

        this.issuerApplicationData = emvCardData.getIssuerApplicationData();
        this.applicationCryptogram = emvCardData.getApplicationCryptogram();
        this.ssl_mac_value = emvCardData.getMacValue();

        ECLAccountType accountType = emvCardData.getAccountType();
        // The null check has to come before the switch, because switching on a null enum throws
        // NullPointerException.
        if(accountType != null && accountType != ECLAccountType.UNSET && accountType != ECLAccountType.UNKNOWN) {
            switch(accountType) {
                case CHECKING :
                    this.ssl_account_type = "0";
                    break;
                case SAVINGS:
                    this.ssl_account_type = "1";
                    break;
            }
        }
        this.setCardEntryType(emvCardData.getSource());

        ECLPosEntryModeE4 entryModeE4 = ECLPosEntryModeUtil.convertCardPosEntryModeToE4(emvCardData.getPosEntryMode(), ECLTriState.YES);
        // An entry mode that converts to an unknown E4 value is sent as null rather than as its
        // code.
        this.ssl_entry_mode = ECLPosEntryModeE4.isKnownValue(entryModeE4) ? entryModeE4.getCode() : null;

        this.ssl_pos_mode = emvCardData.getPosEntryCapability().getCode();
        ECLEmvCardEntryType emvCardEntryType = emvCardData.getEmvCardEntryType();
        // As with the entry mode, an unknown EMV entry type is sent as null.
        this.ssl_emv_entry_type = ECLEmvCardEntryType.isKnownValue(emvCardEntryType) ? emvCardEntryType.getCode() : null;

        updateFromCardData(emvCardData);
        // Token flags are applied last, from the same tender.
        applyTokenFlags(cardTender);
    }

    @Override
    protected ConvergeResponse createResponse() {
        return ECLConvergeExtension.Instance.getConvergeFactory().createConvergeEmvResponse();
    }

    private void applyTokenFlags(CardTender cardTender) {
        if (cardTender != null) {
            if (cardTender.isGenerateToken())
                this.ssl_get_token = "Y";
            else
                this.ssl_get_token = "N";

            if (cardTender.isAddToken())
                this.ssl_add_token = "Y";
            else
                this.ssl_add_token = "N";
        }

    }

    @Override
    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    @Override
    public String getApplicationCryptogram() {
        return applicationCryptogram;
    }

    @Override
    public void actUponBadResponse(final ECCTransportReceiver aParentReceiver) {
        // Without a historian there is nothing to search, so the base handling runs at once.
        if (historian == null) {
            commerceLogger.warn("actUponBadResponse historian is not defined");
            super.actUponBadResponse(aParentReceiver);
            return;
        }
        CardNumberInfo info = getCardNumberInfo();
        if (info != null) {
            // The search is scoped to calculateTotalTransactionAmount. On success the results go
            // to handleTransactionSearchRequest. On failure this request is marked with
            // ECLTransactionResponseBad and completed to the parent, and the base handling does
            // not run.
            TransactionSearchVerifier searchPerformer = new TransactionSearchVerifier(this.historian, new ECLTransactionSearchListener() {
                @Override
                public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface searchCriteria,
                                                        String requestedProcessor,
                                                        List<ECLTransactionSearchResult> results) {
                    EmvCardRequest.this.handleTransactionSearchRequest(results, aParentReceiver);
                }
                @Override
                public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface searchCriteria, ECCError error) {
                    EmvCardRequest.this.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
                    aParentReceiver.requestDone(EmvCardRequest.this);
                }

            }, this.calculateTotalTransactionAmount());

            commerceLogger.info("actUponBadResponse: about to start search");
            // The first search argument is passed as null; the card digits and ssl_merchant_txn_id
            // identify the transaction.
            searchPerformer.searchRecentTransactions(null, info.first6Digits, info.last4Digits, ssl_merchant_txn_id);
        } else {
            // Missing or too-short tag 57 data leaves no card digits, so the base handling runs
            // instead.
            commerceLogger.warn("actUponBadResponse cannot retrieve card number");
            super.actUponBadResponse(aParentReceiver);
        }
    }

    /**
     * Extracts the first 6 and last 4 digits of the card number from the track 2 equivalent data (tag 57).
     */
    protected CardNumberInfo getCardNumberInfo() {
        // Tag 57 holds digits up to a "D" separator. Example: for "1234567890123456D2512" the
        // indexOfD is 16, so the last four are substring(12,16) "3456" and the first six are
        // "123456".
        if (tlvMap != null) {
            String trackData = tlvMap.get("57");
            if (!ECLStringUtil.isNullOrEmpty(trackData, true)) {
                int indexOfD = trackData.indexOf("D");
                // Requiring the separator past index 10 guarantees at least 11 digits before it,
                // so both substrings stay in range. Otherwise the method returns null.
                if (indexOfD != -1 && indexOfD > 10) {
                    String last4Digits = trackData.substring(indexOfD - 4, indexOfD);
                    String first6Digits = trackData.substring(0, 6);
                    return new CardNumberInfo(first6Digits, last4Digits);
                }
            }
        }
        return null;
    }

    protected void handleTransactionSearchRequest(List<ECLTransactionSearchResult> searchResults,
                                                  final ECCTransportReceiver aParentReceiver) {
        // No match, or more than one, cannot identify this transaction. super.actUponBadResponse
        // then runs the base version, not this override, so no further search starts.
        if (searchResults == null || searchResults.size() != 1) {
            commerceLogger.warn("handleTransactionSearchRequest could not find the expected transaction search result");
            super.actUponBadResponse(aParentReceiver);
            return;
        }
        ECLTransactionSearchResult result = searchResults.get(0);
        ECLTransactionOutcome outcome = createTransactionOutcomeBasedOnSearchResult(result);
        ECLCardTransactionOutcome cardOutcome = createCardTransactionOutcomeBasedOnSearchResult(result, outcome);
        // The outcome is stored before requestDone so that the parent receiver sees the recovered
        // result.
        this.transactionOutcome = buildEmvOutcome(result, cardOutcome);
        aParentReceiver.requestDone(this);
    }

    private ECLEmvCardTransactionOutcome buildEmvOutcome(ECLTransactionSearchResult result, ECLCardTransactionOutcome cardOutcome) {
        // The ICC verification, application and status values come from the search result. ATC,
        // CSN and application cryptogram come from this request's own TLV map.
        ECLEmvCardTransactionOutcome emvOutcome = new ECLEmvCardTransactionOutcome.Builder()
                .iccCvmr(result.getIccCardholderVerificationMethodResult())
                .iccAid(result.getIccApplicationId())
                .iccTvr(result.getIccTerminalVerificationResult())
                .iccTsi(result.getIccTransactionStatusInfo())
                .iccAppName(result.getIccAppName())
                .iccAtc(getTlvTagFromTlvMap("9F36"))
                .iccCsn(getTlvTagFromTlvMap("5F34"))
                .issuerApplicationData(result.getIccIad())
                .iccAc(getTlvTagFromTlvMap("9F26"))
                .buildBasedOn(cardOutcome);
        // The MAC validation flag is applied to the finished outcome before it is returned.
        ECLDefaultConvergeFactory.applyMacValidationFlag(emvOutcome);
        return emvOutcome;
    }

    protected String getTlvTagFromTlvMap(final String tlvtag) {
        // The tag is trimmed before lookup, so " 9F36" finds 9F36. A null or blank tag yields
        // null.
        return !ECLStringUtil.isNullOrEmpty(tlvtag, true) ? this.tlvMap.get(tlvtag.trim()) : null;
    }
}
