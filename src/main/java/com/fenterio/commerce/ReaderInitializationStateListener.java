package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

/**
 * A state listener for the initialization step. Initialization results and errors are reported to the
 * machine's card reader listener dispatcher. If the reader is not up to date, it is updated when allowed,
 * otherwise an ECLCardReaderNeedsUpdate error is reported. If the machine is already initialized, the
 * dispatcher is notified with CONNECTED_UNKNOWN.
 */
class ReaderInitializationStateListener extends StateMachineStateListener {

    final CardReaderStateMachine machine;

    final CardReader cardReader;

    final boolean updateIfNecessary;

    /**
     * Instantiates a new reader initialization state listener.
     *
     * @param machine            the machine
     * @param cardReader         the card reader
     * @param updateIfNecessary  the update if necessary
     */
    ReaderInitializationStateListener(CardReaderStateMachine machine, CardReader cardReader, boolean updateIfNecessary) {

        this.machine = machine;
        this.cardReader = cardReader;
        this.updateIfNecessary = updateIfNecessary;
    }

    @Override
    public void started() {

        machine.setState(CardReaderStateMachine.initializingState);
    }

    @Override
    public void completed() {

        // The state moves to initialized before the check. Every failure path below sets it back
        // to connectedState.
        machine.setState(CardReaderStateMachine.initializedState);

        boolean upToDate;


        try {

            upToDate = cardReader.isUpToDate();

        } catch (ECLCommerceException e) {

            CardReaderStateMachine.commerceLogger.error("isUpToDate threw exception: code {}", e.getCode().name());

            // If isUpToDate throws, the reader stays connected but not initialized, and the
            // exception's code becomes the reported error.
            machine.setState(CardReaderStateMachine.connectedState);
            machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader , new ECLCommerceError(e.getCode()));
            return;
        }

        // When machine.pendingFlag is set, initialization is reported even if the reader is not up
        // to date.
        if (upToDate || machine.pendingFlag) {

            CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are up to date");

            // The disconnect listener is registered before listeners hear of initialization, so it
            // is already in place when their callbacks run.
            machine.registerDisconnectListener(cardReader);

            machine.cardReaderListenerDispatcher.cardReaderInitialized(cardReader, this.cardReader.getImpl().getConnectedReason());

            cardReader.getImpl().readerInitialized();

        } else {

            if (updateIfNecessary) {

                CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are not up to date. updating card reader..");

                // On this path the state stays initialized and this listener reports nothing more.
                cardReader.update(true);

            } else {

                CardReaderStateMachine.commerceLogger.debug("card reader firmware/customizations are not up to date; not updating card reader");

                machine.setState(CardReaderStateMachine.connectedState);

                machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader,new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate));
            }
        }
    }

    @Override
    public void inProgress() {
    }

    @Override
    public void alreadyThere() {

        // Initialization is reported with CONNECTED_UNKNOWN. The state does not change and no
        // disconnect listener is registered.
        machine.cardReaderListenerDispatcher.cardReaderInitialized(cardReader, ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN);
    }

    @Override
    public void failed(ECCError anError) {

        // A failed initialization leaves the reader connected but not initialized.
        machine.setState(CardReaderStateMachine.connectedState);
        machine.cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, anError);
    }

    @Override
    public void progress(ECLTransactionProgress aProgress) {

        machine.cardReaderListenerDispatcher.cardReaderProgress(cardReader, aProgress);
    }
}
