/*
 * Declares the callbacks a card reader transaction reports through, as one abstract contract that
 * a state machine's transaction listener fills in. They fall into an error holder (setError and
 * getError), requests for app input named needs…, card data and results named provided…, signature
 * and voice referral steps, and ending callbacks for completion, finalization and failure. Most
 * callbacks carry the transaction they concern; the session key load listener of this package, for
 * one, calls transactionFailedFromExternal on the machine's transaction listener when a key load
 * fails.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.EnumSet;
import java.util.List;

/**
 * State listener of one card reader transaction. Besides the command results of
 * {@link StateMachineStateListener}, the reader implementation reports through it what the
 * transaction needs from the app and the card data, outcome and signature it produced. It keeps
 * the error of the transaction so that a state can attach it to a late outcome.
 */
abstract class StateMachineTransactionStateListener extends StateMachineStateListener {
    public abstract void setError(ECCError error);

    public abstract ECCError getError();

    public abstract void transactionStarted(ECLCardReaderTransactionInterface transaction);

    /**
     * Passes the set of session key types the transaction needs loaded before it can go on.
     */
    public abstract void needsConfigurationSessionKeys(ECLCardReaderTransactionInterface transaction, EnumSet<ECLSessionKeyType> sessionKeysTypes);

    public abstract void needsManualCardEntry(ECLCardReaderTransactionInterface transaction);

    /**
     * The candidate EMV applications come as an ordered list, while the payment and account types
     * below come as EnumSets.
     */
    public abstract void needsApplicationSelection(ECLCardReaderTransactionInterface transaction, List<ECLEmvApplication> applications);

    public abstract void needsPaymentTypeSelection(ECLCardReaderTransactionInterface transaction, EnumSet<ECLPaymentType> paymentTypes);

    public abstract void needsAccountTypeSelection(ECLCardReaderTransactionInterface transaction, EnumSet<ECLAccountType> accountTypes);

    public abstract void providedCardEligibilityData(ECLCardReaderTransactionInterface transaction, ECLCardEligibilityLookupData eligibilityData, EnumSet<ECLCardEligibilityLookupType> lookupTypes);

    public abstract void providedMagStripeCardData(ECLCardReaderTransactionInterface transaction, ECLMagStripeCardData magStripeCardData);

    public abstract void providedEMVCardData(ECLCardReaderTransactionInterface transaction, ECLEmvCardData emvCardData);

    /**
     * Takes no arguments, unlike its neighbours, so an implementation must know the current
     * transaction from its own state.
     */
    public abstract void handlingEmvTransactionOutcome();

    public abstract void providedAuthorizationConfirmation(ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome);

    public abstract void signatureRequired(ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureRequestReason reason);

    public abstract void signatureProvided(ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureData signatureData);

    public abstract void voiceReferralRequired(ECLCardReaderTransactionInterface transaction, String phoneNumber);

    public abstract void updatedPasswordHash(ECLCardReaderTransactionInterface transaction, ECCSensitiveDataInterface passwordHash);

    public abstract void gratuityAmountProvided(ECLCardReaderTransactionInterface transaction, ECLMoney amount);

    public abstract void transactionCompleted(ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome);

    /**
     * One of two failure callbacks; transactionFailed at the end is the other, and both take the
     * transaction and its error.
     */
    public abstract void transactionFailedFromExternal(ECLCardReaderTransactionInterface transaction, ECCError error);

    public abstract void cancelWhileWaitingForEmvResponse(ECLCardReaderTransactionInterface transaction, boolean disconnect);

    /**
     * Besides the error pair, the inherited command results and the EMV outcome notice, this is
     * the only callback that takes no transaction.
     */
    public abstract void cardReaderLanguageChanged(ECLLanguageInformation languageInformation);

    public abstract void transactionFinalized(ECLCardReaderTransactionInterface transaction);

    public abstract void transactionFailed(ECLCardReaderTransactionInterface transaction, ECCError error);
}
