/*
 * Declares the callbacks a card reader makes to its client during a transaction. Every callback
 * except the language change and progress ones also receives the ECLCardReaderTransactionInterface
 * it concerns, so one listener can serve several transactions. Some callbacks hand over captured
 * data (signature, EMV or swipe card data, gratuity, a new password hash), some present choices
 * (applications, account types, payment types, lookup types, session key types), and others report
 * start, progress, errors, completion and finalization. No method has a default body, so adding
 * one here breaks every existing implementer.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.EnumSet;
import java.util.List;

@CsdkApiChange(type = ECLApiChangeType.Update, version = "6.8.0")
public interface ECLCardReaderTransactionListener
{
    void cardReaderLanguageChanged(ECLCardReaderInterface cardReader, ECLLanguageInformation language);

    /**
     * Delivers the captured signature with the outcome known at that point;
     * cardReaderSignatureRequired below takes the same outcome type but a reason instead of data.
     */
    void cardReaderSignatureProvided(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECLTransactionOutcome outcome, ECLSignatureData ccSignatureData);

    void cardReaderSignatureRequired(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECLTransactionOutcome outcome, ECLSignatureRequestReason signatureRequestReason);

    /**
     * cardDataRequired is an EnumSet, so one call can name several lookup types at once.
     */
    void cardReaderNeedsCardEligibilityLookup(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECLCardEligibilityLookupData lookupData, EnumSet<ECLCardEligibilityLookupType> cardDataRequired);

    void cardReaderNeedsApplicationSelection(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, List<ECLEmvApplication> applications);

    void cardReaderNeedsAccountTypeSelection(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, EnumSet<ECLAccountType> accountTypes);

    void cardReaderTransactionError(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECCError error);

    /**
     * The new hash arrives wrapped in ECCSensitiveDataInterface rather than as a plain string or
     * byte array.
     */
    void cardReaderPasswordHashUpdated(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECCSensitiveDataInterface newPasswordHash);

    void cardReaderTransactionStarted(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender);

    void cardReaderNeedsPaymentTypeSelection(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, EnumSet<ECLPaymentType> paymentTypes);

    void cardReaderProvidedEmvData(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECLEmvCardData emvCardData);

    void cardReaderProvidedSwipeData(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECLMagStripeCardData cardData);

    void cardReaderGratuityAmountProvided(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECLMoney gratuityAmount);

    void cardReaderVoiceReferralRequired(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, String message);

    /**
     * Like the language change callback, this one takes no transaction argument, only the reader
     * and a progress value.
     */
    void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress);

    void cardReaderTransactionCompleted(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, ECLTransactionOutcome outcome);

    void cardReaderConfigurationNeedsSessionKeys(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface tender, EnumSet<ECLSessionKeyType> sessionKeyTypes);

    /**
     * Takes only the reader and the transaction, with no card data or list of options.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    void cardReaderNeedsManualCardEntry(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface transaction);

    /**
     * Its parameter names differ from the other callbacks, but the types are the same reader and
     * transaction interfaces.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    void transactionFinalized(ECLCardReaderInterface cardReaderInterface, ECLCardReaderTransactionInterface cardTenderInterface);
}
