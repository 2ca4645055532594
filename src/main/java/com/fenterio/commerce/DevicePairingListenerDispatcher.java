/*
 * Forwards device pairing callbacks to a wrapped ECLDevicePairingListener, posting each call
 * through the ECLDispatcher instead of calling the listener directly. The LED pairing step is
 * forwarded only when the wrapped listener also implements ECLDeviceLedPairingListener. Otherwise
 * it is logged as an error, and the confirmation is not passed on.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DevicePairingListenerDispatcher implements ECLDeviceLedPairingListener {
    private static final Logger logger = LoggerFactory.getLogger(DevicePairingListenerDispatcher.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, DevicePairingListenerDispatcher.class.getName());
    private ECLDevicePairingListener devicePairingListener;
    private ECLDispatcher dispatcher;

    DevicePairingListenerDispatcher(ECLDevicePairingListener pairingListener, ECLDispatcher dispatcher) {
        this.devicePairingListener = pairingListener;
        this.dispatcher = dispatcher;
    }

    @Override
    public void deviceOperationCompleted(ECLDeviceInterface device, String message) {
        // The lambda captures the arguments, so the listener receives them when the dispatcher
        // runs the task, not during this call.
        dispatcher.postRunnable(() -> devicePairingListener.deviceOperationCompleted(device, message));
    }

    @Override
    public void deviceOperationError(ECLDeviceInterface device, ECCError error) {
        dispatcher.postRunnable(() -> devicePairingListener.deviceOperationError(device, error));
    }

    @Override
    public void deviceOperationProgress(ECLDeviceInterface device, ECLTransactionProgress transactionProgress) {
        dispatcher.postRunnable(() -> devicePairingListener.deviceOperationProgress(device, transactionProgress));
    }

    @Override
    public void deviceLedPairingSequence(ECLDeviceInterface device, List ledSequence, ECLLedDevicePairingConfirmationInterface confirmation) {
        // The type check happens before posting, so a listener without LED support is never cast
        // inside the posted task.
        if (devicePairingListener instanceof ECLDeviceLedPairingListener) {
            ECLDeviceLedPairingListener listener = (ECLDeviceLedPairingListener) devicePairingListener;
            dispatcher.postRunnable(() -> listener.deviceLedPairingSequence(device, ledSequence, confirmation));
        } else {
            String errorMessage = "led pairing sequence confirmation needed, but no suitable interface was implemented";
            commerceLogger.error(errorMessage);
        }
    }
}
