/*
 * Handles the outcome of post-processing the TLV data of an EMV authorization request. On
 * completion the tag map is translated to a string; if that translation fails, the transaction is
 * failed through the reader. Next comes the decision. When RBACardReader.isTcCryptogramApproved
 * returns false, or the transaction is a refund, the translated string and the map are packed into
 * ECLEmvCardData and handed to the state-machine listener. When it returns true for a non-refund,
 * the transaction is failed as declined. Failure and progress callbacks are forwarded straight to
 * the same listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import java.util.Arrays;
import java.util.HashMap;

class RBACardReaderEmvTlvListener implements RBACardReader.PostProcessEmvAuthRequestTlvDataListener {

    /**
     * Only copies its arguments into fields; the authorization request argument is not stored.
     */
    RBACardReaderEmvTlvListener(RBACardReader reader, RBACardReaderTransaction transaction, ECLCardEntryType theCardEntryType, ECLEmvApplicationProviderRid theApplicationProviderRid, ECLPosEntryCapability thePosEntryCapability, ECLPosEntryMode thePosEntryMode, IngenicoTlvData theTlvData, IngenicoEmvAuthorizationRequest theAuthorizationRequest, ECLLanguageInformation theLanguageInformation, ECLAccountType theAccountType, String theSessionIds, String theEmvKeyDate, StateMachineTransactionStateListener theListener) {

        this.reader = reader;
        this.transaction = transaction;
        this.cardEntryType = theCardEntryType;
        this.applicationProviderRid = theApplicationProviderRid;
        this.posEntryCapability = thePosEntryCapability;
        this.posEntryMode = thePosEntryMode;
        this.tlvData = theTlvData;
        this.languageInformation = theLanguageInformation;
        this.accountType = theAccountType;
        this.sessionIds = theSessionIds;
        this.emvKeyDate = theEmvKeyDate;
        this.listener = theListener;
    }
    final RBACardReader reader;
    final RBACardReaderTransaction transaction;
    final ECLCardEntryType cardEntryType;
    final ECLEmvApplicationProviderRid applicationProviderRid;
    final ECLPosEntryCapability posEntryCapability;
    final ECLPosEntryMode posEntryMode;
    final IngenicoTlvData tlvData;
    IngenicoEmvAuthorizationRequest request;
    final ECLLanguageInformation languageInformation;
    final ECLAccountType accountType;
    final String sessionIds;
    final String emvKeyDate;
    final StateMachineTransactionStateListener listener;

    @Override
    public void onPostProcessEmvAuthRequestTlvDataCompleted(HashMap<String, String> tlvMap) {

      // Stays null only on the exception path, which returns before the value is used.
      String sredTlvData = null;
      try {
        sredTlvData = TlvDictionaryTranslator.translateToString(tlvMap);
      }
      catch (TlvDictionaryTranslator.TlvJniInitializationException e) {
        RBACardReader.commerceLogger.info("failed to translate tlv data from outcome");
        reader.failTransaction(transaction, transaction.getTransactionFlow(), ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure, IngenicoRbaWrapperError.GeneralError.GeneralError);
        return;
      }

        // Examples: not approved on a sale gives card data; approved on a refund gives card data;
        // approved on a sale goes to the decline branch.
        if (!RBACardReader.isTcCryptogramApproved(tlvMap, transaction, cardEntryType) || ECLTransactionType.isRefund(transaction.getDetails().getType())) {

          ECLEmvCardData cardData = new ECLEmvCardData(applicationProviderRid, cardEntryType, posEntryCapability, posEntryMode, sredTlvData, tlvMap);
          // The key date is taken from tlvData.
          cardData.setEmvKeyDate(tlvData.getEmvKeyDate());
          // Every ECLCardholderVerificationCapability value is advertised as supported.
          cardData.setCardholderVerificationCapabilities(Arrays.asList(ECLCardholderVerificationCapability.values()));

          listener.providedEMVCardData(transaction, cardData);
        }
        else {
          RBACardReader.commerceLogger.info("First Gen AC is AAC for Non-Refund transaction");
          reader.failTransaction(transaction, transaction.getTransactionFlow(), ECLCommerceError.Codes.ECLTransactionDeclined, IngenicoRbaWrapperError.CardReadError.CardDeclined);
        }
    }

    @Override
    public void onPostProcessEmvAuthRequestTlvDataFailed(ECCError error) {

        // transactionFailed is reported before completed, so the listener sees the error before
        // the end of the flow.
        listener.transactionFailed(transaction, error);
        listener.completed();

    }

    @Override
    public void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress theProgress) {
        // Forwarded unchanged on the calling thread, with no dispatcher hop.
        listener.progress(theProgress);
    }



}
