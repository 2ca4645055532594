/*
 * Turns callbacks from the Ingenico RBA wrapper into calls on each registered
 * RBATransactionListener. Device-side DTOs and IngenicoRbaWrapperError values are converted into
 * the commerce types listeners expect: card reader data, DUKPT PIN blocks, device status, MAC
 * values, signature data, and ECLCommerceError through RBAWrapperErrorToCommerceError. The only
 * mutable state is the listener list, which registration methods and callbacks touch only while
 * holding listenersLock. Callbacks copy the list under that lock and call the listeners
 * afterwards. notifyDisconnected empties the list while passing the disconnect error to the
 * listeners it held, and a few callbacks only log or do nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each forwarding callback follows the same order: log, copy the list under the lock, convert the
 * payload once, then call the listeners in registration order on the calling thread. If one
 * listener throws, the exception leaves the callback, and the listeners after it in the copy are
 * not called for that event.
 */
class RBAProxyOperationsListener implements IngenicoRbaWrapperOperationListener {

    /**
     * Plain SLF4J logger, used only to back commerceLogger, so all logging in this class goes
     * through the wrapper below.
     */
    private final static Logger slf4jLogger = LoggerFactory.getLogger(RBAProxyOperationsListener.class);

    /**
     * Built once per class from the SLF4J logger and this class's name; every log line in this
     * class is written through it.
     */
    private final static CommerceLogger commerceLogger = CommerceLogger.getLogger(
            slf4jLogger, RBAProxyOperationsListener.class.getName());

    /**
     * Dedicated monitor for transactionListeners. Every read and write of the list in this class
     * happens inside synchronized (listenersLock), because ArrayList is not thread-safe and
     * registration and callbacks must see one consistent list.
     */
    private final Object listenersLock = new Object();

    /**
     * Registration order is delivery order. The ArrayList accepts duplicates, so a listener added
     * twice receives each event twice. It also accepts null, which then fails with
     * NullPointerException at the first delivery.
     */
    private List<RBATransactionListener> transactionListeners = new ArrayList<>();

    /**
     * Registers a listener for later events only. A callback already iterating its own copy of the
     * list will not reach the new listener until the next event.
     */
    void addTransactionListener(RBATransactionListener transactionListener) {
        // The debug line before the lock and the one after entering it bracket the wait. A thread
        // stuck on the lock therefore shows up as a require-lock message with no matching
        // lock-acquired message.
        commerceLogger.debug("RBAProxyOperationsListener::addTransactionListener - require lock");
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::addTransactionListener - lock acquired");
            transactionListeners.add(transactionListener);
        }
    }

    /**
     * Delivers a disconnect as onError to every listener registered at that moment and unregisters
     * them all. After this returns, no listener hears further events until it is added again.
     */
    void notifyDisconnected(final ECLCommerceError error) {
        List<RBATransactionListener> listeners;
        commerceLogger.debug("RBAProxyOperationsListener::disconnected - require lock");
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::disconnected - lock acquired");
            // Copy and clear happen in one critical section. A listener cannot slip in between
            // them and be dropped without hearing the error, and one added afterwards is not told
            // about this disconnect.
            listeners = new ArrayList<>(transactionListeners);
            transactionListeners.clear();
        }

        // Listeners are called after the lock is released, so other threads can register while the
        // error is delivered. A listener that re-registers from onError lands in the now empty
        // list and is kept for later events.
        for (RBATransactionListener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * Unregisters everything without telling anyone, unlike notifyDisconnected. Callbacks already
     * in progress still finish delivering to the copies they took.
     */
    void removeAllTransactionListeners() {
        commerceLogger.debug("RBAProxyOperationsListener::removeAllTransactionListeners - require lock");
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::removeAllTransactionListeners - lock acquired");
            transactionListeners.clear();
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first entry equal to the argument, so a listener
     * added twice stays registered once. Removing one that was never added does nothing.
     */
    void removeTransactionListener(RBATransactionListener transactionListener) {
        commerceLogger.debug("RBAProxyOperationsListener::removeTransactionListener - require lock");
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::removeTransactionListener - lock acquired");
            transactionListeners.remove(transactionListener);
        }
    }

    @Override
    public void onPinSessionKeyLoadSuccess() {

    }

    @Override
    public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error) {

    }

    @Override
    public void onMacSessionKeyLoadSuccess() {

    }

    @Override
    public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error) {

    }

    /**
     * Hands the wrapper's authorization request object to listeners unchanged, so they receive the
     * Ingenico DTO type itself rather than a commerce type.
     */
    @Override
    public void onAuthorizationRequest(IngenicoAuthorizationRequest request) {
        commerceLogger.info("RBAProxyOperationsListener::onAuthorizationRequest");
        commerceLogger.debug("RBAProxyOperationsListener::onAuthorizationRequest - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onAuthorizationRequest - lock acquired");
            // The copy lets a listener add or remove listeners from inside its callback without a
            // ConcurrentModificationException on this loop, and keeps the lock free while listener
            // code runs. A listener removed after the copy still receives this event.
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onTransactionAuthorizationRequest(request);
        }
    }

    @Override
    public void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest request) {
        commerceLogger.info("RBAProxyOperationsListener::onEmvAuthorizationRequest");
    }

    /**
     * Each listener gets two calls in a fixed order: first a summary built from the response, then
     * the card data from getCardData().
     */
    @Override
    public void onCardReadDataAvailable(final IngenicoCardReadResponse response) {
        commerceLogger.info("RBAProxyOperationsListener::onCardReadDataAvailable");
        commerceLogger.debug("RBAProxyOperationsListener::onCardReadDataAvailable - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onCardReadDataAvailable - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            // A new summary object is built for every listener, so no two listeners share one. The
            // partial PAN is wrapped as sensitive data, and the card source is mapped by
            // toCardEntryType; for example, CHIP_CONTACT becomes EMV_CONTACT.
            listener.onCardReadDataAvailable(new ECLCardReaderData(
                    toCardEntryType(response.getCardSource()),
                    response.getServiceCode(),
                    new ECCSensitiveData(response.getPartialPan()),
                    response.getCardExpirationDate()));
            // Second call for the same read, with the response's card data passed through without
            // conversion, after the summary above has been delivered to this listener.
            listener.onCardReadDataAvailable(response.getCardData());
        }
    }

    /**
     * The device's own error code is logged next to the event name before conversion, so the log
     * keeps the RBA value.
     */
    @Override
    public void onCardReadFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener::onCardReadFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onCardReadFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onCardReadFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        // Converted once, after the copy is taken, and the same ECLCommerceError instance goes to
        // every listener.
        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onCardReadFailure(commerceError);
        }
    }

    @Override
    public void onPinEntryDataAvailable(IngenicoPinEntryResponse response) {
        commerceLogger.info("RBAProxyOperationsListener::onPinEntryDataAvailable");
        commerceLogger.debug("RBAProxyOperationsListener::onPinEntryDataAvailable - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onPinEntryDataAvailable - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        // The PIN block and its KSN are packaged once as a DUKPT PIN, and that one object is
        // shared by all listeners.
        final ECLCardReaderPin pin = toCardReaderPin(response);
        for (RBATransactionListener listener : listeners) {
            listener.onPinEntryDataAvailable(pin);
        }
    }

    @Override
    public void onPinEntryFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener::onPinEntryFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onPinEntryFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onPinEntryFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onPinEntryFailure(commerceError);
        }
    }

    @Override
    public void onKeysUpdateCompleted(IngenicoKeysUpdateResponse response) {
        commerceLogger.info("RBAProxyOperationsListener::onKeysUpdateCompleted");
        commerceLogger.debug("RBAProxyOperationsListener::onKeysUpdateCompleted - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onKeysUpdateCompleted - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        // Only the response's updated date is carried into the result; listeners see nothing else
        // from the keys response.
        final ECLCardReaderKeysResult keysResult = new ECLCardReaderKeysResult(response.getUpdatedDate());
        for (RBATransactionListener listener : listeners) {
            listener.onKeysUpdateCompleted(keysResult);
        }
    }

    @Override
    public void onKeysUpdateFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener::onKeysUpdateFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onKeysUpdateFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onKeysUpdateFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onKeysUpdateFailure(commerceError);
        }
    }

    @Override
    public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse response) {
        commerceLogger.info("RBAProxyOperationsListener::onDeviceStatusCompleted");
        commerceLogger.debug("RBAProxyOperationsListener::onDeviceStatusCompleted - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onDeviceStatusCompleted - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        // Converted once, after the snapshot. If toDeviceStatus throws, no listener hears about
        // this status.
        final CardReaderDeviceStatus deviceStatus = toDeviceStatus(response);
        for (RBATransactionListener listener : listeners) {
            listener.onDeviceStatusCompleted(deviceStatus);
        }
    }

    @Override
    public void onDeviceStatusFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener::onDeviceStatusFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onDeviceStatusFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onDeviceStatusFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onDeviceStatusFailure(commerceError);
        }
    }

    /**
     * Unlike the other forwarding callbacks, this one writes no log lines, so amount confirmations
     * leave no trace in the logs.
     */
    @Override
    public void onAmountVerificationAvailable(IngenicoAmountVerificationResponse response) {
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            listeners = new ArrayList<>(transactionListeners);
        }
        // the customer pressed Y (yes) or another key on the amount form
        for (RBATransactionListener listener : listeners) {
            // The comparison ignores case and is made from the literal. A key id of "y" gives
            // true, "N" gives false, and a null key id gives false rather than throwing.
            listener.onConfirmAmount("Y".equalsIgnoreCase(response.getKeyId()));
        }
    }

    /**
     * Amount failures go to the listener's onConfirmAmountFailure, matching onConfirmAmount used
     * for the success case.
     */
    @Override
    public void onAmountVerificationFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener: onAmountVerificationFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onAmountVerificationFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onAmountVerificationFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onConfirmAmountFailure(commerceError);
        }
    }

    /**
     * No debug lock messages are written here, only the info line.
     */
    @Override
    public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse response) {
        commerceLogger.info("RBAProxyOperationsListener::onSignatureCaptureDataAvailable");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            listeners = new ArrayList<>(transactionListeners);
        }
        for (RBATransactionListener listener : listeners) {
            // The signature data is passed through as received and tagged RBA_LEGACY_BASE64. A new
            // ECLSignatureData is made for each listener.
            listener.onSignatureCaptureDataAvailable(new ECLSignatureData(ECLSignatureData.Format.RBA_LEGACY_BASE64, response.getSignatureData()));
        }
    }

    @Override
    public void onSignatureCaptureFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener::onSignatureCaptureFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onSignatureCaptureFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSignatureCaptureFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onSignatureCaptureFailure(commerceError);
        }
    }

    /**
     * No payload is carried; listeners are only told that a reboot is starting.
     */
    @Override
    public void onRebootDeviceStarting() {
        commerceLogger.info("RBAProxyOperationsListener: onRebootDeviceStarting");
        commerceLogger.debug("RBAProxyOperationsListener::onRebootDeviceStarting - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onRebootDeviceStarting - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onRebootDeviceStarting();
        }
    }

    @Override
    public void onRebootDeviceFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener::onRebootDeviceFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onRebootDeviceFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onRebootDeviceFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onRebootDeviceFailure(commerceError);
        }
    }

    @Override
    public void onResetDeviceStateSuccess() {
        commerceLogger.info("RBAProxyOperationsListener::onResetDeviceStateSuccess");
        commerceLogger.debug("RBAProxyOperationsListener::onResetDeviceStateSuccess - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onResetDeviceStateSuccess - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onResetDeviceStateSuccess();
        }
    }

    @Override
    public void onResetDeviceStateFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener: onResetDeviceStateFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onResetDeviceStateFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onResetDeviceStateFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onResetDeviceStateFailure(commerceError);
        }
    }

    /**
     * The wrapper's success callback carries no form identifier.
     */
    @Override
    public void onShowPredefinedMessageSuccess() {
        commerceLogger.info("RBAProxyOperationsListener: onShowPredefinedMessageSuccess");
        commerceLogger.debug("RBAProxyOperationsListener::onShowPredefinedMessageSuccess - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onShowPredefinedMessageSuccess - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            // Every listener is therefore told the APPROVED form was shown, whichever predefined
            // message was requested.
            listener.onFormShown(ECLCardReaderInterface.Form.APPROVED);
        }
    }

    @Override
    public void onShowPredefinedMessageFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener: onShowPredefinedMessageFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onShowPredefinedMessageFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onShowPredefinedMessageFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            // Failure is reported against the same fixed APPROVED form, paired with the converted
            // error.
            listener.onShowFormError(ECLCardReaderInterface.Form.APPROVED, commerceError);
        }
    }

    /**
     * Only logged: the status name and the written length. The length arrives as a String and is
     * logged as given. No listener is notified of file write progress.
     */
    @Override
    public void onFileWriteStatusUpdate(IngenicoFileWriteStatus writeStatus, String bytesWritten) {
        commerceLogger.info("RBAProxyOperationsListener: onFileWriteStatusUpdate, Status - {}, Length Written - {}",
                writeStatus.name(), bytesWritten);
    }

    @Override
    public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response) {
        commerceLogger.info("RBAProxyOperationsListener: onMacValueCalculationDataAvailable");
        // The MAC value and its KSN are each wrapped as sensitive data and combined under the
        // fixed CANADA MAC type. This happens before the lock is taken, so the conversion work
        // does not hold the lock.
        final ECCSensitiveData macValue = new ECCSensitiveData(response.getMacValue());
        final ECCSensitiveData macKsn = new ECCSensitiveData(response.getMacKsn());
        final ECLMacValueData macData = new ECLMacValueData(ECLMacValueData.MacType.CANADA, macValue, macKsn);

        commerceLogger.debug("RBAProxyOperationsListener::onMacValueCalculationDataAvailable - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onMacValueCalculationDataAvailable - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            // All listeners receive the same ECLMacValueData instance.
            listener.onCalculateMacValueCompleted(macData);
        }
    }

    @Override
    public void onMacValueCalculationFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener: onMacValueCalculationFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onMacValueCalculationFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onMacValueCalculationFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onCalculateMacValueFailure(commerceError);
        }
    }

    @Override
    public void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse response) {
        // not supported right now
    }

    @Override
    public void onMacValueVerificationFailure(IngenicoRbaWrapperError error) {
        // not supported right now
    }

    @Override
    public void onSessionKeysLoadSuccess() {
        // The info message says onLoadSessionKeysSuccess, while the debug messages use this
        // method's own name; search for both when tracing this event.
        commerceLogger.info("RBAProxyOperationsListener: onLoadSessionKeysSuccess");
        commerceLogger.debug("RBAProxyOperationsListener::onSessionKeysLoadSuccess - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSessionKeysLoadSuccess - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            // Listener names differ from the wrapper's: load success maps to
            // onLoadSessionKeysCompleted, and failure maps to onLoadSessionKeysFailure.
            listener.onLoadSessionKeysCompleted();
        }
    }

    @Override
    public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener: onSessionKeysLoadFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onSessionKeysLoadFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSessionKeysLoadFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onLoadSessionKeysFailure(commerceError);
        }
    }

    @Override
    public void onSetDailyRebootTimeSuccess(boolean success) {
        commerceLogger.info("RBAProxyOperationsListener: onSetDailyRebootTimeSuccess");
        commerceLogger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeSuccess - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeSuccess - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            // The boolean from the wrapper is forwarded as is, so a success callback can still
            // carry false, and listeners decide what that means.
            listener.onSetDailyRebootTimeCompleted(success);
        }
    }

    @Override
    public void onSetDailyRebootTimeFailure(IngenicoRbaWrapperError error) {
        commerceLogger.info("RBAProxyOperationsListener: onSetDailyRebootTimeFailure, RBA Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeFailure - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSetDailyRebootTimeFailure - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onSetDailyRebootTimeFailure(commerceError);
        }
    }

    /**
     * Completion carries no data and is logged only at debug level, unlike the info line written
     * on failure.
     */
    @Override
    public void onConfigureCardReaderComplete() {
        commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderComplete - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderComplete - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onConfigureCardReaderComplete();
        }
    }

    @Override
    public void onConfigureCardReaderFailed(ECLCommerceError error) {
        // This failure already arrives as an ECLCommerceError, so it is passed on without
        // RBAWrapperErrorToCommerceError. The same holds for the timezone, TMS window, volume and
        // clear-configuration failures below.
        commerceLogger.info("RBAProxyOperationsListener: onConfigureCardReaderFailed,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderFailed - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderFailed - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onConfigureCardReaderFailed(error);
        }
    }

    /**
     * The wrapper spells TimeZone while the listener and the log lines spell Timezone, so searches
     * must allow for the case difference.
     */
    @Override
    public void onUpdateTimeZoneComplete() {
        commerceLogger.debug("RBAProxyOperationsListener::onUpdateTimezoneComplete - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUpdateTimezoneComplete - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onUpdateTimezoneCompleted();
        }
    }

    @Override
    public void onUpdateTimeZoneFailed(ECLCommerceError error) {
        commerceLogger.info("RBAProxyOperationsListener: onUpdateTimezoneFailed,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onUpdateTimezoneFailed - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUpdateTimezoneFailed - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onUpdateTimezoneFailure(error);
        }
    }

    /**
     * The listener side adds a d to the completion name, onSetTmsUpdateCheckTimeWindowCompleted,
     * while the failure keeps the wrapper's name onSetTmsUpdateCheckTimeWindowFailed.
     */
    @Override
    public void onSetTmsUpdateCheckTimeWindowComplete() {
        commerceLogger.debug("RBAProxyOperationsListener::onSetTmsUpdateCheckTimeWindowComplete - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSetTmsUpdateCheckTimeWindowComplete - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onSetTmsUpdateCheckTimeWindowCompleted();
        }
    }

    @Override
    public void onSetTmsUpdateCheckTimeWindowFailed(ECLCommerceError error) {
        commerceLogger.info("RBAProxyOperationsListener: onSetTmsUpdateCheckTimeWindowFailed,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onSetTmsUpdateCheckTimeWindowFailed - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onSetTmsUpdateCheckTimeWindowFailed - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onSetTmsUpdateCheckTimeWindowFailed(error);
        }
    }

    /**
     * Volume events map Complete to Completed and Failed to Failure on the listener side.
     */
    @Override
    public void onUpdateVolumeComplete() {
        commerceLogger.debug("RBAProxyOperationsListener::onUpdateVolumeComplete - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUpdateVolumeComplete - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onUpdateVolumeCompleted();
        }
    }

    @Override
    public void onUpdateVolumeFailed(ECLCommerceError error) {
        commerceLogger.info("RBAProxyOperationsListener: onUpdateVolumeFailed,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onUpdateVolumeFailed - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUpdateVolumeFailed - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onUpdateVolumeFailure(error);
        }
    }

    /**
     * Forwarded with no payload; the listener method has the same name as this wrapper callback.
     */
    @Override
    public void onClearFenterioConfigurationCompleted() {
        commerceLogger.debug("RBAProxyOperationsListener::onClearFenterioConfigurationCompleted - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onClearFenterioConfigurationCompleted - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onClearFenterioConfigurationCompleted();
        }
    }

    @Override
    public void onClearFenterioConfigurationFailed(ECLCommerceError error) {
        commerceLogger.info("RBAProxyOperationsListener: onClearFenterioConfigurationCompleted,  Error Code - {}", error.getCode());
        commerceLogger.debug("RBAProxyOperationsListener::onClearFenterioConfigurationCompleted - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onClearFenterioConfigurationCompleted - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onClearFenterioConfigurationFailure(error);
        }
    }

    @Override
    public void onConfigureCardReaderProgress(ECLTransactionProgress progress) {
        // Progress is logged at info level on every update and forwarded unchanged, so a long
        // configuration writes one info line per progress step.
        commerceLogger.info("RBAProxyOperationsListener: onConfigureCardReaderProgress, progress - {}", progress);
        commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderProgress - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onConfigureCardReaderProgress - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            listener.onConfigureCardReaderProgress(progress);
        }
    }

    @Override
    public void onUserInputCompleted(String input) {
        commerceLogger.debug("RBAProxyOperationsListener::onUserInputCompleted - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUserInputCompleted - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        for (RBATransactionListener listener : listeners) {
            // The entered text is forwarded unchanged and never appears in the log lines, which
            // carry only the lock messages.
            listener.onUserInputCompleted(input);
        }
    }

    /**
     * The failure is converted like the other RBA errors, but only debug lines are written, so the
     * RBA error code is not logged here.
     */
    @Override
    public void onUserInputFailed(IngenicoRbaWrapperError error) {
        commerceLogger.debug("RBAProxyOperationsListener::onUserInputFailed - require lock");
        List<RBATransactionListener> listeners;
        synchronized (listenersLock) {
            commerceLogger.debug("RBAProxyOperationsListener::onUserInputFailed - lock acquired");
            listeners = new ArrayList<>(transactionListeners);
        }

        final ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (RBATransactionListener listener : listeners) {
            listener.onUserInputFailure(commerceError);
        }
    }

    /**
     * The reader's PIN block comes with a KSN, so it is DUKPT encrypted.
     */
    private ECLCardReaderPin toCardReaderPin(IngenicoPinEntryResponse ingenicoPinEntryResponse) {
        return new ECLCardReaderPin(ECLEncryptionMethod.DUKPT,
                ingenicoPinEntryResponse.getKsn(), ingenicoPinEntryResponse.getPinData());
    }

    /**
     * Any source without its own case, SWIPE included, maps to SWIPE. A null source throws
     * NullPointerException from the switch; because this runs while building the first listener's
     * summary, no listener is notified of that read.
     */
    private ECLCardEntryType toCardEntryType(IngenicoCardSource cardSource) {
        switch (cardSource) {
            case MSD_PROXIMITY:
                return ECLCardEntryType.MSD_PROXIMITY;
            case CHIP_CONTACT:
                return ECLCardEntryType.EMV_CONTACT;
            case CHIP_PROXIMITY:
                return ECLCardEntryType.EMV_PROXIMITY;
            case MANUAL_ENTRY:
                return ECLCardEntryType.MANUALLY_ENTERED;
            case MOBILE:
                return ECLCardEntryType.MOBILE;
            case SWIPE:
            default:
                return ECLCardEntryType.SWIPE;
        }
    }

    /**
     * Maps three independent enums from the response's status information into commerce enums,
     * each starting at UNSET so that a value with no matching case stays UNSET. For example,
     * CONNECTED, LOW and CHARGING_USB become CONNECTED, LOW and CHARGING_USB in the commerce
     * types.
     */
    private CardReaderDeviceStatus toDeviceStatus(final IngenicoDeviceStatusResponse response) {
        ECLDeviceConnectionState connectionStatus = ECLDeviceConnectionState.UNSET;

        switch (response.getDeviceStatusInformation().getConnectionStatus()) {
            case CONNECTED: {
                connectionStatus = ECLDeviceConnectionState.CONNECTED;
                break;
            }
            case DISCONNECTED: {
                connectionStatus = ECLDeviceConnectionState.DISCONNECTED;
                break;
            }
            case CONNECTING: {
                connectionStatus = ECLDeviceConnectionState.CONNECTING;
                break;
            }
            case UNKNOWN: {
                connectionStatus = ECLDeviceConnectionState.UNKNOWN;
                break;
            }
            default:
                // connectionStatus already UNSET
        }

        ECLDeviceBatteryChargeLevelState batteryLevel = ECLDeviceBatteryChargeLevelState.UNSET;
        switch (response.getDeviceStatusInformation().getBatteryLevel()) {
            case FULL: {
                batteryLevel = ECLDeviceBatteryChargeLevelState.FULL;
                break;
            }
            case GOOD: {
                batteryLevel = ECLDeviceBatteryChargeLevelState.GOOD;
                break;
            }
            case LOW: {
                batteryLevel = ECLDeviceBatteryChargeLevelState.LOW;
                break;
            }
            case CRITICAL: {
                batteryLevel = ECLDeviceBatteryChargeLevelState.CRITICAL;
                break;
            }
            case UNKNOWN: {
                batteryLevel = ECLDeviceBatteryChargeLevelState.UNKNOWN;
                break;
            }
            default:
                // batteryLevel already UNSET
        }

        ECLDeviceBatteryChargingState batteryChargingState = ECLDeviceBatteryChargingState.UNSET;
        switch (response.getDeviceStatusInformation().getBatteryChargingState()) {
            case CHARGING: {
                batteryChargingState = ECLDeviceBatteryChargingState.CHARGING;
                break;
            }
            case CHARGING_USB: {
                batteryChargingState = ECLDeviceBatteryChargingState.CHARGING_USB;
                break;
            }
            case CHARGING_AC: {
                batteryChargingState = ECLDeviceBatteryChargingState.CHARGING_AC;
                break;
            }
            case DISCHARGING: {
                batteryChargingState = ECLDeviceBatteryChargingState.DISCHARGING;
                break;
            }
            case UNKNOWN: {
                batteryChargingState = ECLDeviceBatteryChargingState.UNKNOWN;
                break;
            }
            default:
                // batteryChargingState already UNSET
        }

        // The charge level is copied without conversion and sits second in the constructor,
        // between the connection state and the battery level state.
        return new CardReaderDeviceStatus(
                connectionStatus,
                response.getDeviceStatusInformation().getChargeLevel(),
                batteryLevel,
                batteryChargingState);
    }
}
