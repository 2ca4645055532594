/*
 * Connects card reader callbacks to a transaction processing listener for one transaction and
 * tender at a time. Reader events such as card data, selection requests, eligibility lookups,
 * signatures, errors and disconnects update the tender and transaction, then either go to
 * gclListener or to the TransactionProcessor to continue. handleCardReader finds or selects a
 * reader, and continueCardRead either answers a pending reader question from tender state or
 * starts the reader transaction. Success and failure both end in clearTransaction, which nulls
 * transaction and tender, so later callbacks only log. Follow-up work runs on the dispatcher;
 * device search results run on a new thread.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReadStatus;
import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCatLevelIndicator;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.ECLTransactionPaymentAndAccountType;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLCardReadPromptPayload;
import com.fenterio.commerce.ui.ECLUiFramework;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import nornelin.content.Activity;
import nornelin.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The glue between the card reader delegate callbacks and the transaction
 * processing listener
 *
 */
class CardReaderToTransactionListener extends ECLTransactionProcessingListener
    implements ECLCardReaderListener,
               ECLCardReaderTransactionListener,
               ECLUiFrameworkListener
{
    /**
     * Passed to cardReaders.findDevices in findCardReaders as the device search timeout; the unit
     * follows from the name.
     */
    protected static final int TIMEOUT_IN_SECONDS = 200;

    protected static final Logger slf4jlogger = LoggerFactory.getLogger(CardReaderToTransactionListener.class);
    /**
     * The slf4j logger wrapped in a CommerceLogger; all logging in this class goes through this
     * wrapper.
     */
    protected static final CommerceLogger logger = CommerceLogger.getLogger(slf4jlogger, CardReaderToTransactionListener.class.getName());

    /**
     * Created in continueCardRead only when the reader reports the UI_FRAMEWORK option, and at the
     * same moment it replaces gclListener, wrapping the previous listener. While it is null,
     * manual entry requests, card read prompts and card read status updates are dropped.
     */
    private TransactionUiController uiHandler;
    /**
     * The reader used for this transaction, set and cleared by selectCardReader and
     * resetCardReader. It can still be non-null while cardReaderLost is true, so code that needs a
     * usable reader checks isCardReaderAvailable instead of testing for null.
     */
    protected CardReader cardReader;
    /**
     * Holds an outcome while a signature or further processing is awaited, so callers can read it
     * through getOutcome; nothing in this class clears it.
     */
    private ECLTransactionOutcome pendingOutcome;
    /**
     * Debit account chosen by the integrator during payment type selection (CHECKING or SAVINGS).
     * cardReaderNeedsAccountTypeSelection consumes it once to answer the reader's follow-up
     * account question without asking again.
     */
    private ECLAccountType requestedAccountType;
    /**
     * Volatile because the integrator's selection callback may run on another thread. It is true
     * from the moment the selection is requested until the answer arrives, and abortTransaction
     * folds it into the cancel request it sends to the reader.
     */
    private volatile boolean paymentAccountTypeRequested;
    
    /**
     * Set when a disconnect is reported as pending. While true, the reader counts as unavailable,
     * isConnectionError stops asking the reader, and resetIfLost drops the reader reference once
     * the current step ends.
     */
    private boolean cardReaderLost;
    /**
     * Records whether the last startTransaction carried a non-empty AVS zip, so that
     * restartCardRead can clear the tender's zip for a retry that should match the first read.
     */
    private boolean zipSentToReader;

    /**
     * Guards cardReaderInitialized so it resumes processing at most once. It is also set by
     * cardReaderTransactionStarted, so an initialization reported after the reader transaction
     * began does not resume processing a second time.
     */
    private boolean transactionStarted = false;
    /**
     * Debug descriptions of update errors that were already skipped. Because add returns false for
     * a string already present, a given ignorable error is skipped only the first time; a repeat
     * fails the transaction.
     */
    private final ConcurrentSkipListSet<String> ignoredErrors = new ConcurrentSkipListSet<String>();
    /**
     * Card present value captured in continueCardRead just before the reader transaction details
     * are built; restartCardRead puts it back on the tender.
     */
    private ECLTriState savedCardPresent = null;
    
    /**
     * Runs continuation work away from the callback that triggered it: resuming processing after
     * card data or initialization, session key retrieval, and key updates after success.
     */
    private final ECLDispatcher dispatcher = ECLCommerce.commerceFactories.getDispatcher();
    /**
     * Device collection supplied by the caller; when it is null, handleCardReader skips reader
     * handling entirely and lets processing continue.
     */
    protected final Devices<ECLCardReaderInterface> cardReaders;
    /**
     * Tender and transaction are both nulled by clearTransaction when the transaction ends. Many
     * callbacks check transaction for null first and only log when it has been cleared.
     */
    protected Tender tender;
    private final TransactionProcessor processor;
    protected Transaction transaction;
    /**
     * Downstream listener that receives forwarded events; continueCardRead may replace it with a
     * TransactionUiController that wraps the previous value.
     */
    protected ECLTransactionProcessingListener gclListener;
    
    /**
     * Weak reference, so every use calls get() and handles null: session key and key update tasks
     * return early, and the gratuity, DCC and cat level lookups fall back to false or UNSET.
     */
    private final WeakReference<ECLAccountInterface> accountRef;

    /**
     * Only stores its collaborators; no reader is selected and no connection listener is
     * registered until handleCardReader runs.
     */
    public CardReaderToTransactionListener(Devices<ECLCardReaderInterface> cardReaders,
                                           ECLTransactionProcessingListener listener,
                                           Transaction transaction, Tender tender,
                                           TransactionProcessor processor,
                                           WeakReference<ECLAccountInterface> accountRef)
    {
        this.cardReaders = cardReaders;
        this.tender = tender;
        this.processor = processor;
        this.transaction = transaction;
        this.gclListener = listener;
        this.accountRef = accountRef;
    }
    
    /**
     * Get the card reader attributes that are currently active for this card reader
     * @return
     */
    public ECLCardReaderAttributes getCardReaderAttributes()
    {
        // A reader that is marked lost after a pending disconnect reports no attributes;
        // continueCardRead treats null attributes as a reader with no options such as UI_FRAMEWORK
        // or GRATUITY.
        if (cardReader == null || cardReaderLost)
        {
            return null;
        }
        
        return cardReader.getImpl().getCurrentAttributesForInitializedCardReader();
    }
    
    /**
     * Return the result of the transaction
     * @return
     */
    public ECLTransactionOutcome getOutcome()
    {
        return pendingOutcome;
    }
    
    /**
     * Errors that arrive after the transaction was cleared are dropped; otherwise
     * handleCardReaderError may first forget the selected device and then fails the transaction.
     */
    @Override
    public void cardReaderTransactionError(ECLCardReaderInterface cardReader,
            ECLCardReaderTransactionInterface cardReaderTransaction, ECCError error)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderTransactionError: no txn");
            return;
        }
        
        handleCardReaderError(cardReader, error);
    }

    @Override
    public void cardReaderLanguageChanged(
            ECLCardReaderInterface cardReader,
            ECLLanguageInformation languageChanged)
    {
        // Copied to a local so the null check and the update use the same object even if
        // clearTransaction runs on another thread in between.
        Transaction transaction = this.transaction;
        if (transaction == null)
        {
            logger.debug("cardReaderLanguageChanged: no txn");
            return;
        }
        
        logger.debug("Language changed on card reader (" + languageChanged.valueAsString() + "). Updating txn language.");
        transaction.setLanguageInformation(languageChanged);
    }

    @Override
    public void transactionFinalized(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface cardReaderTransaction)
    {
        // Unlike most reader callbacks, this one does not require a live transaction, so the
        // forwarded transaction and tender may already be null.
        if (gclListener != null)
        {
            gclListener.cardReaderTransactionFinalized(transaction, tender);
        }
    }

    @Override
    public void cardReaderTransactionCompleted(ECLCardReaderInterface cardReader, ECLCardReaderTransactionInterface cardReaderTransaction, ECLTransactionOutcome outcome)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderTransactionCompleted: no txn");
            return;
        }
        
        // EMV outcomes take their own path and each branch returns: a reversed outcome starts a
        // reversal; a needed signature that was not sent is requested from the integrator when the
        // tender requires a digital one; anything else goes to processor.updateEmvTransaction.
        if (outcome instanceof ECLEmvCardTransactionOutcome)
        {
            ECLEmvCardTransactionOutcome eclEmvTxnOutcome = (ECLEmvCardTransactionOutcome)outcome;
            
            if (eclEmvTxnOutcome.isReversed())
            {
                gclListener.transactionProgress(ECLTransactionProgress.SMARTCARD_REVERSING, transaction, tender);
                processor.reverseEmvTransaction(transaction, tender, eclEmvTxnOutcome, this);
                return;
            }
            
            // wait for signature if needed
            CardTender cardTender = (CardTender)tender;
            if (outcome.isSignatureNeeded() && !outcome.isSignatureSent() && cardTender.isDigitalSignatureRequired())
            {
                // Keeping the outcome lets it be read through getOutcome after the integrator has
                // supplied the signature.
                pendingOutcome = outcome;
                gclListener.shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
                return;
            }
            
            processor.updateEmvTransaction(this.transaction, this.tender, eclEmvTxnOutcome, this);
            return;
        }
        
        // if no signature is needed we are done
        if (outcome.isSignatureNeeded()
                 && tender instanceof CardTender
                 && ((CardTender)tender).getCardPresent() != ECLTriState.NO)
        {
            // there was some problem capturing the signature. It's too late to stop the transaction now so we will
            // just complete it
            
            ECCError error = outcome.getSignatureError();
            // A signature capture error does not stop the transaction; it is reported as succeeded
            // with the outcome as it stands.
            if(error != null)
            {
                transactionSucceeded(this.transaction, this.tender, outcome);
            }         
            else
            {
                // wait for signature if needed
                CardTender cardTender = (CardTender) tender;
                // Three cases follow: no signature captured yet, so ask the integrator; captured
                // and already sent to the host, so succeed; captured but not yet sent, so let the
                // processor continue and send it.
                final boolean digitalSignatureNeeded = cardTender.getDigitalSignature() == null;
                if (digitalSignatureNeeded)
                {
                    pendingOutcome = outcome;
                    gclListener.shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
                }
                else if (outcome.isSignatureSent())
                {
                    // the signature was already sent to the host
                    transactionSucceeded(this.transaction, this.tender, outcome);
                }
                else
                {
                    pendingOutcome = outcome;
                    processor.continueProcessingTransaction(this.transaction, this.tender, this);
                }
            }
        }
        else
        {
            transactionSucceeded(this.transaction, this.tender, outcome);
        }
    }

    @Override
    public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean disconnectPending, ECLDeviceConnectionChangeReason disconnectReason)
    {
        if (transaction != null)
        {
            // A non-pending disconnect means the link is already gone, so the reader is dropped
            // and the transaction fails with cannot connect. A pending one only marks the reader
            // lost, so the current step can finish; resetIfLost drops the reader afterwards.
            if (!disconnectPending)
            {
                // if we're not connected then don't retain
                // the disconnected card reader
                resetCardReader();
                failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect));
            }
            else
            {
                cardReaderLost = true;
            }
        }
        else
        {
            logger.debug("cardReaderDisconnected: no txn");
            
            // if we're not connected then don't retain
            // the disconnected card reader
            resetCardReader();
        }
    }
    
    @Override
    public void cardReaderReconnect(ECLCardReaderInterface connectedCardReader)
    {
        // Reconnects are reported to the listener as PIN_PAD_RECONNECT progress only while a
        // transaction is active; otherwise they are only logged.
        if (transaction != null)
        {
            if (gclListener != null)
            {
                gclListener.transactionProgress(ECLTransactionProgress.PIN_PAD_RECONNECT, transaction, tender);
            }
        }
        else
        {
            logger.debug("cardReaderProgress: no txn for {}", ECLTransactionProgress.PIN_PAD_RECONNECT.name());
        }
    }
    
    @Override
    public void cardReaderUpdateError(ECLCardReaderInterface connectedCardReader, ECCError error)
    {
        String errorString = error.getDebugDescription();
        logger.error("cardReaderUpdateError: {}", errorString);

        // An update error is skipped only when it says it may be ignored at transaction start, its
        // debug description is non-empty, and that description was not seen before. A skipped
        // error reconnects and reinitializes the reader; any other error fails the transaction.
        if (error.isIgnorableUponTransactionStart() && !ECLStringUtil.isNullOrEmpty(errorString, true) && ignoredErrors.add(errorString))
        {
            logger.debug("cardReaderUpdateError: Error is ignored");
            connectedCardReader.connectAndInitialize(true);
        }
        else
        {
            handleCardReaderError(connectedCardReader, error);
        }
    }

    @Override
    public void cardReaderProgress(ECLCardReaderInterface connectedCardReader, ECLTransactionProgress progress)
    {
        // With a transaction, progress is forwarded with it. Without one, non-null progress is
        // still forwarded, with null transaction and tender, and null progress is dropped.
        if (transaction != null)
        {
            if (gclListener != null)
            {
                gclListener.transactionProgress(progress, transaction, tender);
            }
            return;
        }
        else if (progress != null)
        {
            logger.debug("cardReaderProgress: no txn for {}", progress.name());
            
            if (gclListener != null)
            {
                gclListener.transactionProgress(progress, null, null);
            }
            return;
        }
    }

    @Override
    public void cardReaderRequiresKeystoreInfoUpdate(ECLCardReaderInterface connectedCardReader)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderRequiresKeystoreInfoUpdate: no txn");
            return;
        }
        
        // The tender is flagged as needing keystore info before the integrator is asked; once the
        // integrator answers, handleCardReader sees didUpdateCardReaderKeystoreInfo and reconnects
        // with the new connection parameters.
        if (tender instanceof CardTender)
        {
            ((CardTender)tender).setRequiresCardReaderKeystoreInfoUpdate();
            gclListener.shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
        }
        else
        {
            logger.debug("cardReaderRequiresKeystoreInfoUpdate: valid txn and !(tender instanceof CardTender) - shouldn't happen");
        }
    }
    
    @Override
    public void cardReaderTransactionStarted(ECLCardReaderInterface connectedCardReader, ECLCardReaderTransactionInterface cardReaderTransaction)
    {
        // Set before the null check, so even with no transaction a later cardReaderInitialized
        // will not resume processing.
        transactionStarted = true;
        if (transaction == null)
        {
            logger.debug("cardReaderTransactionStarted: no txn");
            return;
        }
        
        // Stores the reader transaction on the tender, where continueCardRead, restartCardRead,
        // transactionDidComplete and transactionDidFail later look it up.
        if (tender instanceof CardTender)
        {
            ((CardTender)tender).setCardReaderTransaction(cardReaderTransaction);
        }
    }

    @Override
    public void cardReaderNeedsManualCardEntry(ECLCardReaderInterface connectedCardReader, ECLCardReaderTransactionInterface transaction)
    {
        // Manual entry can only be prompted through the UI controller; without one the reader's
        // request is ignored.
        if (uiHandler != null)
        {
            uiHandler.promptManualCardEntry(tender);
        }
    }
    
    @Override
    public void cardReaderNeedsApplicationSelection(ECLCardReaderInterface connectedCardReader, 
                                                    ECLCardReaderTransactionInterface cardReaderTransaction,
                                                    List<ECLEmvApplication> applications)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderNeedsApplicationSelection: no txn");
            return;
        }
        
        // The applications are stored on the tender and the integrator is asked to choose;
        // continueCardRead later sends the choice to the reader when didSelectApplication is true.
        if (tender instanceof CardTender)
        {
            ((CardTender)tender).setEmvApplications(applications);
            gclListener.shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
        }
        else
        {
            logger.debug("cardReaderNeedsApplicationSelection: valid txn and !(tender instanceof CardTender) - shouldn't happen");
        }
    }

    @Override
    public void cardReaderNeedsPaymentTypeSelection(ECLCardReaderInterface connectedCardReader, ECLCardReaderTransactionInterface cardReaderTransaction, EnumSet<ECLPaymentType> possibleEntryModes)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderNeedsPaymentTypeSelection: no txn");
            return;
        }
        
        if (tender instanceof CardTender)
        {   
            // Captured now so the callback answers the device that asked, even if the selected
            // device changes before the integrator responds.
            final ECLCardReaderInterface localCardReader = cardReaders.getSelectedDevice();
            
            TransactionProcessingCallbackAdapter callback = new TransactionProcessingCallbackAdapter()
            {
                @Override
                public void setTransactionPaymentAndAccountInfo(
                        ECLTransactionInterface txn, ECLTenderInterface t,
                                                                        ECLTransactionPaymentAndAccountType transactionInfo)
                {
                    // Clears the pending flag, treats a null answer as CREDIT, remembers CHECKING
                    // or SAVINGS for the reader's later account question, and tells the reader
                    // CREDIT or DEBIT. For example, DEBIT_SAVINGS stores SAVINGS and sends DEBIT;
                    // every type other than CREDIT is sent as DEBIT.
                    paymentAccountTypeRequested = false;
                    
                    ECLTransactionPaymentAndAccountType type;
                    
                    if (transactionInfo == null)
                    {
                        type = ECLTransactionPaymentAndAccountType.CREDIT;
                    }
                    else
                    {
                        type = transactionInfo;
                    }
                    
                    // Only the two debit choices set requestedAccountType; any other type leaves
                    // whatever value it already held.
                    switch (type)
                    {
                        case DEBIT_CHECKING:
                        {
                            requestedAccountType = ECLAccountType.CHECKING;
                            break;
                        }
                        case DEBIT_SAVINGS:
                        {
                            requestedAccountType = ECLAccountType.SAVINGS;
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                    
                    localCardReader.paymentTypeSelectedForTransaction(cardReaderTransaction, type == ECLTransactionPaymentAndAccountType.CREDIT ? ECLPaymentType.CREDIT : ECLPaymentType.DEBIT);
                }
            };
            
            // Converts the reader's payment types into integrator choices: CREDIT gives CREDIT and
            // DEBIT gives both DEBIT_CHECKING and DEBIT_SAVINGS, so {CREDIT, DEBIT} offers three
            // choices. Other reader types add nothing, and an empty input gives an empty set.
            EnumSet<ECLTransactionPaymentAndAccountType> accountTypesAllowed = EnumSet.noneOf(ECLTransactionPaymentAndAccountType.class);
            
            for (ECLPaymentType possibleType : possibleEntryModes)
            {
                switch (possibleType)
                {
                    case CREDIT:
                    {
                        accountTypesAllowed.add(ECLTransactionPaymentAndAccountType.CREDIT);
                        break;
                    }
                    case DEBIT:
                    {
                        accountTypesAllowed.add(ECLTransactionPaymentAndAccountType.DEBIT_CHECKING);
                        accountTypesAllowed.add(ECLTransactionPaymentAndAccountType.DEBIT_SAVINGS);
                        break;
                    }
                }
            }
            
            // Raised before calling out, so a cancel that arrives while the integrator is still
            // choosing reaches abortTransaction with the flag already set.
            paymentAccountTypeRequested = true;
            gclListener.needsPaymentAccountTypeSelection(transaction, tender, accountTypesAllowed, callback);
        }
        else {
            logger.debug("cardReaderNeedsPaymentTypeSelection: valid txn and !(tender instanceof CardTender) - shouldn't happen");
        }
    }
    
    @Override
    public void cardReaderNeedsAccountTypeSelection(ECLCardReaderInterface connectedCardReader, ECLCardReaderTransactionInterface cardReaderTransaction, EnumSet<ECLAccountType> options)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderNeedsAccountTypeSelection: no txn");
            return;
        }
        
        if (tender instanceof CardTender)
        {
            // If payment type selection already captured a debit account, the reader is answered
            // directly and the value is cleared so it is used only once. Otherwise the allowed
            // options go on the tender and the integrator is asked; continueCardRead sends that
            // answer later.
            if (requestedAccountType != null)
            {
                ECLCardReaderInterface selectedDevice = cardReaders.getSelectedDevice();
                ECLAccountType accountType = requestedAccountType;
                requestedAccountType = null;
                selectedDevice.accountTypeSelectedForTransaction(cardReaderTransaction, accountType);
            }
            else
            {
                ((CardTender)tender).setTransactionAccountTypesAllowed(options);
                gclListener.shouldProvideInformation(this.transaction, this.tender, this.transaction, this.tender);
            }
        }
        else
        {
            logger.debug("cardReaderNeedsAccountTypeSelection: valid txn and !(tender instanceof CardTender) - shouldn't happen");
        }
    }

    @Override
    public void cardReaderNeedsCardEligibilityLookup(
            ECLCardReaderInterface connectedCardReader,
            final ECLCardReaderTransactionInterface cardReaderTransaction,
            ECLCardEligibilityLookupData data,
            EnumSet<ECLCardEligibilityLookupType> supportedLookupTypes)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderNeedsCardEligibilityLookup: no txn");
            return;
        }
        
        if (tender instanceof CardTender)
        {
            // The lookup data is filled with the current reader attributes when available, the
            // cardholder address, the cat level indicator, the signature option and the shopper
            // interaction type before the processor is called.
            ECLCardReaderAttributes attributes = getCardReaderAttributes();
            if (attributes != null)
            {
                data.setCardReaderAttributes(attributes);
            }
            
            final CardTender cardTender = (CardTender)tender;
            data.setAddress(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ADDRESS));
            data.setCatLevelIndicator(getCatLevelIndicator());

            data.setSignatureOption(cardTender.getSignatureOption());
            data.setShopperInteractionType(cardTender.getShopperInteractionType());
            
            processor.rejectEligibilityLookup(transaction, cardTender, this, data, null, supportedLookupTypes, new CardEligibilityListener()
            {
                @Override
                public void onEligibility(ECLCardEligibilityInfo eligibility)
                {
                    // The transaction may have ended while the lookup ran; in that case the result
                    // is discarded and nothing is sent to the reader.
                    if (transaction == null || tender == null)
                    {
                        return;
                    }
                    
                    // A null result still reports lookup completion progress, but
                    // forwardEligibilityInfo then sends nothing to the reader.
                    if (eligibility != null)
                    {
                        cardTender.setDccEligibilityInfo(eligibility.getDccEligibilityInfo());
                        
                        ECLExtraChargeLookupOutcome eligibilityInfo = eligibility.getExtraChargeInfo();
                        
                        // The transaction's extra charge info is replaced every time, with null
                        // when the lookup returned none.
                        ECLExtraChargeInfo extraChargeInfo = eligibilityInfo != null ? new ECLExtraChargeInfo(eligibilityInfo) : null;
                        transaction.setExtraChargeInfo(extraChargeInfo);
                    }
                                                                      
                    transactionProgress(ECLTransactionProgress.CARD_ELIGIBILITY_LOOKUP_COMPLETED, transaction, tender);
                    forwardEligibilityInfo(cardReaderTransaction, eligibility);
                }
                
                @Override
                public void onError(ECCError error)
                {
                    logger.error("cardEligibilityRetrievalDidFail: " + error.getErrorMessage());                                          
                    if (transaction == null || tender == null)
                    {
                        return;
                    }
                    
                    // On failure a fallback result is built, with only the extra charge lookup
                    // type set and empty DCC info, and passed through onEligibility so the reader
                    // still receives an outcome and the read can go on.
                    ECLExtraChargeLookupOutcome outcome = new ECLExtraChargeLookupOutcome.Builder()
                            .extraChargeType(data.getExtraChargeLookupType())
                            .build();
                    
                    ECLDccEligibilityInfo noDccEligibilityInfo = new ECLDccEligibilityInfo();
                    
                    onEligibility(new ECLCardEligibilityInfo(outcome, noDccEligibilityInfo));
                }
            });
        }
        else
        {
            logger.debug("cardReaderNeedsCardEligibilityLookup: valid txn and !(tender instanceof CardTender) - shouldn't happen");
        }
    }
    
    @Override
    public void cardReaderConfigurationNeedsSessionKeys(ECLCardReaderInterface connectedCardReader,
                                                        final ECLCardReaderTransactionInterface cardReaderTransaction,
                                                        final EnumSet<ECLSessionKeyType> keyTypes)
    {
        // Availability is checked both before posting and again on the dispatcher, because the
        // reader can be lost in between; when the first check fails the request is only logged and
        // the reader gets no reply.
        if (isCardReaderAvailable()) {
            logger.debug("Card Reader Requested Session Keys for Transaction");
            
            dispatcher.postRunnable(() -> {
                final ECLCardReaderInterface reader = connectedCardReader;
                final ECLCardReaderTransactionInterface readerTransaction = cardReaderTransaction;
                
                // retrieve a strong reference to the account
                ECLAccountInterface account = accountRef.get();
                // If the account has been collected, the task ends without replying to the reader.
                if (account == null)
                {
                    return;
                }
                
                if (isCardReaderAvailable()) {
                    account.retrieveAccountSessionKeys(keyTypes, new ECLAccountRetrieveSessionKeysListener() {
                        
                        // Retrieved keys go back to the reader for this reader transaction; a
                        // failure stops that reader transaction with the account's error.
                        @Override
                        public void accountRetrieveSessionKeysDidSucceed(ECLAccountInterface account, List<ECLSessionKey> sessionKeys) {
                            reader.retrievedAccountSessionKeysForTransaction(readerTransaction, sessionKeys);
                        }
                        
                        @Override
                        public void accountRetrieveSessionKeysDidFail(ECLAccountInterface account, ECCError error) {
                            reader.stopTransactionDueToError(readerTransaction, error);
                        }
                    });
                }
            });
        } else {
            logger.error("Card reader requested account session keys, but no card reader is currently available.");
        }
    }
    
    /**
     * A disconnect error inside an ECLCommerceError always counts. Otherwise the reader decides
     * through indicatesCannotConnect, except when no reader is given or the current one is marked
     * lost, which both yield false.
     */
    private boolean isConnectionError(ECLCardReaderInterface crdr, ECCError error)
    {
        if (error instanceof ECLCommerceError && ((ECLCommerceError)error).containsDisconnectError())
        {
            return true;
        }
        
        if (crdr == null)
        {
        	return false;
        }
        
        if (cardReaderLost)
        {
        	return false;
        }
        
        return crdr.indicatesCannotConnect(error);	
    }

    @Override
    public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface connectedCardReader, ECCError error)
    {        
        if (transaction == null)
        {
            logger.debug("cardReaderConnectionOrInitializationError: no txn");
            return;
        }
        
        // For a connection error, both the reader held here and the collection's selected device
        // are cleared before the error fails the transaction.
        if (isConnectionError(connectedCardReader, error)) 
        {                   
            // card reader is not connected
            selectCardReader(null, null);
            cardReaders.setSelectedDevice(null);
        }
        
        handleCardReaderError(connectedCardReader, error);
    }

    @Override
    public void cardReaderInitialized(ECLCardReaderInterface cardReader, ECLDeviceConnectionChangeReason reason)
    {
        logger.debug("cardReader is initialized");
        
        if (transaction == null)
        {
            logger.debug("cardReaderInitialized: no txn");
            return;
        }

        // Only the first initialization, while transactionStarted is still false, resumes
        // processing, and it does so on the dispatcher rather than inside this callback.
        if (!transactionStarted) 
        {
            transactionStarted = true;
         
            dispatcher.postRunnable( () ->  {
                processor.prvContinueTransaction(transaction, tender, gclListener);
            });
        }
    }
    
    @Override
    public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader, boolean duringUpdate)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderShouldManuallyReboot: no txn");
            return;
        }
        
        // During an update the reboot request is only logged; at any other time the transaction
        // fails with reboot required.
        if (duringUpdate)
        {
            // nothing to do, we are still in the middle of updating
            logger.info("reader requires manual reboot after update");
        }
        else
        {
            failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderRebootRequired));
        }
    }
    
    @Override
    public void cardReaderProvidedSwipeData(ECLCardReaderInterface connectedCardReader, ECLCardReaderTransactionInterface cardReaderTransaction, ECLMagStripeCardData cardData)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderProvidedSwipeData: no txn");
            return;
        }

        handleCardData(cardReaderTransaction, cardData, false);
    }

    @Override
    public void cardReaderProvidedEmvData(ECLCardReaderInterface connectedCardReader, ECLCardReaderTransactionInterface cardReaderTransaction, ECLEmvCardData cardData)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderProvidedEmvData: no txn");
            return;
        }

        handleCardData(cardReaderTransaction, cardData, true);
    }
    
    /**
     * Shared by swipe and EMV data: copies reader details into the transaction and tender, stamps
     * the card data, stores it on the tender by kind, notifies the UI controller, then resumes
     * processing on the dispatcher. The posted task uses the local transaction captured here.
     */
    private void handleCardData(ECLCardReaderTransactionInterface cardReaderTransaction, ECLCardData cardData, boolean isEmv)
    {
        Transaction transaction = this.transaction;
        applyReaderDetails(cardReaderTransaction, transaction);
        cardData.setCatLevelIndicator(getCatLevelIndicator());
        cardData.setSignatureOption(((CardTender)tender).getSignatureOption());
        
        if (isEmv) {
            ((CardTender)tender).setEmvCardData((ECLEmvCardData)cardData);
        } else {
            ((CardTender)tender).setMagStripeCardData((ECLMagStripeCardData)cardData);
        }
        
        if (uiHandler != null)
        {
            uiHandler.onCardDataAvailable(tender);
        }

        dispatcher.postRunnable( () -> {
        processor.prvContinueTransaction(transaction, tender, gclListener);
        });
    }
    
    private void applyReaderDetails(ECLCardReaderTransactionInterface cardReaderTransaction, Transaction transaction)
    {
        // Language is always overwritten from the reader details, while the AVS zip is copied only
        // when non-empty, so an existing zip survives an empty one.
        ECLCardReaderTransactionDetails details = cardReaderTransaction.getDetails();
        transaction.setLanguageInformation(details.getTransactionLanguage());
        
        if (!ECLStringUtil.isNullOrEmpty(details.getAvsZipCode(), true))
        {
            tender.setAVSField(ECLAVSField.CARDHOLDER_ZIP, details.getAvsZipCode());
        }
        
        ECLExtraChargeInfo returnedExtraChargeInfo = details.getExtraChargeInfo();
        
        // Only known extra charge types are applied, and they are recorded as accepted. For a
        // service fee type the zip carried in the extra charge info fills the AVS zip only when
        // the tender has none yet.
        if (returnedExtraChargeInfo != null && ECLExtraChargeType.isKnownType(returnedExtraChargeInfo.getType()))
        {
            transaction.setExtraChargeInfo(returnedExtraChargeInfo);
            transaction.setExtraChargeDecision(ECLExtraChargeDecision.ACCEPT);
 
            if (ECLExtraChargeType.isServiceFeeType(returnedExtraChargeInfo.getType()))
            {
                if (ECLStringUtil.isNullOrEmpty(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP), true))
                {
                    // pin pad returns avs zip as part of extra charges response
                    tender.setAVSField(ECLAVSField.CARDHOLDER_ZIP, returnedExtraChargeInfo.getAvsZip());
                }
            }
        }
        
        // The reader reports the bypass flag as "Y"; any other value, including null, sets false.
        // continueCardRead sends the flag in the same form, "Y" or null.
        transaction.setBypassCreditSurcharge(("Y".equals(details.getBypassCreditSurcharge())));
        
        CardTender cardTender = (CardTender)tender;
        cardTender.setDccDecision(details.getDccDecision());
        cardTender.setBypassDcc(details.isBypassDcc());
    }
    
    /**
     * Clears card data, extra charge state and manual card data from the previous read, restores
     * savedCardPresent, and asks the same reader transaction to read again. Without an available
     * reader the reader is dropped and the transaction fails with cannot connect.
     */
    void restartCardRead(ECLCardReaderInterface.RestartCardReadReason reason)
    {
        if (isCardReaderAvailable())
        {
            CardTender cardTender = (CardTender)tender;
            ECLCardReaderTransactionInterface readerTransaction = cardTender.getCardReaderTransaction();
            
            transaction.setExtraChargeInfo(null);
            transaction.setExtraChargeDecision(null);
            cardTender.setMagStripeCardData(null);
            cardTender.setEmvCardData(null);
            cardTender.setCardPresent(savedCardPresent);
            
            ECLCardReaderTransactionDetails details1 = readerTransaction.getDetails();
            details1.clearManualCardData();
            
            if (!zipSentToReader)
            {
                // if we didnt send a zip for the first card read, don't send
                // a zip for a retry
                cardTender.setAVSField(ECLAVSField.CARDHOLDER_ZIP, null);
            }
            
            cardReader.restartCardRead(reason, this, readerTransaction);
        }
        else
        {
            resetCardReader();
            failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect));
        }
    }
    
    @Override
    public void cardReaderSignatureRequired(ECLCardReaderInterface connectedCardReader,
                                            ECLCardReaderTransactionInterface cardReaderTransaction,
                                            ECLTransactionOutcome outcome,
                                            ECLSignatureRequestReason reason)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderSignatureRequired: no txn");
            return;
        }
        
        if (tender instanceof CardTender)
        {
            CardTender cardTender = (CardTender)tender;
            
            // A capture cancelled on the device is only recorded on the outcome. Any other reason
            // marks the tender as requiring a digital signature and the outcome as needing one,
            // which cardReaderTransactionCompleted uses to decide whether to wait.
            if (reason == ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_CANCELLED)
            {
                outcome.setSignatureActionOnCardReader(reason);
                logger.debug("cardReaderSignatureRequired: signature cancelled on card reader");
            }
            else
            {
                cardTender.setAccountConfigurationRequiresDigitalSignature(true);
                outcome.setSignatureNeeded(true);
            }
        }
    }
    
    @Override
    public void cardReaderSignatureProvided(ECLCardReaderInterface connectedCardReader, ECLCardReaderTransactionInterface cardReaderTransaction, ECLTransactionOutcome outcome, ECLSignatureData signatureData)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderSignatureProvided: no txn");
            return;
        }
        
        if (tender instanceof CardTender)
        {
            CardTender cardTender = (CardTender)tender;
            // With the signature stored on the tender, cardReaderTransactionCompleted finds
            // getDigitalSignature non-null and does not ask the integrator for one.
            cardTender.setAccountConfigurationRequiresDigitalSignature(true);
            
            cardTender.setDigitalSignature(signatureData);
            outcome.setSignatureNeeded(true);
        }
    }
    
    
    @Override
    public void cardReaderVoiceReferralRequired(ECLCardReaderInterface connectedCardReader,
                                                ECLCardReaderTransactionInterface cardReaderTransaction,
                                                String voiceReferralNumber)
    {
        // Voice referral and password hash updates are only logged; neither changes the
        // transaction.
        logger.error("cardReaderVoiceReferralRequired - unexpected");
    }
    
    @Override
    public void cardReaderPasswordHashUpdated(ECLCardReaderInterface connectedCardReader,
                                              ECLCardReaderTransactionInterface cardReaderTransaction,
                                              ECCSensitiveDataInterface encryptedPasswordHashPackage)
    {
        logger.error("cardReaderPasswordHashUpdated - unexpected");
    }
    

    @Override
    public void cardReaderGratuityAmountProvided(ECLCardReaderInterface connectedCardReader, ECLCardReaderTransactionInterface cardReaderTransaction, ECLMoney gratiuityAmount)
    {
        if (transaction == null)
        {
            logger.debug("cardReaderGratuityAmountProvided: no txn");
            return;
        }
        
        // A gratuity entered on the reader is kept only for currency transactions; for other
        // transaction types it is dropped.
        if (transaction instanceof CurrencyTransaction)
        {
            ((CurrencyTransaction)transaction).setCardReaderGratuity(gratiuityAmount);
        }
    }
    
    /**
     * Tells the UI controller that authorization has begun; does nothing when no controller
     * exists.
     */
    void dismissUi()
    {
        if (uiHandler != null)
        {
            uiHandler.onTransactionAuthorizing();
        }
    }
    
    /**
     * A non-null reader is adopted, its lost flag cleared, this object registered for connection
     * events, production set when given, and the transaction language pushed to it. A null
     * argument unregisters and releases the language of the reader held, if any; the lost flag is
     * left as it was.
     */
    protected void selectCardReader(CardReader cardReader, Boolean production)
    {
        if (cardReader != null)
        {
            this.cardReader = cardReader;
            this.cardReaderLost = false;
        
            // setup the listener so that we will get notified if we lose connection.
            this.cardReader.addConnectionListener(this);
            
            if (production != null)
            {
                this.cardReader.setProduction(production);
            }
            
            setLanguageInfoFromTransactionToCardReader(transaction, this.cardReader);
        }
        else if (this.cardReader != null)
        {
            // Unregistering first stops further connection callbacks from a reader this listener
            // no longer uses.
            this.cardReader.removeConnectionListener(this);
            this.cardReader.releaseCurrentLanguage();
            
            this.cardReader = null;
        }
    }
    
    /**
     * The language is pushed only when the transaction has one whose code is not UNSET, and it is
     * copied first. With no transaction the reader's language is reset, and a null reader changes
     * nothing.
     */
    protected void setLanguageInfoFromTransactionToCardReader(Transaction transaction, CardReader card)
    {
		if (card != null)
        {
			if (transaction != null)
	        {
	            ECLLanguageInformation lang = transaction.getLanguageInformation();
	
	            if (lang != null)
	            {
	                // copy the object so that we're sure we're not causing concurrent modification
	                lang = new ECLLanguageInformation(lang.getLanguageCode(), lang.getCountryCode());
	            
	                if (lang.getLanguageCode() != ECLLanguageCode.UNSET)
	                {
	                	card.setCurrentLanguage(lang);
	                }
	            }
	        }
	        else
	        {
	        	card.resetCurrentLanguage();
	        }
        }
    }
    
    /**
     * False only when no device collection was supplied at construction.
     */
    private boolean hasDevices()
    {
    	return cardReaders != null;
    }
    
    /**
     * Looks for a card reader to use.
     * 
     * @return true if caller should now continue their venture as a card
     *         reader is available
     */
    public boolean handleCardReader(boolean production)
    {
    	// With no device collection the caller is told to continue, as if a reader were ready.
    	if (!hasDevices())
    	{
    		logger.debug("ignoring card reader");
    		return true;
    	}
    	
        // A changed connection configuration or a missing selected device starts an asynchronous
        // search and returns false; otherwise the selected device is reused for this transaction.
        final boolean sameConfiguration = cardReaders.isSameConnectionCriteria();
        if (!sameConfiguration || !cardReaders.hasDevice())
        {
            if (sameConfiguration)
            {
                // no device found yet, so lets look
                logger.info("no card reader selected so findDevices");
            }
            else 
            {
                logger.info("Looking for a new device because config changed");
            }
            
            // find next card reader before processing continue
            findCardReaders(production);
        }
        else
        {
            logger.info("card reader already selected");
            
            // a card reader is available so set it for use in this transaction
            selectCardReader((CardReader) cardReaders.getSelectedDevice(), production);
            
            // If the integrator has just supplied keystore info, the reader reconnects with the
            // new parameters, the flag is reset, and false is returned so processing waits for the
            // reader.
            if (tender.isCard())
            {
                CardTender cardTender = (CardTender) tender;
                if (cardTender.didUpdateCardReaderKeystoreInfo())
                {	
                	cardReader.connectWithUpdatedKeystoreInfo(cardTender.getConnectionParameters());
                	cardTender.resetCardReaderKeystoreInfoUpdateState();
                    return false;
                }
            }
            
            // make sure it is connected and initialized
            if (!cardReader.isConnectedAndInitialized())
            {
                // a card reader is not ConnectedAndInitialized
            	logger.debug("CardReaderToTransactionListener handleCardReader card reader is not ConnectedAndInitialized, connect and initialize");
                // Connection is started and false returned; cardReaderInitialized later resumes
                // processing on the dispatcher.
                cardReader.connectAndInitialize(true);
            }
            else
            {
            	// Card tenders go straight into the card read with the initialized reader; other
            	// tenders need no reader step and continue at once.
            	if (tender instanceof CardTender)
            	{
	                // readers are already initialized and connected,
	                // so jump directly into the card read
	                return continueCardRead();
            	}
            	else
            	{
            		return true;
            	}
            }
        }
        
        // False tells the caller to wait for a reader callback instead of continuing.
        return false;
    }
    
    /**
     * At most one pending answer is sent per call, checked in the order application, payment type,
     * account type, and each one resets its tender state so it is not sent twice. Otherwise a
     * required card read is started. Only when there is nothing to send and no card data required
     * does it return true.
     */
    private boolean continueCardRead()
    {
        final CardTender cardTender = (CardTender) tender;
        final ECLCardReaderTransactionInterface cardReaderTransaction = cardTender.getCardReaderTransaction();
        final ECLCardReaderInterface connectedCardReader = cardReaders.getSelectedDevice();
        boolean shouldContinueCardRead = false;
        
        if (cardTender.didSelectApplication())
        {
            ECLEmvApplication selectedApplication = cardTender.getSelectedEmvApplication();
            connectedCardReader.applicationSelectedForTransaction(cardReaderTransaction, selectedApplication);
            cardTender.resetEmvApplicationSelectionState();
        }
        else if (cardTender.didTransactionPaymentTypeSelection())
        {
            ECLPaymentType type = cardTender.getTransactionPaymentTypeSelected();
            connectedCardReader.paymentTypeSelectedForTransaction(cardReaderTransaction, type);
            cardTender.resetTransactionPaymentTypeSelectionState();
        }
        else if (cardTender.didTransactionAccountTypeSelection())
        {
            ECLAccountType type = cardTender.getTransactionAccountTypeSelected();
            connectedCardReader.accountTypeSelectedForTransaction(cardReaderTransaction, type);
            cardTender.resetTransactionAccountTypeSelectionState();
        }
        else if (cardTender.isCardDataRequired())
        {
            // Manual card data already on the reader transaction is handed to the reader instead
            // of starting a new read.
            if (cardReaderTransaction != null && cardReaderTransaction.getDetails().getManualCardData() != null)
            {
                connectedCardReader.manualCardDataProvidedForTransaction(cardReaderTransaction);
            }
            else
            {
                // card data is being requested so go ask for it
                try
                {
                    // An out-of-date reader is updated before a read, and an exception from the
                    // check also triggers an update; false is returned so the read resumes after
                    // the update.
                    if (!cardReader.isUpToDate() && cardReader.isConnectedAndInitialized())
                    {
                        cardReader.update(true);
                        return false;
                    }
                }
                catch (final ECLCommerceException ex)
                {
                    cardReader.update(true);
                    return false;
                }

                final ECLAccountInterface account = accountRef.get();
                
                final ECLCardReaderAttributes readerAttributes = getCardReaderAttributes();
                
                // The UI controller is created only once, and only when the reader has the
                // UI_FRAMEWORK option; if no framework is loaded the transaction fails. It
                // replaces gclListener and wraps the old listener, so later listener calls pass
                // through it.
                if (readerAttributes != null && readerAttributes.getOptions().contains(ECLCardReaderOption.UI_FRAMEWORK) && uiHandler == null)
                {                                  
                    ECLUiFramework uiFramework = ECLCommerce.getUiFramework();

                    if (uiFramework == null)
                    {
                        // Cannot continue!
                        handleCardReaderError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLUiFrameworkNotLoaded));
                        return false;
                    }
                    else
                    {
                        gclListener = uiHandler = new TransactionUiController(dispatcher, processor, this, gclListener, uiFramework, this.transaction);
                    }
                }
                // If this is a currency purchase transaction, check for tip inline
                boolean getTip = false;
                boolean noTipRetrieved = false;
                boolean didTipLookupUI = false;
                // A tip applies only to SALE currency transactions, when requested, enabled for
                // the account and supported by the reader through GRATUITY. With a UI controller
                // and no gratuity yet, the UI tender processor is started instead of the read and
                // false is returned.
                if (this.transaction instanceof CurrencyTransaction && transaction.getType() == ECLTransactionType.SALE)
                {
					final CurrencyTransaction txn = (CurrencyTransaction) transaction;
					
					boolean accountTipConfig = isGratuityEnabled(account);
					
                    boolean readerGratuityFlag = readerAttributes != null && readerAttributes.getOptions().contains(ECLCardReaderOption.GRATUITY);
					getTip = txn.isGratuityRequested() && accountTipConfig && readerGratuityFlag;
					noTipRetrieved = txn.getTotalGratuity() == null;	
					didTipLookupUI = uiHandler != null;
					if(getTip && noTipRetrieved && didTipLookupUI)
					{
					    uiHandler.createTenderProcessor(tender).start();       
                        return false;
					}
                }
                
                ECLMoney reportedAmount;
                // Amount shown to the reader: the subtotal for EBT food stamp or cash benefit
                // tenders, otherwise the total; refund and money transfer transactions use their
                // amount; any other type sends zero in UNKNOWN currency.
                if (this.transaction instanceof CurrencyTransaction)
                {
                    final CurrencyTransaction ct = (CurrencyTransaction) this.transaction;
                    if (this.tender.isEbtFoodStamp() || this.tender.isEbtCashBenefit())
                    {
                        reportedAmount = ct.getSubtotal();
                    }
                    else
                    {
                        reportedAmount = ct.getTotal();
                    }
                }
                else if (this.transaction instanceof RefundTransaction)
                {
                    final RefundTransaction rt = (RefundTransaction) this.transaction;
                    reportedAmount = rt.getAmount();
                }
                else if (this.transaction instanceof OctMoneyTransferTransaction)
                {
                	final OctMoneyTransferTransaction octT = (OctMoneyTransferTransaction) this.transaction;
                	reportedAmount = octT.getAmount();
                }
                else
                {
                    logger.warn("\n NOT CURRENCY or REFUND \n\n");
                    reportedAmount = new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L);
                }
                
                final ECLCardReaderTransactionDetails details = new ECLCardReaderTransactionDetails(this.transaction.getType(),
                                             reportedAmount,
                                             ECLCardReaderTransactionOrigin.PAYMENT_GATEWAY);
                
                // Saved so restartCardRead can restore the card present value after a failed first
                // read.
                savedCardPresent = cardTender.getCardPresent();                        
                // The tender decides the final entry types, given the types the processor supports
                // for this transaction type.
                final EnumSet<ECLCardEntryType> cardEntryType = cardTender.getFinalCardEntryTypes(
                		processor.getSupportedCardEntryTypesForCardTransaction(this.transaction.getType()));                        
                
                // With no entry type left, the transaction fails with unsupported entry type and
                // the reader transaction is never started.
                if (cardEntryType == null || cardEntryType.isEmpty())
                {                            
                    gclListener.transactionDidFail(this.transaction, this.tender, Collections.singletonList(
                            (ECCError) new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType)));
                }
                else
                {                        
                	// Runs only when the account and its listener exist: a CA terminal
                	// configuration generates a system trace audit number, and any terminal
                	// configuration supplies the cardholder input mode.
                	if (account != null && account.getListener() != null)
                	{
                		ECLTerminalConfiguration terminalConfiguration = account.getTerminalConfiguration();
                		
                		if (terminalConfiguration != null && terminalConfiguration.getCountryCode() == ECLCountryCode.CA)
                		{
                			details.generateSystemTraceAuditNumber();
                		}
                		
                		if (terminalConfiguration != null)
                		{
                		    details.setTerminalCardholderInputMode(terminalConfiguration.getTerminalCardholderInputMode());
                		}
                	}
                    
                    // Cleared first so only the types chosen below remain. Without the UI
                    // framework, manual entry wins when allowed, so {EMV_CONTACT,
                    // MANUALLY_ENTERED} becomes {MANUALLY_ENTERED}; otherwise every final type is
                    // sent.
                    details.clearCardEntryTypes();
                    
                    if (readerAttributes == null || !readerAttributes.getOptions().contains(ECLCardReaderOption.UI_FRAMEWORK))
                    {
                        // without the UI framework only manual entry is used when it is allowed
                        if (cardEntryType.contains(ECLCardEntryType.MANUALLY_ENTERED))
                        {
                            details.addCardEntryType(ECLCardEntryType.MANUALLY_ENTERED);
                        }
                        else
                        {
                            details.addCardEntryTypes(cardEntryType);
                        }
                    }
                    else
                    {
                        details.addCardEntryTypes(cardEntryType);
                    }
                    
                    // a required voice referral allows only credit and no EMV or contactless entry
                    if (cardTender.getAccountConfigurationRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED)
                    {
                        details.setAllowedPaymentTypes(EnumSet.of(ECLCardType.CREDIT));
                        details.removeCardEntryType(ECLCardEntryType.EMV_CONTACT);
                        details.removeCardEntryType(ECLCardEntryType.EMV_PROXIMITY);
                        details.removeCardEntryType(ECLCardEntryType.MSD_PROXIMITY);
                    }
                    else
                    {
                        details.setAllowedPaymentTypes(cardTender.getFinalCardTypes(
                        		processor.getSupportedCardTypesForCardTransaction(this.transaction.getType())));
                    }
                    
                    // remember what options the card reader said it was capable of
                    if (readerAttributes != null)
                    {
                    	cardTender.setSupportedCardEntryModesFromCardReader(readerAttributes.getEntryModes());
                    }
                    
                    // Reaching here with getTip true means there is no UI controller or a gratuity
                    // already exists, so the tip settings go to the reader instead.
                    if (getTip)
                    {
						final CurrencyTransaction txn = (CurrencyTransaction) transaction;

						details.setGratuitySupported(true);
                        details.setGratuityCustomAmountAllowed(txn.isGratuityCustomAmountEntryAllowed());        						
						details.setGratuityQuickValues(txn.getGratuityQuickValues());
                    }
                    
                    // Linked refunds pass the original transaction's AID so the reader can match
                    // the refund to it.
                    if (this.transaction instanceof LinkedRefundTransaction)
                    {
                        final LinkedRefundTransaction linkedRefund = (LinkedRefundTransaction)this.transaction;
                        details.setOriginalTransactionAid(linkedRefund.getOriginalTransactionAid());
                    }
                    
                    details.setIsNonEmvCreditSignatureRequired(true);
                    details.setSignatureOption(cardTender.getSignatureOption());
                                                
                    details.setCardPresent(cardTender.getCardPresent());
                    details.setTimeZone(transaction.getTimezone());
                    details.setAvsZipCode(cardTender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP));
                    // Sent as "Y" or null, the same form applyReaderDetails parses back.
                    details.setBypassCreditSurcharge(this.transaction.getBypassCreditSurcharge() ? "Y" : null);
                    details.setRequireAvsForManualKeyTransaction(cardTender.getRequireAvsForManualKeyTransaction());
                    details.setDccSupported(isDccEnabled(account));
                    details.setInvoiceNumber(transaction.getInvoiceNumber());

                    // allow the transaction to set additional fields.
                    transaction.updateCardReaderTransactionDetails(cardTender, details, accountRef.get());
                    
                    // send it to the card reader
                    this.zipSentToReader = !ECLStringUtil.isNullOrEmpty(details.getAvsZipCode(), true);
                    // This object is passed as both reader listeners, so card data, selection
                    // requests, signatures and outcomes all return through the callbacks above.
                    connectedCardReader.startTransaction(this, this, details);
                }
            }
        }
        else
        {
            shouldContinueCardRead = true;
        }
        
        return shouldContinueCardRead;
    }
    
    /**
     * Uses the reader held here rather than the collection's selected device; nothing is sent when
     * either the result or the reader is null.
     */
    private void forwardEligibilityInfo(ECLCardReaderTransactionInterface crti, ECLCardEligibilityInfo eligibility)
    {
        if (eligibility != null && cardReader != null)
        {
            cardReader.receivedCardEligibilityLookupOutcomeForTransaction(crti, eligibility);
        }
    }

    @Override
    public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypesBeingSearched)
    {
        if (this.gclListener != null)
        {
            this.gclListener.uponSearchingDevices(connectionTypesBeingSearched);
        }
    }

    void cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender)
    {
        abortTransaction(transaction, tender, false);
    }
    
    /**
     * With a reader, cancellation is requested with showNotConnected or a pending payment
     * selection as its second argument, a lost reader is dropped, and the reader's error is
     * returned. Without one, the transaction fails as canceled and null is returned.
     */
    ECCError abortTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, boolean showNotConnected)
    {
        if (cardReader != null)
        {
            ECCError error = cardReader.cancelActiveOrPendingTransaction(false, (showNotConnected || this.paymentAccountTypeRequested));
            
            resetIfLost();
            
            return error;
        }
        else
        {
            transactionDidFail(transaction, tender, Collections.singletonList((ECCError)
                new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled)));
            return null;
        }
    }
    
    @Override
    public void transactionDidComplete(ECLTransactionInterface completedTransaction, final ECLTenderInterface tender, ECLTransactionOutcome outcome)
    {
        // Outcomes for any transaction other than the current one are ignored.
        if (transaction != completedTransaction)
        {
            logger.warn("transaction completed, but doesn't match");
            return;
        }
        
        // Non-card tenders succeed directly. For card tenders the UI controller is given the
        // outcome first; then the transaction succeeds if the outcome reports completion,
        // otherwise the outcome is handed to the reader for its reader transaction and success is
        // not reported here.
        if (!(this.tender instanceof CardTender))
        {
        	transactionSucceeded(transaction, this.tender, outcome);
        }
        else
        {        
	        // success, pass the outcome on to the card reader unless the
	        // transaction was already complete
	        
			if (uiHandler != null)
			{
                uiHandler.setOutcome(outcome);
				uiHandler.onTransactionAuthResponseReceived();
			}
			
			if (outcome.isCompleteDuringCheckOfTransactionCompletion())
			{
	        	transactionSucceeded(transaction, this.tender, outcome);
			}
			else
			{
        		outcome.receivedOutcomeForTransaction(((CardTender)this.tender).getCardReaderTransaction(), cardReader);
			}
			
	        resetIfLost();
        }
    }
    
	/**
	 * The listener, reader and lost flag are captured before clearTransaction, which may deselect
	 * the reader. SIGNATURE_CAPTURE keeps the reader selected. The listener gets completion
	 * progress and then the result.
	 */
	protected void transactionSucceeded(ECLTransactionInterface completedTransaction, final ECLTenderInterface tender, ECLTransactionOutcome outcome)
    {
        // success, notify listener and stop the card reader
        ECLTransactionProcessingListener listener = gclListener;
        
        CardReader sentTo = cardReader;
        boolean didLoseCardReader = cardReaderLost;
        
        boolean dismissTransaction = !(completedTransaction.getType() == ECLTransactionType.SIGNATURE_CAPTURE);
        
        this.clearTransaction(dismissTransaction);

        if (listener != null)
        {
            listener.transactionProgress(ECLTransactionProgress.TRANSACTION_COMPLETED, completedTransaction, tender);
            listener.transactionDidComplete(completedTransaction, tender, outcome);
        }

        // A key update runs only for card outcomes that ask for one while the reader is still held
        // and not lost.
        boolean doKeyUpdate = false;
        
        if (outcome instanceof ECLCardTransactionOutcome)
        {
            final ECLCardTransactionOutcome localOutcome = (ECLCardTransactionOutcome)outcome;
            if (localOutcome.isKeyUpdateNeeded())
            {
                if (sentTo != null && !didLoseCardReader)
                {
                    doKeyUpdate = true;
                    logger.debug("card outcome indicated a key update is needed");
                }
                else
                {
                    logger.debug("card outcome indicated a key update was needed but we don't have a card reader anymore");
                }
            }
        }
        
        if (doKeyUpdate)
        {
            final CardReader localSentTo = sentTo;
            final ECLCardTransactionOutcome localOutcome = (ECLCardTransactionOutcome) outcome;
            // The dispatcher is restarted before posting. The task passes the reader and, for EMV
            // outcomes, the host key timestamp (null otherwise) to updateKeys, and cleans up the
            // dispatcher even when the account is gone.
            dispatcher.restart();
            dispatcher.postRunnable(() -> {
                final ECLAccountInterface accountLocal = accountRef.get();
                if (accountLocal != null)
                {       
                	String emvKeyHostTimestamp = null;
                	
                	if (localOutcome instanceof ECLEmvCardTransactionOutcome)
                	{
                		emvKeyHostTimestamp = ((ECLEmvCardTransactionOutcome)localOutcome).getEmvKeyHostLastUpdatedTime();
                	}
                	
                	accountLocal.updateKeys(localSentTo, emvKeyHostTimestamp);
                }
                
                dispatcher.cleanup();
            });
        }
    }
    
    @Override
    public void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender)
    {
        cancelTransaction(transaction, tender);
    }

    /**
     * A null error is tolerated for logging. A connection error clears the collection's selected
     * device but not the reader held here, then the transaction fails.
     */
    private void handleCardReaderError(ECLCardReaderInterface connectedCardReader, ECCError error)
    {
        if (error != null)
        {
            logger.debug("transactionFailedDueToCardReader: error={}", error.getDebugDescription());
        }
        else
        {
            logger.debug("transactionFailedDueToCardReader");
        }

        if (isConnectionError(connectedCardReader, error))
        {
            // the connection may have been lost so we should probably forget
            // about the card reader we were connected to
            logger.debug("error means we lost connection so setSelectedDevice to null");
            cardReaders.setSelectedDevice(null);
        }
        
        failTransaction(error);
    }
    
    /**
     * Fails the transaction held in the field at call time, with a one-element error list.
     */
    private void failTransaction(ECCError error)
    {
        failTransactionWithErrors(transaction, Collections.singletonList(error));
    }
    
    @Override
    public void transactionDidFail(ECLTransactionInterface failedTransaction, final ECLTenderInterface tender, final List<ECCError> errors)
    {
        // For card tenders the reader is told to stop its reader transaction with the first error;
        // then the listener is notified and a lost reader is dropped.
        if(tender instanceof CardTender)
        {
            CardTender cardTender = (CardTender)tender;
            ECLCardReaderTransactionInterface crti = cardTender.getCardReaderTransaction();
            
            // failed, stop the card reader
            CardReader sentTo = cardReader;
            if (sentTo != null)
            {
                sentTo.stopTransactionDueToError(crti, errors.get(0));
            }
        }
        
        failTransactionWithErrors(failedTransaction, errors);
        
        resetIfLost();
    }
    
    private void failTransactionWithErrors(ECLTransactionInterface failedTransaction, final List<ECCError> errors)
    {
        // save tender info while we still have it
        ECLTransactionProcessingListener listener;
        final ECLTenderInterface tender = this.tender;
        
        // The listener is read and the transaction cleared under this object's lock, while the
        // listener is called after the lock is released.
        synchronized (this)
        {
            listener = gclListener;
            
            // An operation in progress error does not count as complete, so the reader stays
            // selected; SIGNATURE_CAPTURE transactions also keep it.
            boolean complete = !ECLCommerceError.containsErrorCode(errors, ECLCommerceError.Codes.ECLCardReaderOperationInProgress);
            
            boolean dismissTransaction = (complete && !(failedTransaction.getType() == ECLTransactionType.SIGNATURE_CAPTURE));
            
            this.clearTransaction(dismissTransaction);
        }
        
        if (listener != null)
        {
            listener.transactionDidFail(failedTransaction, tender, errors);
        }
    }

    /**
     * Afterwards, callbacks that check transaction see null and only log; the reader is deselected
     * only when dismissTransaction is true.
     */
    private void clearTransaction(boolean dismissTransaction)
    {
        logger.debug("clearTransaction");
        
        transaction = null;
        tender = null;
        
        if (dismissTransaction)
        {
            // this is not a subsequent transaction that could be spawned in the
            // case of signature capture
            selectCardReader(null, null);
        }
    }
    
    /**
     * A synchronous error from findDevices fails at once; otherwise results arrive in
     * devicesSearchDone. No devices fails as none available, one is selected and connected,
     * several make the transaction cancellable and ask the integrator by name.
     */
    private void findCardReaders(final boolean isProduction)
    {
        ECCError error = cardReaders.findDevices(new ECLFindDevicesListener()
        {
            @Override
            public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypesBeingSearched)
            {
                gclListener.uponSearchingDevices(connectionTypesBeingSearched);
            }

            @Override
            public void devicesSearchDone(final List<ECLFindDevicesSearchResult> devices)
            {
                // run this on a separate thread from the one calling into us
                // so that we are not blocking it
                new Thread( () -> {       
                    // An empty result fails the transaction with none available.
                    if (devices.isEmpty())
                    {
                        logger.info("no card readers found");
                        
                        if (gclListener != null)
                        {
                            gclListener.transactionDidFail(transaction, tender, Collections.singletonList(
                                (ECCError)new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCardReaderNoneAvailable)));
                        }
                    }
                    else if (devices.size() <= 1)
                    {
                        // only one card reader then set it here
                        ECLFindDevicesSearchResult device = devices.get(0);
            
                        logger.info("found one card reader so setting to use: {}", device.getName());
                        // The device is selected by name and connection types and cast to
                        // CardReader; initialization then continues through cardReaderInitialized.
                        selectCardReader((CardReader) cardReaders.selectDevice(device.getName(), device.getConnectionTypes()), isProduction);
            
                        // connect right away
                        try {
                            // If connecting throws NullPointerException, the transaction fails as
                            // if no reader were available.
                            cardReader.connectAndInitialize(true);
                        } catch (NullPointerException e) {
                            logger.info("lost connected card reader");
                            
                            if (gclListener != null)
                            {
                                gclListener.transactionDidFail(transaction, tender, Collections.singletonList(
                                    (ECCError)new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCardReaderNoneAvailable)));
                            }
                        }                    
                    }
                    else
                    {
                        // Marked cancellable because the transaction now waits for the integrator
                        // to choose a reader.
                        transaction.setStateToCancellable();
                        
                       // let the integrator select the card reader
                        final List<String> list = new ArrayList<String>();
                        for (final ECLFindDevicesSearchResult dev : devices)
                        {
                            final String name = dev.getName();
                            list.add(name);
                        }  
            
                        logger.info("multiple card readers found so calling listener to select one");
                        
                        if (gclListener != null)
                        {
                            gclListener.shouldSetCardReaderToUse(transaction, tender, list);
                        }
                    }
                }).start();
            }

            @Override
            public void devicesSearchFound(String deviceName, ECLConnectionType connectionType) {
                // we are not interested
            }

            @Override
            public Context getApplicationContext()
            {
                return null;
            }
        }, false, TIMEOUT_IN_SECONDS);
        // An error returned by findDevices itself means no search runs, so the failure is reported
        // here.
        if (error != null)
        {
            this.gclListener.transactionDidFail(this.transaction, this.tender, Collections.singletonList(error));
        }
    }
    
    /**
     * Completes a pending disconnect once the current step is done.
     */
    void resetIfLost()
    {
        if (cardReaderLost)
        {
            resetCardReader();
        }
    }
    
    /**
     * Drops the reader reference and lost flag without unregistering the connection listener,
     * unlike selectCardReader(null, null).
     */
    private void resetCardReader()
    {
        cardReader = null;
        cardReaderLost = false;
    }
    
    /**
     * True only while a reader is held and no pending disconnect has marked it lost.
     */
    boolean isCardReaderAvailable()
    {
        return (cardReader != null && !cardReaderLost);
    }
    
    /**
     * Only an explicit YES counts; a null account, null info or null flag all give false.
     */
    private boolean isGratuityEnabled(ECLAccountInterface acct)
    {
        if (acct != null)
        {
            ECLAccountInformation info = acct.getAccountInformation();

            if (info != null)
            {
                return (info.isGratuityEnabled() != null && info.isGratuityEnabled() == ECLTriState.YES);
            }
        }

        return false;
    }
    
    /**
     * As with gratuity, only YES enables DCC; missing account data gives false.
     */
    private boolean isDccEnabled(ECLAccountInterface acct)
    {
        if (acct != null)
        {
            ECLAccountInformation info = acct.getAccountInformation();
            
            if (info != null)
            {
                return (info.isDccEnabled() == ECLTriState.YES);
            }
        }
        
        return false;
    }

    /**
     * These overrides pass processor callbacks straight to gclListener, which is the UI controller
     * once one has been created.
     */
    @Override
    public void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionRequirementsInterface transactionRequirementsSet, ECLTenderRequirementsInterface tenderRequirementsSet)
    {
        gclListener.shouldProvideInformation(transaction, tender, transactionRequirementsSet, tenderRequirementsSet);
    }

    @Override
    public void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender, List<String> deviceNamesList)
    {
        gclListener.shouldSetCardReaderToUse(transaction, tender, deviceNamesList);
    }

    @Override
    public void requireExtraChargeDecision(final ECLTransactionInterface transaction, 
            final ECLTenderInterface tender,
            final ECLExtraChargeLookupOutcome extraChargeLookupOutcome,
            final ECLTransactionProcessingCallbackListener listener)
    {
        gclListener.requireExtraChargeDecision(transaction, tender, extraChargeLookupOutcome, listener);
    }
    
    @Override
    public void requireAvsFieldInformation(final ECLTransactionInterface transaction, 
                                          final ECLTenderInterface tender, final ECLAVSField requestedValue,
                                           final ECLTransactionProcessingCallbackListener listener)
    {
        gclListener.requireAvsFieldInformation(transaction, tender, requestedValue, listener);
    }

    @Override
    public void requireDccDecision(final ECLTransactionInterface transaction, 
                                   final ECLTenderInterface tender, final ECLDccEligibilityInfo eligibilityInfo,
                                   final ECLTransactionProcessingCallbackListener listener)
    {
        gclListener.requireDccDecision(transaction, tender, eligibilityInfo, listener);
    }

    @Override
    public void handleBinLookupComplete(final ECLTransactionInterface transaction, 
                                        final ECLTenderInterface tender, final ECLBinLookupResult result)
    {
        gclListener.handleBinLookupComplete(transaction, tender, result);
    }

    @Override
    public void transactionProgress(final ECLTransactionProgress progress, final ECLTransactionInterface transaction, 
                                    final ECLTenderInterface tender)
    {
        gclListener.transactionProgress(progress, transaction, tender);
    }
    
    @Override
    public void cardReaderTransactionFinalized(final ECLTransactionInterface transaction, final ECLTenderInterface tender)
    {
        if (gclListener != null)
        {
            gclListener.cardReaderTransactionFinalized(transaction, tender);
        }
    }
    
    /**
     * Both language methods act on the reader held here, so they need a reader to be selected.
     */
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation inLanguage)
    {
        return cardReader.setCurrentLanguage(inLanguage);
    }
    
    public ECLLanguageInformation resetCurrentLanguage()
    {
        return cardReader.resetCurrentLanguage();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //
    // clean up
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public void cleanup()
    {
        // clean up our dispatcher
        dispatcher.cleanup();
    }
    
    /**
     * Walks account, terminal configuration and device configuration; any missing link gives
     * UNSET.
     */
    private ECLCatLevelIndicator getCatLevelIndicator()
    {
        if (accountRef != null)
        {
            ECLAccountInterface acct = accountRef.get();
            
            if (acct != null)
            {
                ECLTerminalConfiguration termConfig = acct.getTerminalConfiguration();
                
                if (termConfig != null)
                {
                    ECLTerminalDeviceConfiguration termDeviceConfig = termConfig.getTerminalDeviceConfiguration();
                    
                    if (termDeviceConfig != null)
                    {
                        return termDeviceConfig.getCatLevelIndicator();
                    }
                }
            }
        }
        
        return ECLCatLevelIndicator.UNSET;
    }

    /**
     * These reader lifecycle events need no action from this listener, so they are left empty.
     */
    @Override
    public void cardReaderDidReset(ECLCardReaderInterface connectedCardReader)
    {
    }

    @Override
    public void cardReaderResetError(ECLCardReaderInterface connectedCardReader,
        ECCError error)
    {
    }

    @Override
    public void cardReaderUpdateSucceeded(
        ECLCardReaderInterface connectedCardReader)
    {
    }

    @Override
    public void cardReaderWillReboot(ECLCardReaderInterface connectedCardReader)
    {
    }
    
    @Override
    public void cardReaderWillReset(ECLCardReaderInterface connectedCardReader)
    {
    }

    @Override
    public void cardReaderWillUpdateConfiguration(
        ECLCardReaderInterface connectedCardReader)
    {
    }

    /**
     * Left empty because cardReaderNeedsPaymentTypeSelection calls gclListener directly with its
     * own callback.
     */
    @Override
    public void needsPaymentAccountTypeSelection(
        ECLTransactionInterface transaction, ECLTenderInterface tender, EnumSet<ECLTransactionPaymentAndAccountType> options,
        ECLTransactionProcessingCallbackListener listener)
    {
    }

    /**
     * The card read prompt is shown only through the UI controller; without one it is skipped.
     */
    @Override
    public void transactionCardReadPrompted(ECLCardReadPromptPayload payload,
            ECLLanguageInformation language, ECLGeneralOperationListener listener)
    {
        if (this.uiHandler != null)
        {
            uiHandler.showCardReadPrompt(payload, language, listener);
        }
    }

    /**
     * LED updates are only logged, and only when a UI framework is loaded.
     */
    @Override
    public void transactionEmvContactlessReadLedUpdate(ECLLanguageInformation language,
            int ledIndex, boolean turnedOn)
    {
        if (ECLCommerce.getUiFramework() != null)
        {
            logger.info("transactionEmvContactlessReadLedUpdate invokes ui framework" +
                    ", LED index = {}, turned on = {}", ledIndex, turnedOn);
        }
        
    }
    
    @Override
    public void transactionCardReadStatus(CardReadStatus status)
    {
        if (this.uiHandler != null)
        {
            uiHandler.onCardReadStatus(status);
        }
    }

    /**
     * A transaction is notifying client software that a PIN entry event has begun. The UI framework is notified.
     * @param pinEntryLocale
     */
    @Override
    public void transactionPinEntryPrompted(ECLLanguageInformation pinEntryLocale)
    {
        // The framework shows the PIN prompt and returns its Activity as the payload; that
        // Activity is handed to the reader so PIN entry uses it. The other callbacks ignore their
        // events.
        final ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
        if (uiFramework != null)
        {
            logger.info("transactionPinEntryPrompted invokes ui framework");

            uiFramework.displayPinEntryPrompt(pinEntryLocale, new ECLGeneralOperationWithReturnPayloadListener() {

                @Override
                public void started(ECLTransactionProgress progress)
                {
                    // nothing
                }

                @Override
                public void progress(ECLTransactionProgress progress)
                {
                    // nothing
                }

                @Override
                public void completedWithPayloadReturned(boolean success, ECLTransactionProgress progress, ECCError error, Object activity)
                {
                    final Activity uiActivity = (Activity) activity;
                    applyPinEntryActivity(success, progress, error, uiActivity);
                }

                public void applyPinEntryActivity(boolean success, ECLTransactionProgress progress, ECCError error, Activity uiActivity) {
                    // Uses the reader held at callback time, not the one held when the prompt
                    // began.
                    cardReader.getImpl().setPinEntryActivity(uiActivity);
                }

                @Override
                public void completed(boolean success,
                                      ECLTransactionProgress completedProgress,
                                      ECCError error)
                {
                    // nothing
                }
            });
        }
    }

    /**
     * A transaction is notifying the UI framework of a need to update PIN entry prompting.
     * @param pinEntryLocale
     * @param pinCallActionIdentifier
     */
    @Override
    public void transactionPinEntryPromptUpdate(
            ECLLanguageInformation pinEntryLocale, int pinCallActionIdentifier)
    {
        // The prompt update is sent with no listener, so its result is not observed.
        final ECLUiFramework uiFramework = ECLCommerce.getUiFramework();
        if (uiFramework != null)
        {
            logger.info("transactionPinEntryPromptUpdate invokes ui framework");

            uiFramework.updatePinEntryPrompt(pinEntryLocale, pinCallActionIdentifier, null);
        }
    }

    /**
     * Connection, reboot error, update progress and contactless result events need no action here.
     */
    @Override
    public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) {

    }

    @Override
    public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError error) {

    }

    @Override
    public void cardReaderUpdateProgress(ECLCardReaderInterface cardReader, int percentComplete, ECLCardReaderUpdateOperation updateOperation) {

    }

    @Override
    public void transactionEmvContactlessReadResultUpdate(ECLLanguageInformation language, EmvContactlessReadResult result) {

    }


}
