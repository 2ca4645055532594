/*
 * Keeps a card reader's current state as a reference to one of a fixed set of shared state
 * objects, and drives most reader requests through that object. Most public methods post a
 * runnable to the work dispatcher. That runnable reads currentState, builds a listener and, under
 * stateLock, asks the state to run the step. The state answers through started, progress,
 * completed, failed, alreadyThere or inProgress, and those callbacks move currentState with
 * setState and pass results to app listeners wrapped with the callback dispatcher. Many operations
 * save the state their runnable saw and restore it when they end. Transactions run through the
 * inner TransactionListener, held in transactionListener from started until completed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card Reader State Machine
 * Maintains the current state of the reader. Asynchronously makes transitions between one state to another.
 * Listens for changes in the reader and updates the transaction listener when appropriate.
 */
class CardReaderStateMachine {

    /**
     * Delay before transactionFinalized is posted on the callback dispatcher in the
     * signature-capture route of startTransaction. At 6000 ms, the app hears finalized six seconds
     * after the completed or error callback, whichever the signature retrieval produced.
     */
    private static final int FINALIZE_DELAY_MILLIS = 6000;

    /**
     * Each state is one static instance shared by every machine in the process, so states are
     * compared with == throughout, as in setState and isWaitingForCardResponse. The
     * package-private ones can be set or tested by other classes in the package; the private ones
     * below are entered only from this class.
     */
    static final CardReaderStateCommands disconnectedState = new CardReaderDisconnectedState();
    static final CardReaderStateCommands connectingState = new CardReaderConnectingState();
    static final CardReaderStateCommands connectedState = new CardReaderConnectedState();
    static final CardReaderStateCommands initializingState = new CardReaderInitializingState();
    static final CardReaderStateCommands initializedState = new CardReaderInitializedState();
    static final CardReaderStateCommands disconnectingState = new CardReaderDisconnectingState();
    static final CardReaderStateCommands updatingState = new CardReaderUpdatingState();
    static final CardReaderStateCommands updatingKeysState = new CardReaderUpdatingKeysState();
    static final CardReaderStateCommands resettingState = new CardReaderResettingState();
    static final CardReaderStateCommands rebootingState = new CardReaderRebootingState();

    /**
     * Entered by restartCardRead before the restart request goes to the reader impl, and by
     * TransactionListener.started when a prompted transaction begins.
     */
    private static final CardReaderStateCommands transactionStartedState = new CardReaderTransactionStartedState();

    /**
     * Each waiting state is entered by a TransactionListener callback just before the app is asked
     * for input. The app's answer is posted back to the work dispatcher, and when it takes
     * stateLock it finds the matching state and calls that state's select or provide method.
     */
    private static final CardReaderStateCommands waitingRequestedSessionKeysState = new CardReaderWaitingRequestedSessionKeysState();
    private static final CardReaderStateCommands waitingApplicationSelectionState = new CardReaderWaitingApplicationSelectionState();
    private static final CardReaderStateCommands waitingPaymentTypeSelectionState = new CardReaderWaitingPaymentTypeSelectionState();
    private static final CardReaderStateCommands waitingAccountTypeSelectionState = new CardReaderWaitingAccountTypeSelectionState();
    private static final CardReaderStateCommands cardEligibilityLookupWaitingState = new CardReaderCardEligibilityLookupWaitingForResponseState();
    /**
     * The EMV and mag stripe waiting-on-response states, together with the disconnected variant of
     * each, are exactly the four states isWaitingForCardResponse reports. The canceled and error
     * EMV variants are not part of that set.
     */
    private static final CardReaderStateCommands emvTransactionWaitingOnResponseState = new CardReaderEmvTransactionWaitingOnResponseState();
    private static final CardReaderStateCommands canceledEmvTransactionWaitingState = new CardReaderCanceledEmvTransactionWaitingOnResponseState();
    private static final CardReaderStateCommands errorWhileEmvTransactionWaitingState = new CardReaderErrorWhileEmvTransactionWaitingOnResponseState();
    private static final CardReaderStateCommands disconnectWhileEmvTransactionWaitingState = new CardReaderDisconnectWhileEmvTransactionWaitingOnResponseState();
    private static final CardReaderStateCommands magStripeTransactionWaitingOnResponseState = new CardReaderMagStripeTransactionWaitingOnResponseState();
    private static final CardReaderStateCommands disconnectedWhileMagStripeTransactionWaitingState = new CardReaderDisconnectedWhileMagStripeTransactionWaitingOnResponseState();
    /**
     * Busy state for pin, signature, user input, configuration, amount confirmation, MAC
     * calculation, status refresh and every runOnDemandOperation call. Card data retrieval and its
     * cancel use onDemandCardReadInProgressState instead, and key updates, MAC validation and
     * session key loading use updatingKeysState.
     */
    static final CardReaderStateCommands onDemandOperationInProgressState = new CardReaderOnDemandOperationInProgressState();
    static final CardReaderStateCommands onDemandCardReadInProgressState = new CardReaderOnDemandCardReadInProgressState();
    /**
     * Entered only by TransactionListener.handlingEmvTransactionOutcome.
     */
    private static final CardReaderStateCommands emvTransactionAuthorizationConfirmedState = new CardReaderEmvTransactionAuthorizationConfirmedState();

    private static final Logger logger = LoggerFactory.getLogger(CardReaderStateMachine.class);
    /**
     * Static and shared by all machines; messages use the {} placeholder form of the wrapped slf4j
     * logger, as in setState.
     */
    static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CardReaderStateMachine.class.getName());

    /**
     * One shared error object returned wherever the reader connection is not secured.
     * TransactionListener.failed checks for this code and then skips completed, so an unsecured
     * rejection reports the error to the app without choosing an end state for the transaction.
     */
    private static final ECLCommerceError operationNotAllowedUnsecuredError = new ECLCommerceError(ECLCommerceError.Codes.ECLOperationNotAllowedUnsecuredChannel);

    /**
     * callbackDispatcher comes from the caller and is given to each app-listener wrapper and used
     * for the delayed finalize. workDispatcher is taken from the commerce factories and runs each
     * state step that the public methods post.
     */
    private final ECLDispatcher callbackDispatcher;
    private final ECLDispatcher workDispatcher;
    /**
     * Fan-out to the registered card reader and device status listeners. Both are built around
     * callbackDispatcher in the constructor, and registration through the add and remove methods
     * takes no lock and leaves the state alone.
     */
    final CardReaderListenersDispatcher cardReaderListenerDispatcher;
    final DeviceStatusListenerBroadcaster deviceStatusListenerDispatcher;

    /**
     * The state object each step is routed to. Writes go through setState. isAvailable, isIdle,
     * the canCancelTransaction check, readCardWhenInitialized and the initialize runnable read it
     * without stateLock.
     */
    CardReaderStateCommands currentState;
    /**
     * The listener of the transaction in progress, or null when none. TransactionListener.started
     * stores itself here, and completed clears it unless completed moves to a pending nextState
     * other than disconnectedState. isTransactionActive and cancelTransaction treat null as no
     * transaction and stop.
     */
    StateMachineTransactionStateListener transactionListener;
    /**
     * At most one disconnect listener is registered with the reader impl at a time.
     * registerDisconnectListener does nothing while this is non-null. Each
     * DisconnectedStateListener outcome removes it from the impl and sets it back to null, so a
     * later initialization can register again.
     */
    private CardReaderImplInterface.DisconnectListener disconnectListener;

    boolean pendingFlag;
    /**
     * Set by readCardWhenInitialized. setState clears pendingReaderAttach once the deferred update
     * is posted, but pendingReader stays set.
     */
    private CardReader pendingReader = null;
    private boolean pendingReaderAttach = false;

    /**
     * Guards state transitions and most listener callbacks. Java monitors are reentrant, so
     * callbacks such as alreadyThere that hold it and then call completed, which takes it again,
     * do not deadlock.
     */
    final Object stateLock = new Object();

    /**
     * Starts in disconnectedState. currentState is still null at this point, so setState passes
     * its equality check and logs the move from null.
     */
    CardReaderStateMachine(ECLDispatcher callbackDispatcher) {
        this.callbackDispatcher = callbackDispatcher;
        this.workDispatcher = ECLCommerce.commerceFactories.getDispatcher();
        this.cardReaderListenerDispatcher = new CardReaderListenersDispatcher(callbackDispatcher);
        this.deviceStatusListenerDispatcher = new DeviceStatusListenerBroadcaster(callbackDispatcher);
        setState(disconnectedState);
    }

    public void addCardReaderListener(ECLCardReaderListener listener) {
        cardReaderListenerDispatcher.addListener(listener);
    }

    public void removeCardReaderListener(ECLCardReaderListener listener) {
        cardReaderListenerDispatcher.removeListener(listener);
    }

    public void addDeviceStatusListener(ECLDeviceStatusListener listener) {
        deviceStatusListenerDispatcher.addListener(listener);
    }

    public void removeDeviceStatusListener(ECLDeviceStatusListener listener) {
        deviceStatusListenerDispatcher.removeListener(listener);
    }

    /**
     * A call with the current state returns before logging, so re-entering initializedState does
     * not start the pending read again. Most callers hold stateLock. The constructor,
     * restartCardRead, the retrieveCardData rejections, the disconnect callbacks and
     * cancelWhileWaitingForEmvResponse call it without the lock.
     */
    void setState(CardReaderStateCommands newState) {
        CardReaderStateCommands oldState = currentState;
        if (newState == oldState) {
            return;
        }
        commerceLogger.info("setting state to {} from {}", newState, oldState);
        this.currentState = newState;
        // a read requested while the reader was busy runs once it is initialized
        if (newState == initializedState && pendingReaderAttach) {
            // update only posts to the work dispatcher, so the update runs after this transition
            // and the caller's lock are released. The flag is cleared before the update starts, and
            // pendingReader itself is kept.
            update(pendingReader, false);
            pendingReaderAttach = false;
        }
    }

    /**
     * Reads currentState once into a local, so the null check and the call use the same object.
     * The result is the state's isBusy answer, or false when no state is set.
     */
    public boolean isAvailable() {
        final CardReaderStateCommands state = currentState;
        if (state != null) {
            return state.isBusy();
        }
        return false;
    }

    /**
     * Answers with the current state's isConnected. There is no null check, so it relies on the
     * constructor having set disconnectedState.
     */
    public boolean isIdle() {
        return (currentState.isConnected());
    }

    /**
     * Listeners hear cardReaderConnectedAndWillInitialize before the work is posted. initialize then
     * runs on the work dispatcher and reads currentState without stateLock. A failure with a null
     * error is reported as ECLCardReaderUnknownError, and the machine falls back to connectedState
     * rather than disconnectedState.
     */
    final void initializeConnectedReader(final CardReader cardReader, final boolean doCardRead) {
        cardReaderListenerDispatcher.cardReaderConnectedAndWillInitialize(cardReader);
        // initialize is called on whatever state is current when the runnable runs, not on
        // connectedState specifically. Its listener is what moves the machine through
        // initializingState to initializedState or back to connectedState.
        workDispatcher.postRunnable(() -> currentState.initialize(cardReader, new StateMachineStateListener() {

            @Override
            public void started() {
                synchronized (stateLock) {
                    CardReaderStateCommands currentState = CardReaderStateMachine.this.currentState;
                    // A disconnect already under way when initialization starts still gets a
                    // disconnect listener, so the reader's later disconnect is observed. The state
                    // then moves to initializingState regardless and replaces disconnectingState.
                    if (currentState == disconnectingState) {
                        commerceLogger.info("initialize Connected Reader started while disconnecting");
                        registerDisconnectListener(cardReader);
                    }
                    setState(initializingState);
                }
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                // Initialization progress goes to the card reader listeners without taking the
                // lock.
                cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
            }

            @Override
            public void completed() {
                synchronized (stateLock) {
                    // The disconnect listener is in place before setState below can post a pending
                    // card-read update, and before listeners hear that the reader is initialized.
                    registerDisconnectListener(cardReader);
                    setState(initializedState);
                    // Warns when readCardWhenInitialized stored a reader at any point before this
                    // completion.
                    if (pendingReader != null) {
                        commerceLogger.warn("initializeConnectedReader.completed: readCard() was called by the app during initialization");
                    }
                    // Listeners hear the initialized event together with the connection reason
                    // that the reader impl reports.
                    cardReaderListenerDispatcher.cardReaderInitialized(cardReader, cardReader.getImpl().getConnectedReason());
                    // With doCardRead the read runs as an update posted to the work dispatcher. It
                    // starts after this callback releases stateLock, and captures initializedState
                    // as the state it returns to.
                    if (doCardRead) {
                        update(cardReader, false);
                    }
                }
            }

            @Override
            public void failed(ECCError error) {
                synchronized (stateLock) {
                    ECCError reportedError = error;
                    if (reportedError == null) {
                        reportedError = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnknownError);
                    }
                    cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, reportedError);
                    setState(connectedState);
                }
            }

            @Override
            public void alreadyThere() {
                // make this a no-op for now... we don't expect this to happen
            }

            @Override
            public void inProgress() {
                // make this a no-op for now
            }
        }));
    }

    /**
     * Ask to connect and initialize the reader, preparing it to read a card.
     *
     * @param reader       the reader to use
     * @param doCardRead   specifies if the read should be done as part of this initialization
     */
    public void connectAndInitialize(final CardReader reader, final boolean doCardRead) {
        commerceLogger.debug("CardReaderStateMachine connectAndInitialize starts");
        // Inside the anonymous listener, this names the listener, so the machine is kept in a
        // local for ReaderConnectionStateListener, which receives it in two parameter positions.
        CardReaderStateMachine machine = this;
        // The connect is driven by whatever state is current when the runnable runs, through its
        // runStateStep; started then marks the machine as connecting.
        workDispatcher.postRunnable(() -> currentState.runStateStep(reader, new StateMachineStateListener() {

            @Override
            public void started() {
                synchronized (stateLock) {
                    setState(connectingState);
                }
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                cardReaderListenerDispatcher.cardReaderProgress(reader, progress);
            }

            @Override
            public void completed() {
                // the connect listener's completion: connected state, then initialization
                new ReaderConnectionStateListener(machine, machine, reader, doCardRead).completed();
            }

            // Unlike a failed initialization, which falls back to connectedState, a failed connect
            // goes back to disconnectedState. A null error is replaced with
            // ECLCardReaderUnknownError before the listeners hear it.
            @Override
            public void failed(ECCError error) {
                synchronized (stateLock) {
                    ECCError reportedError = error;
                    if (reportedError == null) {
                        reportedError = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnknownError);
                    }
                    cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(reader, reportedError);
                    setState(disconnectedState);
                }
            }

            @Override
            public void alreadyThere() {
                // make this a no-op for now... we don't expect this to happen
            }

            @Override
            public void inProgress() {
                // make this a no-op for now
            }

        }));
    }

    /**
     * Registers at most one listener. While disconnectListener is non-null, a second call does
     * nothing, even for a different cardReader, and the callbacks keep the reader from the first
     * call.
     */
    final void registerDisconnectListener(CardReader cardReader) {
        if (disconnectListener == null) {
            disconnectListener = new CardReaderImplInterface.DisconnectListener() {

                @Override
                public void onReconnectingDevice() {
                    // Reconnect attempts are only forwarded to the listeners; the state is not
                    // changed.
                    cardReaderListenerDispatcher.cardReaderReconnect(cardReader);
                }

                @Override
                public void onDisconnect(ECLDeviceConnectionChangeReason reason) {
                    // The current state decides, through waitForReconnect, which of the four
                    // DisconnectedStateListener outcomes applies.
                    currentState.waitForReconnect(cardReader, new DisconnectedStateListener() {

                        @Override
                        public void disconnected() {
                            //there can be an active transaction, until it's final
                            ECLCardReaderTransactionInterface activeTransaction = cardReader.getActiveTransaction();
                            // Listeners learn whether a transaction was still active when the
                            // reader went away, along with the reason given by the reader impl.
                            cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, activeTransaction != null, reason);
                            cardReader.getImpl().removeDisconnectListener(disconnectListener);

                            // With an active transaction, this callback leaves currentState to the
                            // cancel it starts. Without one, it sets disconnectedState itself.
                            if (activeTransaction != null) {
                                // cleanup active transaction
                                cardReader.cancelCurrentTransaction(true);
                            } else {
                                setState(disconnectedState);
                            }

                            // clean up
                            disconnectListener = null;
                            // Of the four outcomes, only this one tells device status listeners
                            // that the connection is DISCONNECTED.
                            deviceStatusListenerDispatcher.deviceConnectionStateChanged(cardReader, ECLDeviceConnectionState.DISCONNECTED);
                        }

                        @Override
                        public void disconnectAfterEmvConfirmation() {
                            // After EMV authorization was confirmed, an active transaction is
                            // canceled as a disconnect. Without one, the error is logged, the
                            // machine drops to disconnectedState, and listeners are told that no
                            // transaction was active.
                            if (cardReader.getActiveTransaction() != null) {
                                cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, true, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
                                cardReader.cancelCurrentTransaction(true);
                            } else {
                                commerceLogger.error("emv confirmation but no txn");
                                setState(disconnectedState);
                                cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, false, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
                            }
                            // The listener is removed from the impl and cleared whichever branch
                            // ran, which lets registerDisconnectListener add a new one later.
                            cardReader.getImpl().removeDisconnectListener(disconnectListener);
                            disconnectListener = null;
                        }

                        @Override
                        public void disconnectAfterEmvResponse() {
                            // Stores the disconnect as the transaction's error only when none was
                            // recorded, so an earlier error survives and is the one later
                            // reported.
                            if (transactionListener != null && transactionListener.getError() == null) {
                                ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected);
                                transactionListener.setError(error);
                            }
                            // The machine stays in a waiting-on-response variant, so
                            // isWaitingForCardResponse still reports true. The transaction is not
                            // canceled here.
                            setState(disconnectWhileEmvTransactionWaitingState);
                            cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, true, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
                            cardReader.getImpl().removeDisconnectListener(disconnectListener);
                            disconnectListener = null;
                        }

                        @Override
                        public void disconnectAfterMagStripeResponse() {
                            // Same as the EMV response case, except no error is recorded on the
                            // transaction listener.
                            setState(disconnectedWhileMagStripeTransactionWaitingState);
                            cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, true, ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
                            cardReader.getImpl().removeDisconnectListener(disconnectListener);
                            disconnectListener = null;
                        }

                    });
                }

            };
            cardReader.getImpl().addDisconnectListener(disconnectListener);
        }

    }

    /**
     * True in the EMV and mag stripe waiting-on-response states and in their disconnected
     * variants; the canceled and error EMV variants give false. Reads currentState once, without
     * stateLock.
     */
    final boolean isWaitingForCardResponse() {
        CardReaderStateCommands state = currentState;
        return state == emvTransactionWaitingOnResponseState ||
                state == magStripeTransactionWaitingOnResponseState ||
                state == disconnectedWhileMagStripeTransactionWaitingState ||
                state == disconnectWhileEmvTransactionWaitingState;
    }

    /**
     * The work is done by the current state's disconnect. started moves to disconnectingState.
     * completed reports cardReaderDisconnected with reason NONE and does not set a state here.
     * failed restores the state read when the runnable ran, and alreadyThere counts as completed.
     */
    public void disconnect(CardReader cardReader) {
        workDispatcher.postRunnable(() -> {
            // Remembered before disconnect runs, so that failed can put the machine back where it
            // was.
            CardReaderStateCommands state = currentState;
            state.disconnect(cardReader, new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        commerceLogger.debug("readDeviceInformation:started CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        setState(CardReaderStateMachine.disconnectingState);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    commerceLogger.debug("readDeviceInformation:progress CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());

                    cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    commerceLogger.debug("readDeviceInformation:completed CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                    synchronized (stateLock) {
                        cardReaderListenerDispatcher.cardReaderDisconnected(cardReader, false, ECLDeviceConnectionChangeReason.NONE);
                    }
                }

                @Override
                public void alreadyThere() {
                    commerceLogger.debug("readDeviceInformation:alreadyThere CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                    synchronized (stateLock) {
                        completed();
                    }
                }

                @Override
                public void inProgress() {
                    commerceLogger.debug("readDeviceInformation:inProgress CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                    synchronized (stateLock) {
                        // A disconnect already under way is reported as
                        // ECLCardReaderOperationInProgress through the connection error callback,
                        // and the state is left alone.
                        cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        commerceLogger.debug("readDeviceInformation:failed CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());

                        cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, error);
                        commerceLogger.debug("Set up state to state:" + state.getClass().getSimpleName());
                        setState(state);
                    }
                }
            });
        });
    }

    /**
     * The state to return to is read when the runnable runs, not when update is called. The
     * update listener (ReaderUpdateStateListener) tells the card reader listeners that the update
     * will start and how it goes; completed restores that state, which tells them how it ended (the
     * initialized state with cardReaderUpdateSucceeded), and failed reports the error through it.
     */
    public void update(final CardReader cardReader, final boolean forceSoftwareUpdate) {
        workDispatcher.postRunnable(() -> {
            // When this update comes from setState's pending-read path or from
            // initializeConnectedReader's completed, the runnable runs after those transitions.
            // The state captured here is then initializedState, and the update's completion
            // returns there.
            CardReaderStateCommands state = currentState;
            UpdateListener stateListener = new UpdateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        setState(updatingState);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    cardReaderListenerDispatcher.cardReaderProgress(cardReader, progress);
                }

                @Override
                public void requiresCertificateInfo() {
                    commerceLogger.info("readCard requires certificate info");
                }

                @Override
                public void requiresManualReboot() {
                    commerceLogger.info("readCard requires manual reboot");
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        setState(state);
                    }
                }

                @Override
                public void alreadyThere() {
                    completed();
                }

                @Override
                public void inProgress() {
                    commerceLogger.info("readCard already in progress");
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        setState(state);
                        cardReaderListenerDispatcher.cardReaderUpdateError(cardReader, error);
                    }
                }
            };
            synchronized (stateLock) {
                // forceSoftwareUpdate is passed to applyUpdate unchanged.
                currentState.applyUpdate(cardReader, new ReaderUpdateStateListener(this, cardReader, state), forceSoftwareUpdate);
            }
        });
    }

    public void startDevicePairing(final CardReader cardReader, final ECLDevicePairingListener listener) {
        // The app listener is wrapped once on the caller's thread, and each pairing callback goes
        // to the wrapper built with callbackDispatcher. Pairing has no secured-channel check.
        final DevicePairingListenerDispatcher listenerDispatcher = new DevicePairingListenerDispatcher(listener, callbackDispatcher);
        workDispatcher.postRunnable(() -> {
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        // The start of pairing is announced to all card reader listeners as a
                        // connecting event, while later pairing progress goes only to the pairing
                        // listener.
                        cardReaderListenerDispatcher.cardReaderProgress(cardReader, ECLTransactionProgress.CARD_READER_CONNECTING_STARTED);
                        commerceLogger.debug("CardReaderStateMachine startDevicePairing current state started: " +
                                "" + currentState.getClass().getSimpleName());
                        setState(connectingState);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        commerceLogger.debug("CardReaderStateMachine startDevicePairing current state completed: " + currentState.getClass().getSimpleName());
                        // Success is reported with a null result and leaves currentState unchanged
                        // here.
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        commerceLogger.debug("CardReaderStateMachine startDevicePairing current state failed: " + currentState.getClass().getSimpleName());
                        listenerDispatcher.deviceOperationError(cardReader, error);
                        // A failed pairing drops the machine to disconnectedState.
                        setState(disconnectedState);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        commerceLogger.debug("CardReaderStateMachine startDevicePairing current state alreadyThere: " + currentState.getClass().getSimpleName());
                        completed();
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        commerceLogger.debug("CardReaderStateMachine startDevicePairing current state inProgress: " + currentState.getClass().getSimpleName());
                        // An overlapping pairing is rejected with ECLCardReaderOperationInProgress
                        // and no state change.
                        listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

            };
            synchronized (stateLock) {
                currentState.pair(cardReader, stateListener);
            }
        });

    }

    public void resetCardReader(final CardReader cardReader) {
        workDispatcher.postRunnable(() -> {
            // Captured before the secured-channel check. An unsecured reader gets
            // operationNotAllowedUnsecuredError at once, and the state is not touched.
            CardReaderStateCommands state = currentState;
            if (!cardReader.isConnectionSecured()) {
                cardReaderListenerDispatcher.cardReaderResetError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        commerceLogger.debug("resetCardReader:started CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        setState(CardReaderStateMachine.resettingState);
                    }
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        commerceLogger.debug("resetCardReader:completed CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        // Listeners hear cardReaderDidReset before the state saved when the
                        // runnable ran is restored.
                        cardReaderListenerDispatcher.cardReaderDidReset(cardReader);
                        setState(state);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        commerceLogger.debug("resetCardReader:alreadyThere CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        // alreadyThere counts as a finished reset, so listeners still receive
                        // cardReaderDidReset and the saved state comes back.
                        completed();
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        commerceLogger.debug("resetCardReader:inProgress CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        // inProgress reports an error but, unlike failed, does not restore the
                        // saved state.
                        cardReaderListenerDispatcher.cardReaderResetError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        commerceLogger.debug("resetCardReader:failed CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());

                        cardReaderListenerDispatcher.cardReaderResetError(cardReader, error);
                        setState(state);
                    }
                }

            };
            synchronized (stateLock) {
                currentState.reset(cardReader, stateListener);
            }
        });
    }

    /**
     * The reboot is driven by the state's reboot. It uses the same secured-channel check and
     * restore rules as resetCardReader.
     */
    public void rebootCardReader(final CardReader cardReader) {
        workDispatcher.postRunnable(() -> {
            CardReaderStateCommands state = currentState;
            if (!cardReader.isConnectionSecured()) {
                cardReaderListenerDispatcher.cardReaderRebootError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }

            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        commerceLogger.debug("rebootCardReader:started CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        setState(CardReaderStateMachine.rebootingState);
                    }
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        commerceLogger.debug("rebootCardReader:completed CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        // Listeners hear cardReaderWillReboot when the reboot step completes, and
                        // only then does the saved state come back.
                        cardReaderListenerDispatcher.cardReaderWillReboot(cardReader);
                        CardReaderStateMachine.this.setState(state);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        commerceLogger.debug("rebootCardReader:alreadyThere CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        completed();
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        commerceLogger.debug("rebootCardReader:inProgress CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        cardReaderListenerDispatcher.cardReaderRebootError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        commerceLogger.debug("rebootCardReader:failed CardReaderStateMachine current action: " + currentState.getClass().getSimpleName());
                        cardReaderListenerDispatcher.cardReaderRebootError(cardReader, error);
                        setState(state);
                    }
                }

            };
            synchronized (stateLock) {
                currentState.reboot(cardReader, stateListener);
            }
        });
    }

    /**
     * Runs on the caller's thread, not the work dispatcher, and moves to transactionStartedState
     * before the secured-channel check. The new TransactionListener is not stored in
     * transactionListener here; that happens only if its started callback is called.
     */
    public void restartCardRead(CardReader cardReader, ECLCardReaderInterface.RestartCardReadReason reason, ECLCardReaderTransactionListener listener, ECLCardReaderTransactionInterface cardReadTxn) {
        setState(transactionStartedState);
        DispatchingCardReaderTransactionListener dispatchingTransactionListener = new DispatchingCardReaderTransactionListener(listener, callbackDispatcher);
        TransactionListener transactionStateListener = new TransactionListener(cardReader, dispatchingTransactionListener);
        if (!cardReader.isConnectionSecured()) {
            // On an unsecured channel the listener reports the error. TransactionListener.failed
            // skips completed for this code, so no further state change follows from here.
            transactionStateListener.failed(operationNotAllowedUnsecuredError);
            return;
        }
        // The transaction is cast to CardReaderTransaction, so any other implementation of the
        // interface throws ClassCastException at this point.
        cardReader.getImpl().restartCardRead(reason, transactionStateListener, (CardReaderTransaction) cardReadTxn);
    }

    /**
     * There are two routes. Signature capture skips the state machine's transaction flow and is
     * served by retrieveSignature. Every other transaction type is prompted by the current state
     * on the work dispatcher.
     */
    public void startTransaction(final CardReader cardReader, final ECLCardReaderTransactionListener listenerParam, final ECLUiFrameworkListener uiFrameworkListener, final ECLCardReaderTransactionDetails details) {

        // routing for signature capture
        if (details.getType() == ECLTransactionType.SIGNATURE_CAPTURE) {
            // On this route the app listener is called directly, not through a
            // DispatchingCardReaderTransactionListener, and always with a null transaction. The
            // calls happen wherever the signature listener wrapper delivers them.
            retrieveSignature(cardReader, new ECLCardReaderRetrieveSignatureListener() {
                @Override
                public void deviceOperationCompleted(ECLCardReaderInterface readerInterface, ECLSignatureData data) {
                    // success. pass data to listener & chain a close
                    ECLTransactionOutcome outcome = new ECLCardTransactionOutcome.Builder().build();
                    listenerParam.cardReaderSignatureProvided(cardReader, null, outcome, data);

                    // set the outcome to done and clean up
                    outcome.setSignatureSent(true);
                    listenerParam.cardReaderTransactionCompleted(cardReader, null, outcome);
                    // The finalized callback follows FINALIZE_DELAY_MILLIS later on the callback
                    // dispatcher, whether the signature was obtained or failed.
                    callbackDispatcher.postRunnableDelayed(() -> listenerParam.transactionFinalized(cardReader, null), FINALIZE_DELAY_MILLIS);
                }

                @Override
                public void deviceOperationError(ECLCardReaderInterface readerInterface, ECCError error) {
                    listenerParam.cardReaderTransactionError(cardReader, null, error);
                    callbackDispatcher.postRunnableDelayed(() -> listenerParam.transactionFinalized(cardReader, null), FINALIZE_DELAY_MILLIS);
                }

                @Override
                public void deviceOperationProgress(ECLCardReaderInterface readerInterface, ECLTransactionProgress progress) {
                    // no-op
                }
            });
            return;
        }
        // The wrappers are created inside the runnable under stateLock. The TransactionListener
        // becomes the machine's transactionListener only when the state calls its started.
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                DispatchingCardReaderTransactionListener dispatchingTransactionListener = new DispatchingCardReaderTransactionListener(listenerParam, callbackDispatcher);
                DispatchingUiFrameworkListener dispatchingUiFrameworkListener = new DispatchingUiFrameworkListener(uiFrameworkListener, callbackDispatcher);
                TransactionListener transactionStateListener = new TransactionListener(cardReader, dispatchingTransactionListener);
                if (!cardReader.isConnectionSecured()) {
                    transactionStateListener.failed(operationNotAllowedUnsecuredError);
                    return;
                }
                commerceLogger.info("CardReaderStateMachine.startTransaction cardReaderState is " + currentState.getClass().getSimpleName());
                // If the state answers alreadyThere or inProgress, TransactionListener reports
                // ECLTransactionInProgress and then runs completed.
                currentState.promptTransaction(cardReader, transactionStateListener, dispatchingUiFrameworkListener, details);
            }
        });
    }

    /**
     * Like the provide, select and confirm methods below, except provideCardEligibilityInfo, this
     * posts to the work dispatcher, takes stateLock and checks isTransactionActive. Only then does
     * it hand the current transactionListener to the state, so a stale or foreign transaction
     * stops before reaching the state object.
     */
    public void reportTransactionError(final CardReader cardReader,
                                       final ECLCardReaderTransactionInterface transaction, final ECCError error) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                if (!isTransactionActive(cardReader, transaction)) {
                    return;
                }
                currentState.failTransaction(cardReader, transaction, error, transactionListener);
            }
        });
    }

    public void provideCardEligibilityInfo(final CardReader cardReader,
                                           final ECLCardReaderTransactionInterface transaction, final ECLCardEligibilityInfo cardInfo) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                // Unlike its neighbors, this skips isTransactionActive, so the state receives
                // transactionListener even when it is null or when the given transaction is not
                // the active one.
                currentState.checkCardEligibility(cardReader, transaction, cardInfo, transactionListener);
            }
        });
    }

    public void provideEmvOutcome(final CardReader cardReader,
                                  final ECLCardReaderTransactionInterface transaction,
                                  final ECLEmvCardTransactionOutcome outcome) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                // A null outcome is logged as a warning but still goes to the state's
                // completeEmvTransaction once the transaction check passes.
                if (outcome != null) {
                    commerceLogger.debug("received emv outcome: {}", outcome.simpleDescription());
                } else {
                    commerceLogger.warn("received emv outcome... no outcome");
                }
                if (!isTransactionActive(cardReader, transaction)) {
                    return;
                }
                currentState.completeEmvTransaction(cardReader, transaction, outcome, transactionListener);
            }
        });
    }

    public void provideTransactionOutcome(final CardReader cardReader,
                                          final ECLCardReaderTransactionInterface transaction,
                                          final ECLCardTransactionOutcome outcome) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                if (!isTransactionActive(cardReader, transaction)) {
                    return;
                }
                currentState.completeCardTransaction(cardReader, transaction, outcome, transactionListener);
            }
        });
    }

    public void confirmTransaction(final CardReader cardReader,
                                   final ECLCardReaderTransactionInterface transaction) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                if (!isTransactionActive(cardReader, transaction)) {
                    return;
                }
                // The state's startTransaction resumes the transaction; provideSessionKeys also
                // calls this after the keys are loaded.
                currentState.startTransaction(cardReader, transaction, transactionListener);
            }
        });
    }

    /**
     * Selection answers go to the matching select method of the state, and the waiting state
     * entered by the needs callback decides how each one is handled.
     */
    public void selectApplication(final CardReader cardReader,
                                  final ECLCardReaderTransactionInterface transaction,
                                  final ECLEmvApplication application) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                if (!isTransactionActive(cardReader, transaction)) {
                    return;
                }
                currentState.selectEmvApplication(cardReader, transaction, application, transactionListener);
            }
        });
    }

    public void selectPaymentType(final CardReader cardReader,
                                  final ECLCardReaderTransactionInterface transaction,
                                  final ECLPaymentType paymentType) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                if (!isTransactionActive(cardReader, transaction)) {
                    return;
                }
                currentState.selectPaymentType(cardReader, transaction, paymentType, transactionListener);
            }
        });
    }

    public void selectAccountType(final CardReader cardReader,
                                  final ECLCardReaderTransactionInterface transaction,
                                  final ECLAccountType accountType) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                if (!isTransactionActive(cardReader, transaction)) {
                    return;
                }
                currentState.selectAccountType(cardReader, transaction, accountType, transactionListener);
            }
        });
    }

    /**
     * Answers needsConfigurationSessionKeys. The keys are loaded as an ordinary loadSessionKeys
     * operation, and the transaction is then resumed through confirmTransaction.
     */
    public void provideSessionKeys(final CardReader cardReader,
                                   final ECLCardReaderTransactionInterface transaction,
                                   final List<ECLSessionKey> sessionKeys) {
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                if (!isTransactionActive(cardReader, transaction)) {
                    return;
                }
                // Key loading is posted as a separate runnable, so it starts after this one
                // releases stateLock. Traced: after needsConfigurationSessionKeys the state is
                // waitingRequestedSessionKeysState. loadSessionKeys saves it, moves to
                // updatingKeysState and restores it on completion, and confirmTransaction then
                // calls startTransaction on it.
                loadSessionKeys(cardReader, sessionKeys, new ECLCardReaderLoadSessionKeysListener() {

                    @Override
                    public void deviceOperationCompleted(ECLCardReaderInterface readerInterface, String result) {
                        // resume the transaction once the keys are loaded
                        confirmTransaction((CardReader) readerInterface, transaction);
                    }

                    @Override
                    public void deviceOperationProgress(ECLCardReaderInterface readerInterface, ECLTransactionProgress progress) {
                    }

                    @Override
                    public void deviceOperationError(ECLCardReaderInterface readerInterface, ECCError error) {
                        // The null check covers a transaction that ended while the keys were
                        // loading.
                        synchronized (stateLock) {
                            if (transactionListener != null) {
                                transactionListener.transactionFailed(
                                        transaction,
                                        error);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * There are three outcomes. With no transactionListener it returns false silently. With no
     * active transaction it reports ECLTransactionNoneInProgress, and with a different active
     * transaction it reports ECLIllegalArgument, each against the caller's transaction and
     * followed by completed. That completed clears transactionListener and the reader's active
     * transaction and returns to initialized or disconnected, unless a nextState other than
     * disconnectedState is pending.
     */
    private boolean isTransactionActive(final CardReader cardReader,
                                        final ECLCardReaderTransactionInterface transaction) {
        if (transactionListener == null) {
            commerceLogger.info("CardReaderStateMachine: continueTransaction, no transactionListener set. ");
            return false;
        }
        if (cardReader.getActiveTransaction() == null) {
            transactionListener.transactionFailed(
                    transaction,
                    new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
            transactionListener.completed();
            return false;
        }
        // Identity, not equality, decides whether the given transaction is the active one.
        if (cardReader.getActiveTransaction() != transaction) {
            transactionListener.transactionFailed(
                    transaction,
                    new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument)
            );
            transactionListener.completed();
            return false;
        }
        return true;
    }

    /**
     * canCancelTransaction is checked on the caller's thread without stateLock, and a refusal
     * returns ECLTransactionUnavailable at once. A null return only means the cancel was queued.
     * Its result arrives through the transaction listener.
     */
    public ECCError cancelTransaction(final CardReader cardReader,
                                      final ECLCardReaderTransactionInterface transaction,
                                      final boolean isDisconnect,
                                      final boolean isCanceled) {
        if (!currentState.canCancelTransaction(cardReader, transaction, isCanceled)) {
            return new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionUnavailable);
        }
        workDispatcher.postRunnable(() -> {
            synchronized (stateLock) {
                if (transactionListener == null) {
                    commerceLogger.info("CardReaderStateMachine: cancelTransaction, no transactionListener set");
                    return;
                }
                // An unsecured channel reports the error to the transaction and skips the cancel
                // entirely, including the disconnect move below.
                if (!cardReader.isConnectionSecured()) {
                    transactionListener.failed(operationNotAllowedUnsecuredError);
                    return;
                }
                currentState.cancelTransaction(cardReader, transaction, transactionListener, isCanceled, isDisconnect);
                // A disconnecting cancel ends in disconnectedState whatever state
                // the state's cancelTransaction left. cancelWhileWaitingForEmvResponse leaves the
                // state alone in that case, so this line decides it.
                if (isDisconnect) {
                    setState(disconnectedState);
                }
            }
        });
        return null;
    }

    public void cancelRetrieveCardData(final CardReader cardReader,
                                       final ECLCardReaderCancelRetrieveCardDataListener listener) {
        // The wrapper is built inside the runnable, and the secured check comes before the state
        // is captured.
        workDispatcher.postRunnable(() -> {
            final CardReaderCancelRetrieveCardDataListenerDispatcher listenerDispatcher = new CardReaderCancelRetrieveCardDataListenerDispatcher(listener, callbackDispatcher);
            if (!cardReader.isConnectionSecured()) {
                listenerDispatcher.cardReaderCancelRetrieveCardDataDidFail(cardReader, operationNotAllowedUnsecuredError);
                return;
            }
            // The state that runs the cancel step, and the one restored when the cancel completes
            // or fails.
            final CardReaderStateCommands state = currentState;
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandCardReadInProgressState);
                        commerceLogger.debug("cancelRetrieveCardData started");
                    }
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        // The state is restored before the app hears that the cancel succeeded.
                        listenerDispatcher.cardReaderCancelRetrieveCardDataDidSucceed(cardReader);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        // alreadyThere reports success but, unlike completed, keeps whatever state
                        // is current.
                        listenerDispatcher.cardReaderCancelRetrieveCardDataDidSucceed(cardReader);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        commerceLogger.info("already in progress cancel retrieve card data");
                        listenerDispatcher.cardReaderCancelRetrieveCardDataDidFail(cardReader, new ECLCommerceError(ECLCommerceError.Codes
                                .ECLCardReaderOperationInProgress));
                    }
                }


                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.cardReaderCancelRetrieveCardDataDidFail(cardReader, error);
                    }
                }

            };
            synchronized (stateLock) {
                // Runs runStateStep on the captured state rather than reading currentState again.
                state.runStateStep(cardReader, stateListener);
            }
        });
    }

    /**
     * The entry-type set is filtered in place, so the caller's EnumSet loses the removed types.
     * The state's retrieveCardDataByEntry then receives what is left.
     */
    public void retrieveCardData(final CardReader cardReader,
                                 final EnumSet<ECLCardEntryType> allowedCardEntryTypes,
                                 final ECLCardReaderRetrieveCardDataListener listener) {

        workDispatcher.postRunnable(() -> {
            final CardReaderRetrieveCardDataListenerDispatcher listenerDispatcher = new CardReaderRetrieveCardDataListenerDispatcher(listener, callbackDispatcher);
            final CardReaderStateCommands state = currentState;
            if (!cardReader.isConnectionSecured()) {
                listenerDispatcher.deviceOperationError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }
            // entry types that cannot be read on demand are rejected when requested alone, dropped otherwise
            if (allowedCardEntryTypes.contains(ECLCardEntryType.EMV_CONTACT) && allowedCardEntryTypes.size() == 1) {
                listenerDispatcher.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READ_ERROR);
                // The state was captured just above, so this setState returns at its equality
                // check unless something moved the state in between; it runs without stateLock.
                setState(state);
                listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType));
                return;
            } else {
                allowedCardEntryTypes.remove(ECLCardEntryType.EMV_CONTACT);
            }
            if (allowedCardEntryTypes.contains(ECLCardEntryType.EMV_PROXIMITY) && allowedCardEntryTypes.size() == 1) {
                listenerDispatcher.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READ_ERROR);
                setState(state);
                listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType));
                return;
            } else {
                allowedCardEntryTypes.remove(ECLCardEntryType.EMV_PROXIMITY);
            }
            if (allowedCardEntryTypes.contains(ECLCardEntryType.MSD_PROXIMITY) && allowedCardEntryTypes.size() == 1) {
                listenerDispatcher.deviceOperationProgress(cardReader, ECLTransactionProgress.CARD_READ_ERROR);
                setState(state);
                listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType));
                return;
            } else {
                allowedCardEntryTypes.remove(ECLCardEntryType.MSD_PROXIMITY);
            }
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandCardReadInProgressState);
                        listenerDispatcher.deviceOperationStarted(cardReader);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, error);
                    }
                }
            };
            synchronized (stateLock) {
                // OnDemandCardReadStateListener receives the machine, the wrapper, the reader and
                // the state captured before filtering, which is the state to return to.
                currentState.retrieveCardDataByEntry(cardReader, new OnDemandCardReadStateListener(this, listenerDispatcher, cardReader, state), allowedCardEntryTypes);
            }
        });
    }

    /**
     * Follows the retrieveCardData pattern without entry filtering: a secured check, the state
     * captured, then the state's retrievePin with a PinEntryStateListener built from that state,
     * and the mag stripe data passed through.
     */
    public void retrievePin(final CardReader cardReader, final ECLMagStripeCardData magStripeData,
                            final ECLCardReaderRetrievePinListener listener) {

        workDispatcher.postRunnable(() -> {
            final CardReaderRetrievePinListenerDispatcher listenerDispatcher = new CardReaderRetrievePinListenerDispatcher(listener, callbackDispatcher);
            if (!cardReader.isConnectionSecured()) {
                listenerDispatcher.deviceOperationError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }

            final CardReaderStateCommands state = currentState;
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandOperationInProgressState);
                        listenerDispatcher.deviceOperationStarted(cardReader);
                    }

                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, error);
                    }
                }
            };
            synchronized (stateLock) {
                currentState.retrievePin(cardReader, new PinEntryStateListener(this, listenerDispatcher, cardReader, state), magStripeData);
            }
        });
    }

    /**
     * The result arrives apart from completion. providedSignature hands the signature to the app,
     * while completed only restores the saved state.
     */
    public void retrieveSignature(final CardReader cardReader, final ECLCardReaderRetrieveSignatureListener listener) {
        workDispatcher.postRunnable(() -> {
            final CardReaderRetrieveSignatureListenerDispatcher listenerDispatcher = new CardReaderRetrieveSignatureListenerDispatcher(listener, callbackDispatcher);
            if (!cardReader.isConnectionSecured()) {
                listenerDispatcher.deviceOperationError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }

            final CardReaderStateCommands state = currentState;
            RetrieveSignatureStateListener stateListener = new RetrieveSignatureStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandOperationInProgressState);
                        listenerDispatcher.deviceOperationStarted(cardReader);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        setState(state);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, error);
                    }
                }

                @Override
                public void providedSignature(ECLSignatureData signatureData) {
                    listenerDispatcher.deviceOperationCompleted(cardReader, signatureData);
                }
            };
            synchronized (stateLock) {
                // The local listener is handed to the state directly, so its callbacks above are
                // the ones that run.
                currentState.retrieveSignature(cardReader, stateListener);
            }
        });
    }

    public void retrieveUserInput(final CardReader cardReader, final ECLCardReaderOperationListener<String> listener,
                                  final ECLCardReaderUserInputType type) {

        workDispatcher.postRunnable(() -> {
            final CardReaderOperationListenerDispatcher<ECLCardReaderOperationListener<String>, String> listenerDispatcher = new CardReaderOperationListenerDispatcher<>(listener, callbackDispatcher);
            ECLCommerceError error = null;
            // The secured-channel check comes before the null-type check, so an unsecured reader
            // with a null type reports operationNotAllowedUnsecuredError.
            if (!cardReader.isConnectionSecured()) {
                error = operationNotAllowedUnsecuredError;
            } else if (type == null) {
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUserInputTypeInvalid);
            }
            if (error != null) {
                listenerDispatcher.deviceOperationError(cardReader, error);
                return;
            }

            final CardReaderStateCommands state = currentState;
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandOperationInProgressState);
                        listenerDispatcher.deviceOperationStarted(cardReader);

                        // Only PHONE_NUMBER maps to progress values, so other types emit no extra
                        // progress on start or on completion.
                        ECLTransactionProgress startedProgress = getUserInputProgress(type, true);
                        if (startedProgress != null) {
                            listenerDispatcher.deviceOperationProgress(cardReader, startedProgress);
                        }
                    }

                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        // Completion progress is sent before the state is restored and before
                        // deviceOperationCompleted.
                        ECLTransactionProgress completedProgress = getUserInputProgress(type, false);
                        if (completedProgress != null) {
                            listenerDispatcher.deviceOperationProgress(cardReader, completedProgress);
                        }

                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, error);
                    }
                }
            };
            synchronized (stateLock) {
                // UserInputStateListener receives the type and the saved state; the type is also
                // passed to the state's retrieveUserInput.
                currentState.retrieveUserInput(cardReader, new UserInputStateListener(this, listenerDispatcher, cardReader, type, state), type);
            }
        });
    }

    /**
     * Maps a user input type to its started or completed progress. PHONE_NUMBER with true gives
     * PHONE_NUMBER_ENTRY_STARTED, with false PHONE_NUMBER_ENTRY_COMPLETED, and any other type
     * gives null. A switch on a null type throws NullPointerException, which retrieveUserInput
     * avoids by rejecting null first.
     */
    ECLTransactionProgress getUserInputProgress(ECLCardReaderUserInputType type, boolean startedOrCompleted) {
        switch (type) {
            case PHONE_NUMBER:
                if (startedOrCompleted) {
                    return ECLTransactionProgress.PHONE_NUMBER_ENTRY_STARTED;
                } else {
                    return ECLTransactionProgress.PHONE_NUMBER_ENTRY_COMPLETED;
                }
        }
        return null;
    }

    /**
     * Unlike most on-demand operations, this has no secured-channel check. Progress brackets the
     * work with INIT_CONFIGURATION_STARTED and INIT_CONFIGURATION_COMPLETED, and completion
     * restores the state saved when the runnable ran.
     */
    public void configureCardReader(final CardReader cardReader, final ECLCardReaderOperationListener<String> listener,
                                    final ECLCardReaderConfiguration configuration) {

        workDispatcher.postRunnable(() -> {
            final CardReaderOperationListenerDispatcher<ECLCardReaderOperationListener<String>, String> listenerDispatcher = new CardReaderOperationListenerDispatcher<>(listener, callbackDispatcher);
            final CardReaderStateCommands state = currentState;
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandOperationInProgressState);
                        listenerDispatcher.deviceOperationStarted(cardReader);
                        listenerDispatcher.deviceOperationProgress(cardReader, ECLTransactionProgress.INIT_CONFIGURATION_STARTED);
                    }

                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        listenerDispatcher.deviceOperationProgress(cardReader, ECLTransactionProgress.INIT_CONFIGURATION_COMPLETED);
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, error);
                    }
                }
            };
            synchronized (stateLock) {
                currentState.applyConfiguration(cardReader, stateListener, configuration);
            }
        });
    }

    /**
     * The amount, type and PIN-bypass flag go to the state's confirmAmount.
     * AmountConfirmationStateListener also receives the raw app listener in addition to the
     * wrapper.
     */
    public void confirmAmount(final CardReader cardReader,
                              final ECLCardReaderConfirmAmountListener listener,
                              final ECLMoney amount, final ECLTransactionType type, final boolean enablePINBypassByTouch) {
        workDispatcher.postRunnable(() -> {
            final CardReaderOperationListenerDispatcher<ECLCardReaderConfirmAmountListener, ECLCardReaderAmountConfirmationResult> listenerDispatcher = new CardReaderOperationListenerDispatcher<>(listener, callbackDispatcher);
            if (!cardReader.isConnectionSecured()) {
                listenerDispatcher.deviceOperationError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }

            final CardReaderStateCommands state = currentState;
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandOperationInProgressState);
                        listenerDispatcher.deviceOperationStarted(cardReader);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));

                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, error);
                    }
                }
            };
            synchronized (stateLock) {
                currentState.confirmAmount(cardReader, new AmountConfirmationStateListener(this, amount, type, listenerDispatcher, cardReader, state, listener), amount, type, enablePINBypassByTouch);
            }
        });
    }

    /**
     * Shows a form with no secured-channel check and no state change. Completion hands the same
     * form object back, and alreadyThere and inProgress produce no callback.
     */
    public void showForm(final CardReader cardReader, final ECLCardReaderShowFormListener listener,
                         final ECLCardReaderInterface.Form form) {
        workDispatcher.postRunnable(() -> {
            final CardReaderShowFormListenerDispatcher listenerDispatcher = new CardReaderShowFormListenerDispatcher(listener, callbackDispatcher);
            StateMachineStateListener stateListener = new StateMachineStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        listenerDispatcher.deviceOperationStarted(cardReader);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    listenerDispatcher.deviceOperationCompleted(cardReader, form);
                }

                @Override
                public void failed(ECCError error) {
                    listenerDispatcher.deviceOperationError(cardReader, error);
                }

                @Override
                public void alreadyThere() {
                }

                @Override
                public void inProgress() {
                }

            };
            synchronized (stateLock) {
                currentState.showForm(cardReader, stateListener, form);
            }
        });
    }

    /**
     * Keys are written while the machine is in updatingKeysState. The outcome reaches the app
     * through updatedKeys, apart from completed, which only sends DEVICE_KEYS_UPDATE_COMPLETED and
     * restores the saved state.
     */
    public void updateKeys(final CardReader cardReader, final List<ECLPublicKeyData> publicKeys,
                           final String keySerialNumber, final ECLCardReaderUpdateKeysListener listener) {
        workDispatcher.postRunnable(() -> {
            final UpdateKeysListenerWrapper listenerWrapper = new UpdateKeysListenerWrapper(listener, callbackDispatcher);
            if (!cardReader.isConnectionSecured()) {
                listenerWrapper.deviceOperationError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }

            final CardReaderStateCommands state = currentState;
            UpdateKeysStateListener stateListener = new UpdateKeysStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        listenerWrapper.deviceOperationStarted(cardReader);
                        listenerWrapper.deviceOperationProgress(cardReader, ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED);
                        // The listener is told before the state moves, the reverse of the order
                        // used by most on-demand started callbacks.
                        CardReaderStateMachine.this.setState(updatingKeysState);
                    }

                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerWrapper.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        listenerWrapper.deviceOperationProgress(cardReader, ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED);
                        setState(state);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        // alreadyThere is reported as a completed operation with result FAILED.
                        listenerWrapper.deviceOperationCompleted(cardReader, ECLCardReaderKeysResult.FAILED);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerWrapper.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        setState(state);
                        listenerWrapper.deviceOperationError(cardReader, error);
                    }
                }

                @Override
                public void deviceUpdateProgress(int progress, ECLCardReaderUpdateOperation updateOperation) {
                    // Percent progress goes to the wrapper's own callback rather than as an
                    // ECLTransactionProgress value.
                    listenerWrapper.updateKeysPercentComplete(progress, updateOperation);
                }

                @Override
                public void updatedKeys(ECLCardReaderKeysResult result) {
                    listenerWrapper.deviceOperationCompleted(cardReader, result);
                }
            };
            synchronized (stateLock) {
                currentState.updateKeys(cardReader, stateListener, publicKeys, keySerialNumber);
            }
        });
    }

    /**
     * The computed MAC reaches the app through calculatedMacValue. completed only restores the
     * saved state and sends no progress.
     */
    public void calculateMacValue(final CardReader cardReader,
                                  final ECLMacValueData.MacType type,
                                  final ECCSensitiveDataInterface data,
                                  final boolean requiresResponse,
                                  final ECLCardReaderCalculateMacValueListener listener) {
        workDispatcher.postRunnable(() -> {
            final CardReaderMacValueListenerDispatcher listenerDispatcher = new CardReaderMacValueListenerDispatcher(listener, callbackDispatcher);
            if (!cardReader.isConnectionSecured()) {
                listenerDispatcher.cardReaderCalculateMacValueError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }

            final CardReaderStateCommands state = currentState;
            CalculateMacValueStateListener stateListener = new CalculateMacValueStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandOperationInProgressState);
                        listenerDispatcher.cardReaderProgress(cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_STARTED);
                    }

                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.cardReaderProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        // alreadyThere emits MAC_VALUE_CALCULATION_COMPLETED without any MAC
                        // result.
                        listenerDispatcher.cardReaderProgress(cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_COMPLETED);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.cardReaderCalculateMacValueError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.cardReaderCalculateMacValueError(cardReader, error);
                    }
                }

                @Override
                public void calculatedMacValue(ECLMacValueData response) {
                    listenerDispatcher.cardReaderCalculatedMacValue(cardReader, response);
                }
            };
            synchronized (stateLock) {
                currentState.calculateMacValue(cardReader, type, data, requiresResponse, stateListener);
            }
        });
    }

    /**
     * Validation uses updatingKeysState as its busy state. The verdict reaches the app through
     * validatedMacValue, and alreadyThere reports it as false.
     */
    public void validateMacValue(final CardReader cardReader,
                                 final ECLMacValueData.MacType type,
                                 final ECCSensitiveDataInterface data,
                                 final boolean isSessionKey,
                                 final ECCSensitiveDataInterface mac,
                                 final ECLCardReaderValidateMacValueListener listener) {
        workDispatcher.postRunnable(() -> {
            final MacValidationListenerWrapper listenerWrapper = new MacValidationListenerWrapper(listener, callbackDispatcher);

            if (!cardReader.isConnectionSecured()) {
                listenerWrapper.deviceOperationError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }

            final CardReaderStateCommands state = currentState;
            ValidateMacValueStateListener stateListener = new ValidateMacValueStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        listenerWrapper.deviceOperationStarted(cardReader);
                        listenerWrapper.deviceOperationProgress(cardReader, ECLTransactionProgress.DEVICE_VALIDATE_MAC_VALUE_STARTED);
                        CardReaderStateMachine.this.setState(updatingKeysState);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerWrapper.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        listenerWrapper.deviceOperationProgress(cardReader, ECLTransactionProgress.DEVICE_VALIDATE_MAC_VALUE_COMPLETED);
                        CardReaderStateMachine.this.setState(state);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerWrapper.deviceOperationCompleted(cardReader, false);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerWrapper.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerWrapper.deviceOperationError(cardReader, error);
                    }
                }

                @Override
                public void validatedMacValue(boolean valid) {
                    listenerWrapper.deviceOperationCompleted(cardReader, valid);
                }
            };
            synchronized (stateLock) {
                currentState.validateMacValue(cardReader, type, data, isSessionKey, mac, stateListener);
            }
        });
    }

    /**
     * Called by the app and by provideSessionKeys. Loading runs in updatingKeysState, and the
     * state saved when the runnable ran is restored afterwards.
     */
    public void loadSessionKeys(final CardReader cardReader,
                                final List<ECLSessionKey> sessionKeys,
                                final ECLCardReaderLoadSessionKeysListener listener) {
        workDispatcher.postRunnable(() -> {
            final CardReaderLoadSessionKeysListenerDispatcher listenerDispatcher = new CardReaderLoadSessionKeysListenerDispatcher(listener, callbackDispatcher);
            if (!cardReader.isConnectionSecured()) {
                listenerDispatcher.deviceOperationError(cardReader, operationNotAllowedUnsecuredError);
                return;
            }

            final CardReaderStateCommands state = currentState;
            LoadSessionKeysStateListener stateListener = new LoadSessionKeysStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        listenerDispatcher.deviceOperationStarted(cardReader);
                        listenerDispatcher.deviceOperationProgress(cardReader, ECLTransactionProgress.DEVICE_LOAD_SESSION_KEYS_STARTED);
                        // started notifies the wrapper first and only then moves to
                        // updatingKeysState.
                        CardReaderStateMachine.this.setState(updatingKeysState);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    listenerDispatcher.deviceOperationProgress(cardReader, progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        listenerDispatcher.deviceOperationProgress(cardReader, ECLTransactionProgress.DEVICE_LOAD_SESSION_KEYS_COMPLETED);
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void alreadyThere() {
                    synchronized (stateLock) {
                        setState(state);
                        listenerDispatcher.deviceOperationCompleted(cardReader, null);
                    }
                }

                @Override
                public void inProgress() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    }
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(state);
                        listenerDispatcher.deviceOperationError(cardReader, error);
                    }
                }

                @Override
                public void loadedSessionKeys() {
                    listenerDispatcher.deviceOperationCompleted(cardReader, null);
                }
            };
            synchronized (stateLock) {
                currentState.loadSessionKeys(cardReader, sessionKeys, stateListener);
            }
        });
    }

    /**
     * Unlike the other on-demand operations, completion and failure move to initializedState
     * instead of a saved state. Errors reach device status listeners as a one-element list.
     */
    public void refreshStatus(final CardReader cardReader) {
        workDispatcher.postRunnable(() -> {
            if (!cardReader.isConnectionSecured()) {
                List<ECCError> errors = new ArrayList<>();
                errors.add(operationNotAllowedUnsecuredError);
                deviceStatusListenerDispatcher.refreshStatusDidFail(cardReader, errors);
                return;
            }

            DeviceStatusStateListener stateListener = new DeviceStatusStateListener() {

                @Override
                public void started() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(onDemandOperationInProgressState);
                    }
                }

                @Override
                public void progress(ECLTransactionProgress progress) {
                    // Progress during a status refresh is only logged and not forwarded to any
                    // listener.
                    commerceLogger.debug("refreshStatus progress {}", progress);
                }

                @Override
                public void completed() {
                    synchronized (stateLock) {
                        CardReaderStateMachine.this.setState(initializedState);
                    }
                }

                @Override
                public void alreadyThere() {
                    completed();
                }

                @Override
                public void inProgress() {
                    List<ECCError> errors = new ArrayList<>();
                    errors.add(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderOperationInProgress));
                    // inProgress reports a one-element error list without the lock and without a
                    // state change.
                    deviceStatusListenerDispatcher.refreshStatusDidFail(cardReader, errors);
                }

                @Override
                public void failed(ECCError error) {
                    synchronized (stateLock) {
                        setState(initializedState);
                        List<ECCError> errors = new ArrayList<>();
                        errors.add(error);
                        deviceStatusListenerDispatcher.refreshStatusDidFail(cardReader, errors);
                    }
                }

                @Override
                public void cardReaderConnected() {
                }

                @Override
                public void providedDeviceStatus(CardReaderDeviceStatus status) {
                    synchronized (stateLock) {
                        // Each status report is handled by a new DeviceStatusRefreshStateListener
                        // bound to this machine and reader.
                        new DeviceStatusRefreshStateListener(CardReaderStateMachine.this, cardReader).providedDeviceStatus(status);
                    }
                }
            };
            synchronized (stateLock) {
                currentState.refreshDeviceStatus(cardReader, stateListener);
            }
        });
    }

    /**
     * The lambda reads currentState when runOnDemandOperation's runnable runs it under stateLock,
     * not when this method is called.
     */
    public void setDailyRebootTime(final CardReader cardReader,
                                   final ECLTime dailyRebootTime,
                                   final ECLCardReaderSetDailyRebootTimeListener listener) {
        runOnDemandOperation(
                cardReader,
                new CardReaderSetDailyRebootTimeListenerDispatcher(listener, callbackDispatcher),
                ECLTransactionProgress.SET_DAILY_REBOOT_TIME_STARTED,
                ECLTransactionProgress.SET_DAILY_REBOOT_TIME_COMPLETED,
                (stateListener) -> currentState.setTime(cardReader, dailyRebootTime, stateListener)
        );
    }

    /**
     * The window is a start time plus a delay in minutes, both passed to the state's
     * setTimeWithOffset unchanged.
     */
    public void setTmsUpdateCheckTimeWindow(final CardReader cardReader,
                                            final ECLTime startTime,
                                            final int maxDelayFromStartTimeInMinutes,
                                            final ECLCardReaderSetTmsUpdateCheckTimeWindowListener listener) {
        runOnDemandOperation(
                cardReader,
                new CardReaderSetTmsUpdateCheckTimeWindowListenerDispatcher(listener, callbackDispatcher),
                ECLTransactionProgress.SET_TMS_UPDATE_CHECK_TIME_WINDOW_STARTED,
                ECLTransactionProgress.SET_TMS_UPDATE_CHECK_TIME_WINDOW_COMPLETED,
                (stateListener) -> currentState.setTimeWithOffset(cardReader, startTime, maxDelayFromStartTimeInMinutes, stateListener)
        );

    }

    /**
     * Clearing is carried out by the state's loadFenterioConfiguration with the given config
     * types, and reported with the CLEAR_FENTERIO_CONFIGURATION progress pair.
     */
    public void clearFenterioConfiguration(CardReader cardReader,
                                         List<ECLFenterioConfigurationType> configTypes,
                                         ECLCardReaderOperationListener<ECLTransactionProgress> listener) {
        runOnDemandOperation(
                cardReader,
                new CardReaderOperationListenerDispatcher(listener, callbackDispatcher),
                ECLTransactionProgress.CLEAR_FENTERIO_CONFIGURATION_STARTED,
                ECLTransactionProgress.CLEAR_FENTERIO_CONFIGURATION_COMPLETED,
                (stateListener) -> currentState.loadFenterioConfiguration(cardReader, configTypes, stateListener)
        );

    }

    /**
     * shutdownTimeout is passed on to the state unchanged; no range check is made here.
     */
    public void setShutdownTimeout(final CardReader cardReader,
                                   final int shutdownTimeout,
                                   final ECLCardReaderOperationListener<ECLTransactionProgress> listener) {
        runOnDemandOperation(
                cardReader,
                new CardReaderOperationListenerDispatcher(listener, callbackDispatcher),
                ECLTransactionProgress.SET_SHUTDOWN_TIMEOUT_STARTED,
                ECLTransactionProgress.SET_SHUTDOWN_TIMEOUT_COMPLETED,
                (stateListener) -> currentState.setShutdownTimeout(cardReader, shutdownTimeout, stateListener)
        );

    }

    /**
     * Time zone and volume changes take the same runOnDemandOperation path, each with its own
     * progress pair and listener wrapper.
     */
    public void setTimeZone(final CardReader cardReader,
                            final ECLTimeZone timeZone,
                            final ECLCardReaderSetTimeZoneOffsetFromUTCListener listener) {
        runOnDemandOperation(
                cardReader,
                new TimeZoneOffsetListenerWrapper(listener, callbackDispatcher),
                ECLTransactionProgress.CARD_READER_UPDATE_TIME_ZONE_STARTED,
                ECLTransactionProgress.CARD_READER_UPDATE_TIME_ZONE_COMPLETED,
                (stateListener) -> currentState.setTimeZone(cardReader, timeZone, stateListener)
        );
    }

    public void setVolume(final CardReader cardReader,
                          final ECLVolumeLevel volumeLevel,
                          final ECLCardReaderSetVolumeListener listener) {
        runOnDemandOperation(
                cardReader,
                new VolumeListenerWrapper(listener, callbackDispatcher),
                ECLTransactionProgress.CARD_READER_UPDATE_VOLUME_STARTED,
                ECLTransactionProgress.CARD_READER_UPDATE_VOLUME_COMPLETED,
                (stateListener) -> currentState.setVolume(cardReader, volumeLevel, stateListener)
        );
    }

    /**
     * The secured check runs on the caller's thread, so an unsecured reader hears the error before
     * anything is queued. Traced for setVolume from initializedState: started sends
     * CARD_READER_UPDATE_VOLUME_STARTED and enters onDemandOperationInProgressState. completed
     * then sends CARD_READER_UPDATE_VOLUME_COMPLETED, returns to initializedState and reports a
     * null result.
     */
    private void runOnDemandOperation(final CardReader cardReader,
                                      final CardReaderOperationListenerDispatcher operationListener,
                                      final ECLTransactionProgress operationStartedProgress,
                                      final ECLTransactionProgress operationCompletedProgress,
                                      final OnDemandOperation operation) {
        if (!cardReader.isConnectionSecured()) {
            operationListener.deviceOperationError(cardReader, operationNotAllowedUnsecuredError);
            return;
        }
        workDispatcher.postRunnable(() -> {
            // The listener is built inside the runnable, so the state it restores is the one
            // current when the work runs, not when the method was called.
            StateMachineStateListener stateListener = createOperationStateListener(
                    cardReader,
                    operationListener,
                    operationStartedProgress,
                    operationCompletedProgress
            );
            synchronized (stateLock) {
                // The operation starts with stateLock held, so the state's step begins inside the
                // lock.
                operation.execute(stateListener);
            }
        });
    }

    /**
     * alreadyThere and inProgress are silent, so an app using these operations gets no callback in
     * those cases. Progress is forwarded under stateLock here, unlike in most other listeners.
     */
    private StateMachineStateListener createOperationStateListener(final CardReader cardReader,
                                                                   final CardReaderOperationListenerDispatcher dispatchListener,
                                                                   final ECLTransactionProgress progressForStart,
                                                                   final ECLTransactionProgress progressForComplete) {
        // This local shadows the field and is the state that completed and failed restore.
        final CardReaderStateCommands currentState = this.currentState;
        return new StateMachineStateListener() {

            @Override
            public void started() {
                synchronized (stateLock) {
                    dispatchListener.deviceOperationProgress(cardReader, progressForStart);
                    setState(onDemandOperationInProgressState);
                }
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                synchronized (stateLock) {
                    dispatchListener.deviceOperationProgress(cardReader, progress);
                }
            }

            @Override
            public void alreadyThere() {
            }

            @Override
            public void inProgress() {
            }

            @Override
            public void completed() {
                synchronized (stateLock) {
                    dispatchListener.deviceOperationProgress(cardReader, progressForComplete);
                    setState(currentState);
                    dispatchListener.deviceOperationCompleted(cardReader, null);
                }
            }

            @Override
            public void failed(ECCError error) {
                synchronized (stateLock) {
                    setState(currentState);
                    dispatchListener.deviceOperationError(cardReader, error);
                }
            }
        };
    }

    /**
     * Runs on the caller's thread without stateLock. When already initialized, the update is
     * posted right away and the flag stays false; otherwise setState posts it the next time
     * initializedState is entered.
     */
    public void readCardWhenInitialized(CardReader cardReader) {
        pendingReader = cardReader;
        if (currentState == initializedState) {
            update(cardReader, false);
            return;
        }
        // picked up by setState once the reader reaches the initialized state
        pendingReaderAttach = true;
    }

    /**
     * One state step for runOnDemandOperation, run under stateLock with the listener built for it.
     */
    private interface OnDemandOperation {
        void execute(StateMachineStateListener listener);
    }

    /**
     * Extra callbacks used by refreshStatus, where cardReaderConnected is a no-op.
     */
    abstract static class DeviceStatusStateListener extends StateMachineStateListener {
        public abstract void cardReaderConnected();

        public abstract void providedDeviceStatus(CardReaderDeviceStatus status);
    }

    /**
     * Each of these abstract listeners adds the callback through which a state returns an
     * operation's result, on top of the lifecycle callbacks of StateMachineStateListener.
     */
    abstract static class LoadSessionKeysStateListener extends StateMachineStateListener {
        public abstract void loadedSessionKeys();
    }

    abstract static class ValidateMacValueStateListener extends StateMachineStateListener {
        public abstract void validatedMacValue(boolean valid);
    }

    abstract static class CalculateMacValueStateListener extends StateMachineStateListener {
        public abstract void calculatedMacValue(ECLMacValueData response);
    }

    abstract static class UpdateKeysStateListener extends StateMachineStateListener {
        public abstract void deviceUpdateProgress(int progress, ECLCardReaderUpdateOperation updateOperation);

        public abstract void updatedKeys(ECLCardReaderKeysResult result);
    }

    abstract static class ConfirmAmountStateListener extends StateMachineStateListener {
        public abstract void providedResult(boolean result);
    }

    abstract static class RetrieveUserInputStateListener extends StateMachineStateListener {
        public abstract void providedUserInput(String userInput);
    }

    abstract static class RetrieveSignatureStateListener extends StateMachineStateListener {
        public abstract void providedSignature(ECLSignatureData signatureData);
    }

    abstract static class RetrievePinStateListener extends StateMachineStateListener {
        public abstract void providedPin(ECLCardReaderPin pin);
    }

    abstract static class RetrieveCardDataStateListener extends StateMachineStateListener {
        public abstract void providedEMVCardData(ECLEmvCardData emvCardData);

        public abstract void providedMagStripeCardData(ECLMagStripeCardData magStripeCardData);
    }

    /**
     * Used by update. cardReaderUpdateProgress and requiresCertificateInfo default to no-ops, so
     * only requiresManualReboot must be implemented.
     */
    abstract static class UpdateListener extends StateMachineStateListener {
        public void cardReaderUpdateProgress(int progressInt, ECLCardReaderUpdateOperation progressType) {

        }

        public void requiresCertificateInfo() {

        }

        public abstract void requiresManualReboot();
    }

    /**
     * The state's finishTransaction calls one of the two. In TransactionListener, completed
     * delivers the outcome and nothingToComplete only logs.
     */
    abstract static class TransactionCompletedListener {
        public abstract void completed();

        public abstract void nothingToComplete();
    }

    /**
     * Used by transactionFailed. The state's notifyFailure calls either failed, which reports at
     * once, or waitingForEmvResponse, in which case TransactionListener records a nextState
     * instead of reporting, except for a cancellation.
     */
    abstract static class TransactionFailedListener {
        public abstract void failed();

        public abstract void waitingForEmvResponse();
    }

    /**
     * The state's authorizeTransaction picks one of these. In this class only disallow acts, by
     * downgrading an approved outcome.
     */
    abstract static class TransactionAuthorizationListener {
        public abstract void allow();

        public abstract void disallow();

        public abstract void ignore();
    }

    /**
     * waitForReconnect calls one of these from the disconnect listener that
     * registerDisconnectListener installs.
     */
    abstract static class DisconnectedStateListener {
        public abstract void disconnectAfterEmvConfirmation();

        public abstract void disconnectAfterEmvResponse();

        public abstract void disconnectAfterMagStripeResponse();

        public abstract void disconnected();
    }


    /**
     * Maps each reader operation to the ECLTransactionProgress values that belong to it.
     * isProgressHandled is a membership test, so RESET handles PIN_PAD_RESETTING but not
     * PIN_PAD_REBOOTING.
     */
    public enum CardReaderOperation {
        TRANSACTION(Arrays.asList(ECLTransactionProgress.APPLICATION_SELECTION_STARTED, ECLTransactionProgress.EXTERNAL_APPLICATION_SELECTION_STARTED,
                ECLTransactionProgress.SMARTCARD_REVERSING, ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED,
                ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED)),
        RESET(Collections.singletonList(ECLTransactionProgress.PIN_PAD_RESETTING)),
        REBOOT(Collections.singletonList(ECLTransactionProgress.PIN_PAD_REBOOTING)),
        RETRIEVE_CARD_DATA(Arrays.asList(ECLTransactionProgress.CARD_SWIPED, ECLTransactionProgress.CARD_TAPPED,
                ECLTransactionProgress.CARD_MANUALLY_ENTERED, ECLTransactionProgress.SMARTCARD_TAPPED,
                ECLTransactionProgress.SMARTCARD_INSERTED, ECLTransactionProgress.CARD_ENTRY_PROMPTED,
                ECLTransactionProgress.CARD_READ_ERROR)),
        RETRIEVE_PIN(Arrays.asList(ECLTransactionProgress.PIN_ENTRY_STARTED, ECLTransactionProgress.PIN_ENTRY_COMPLETED,
                ECLTransactionProgress.PIN_ENTRY_ABORTED)),
        RETRIEVE_SIGNATURE(Arrays.asList(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED,
                ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED)),
        CONFIRM_AMOUNT(Arrays.asList(ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED, ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED,
                ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED)),
        UPDATE_KEYS(Arrays.asList(ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED, ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED,
                ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED));


        /**
         * Set at construction. Arrays.asList gives a fixed-size list and singletonList an
         * immutable one, and getProgressList returns that list itself.
         */
        private final List<ECLTransactionProgress> progressList;

        CardReaderOperation(final List<ECLTransactionProgress> progressList) {
            this.progressList = progressList;
        }

        public List<ECLTransactionProgress> getProgressList() {
            return this.progressList;
        }

        public boolean isProgressHandled(final ECLTransactionProgress progress) {
            return getProgressList().contains(progress);
        }

    }

    /**
     * One instance per startTransaction or restartCardRead. It turns state callbacks into app
     * callbacks through the dispatching wrapper, moves the machine into waiting states as the
     * transaction asks for input, and in completed picks the state the transaction ends in.
     */
    private class TransactionListener extends StateMachineTransactionStateListener {

        /**
         * The last error recorded for the transaction; disconnectAfterEmvResponse reads it so it
         * does not overwrite an earlier error.
         */
        private ECCError error;

        private final CardReader cardReader;
        private final DispatchingCardReaderTransactionListener dispatchListener;

        /**
         * The state completed should move to instead of the default. It is set by a disconnect
         * error in transactionCompleted, by handleError and by notifyFailure's waiting branch, and
         * cleared when completed uses it.
         */
        private CardReaderStateCommands nextState;

        /**
         * Holds the reader and the app wrapper, but is not installed as transactionListener until
         * started runs.
         */
        public TransactionListener(final CardReader cardReader, final DispatchingCardReaderTransactionListener dispatchListener) {
            this.cardReader = cardReader;
            this.dispatchListener = dispatchListener;
        }

        @Override
        public void setError(ECCError error) {
            this.error = error;
        }

        @Override
        public ECCError getError() {
            return error;
        }

        @Override
        public void transactionStarted(final ECLCardReaderTransactionInterface transaction) {
            synchronized (stateLock) {
                // The active transaction is set before the app is told, so calls the app makes in
                // reply pass isTransactionActive.
                cardReader.setActiveTransaction(transaction);
                dispatchListener.cardReaderTransactionStarted(cardReader, transaction);
            }
        }

        @Override
        public void needsConfigurationSessionKeys(final ECLCardReaderTransactionInterface transaction,
                                                  final EnumSet<ECLSessionKeyType> sessionKeysTypes) {
            synchronized (stateLock) {
                // Each needs callback enters its waiting state before telling the app, so the
                // app's reply finds that state when its runnable takes stateLock.
                setState(waitingRequestedSessionKeysState);
                dispatchListener.cardReaderProgress(
                        cardReader,
                        ECLTransactionProgress.DEVICE_CONFIGURATION_SESSION_KEYS_REQUESTED_STARTED);

                dispatchListener.cardReaderConfigurationNeedsSessionKeys(
                        cardReader,
                        transaction,
                        sessionKeysTypes);
            }
        }

        @Override
        public void needsManualCardEntry(final ECLCardReaderTransactionInterface transaction) {
            // A manual entry request changes no state.
            synchronized (stateLock) {
                dispatchListener.cardReaderNeedsManualCardEntry(
                        cardReader,
                        transaction);
            }
        }

        @Override
        public void needsApplicationSelection(final ECLCardReaderTransactionInterface transaction,
                                              final List<ECLEmvApplication> applications) {
            synchronized (stateLock) {
                setState(waitingApplicationSelectionState);
                dispatchListener.cardReaderProgress(
                        cardReader,
                        ECLTransactionProgress.APPLICATION_SELECTION_STARTED);

                dispatchListener.cardReaderNeedsApplicationSelection(
                        cardReader,
                        transaction,
                        applications);
            }
        }

        @Override
        public void needsPaymentTypeSelection(final ECLCardReaderTransactionInterface transaction,
                                              final EnumSet<ECLPaymentType> paymentTypes) {
            synchronized (stateLock) {
                setState(waitingPaymentTypeSelectionState);
                dispatchListener.cardReaderProgress(
                        cardReader,
                        ECLTransactionProgress.EXTERNAL_PAYMENT_TYPE_SELECTION_STARTED);

                dispatchListener.cardReaderNeedsPaymentTypeSelection(
                        cardReader,
                        transaction,
                        paymentTypes);
            }
        }

        @Override
        public void needsAccountTypeSelection(final ECLCardReaderTransactionInterface transaction,
                                              final EnumSet<ECLAccountType> accountTypes) {
            synchronized (stateLock) {
                setState(waitingAccountTypeSelectionState);
                dispatchListener.cardReaderProgress(
                        cardReader,
                        ECLTransactionProgress.EXTERNAL_ACCOUNT_TYPE_SELECTION_STARTED);

                dispatchListener.cardReaderNeedsAccountTypeSelection(
                        cardReader,
                        transaction,
                        accountTypes);
            }
        }

        @Override
        public void providedCardEligibilityData(final ECLCardReaderTransactionInterface transaction,
                                                final ECLCardEligibilityLookupData eligibilityData,
                                                final EnumSet<ECLCardEligibilityLookupType> lookupTypes) {
            synchronized (stateLock) {
                // The eligibility lookup enters its waiting state but sends no progress event.
                setState(cardEligibilityLookupWaitingState);
                dispatchListener.cardReaderNeedsCardEligibilityLookup(
                        cardReader,
                        transaction,
                        eligibilityData,
                        lookupTypes);
            }
        }

        @Override
        public void providedMagStripeCardData(final ECLCardReaderTransactionInterface transaction,
                                              final ECLMagStripeCardData magStripeCardData) {
            synchronized (stateLock) {
                commerceLogger.info("CardReaderStateMachine.TransactionListener: providedMagStripeCardData");
                // From here, isWaitingForCardResponse reports true until the state moves on.
                setState(magStripeTransactionWaitingOnResponseState);
                dispatchListener.cardReaderProvidedSwipeData(
                        cardReader,
                        transaction,
                        magStripeCardData);
            }
        }

        @Override
        public void providedEMVCardData(final ECLCardReaderTransactionInterface transaction,
                                        final ECLEmvCardData emvCardData) {
            synchronized (stateLock) {
                commerceLogger.info("CardReaderStateMachine.TransactionListener: providedEMVCardData");
                // The EMV outcome the app later sends through provideEmvOutcome reaches the
                // completeEmvTransaction of the state entered here.
                setState(emvTransactionWaitingOnResponseState);
                dispatchListener.cardReaderProvidedEmvData(
                        cardReader,
                        transaction,
                        emvCardData);
            }
        }

        @Override
        public void handlingEmvTransactionOutcome() {
            synchronized (stateLock) {
                setState(emvTransactionAuthorizationConfirmedState);
            }
        }

        @Override
        public void providedAuthorizationConfirmation(final ECLCardReaderTransactionInterface transaction,
                                                      final ECLTransactionOutcome outcome) {

            synchronized (stateLock) {
                // Only disallow changes anything. An approved outcome is rewritten in place to
                // OFFLINE_NOT_ALLOWED with ECLTransactionOfflineNotSupported, a null or unapproved
                // outcome is left alone, and nothing is dispatched here.
                currentState.authorizeTransaction(cardReader, new TransactionAuthorizationListener() {

                    @Override
                    public void allow() {
                    }

                    @Override
                    public void disallow() {
                        if ((outcome != null) && (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult()))) {
                            outcome.updateResult(ECLTransactionAuthorizationResult.OFFLINE_NOT_ALLOWED);
                            outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionOfflineNotSupported));
                        }
                    }

                    @Override
                    public void ignore() {
                    }

                }, transaction, outcome);
            }
        }

        @Override
        public void signatureRequired(ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureRequestReason reason) {
            synchronized (stateLock) {
                // This and the pass-through callbacks below only forward to the app under
                // stateLock and leave the state alone.
                dispatchListener.cardReaderSignatureRequired(cardReader, transaction, outcome, reason);
            }
        }

        @Override
        public void signatureProvided(ECLCardReaderTransactionInterface transaction, ECLTransactionOutcome outcome, ECLSignatureData signatureData) {
            synchronized (stateLock) {
                dispatchListener.cardReaderSignatureProvided(cardReader, transaction, outcome, signatureData);
            }
        }

        @Override
        public void voiceReferralRequired(ECLCardReaderTransactionInterface transaction, String phoneNumber) {
            synchronized (stateLock) {
                dispatchListener.cardReaderVoiceReferralRequired(cardReader, transaction, phoneNumber);
            }
        }

        @Override
        public void updatedPasswordHash(ECLCardReaderTransactionInterface transaction, ECCSensitiveDataInterface passwordHash) {
            synchronized (stateLock) {
                dispatchListener.cardReaderPasswordHashUpdated(cardReader, transaction, passwordHash);
            }
        }

        @Override
        public void gratuityAmountProvided(ECLCardReaderTransactionInterface transaction, ECLMoney amount) {
            synchronized (stateLock) {
                dispatchListener.cardReaderGratuityAmountProvided(cardReader, transaction, amount);
            }
        }

        @Override
        public void started() {
            synchronized (stateLock) {
                // Becomes the machine's transactionListener before progress is sent and the state
                // moves, so provide and select calls from then on reach this listener.
                transactionListener = this;
                dispatchListener.cardReaderProgress(
                        cardReader,
                        ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED);
                setState(transactionStartedState);
            }
        }

        @Override
        public void transactionCompleted(final ECLCardReaderTransactionInterface transaction,
                                         final ECLTransactionOutcome outcome) {
            commerceLogger.debug("CardReaderStateMachine.TransactionListener: transactionCompleted");
            // Reporting the outcome does not end the transaction. The state change waits for
            // completed, which reads the nextState set here.
            TransactionCompletedListener stateListener = new TransactionCompletedListener() {

                @Override
                public void completed() {
                    commerceLogger.debug("TransactionCompletedListener.transactionCompleted completed");

                    // A disconnect error in the outcome sends the later completed to
                    // disconnectedState.
                    if ((outcome.getError() != null && outcome.getError() instanceof ECLCommerceError) &&
                            ((ECLCommerceError) outcome.getError()).containsDisconnectError()) {
                        nextState = disconnectedState;
                    }

                    dispatchListener.cardReaderProgress(
                            cardReader,
                            ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED);
                    dispatchListener.cardReaderTransactionCompleted(
                            cardReader,
                            transaction,
                            outcome);
                }

                @Override
                public void nothingToComplete() {
                    commerceLogger.debug("TransactionCompletedListener.nothingToComplete nothing to complete");
                }
            };
            synchronized (stateLock) {
                // finishTransaction on the current state chooses between delivering the outcome
                // and nothingToComplete.
                currentState.finishTransaction(cardReader, transaction, outcome, stateListener);
            }
        }

        @Override
        public void completed() {
            synchronized (stateLock) {
                commerceLogger.debug("TransactionListener.completed completed");
                // Traced cases: nextState null with the reader connected and initialized goes to
                // initializedState and clears transactionListener and the active transaction. Null
                // with the reader not initialized goes to disconnectedState with the same
                // clearing. disconnectedState also clears both. Any other pending state, such as
                // errorWhileEmvTransactionWaitingState, is entered with the listener and active
                // transaction kept.
                CardReaderStateCommands nextState = this.nextState;
                if (nextState != null) {
                    this.nextState = null;
                    if (nextState == disconnectedState) {
                        transactionListener = null;

                        //there can be an active transaction, until it's final
                        cardReader.setActiveTransaction(null);
                    }
                } else {
                    if (cardReader.isConnectedAndInitialized()) {
                        nextState = CardReaderStateMachine.initializedState;
                    } else {
                        nextState = CardReaderStateMachine.disconnectedState;
                    }
                    transactionListener = null;

                    //there can be an active transaction, until it's final
                    cardReader.setActiveTransaction(null);
                }
                setState(nextState);
            }
        }

        @Override
        public void alreadyThere() {
            synchronized (stateLock) {
                failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
            }
        }

        @Override
        public void inProgress() {
            synchronized (stateLock) {
                failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
            }
        }

        @Override
        public void failed(final ECCError error) {
            synchronized (stateLock) {
                // Reports with a null transaction. completed follows unless the error is null or
                // its code is ECLCardReaderOperationInProgress or
                // ECLOperationNotAllowedUnsecuredChannel; in those cases the state is left as it
                // is. The error is cast to ECLCommerceError for the code test.
                failed(null, error);
                if (error != null &&
                        ((ECLCommerceError) error).getCode() != ECLCommerceError.Codes.ECLCardReaderOperationInProgress &&
                        ((ECLCommerceError) error).getCode() != ECLCommerceError.Codes.ECLOperationNotAllowedUnsecuredChannel) {
                    completed();
                }
            }
        }

        @Override
        public void transactionFailedFromExternal(final ECLCardReaderTransactionInterface transaction, final ECCError error) {
            synchronized (stateLock) {
                // An external failure is reported at once through handleError, without asking the
                // state and without calling completed.
                this.error = error;
                handleError(transaction, error);
            }
        }

        @Override
        public void cancelWhileWaitingForEmvResponse(final ECLCardReaderTransactionInterface transaction,
                                                     final boolean disconnect) {
            if (!disconnect) {
                // Without a disconnect, the machine enters canceledEmvTransactionWaitingState,
                // which isWaitingForCardResponse does not count.
                setState(canceledEmvTransactionWaitingState);
            }
        }

        @Override
        public void cardReaderLanguageChanged(ECLLanguageInformation languageInformation) {
            synchronized (stateLock) {
                dispatchListener.cardReaderLanguageChanged(cardReader, languageInformation);
            }
        }


        @Override
        public void transactionFinalized(ECLCardReaderTransactionInterface transaction) {
            synchronized (stateLock) {
                commerceLogger.info("CardReaderStateMachine.TransactionListener : transactionFinalized");
                dispatchListener.transactionFinalized(cardReader, transaction);
            }
        }

        @Override
        public void transactionFailed(final ECLCardReaderTransactionInterface transaction, final ECCError error) {
            commerceLogger.debug("CardReaderStateMachine.TransactionListener : transactionFailed");
            synchronized (stateLock) {
                this.error = error;
                // The current state chooses. failed reports through handleError.
                // waitingForEmvResponse reports only a cancellation; a disconnect error sets
                // nextState to disconnectWhileEmvTransactionWaitingState, and any other error sets
                // errorWhileEmvTransactionWaitingState, both silent until completed.
                currentState.notifyFailure(error, new TransactionFailedListener() {
                    @Override
                    public void failed() {
                        handleError(transaction, error);
                    }
                    @Override
                    public void waitingForEmvResponse() {
                        if (error instanceof ECLCommerceError) {
                            if (((ECLCommerceError) error).getCode() == ECLCommerceError.Codes.ECLTransactionCanceled) {
                                // A cancel while the EMV response is awaited is reported at once
                                // through the private failed, with the transaction attached.
                                TransactionListener.this.failed(transaction, error);
                                return;
                            }
                            if (((ECLCommerceError) error).containsDisconnectError()) {
                                TransactionListener.this.nextState = disconnectWhileEmvTransactionWaitingState;
                                return;
                            }
                        }
                        TransactionListener.this.nextState = errorWhileEmvTransactionWaitingState;
                    }
                });
            }
        }

        /**
         * Overloads the public failed by arity. It sends CARD_READER_TRANSACTION_COMPLETED
         * progress before the error, so listeners see the transaction end first.
         */
        private void failed(ECLCardReaderTransactionInterface transaction, ECCError error) {
            this.error = error;
            dispatchListener.cardReaderProgress(
                    cardReader,
                    ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED);
            dispatchListener.cardReaderTransactionError(
                    cardReader,
                    transaction,
                    error);
        }

        private void handleError(ECLCardReaderTransactionInterface transaction, ECCError error) {
            // Marks a disconnect error so that completed ends in disconnectedState, then reports
            // the error.
            if (error instanceof ECLCommerceError && ((ECLCommerceError) error).containsDisconnectError()) {
                nextState = disconnectedState;
            }
            failed(transaction, error);
        }

        @Override
        public void progress(final ECLTransactionProgress progress) {
            dispatchListener.cardReaderProgress(
                    cardReader,
                    progress);
        }

    }

}
