/*
 * Translates one card reader plugin's transaction callbacks into calls on
 * StateMachineTransactionStateListener, each tagged with the single CardReaderTransaction given at
 * construction. Most callbacks are forwarded unchanged. The mag stripe path first settles the card
 * type, may ask for payment type selection, and for debit and EBT cards swaps in a PIN listener on
 * the plugin and starts PIN entry before handing over the card data. Two mutable fields carry
 * state between calls. cardData is set by the mag stripe request and read by PIN handling and
 * signature decisions. failureSuppressed is a one-shot flag armed by suppressNextFailure. Failures
 * report transactionFailed and then completed, and some also end the plugin transaction.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderPluginInterface;
import com.fenterio.commerce.cardreader.CardReaderPluginTransactionInterface;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthConfirmation;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthRequest;
import com.fenterio.commerce.cardreader.CardReaderTransactionMagStripeAuthRequest;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginTransactionFlowListener;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Listener is used to support payment transaction data flow. It enforces request for
 * PIN entry and forwards other transactional data events to Tender-specific transaction interface, where they are processed
 * under current transaction state.
 */
class PluginTransactionFlowListener implements CardReaderPluginTransactionFlowListener {

    private static final CommerceLogger logger = CommerceLogger.getLogger(PluginTransactionFlowListener.class);

    /**
     * Used here only to end the plugin-side transaction with an error, on card removal and on EMV
     * request processing failure.
     */
    final private CardReaderPluginTransactionInterface transactionInterface;
    /**
     * Used for PIN entry: its operation listener is replaced and on-demand PIN entry is started
     * through it.
     */
    final private CardReaderPluginInterface pluginInterface;
    final private StateMachineTransactionStateListener stateListener;
    final private CardReaderTransaction transaction;

    /**
     * The latest mag stripe data. It is null before any mag stripe auth request and after
     * clearCardData. providePinOrCardData dereferences it, so it must be set before that method is
     * called.
     */
    private ECLMagStripeCardData cardData;
    /**
     * When true, the next onTransactionFailure is dropped and the flag is reset.
     */
    private boolean failureSuppressed;

    PluginTransactionFlowListener(CardReaderPluginTransactionInterface transactionInterface,
                                  CardReaderPluginInterface pluginInterface,
                                  StateMachineTransactionStateListener stateListener,
                                  CardReaderTransaction transaction) {
        this.transactionInterface = transactionInterface;
        this.pluginInterface = pluginInterface;
        this.stateListener = stateListener;
        this.transaction = transaction;
    }

    @Override
    public void onGratuityEntered(ECLMoney amount) {
        stateListener.gratuityAmountProvided(this.transaction, amount);
    }

    @Override
    public void onCardReaderLanguageChanged(ECLLanguageInformation languageInfo) {
        stateListener.cardReaderLanguageChanged(languageInfo);
    }
    /**
     * {@inheritDoc}
     *
     * Forwards session key configuration data notification to Tender-specific transaction interface.
     */
    @Override
    public void onSessionKeysRequired(EnumSet<ECLSessionKeyType> types) {
        stateListener.needsConfigurationSessionKeys(this.transaction, types);
    }

    /**
     * {@inheritDoc}
     *
     * Forwards application selection request notification to Tender-specific transaction interface.
     */
    @Override
    public void onEmvApplicationSelectionRequired(List<ECLEmvApplication> applications) {
        stateListener.needsApplicationSelection(this.transaction, applications);
    }

    /**
     * {@inheritDoc}
     *
     * Forwards payment type selection request notification to Tender-specific transaction interface.
     */
    @Override
    public void onPaymentTypeSelectionRequired(EnumSet<ECLPaymentType> paymentTypes) {
        stateListener.needsPaymentTypeSelection(this.transaction, paymentTypes);

    }

    /**
     * {@inheritDoc}
     *
     * Forwards account type selection request notification to Tender-specific transaction interface.
     */
    @Override
    public void onAccountTypeSelectionRequired(EnumSet<ECLAccountType> accountTypes) {
        stateListener.needsAccountTypeSelection(this.transaction, accountTypes);

    }

    /**
     * {@inheritDoc}
     *
     * Forwards card eligibility data notification to Tender-specific transaction interface.
     */
    @Override
    public void onCardEligibilityLookupRequired(ECLCardEligibilityLookupData data, EnumSet<ECLCardEligibilityLookupType> lookupTypes) {
        stateListener.providedCardEligibilityData(this.transaction, data, lookupTypes);
    }

    /**
     * Notifies Tender-specific transaction interface that information for MAG stripe authorization request is available.
     * <p/>
     * If the card type is unknown and more than one card type is allowed, payment type selection is requested.
     * Otherwise, for debit and EBT cards PIN entry is requested on the card reader interface before the
     * card data is provided; other cards provide their data directly.
     *
     * @param request authorization request that contains information required for authorization process
     */
    @Override
    public void onAuthRequestDataAvailable(CardReaderTransactionMagStripeAuthRequest request) {
        // Kept in the field so the PIN callback and onSignatureRequired can reach it after this
        // method returns.
        cardData = request.getMagStripeCardData();
        ECLCardType cardType = cardData.getCardType();
        // Only manually entered cards of unknown type are forced to CREDIT. An unknown card read
        // any other way goes through the allowed-cards logic below.
        if (cardData.getSource() == ECLCardEntryType.MANUALLY_ENTERED && !ECLCardType.isKnownCardType(cardType)){
            // manually entered card of unknown type is treated as CREDIT
            cardType = ECLCardType.CREDIT;
            cardData.setCardType(cardType);
        }

        if(!ECLCardType.isKnownCardType(cardType)) {

            final EnumSet<ECLCardType> allowedCards = this.transaction.getDetails().getAllowedCards();
            // With more than one allowed card type the choice is left to the user. Each of CREDIT,
            // DEBIT, EBT_FOOD_STAMP and EBT_CASH_BENEFIT in the allowed set adds the payment type
            // of the same name; other allowed types add nothing. For example, allowed {CREDIT,
            // DEBIT} offers {CREDIT, DEBIT}. No card data is provided on this path.
            if (allowedCards.size() > 1) {
                EnumSet<ECLPaymentType> allowedPayments = EnumSet.noneOf(ECLPaymentType.class);
                if (allowedCards.contains(ECLCardType.CREDIT)) {
                    allowedPayments.add(ECLPaymentType.CREDIT);
                }
                if (allowedCards.contains(ECLCardType.DEBIT)) {
                    allowedPayments.add(ECLPaymentType.DEBIT);
                }
                if (allowedCards.contains(ECLCardType.EBT_FOOD_STAMP)) {
                    allowedPayments.add(ECLPaymentType.EBT_FOOD_STAMP);
                }
                if (allowedCards.contains(ECLCardType.EBT_CASH_BENEFIT)) {
                    allowedPayments.add(ECLPaymentType.EBT_CASH_BENEFIT);
                }
                this.stateListener.needsPaymentTypeSelection(this.transaction, allowedPayments);
                return;
            } else {
                // With a single allowed type, that type is used. With an empty set the card
                // becomes UNKNOWN, which reaches the default branch of providePinOrCardData and is
                // passed on without a PIN.
                cardType = allowedCards.stream().findFirst().orElse(ECLCardType.UNKNOWN);
                cardData.setCardType(cardType);
                providePinOrCardData();
            }
        } else {
            providePinOrCardData();
        }
    }

    /**
     * Notifies Tender-specific transaction interface callback that the EMV authorization request is available.
     * <p/>
     * The request is processed and its EMV card data is provided. If processing fails, the transaction
     * is failed and ended with an error.
     *
     * @param request EMV authorization request that contains information required for online authorization process
     */
    @Override
    public void onEmvAuthRequestDataAvailable(CardReaderTransactionEmvAuthRequest request, ECLLanguageInformation languageInfo, boolean secondTapSupported) {
        try {
            // Any exception from processing the request or from forwarding its card data lands in
            // the catch below.
            EmvAuthRequestUtil.processEmvAuthRequest(request);

            stateListener.providedEMVCardData(transaction, request.getEmvCardData());
        } catch (Exception e) {
            logger.error("PluginTransactionFlowListener: onEmvAuthRequestDataAvailable - TLV library not initialized");

            // The state listener is told of the failure and of completion first, and then the
            // plugin transaction is ended with a new error carrying the same code.
            stateListener.transactionFailed(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure));
            stateListener.completed();
            transactionInterface.endTransactionWithError(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure));
        }
    }

    @Override
    public void onEmvAuthConfirmationDataAvailable(CardReaderTransactionEmvAuthConfirmation request, ECLLanguageInformation languageInfo, boolean cardIsInserted) {
        logger.debug("PluginTransactionFlowListener: onEmvAuthConfirmationDataAvailable (card inserted? {})", cardIsInserted);

        ECLCardTransactionOutcome outcome = this.transaction.getOutcome();

        // A null outcome means no outcome was recorded on the transaction, and the code treats
        // this as an offline decline. It builds a DECLINED EMV outcome stamped with the current
        // time, using the values of tags 9B, 4F and 50 from the request's tag map. A tag missing
        // from the map yields null.
        if (outcome == null) {
            // Offline Decline scenario
            logger.debug("onEmvAuthConfirmationDataAvailable - offline declined");

            Map<String, String> temp = request.getMapEmvTagToValue();

            final String ARC = "9B";
            String arc = temp.get(ARC);

            ECLEmvCardTransactionOutcome emvOutcome = new ECLEmvCardTransactionOutcome(ECLTransactionAuthorizationResult.DECLINED, new Date(), arc);
            final String TAG_4F = "4F";
            final String TAG_50 = "50";

            emvOutcome.setApplicationAid(temp.get(TAG_4F)).setApplicationName(temp.get(TAG_50));

            emvOutcome.setCardEntryType(request.getCardEntryType());

            // The outcome is stored before notifying, so the confirmation passes the same object
            // that getOutcome returns from now on.
            this.transaction.setOutcome(emvOutcome);

            stateListener.providedAuthorizationConfirmation(this.transaction, this.transaction.getOutcome());
        } else {
            stateListener.providedAuthorizationConfirmation(this.transaction, this.transaction.getOutcome());
        }

    }

    @Override
    public void onTransactionOutcomeAvailable(ECLCardTransactionOutcome outcome) {
        logger.debug("PluginTransactionFlowListener: onTransactionOutcomeAvailable");

        // Reports the plugin-supplied outcome and then finalizes; unlike onTransactionCompleted,
        // completed() is not called here.
        stateListener.transactionCompleted(this.transaction, outcome);
        stateListener.transactionFinalized(this.transaction);
    }

    @Override
    public void onSignatureCaptureDataAvailable(ECLSignatureData signatureData) {
        stateListener.signatureProvided(this.transaction, this.transaction.getOutcome(), signatureData);
    }

    @Override
    public void onSignatureRequired(ECLSignatureRequestReason reason) {
        // Because && binds tighter than ||, a null cardData (no mag stripe data held) always
        // requests a signature, whatever the signature option. With mag stripe data, a DEBIT card
        // never requests one, and other cards request one unless the option is DISABLED.
        if (cardData == null
                || cardData.getCardType() != ECLCardType.DEBIT
                && transaction.getDetails().getSignatureOption() != ECLSignatureOption.DISABLED) {
            stateListener.signatureRequired(this.transaction, this.transaction.getOutcome(), reason);
        }
    }

    @Override
    public void onTransactionCompleted() {
        // Uses whatever outcome is already stored on the transaction, for example one set during
        // offline decline handling.
        stateListener.transactionCompleted(this.transaction, this.transaction.getOutcome());
        stateListener.completed();
    }

    @Override
    public void onTransactionFailure(ECLCommerceError error) {
        // A suppressed failure is dropped completely and the flag is cleared, so each
        // suppressNextFailure call swallows exactly one failure.
        if (!failureSuppressed) {

            // Only card removal also ends the plugin transaction; other errors, and a null error,
            // are only reported to the state listener.
            if (error != null && error.getCode() == ECLCommerceError.Codes.ECLTransactionCardRemoved) {

                transactionInterface.endTransactionWithError(error);
            }

            stateListener.transactionFailed(transaction, error);
            stateListener.completed();
        } else {
            failureSuppressed = false;
        }
    }

    @Override
    public void onTransactionProgress(ECLTransactionProgress transactionProgress) {
        stateListener.progress(transactionProgress);
    }

    void suppressNextFailure() {
        failureSuppressed = true;
    }

    void clearCardData() {
        cardData = null;
    }

    ECLMagStripeCardData getCardData() {
        return cardData;
    }

    /**
     * DEBIT, EBT_FOOD_STAMP and EBT_CASH_BENEFIT cards need a PIN. The card data is provided only
     * once a PIN arrives, with the PIN attached to it, and a PIN failure fails and completes the
     * transaction. Every other type, including UNKNOWN, is provided immediately.
     */
    void providePinOrCardData() {
        ECLCardType cardType = cardData.getCardType();

        switch (cardType){
            case DEBIT:    /* fall through */
            case EBT_FOOD_STAMP: /* fall through */
            case EBT_CASH_BENEFIT:
                // Replaces the plugin's operation listener with an adapter that overrides only the
                // two PIN callbacks. It is installed before startPinEntry so that neither result
                // can be missed.
                pluginInterface.setOperationListener(new CardReaderPluginOperationListenerAdapter() {
                    @Override
                    public void onPinEntryDataAvailable(ECLCardReaderPin pin) {
                        cardData.setCardReaderPin(pin);

                        stateListener.providedMagStripeCardData(transaction, cardData);
                    }

                    @Override
                    public void onPinEntryFailure(ECLCommerceError error) {
                        stateListener.transactionFailed(transaction, error);
                        stateListener.completed();
                    }
                });
                pluginInterface.getOnDemandInterface().startPinEntry(cardData);
                break;
            default:
                stateListener.providedMagStripeCardData(transaction, cardData);
                break;
        }
    }
}
