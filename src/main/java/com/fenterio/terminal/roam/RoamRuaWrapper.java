/*
 * Exposes a ROAM card reader to the rest of the SDK. The constructor sets up the device manager, a
 * connectivity helper and the RoamConfiguration instance, and builds the TransactionFlowFactory
 * from those same objects, so transaction flows and the direct operations here share one
 * connection and configuration. Each direct operation is asynchronous: it hands a callback to the
 * configuration, the device information factory or a RuaOperation, and the outcome arrives later
 * on operationListener or updateListener. Those listeners must be set before the operations that
 * use them run, because the callbacks call them without a null check, except when reporting card
 * progress.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.connectivity.RuaDeviceFindListener;
import com.fenterio.terminal.roam.connectivity.RuaDeviceLedPairingListener;
import com.fenterio.terminal.roam.connectivity.RuaDevicePairingListener;
import com.fenterio.terminal.roam.dto.RuaCardReadRequest;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateRequest;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.transaction.TransactionFlowFactory;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.EnumSet;
import java.util.Map;

import nornelin.content.Context;
import nornelin.content.android.AndroidContext;
import nornelin.hardware.Connections;

/**
 * The ROAM reader driver as the SDK sees it: connection and search, device update, keys, status,
 * reboot and card reads, each answered through the listeners set here. Transactions run in the
 * flows that getTransactionFlowFactory builds.
 */
public class RoamRuaWrapper {

    private final Connections connections;
    /**
     * Comes from RoamConfiguration.getInstance(); setIsProduction and setRuaPersistentSettings
     * write into this instance, which the transaction flows also receive.
     */
    private final RoamConfiguration configuration = RoamConfiguration.getInstance();
    private final RuaConnectivityHelper connectivityHelper;
    /**
     * Given both to the transaction flow factory and to cancelCardRead's RuaOperation, so a cancel
     * goes through the same handler the flows use.
     */
    private final EventCallbackHandler eventCallbackHandler = new EventCallbackHandler();
    private final TransactionFlowFactory transactionFlowFactory;
    /**
     * Null until setWrapperOperationListener runs; most operations below call it without checking.
     */
    private RuaWrapperOperationListener operationListener;
    /**
     * Only doDeviceUpdate reports to this listener.
     */
    private RuaWrapperUpdateListener updateListener;

    public RoamRuaWrapper(final Connections connections, final Context context, final boolean isAndroid) {
        this.connections = connections;
        // On Android the Context must be an AndroidContext, or the cast throws ClassCastException;
        // otherwise null is passed on as the Android context.
        final android.content.Context androidContext = isAndroid ? ((AndroidContext) context).getContext() : null;
        RuaDeviceManager.initialize(androidContext);
        connectivityHelper = new RuaConnectivityHelper(configuration);
        connectivityHelper.setAndroidContext(androidContext);
        // Links the helper back into the configuration before the factory receives both.
        configuration.setConnectivityHelper(connectivityHelper);
        transactionFlowFactory = new TransactionFlowFactory(eventCallbackHandler, configuration, connectivityHelper);
    }

    /**
     * Read statically from the ROAM unified API library, so it needs no instance and no connected
     * reader.
     */
    public static String getRuaVersion() {
        return RoamReaderUnifiedAPI.getApiVersion();
    }

    public TransactionFlowFactory getTransactionFlowFactory() {
        return transactionFlowFactory;
    }

    public void setWrapperOperationListener(final RuaWrapperOperationListener listener) {
        this.operationListener = listener;
    }

    public void setWrapperUpdateListener(final RuaWrapperUpdateListener listener) {
        this.updateListener = listener;
    }

    public void addWrapperConnectionListener(final RuaWrapperConnectionListener listener) {
        connectivityHelper.addRuaWrapperConnectionListener(listener);
    }

    public void removeWrapperConnectionListener(final RuaWrapperConnectionListener listener) {
        connectivityHelper.removeRuaWrapperConnectionListener(listener);
    }

    public void setLedPairingListener(final RuaDeviceLedPairingListener listener) {
        RuaDeviceManager.getInstance().setLedPairingListener(listener);
    }

    public void setRuaPersistentSettings(final RuaPersistentSettingsInterface settings) {
        configuration.setSettings(settings);
    }

    public void setIsProduction(final boolean production) {
        configuration.setIsProduction(production);
    }

    /**
     * May be null when no reader information is held; refreshStatus treats that as not connected.
     */
    public RuaDeviceInformation getDeviceInformation() {
        return DeviceInformationHolder.getInstance().getDeviceInformation();
    }

    public boolean isUpToDate() throws RuaWrapperException {
        return configuration.isUpToDate();
    }

    /** The ROAM configuration has no surcharge setting, so a surcharge is never bypassed. */
    public boolean bypassCreditSurcharge() {
        return false;
    }

    // Connection

    public void findDevices(final RuaDeviceFindListener listener, final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        // Only the given connectivity types are searched, and results go to the listener, not to
        // the wrapper's listeners.
        connectivityHelper.findDevices(listener, connectivityTypes);
    }

    public void findPairableDevices(final RuaDeviceFindListener listener) {
        connectivityHelper.findPairableDevices(listener);
    }

    public void stopFindingDevices() {
        connectivityHelper.stopFind();
    }

    public void pair(final String name, final RuaDevicePairingListener listener) {
        connectivityHelper.pair(name, listener);
    }

    public void connect(final String name) {
        connectivityHelper.connect(name);
    }

    public void disconnect() {
        connectivityHelper.disconnect();
    }

    // Device operations

    /** Brings the configuration up to date, then the firmware when it is behind. */
    public void doDeviceUpdate() {
        // The configuration update runs first, and the firmware step starts only after it
        // succeeds, so a configuration failure ends the update with no firmware change.
        configuration.updateConfiguration(new RoamConfiguration.ConfigurationUpdateListener() {
            @Override
            public void onSuccess() {
                // Firmware already current: success is reported at once, with no reboot status.
                if (configuration.isFirmwareUpToDate()) {
                    updateListener.onDeviceUpdateSuccess();
                    return;
                }
                configuration.updateFirmware(new RoamConfiguration.FirmwareUpdateListener() {
                    @Override
                    public void onFirmwareInstalled() {
                        // Firmware installation is reported as PIN_PAD_REBOOTING on the operation
                        // listener, so that listener must be set too, even though the update's
                        // outcome goes to updateListener.
                        operationListener.onStatusUpdate(RuaWrapperStatus.PIN_PAD_REBOOTING);
                    }

                    @Override
                    public void onSuccess() {
                        updateListener.onDeviceUpdateSuccess();
                    }

                    @Override
                    public void onFailure(final RuaWrapperError error) {
                        updateListener.onDeviceUpdateFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(final RuaWrapperError error) {
                updateListener.onDeviceUpdateFailure(error);
            }
        });
    }

    public void startEmvCapkUpdate(final RuaEmvCapkUpdateRequest request) {
        // Status order: KEYS_UPDATE_STARTED, then either KEYS_UPDATE_COMPLETED followed by the
        // completed callback, or KEYS_UPDATE_ABORTED followed by the failure callback.
        operationListener.onStatusUpdate(RuaWrapperStatus.KEYS_UPDATE_STARTED);
        configuration.updateKeysWithDate(request.getEmvCapkDate(), request.getKeys(), new RoamConfiguration.ConfigurationUpdateListener() {
            @Override
            public void onSuccess() {
                operationListener.onStatusUpdate(RuaWrapperStatus.KEYS_UPDATE_COMPLETED);
                // Echoes the date from the request rather than one read back from the reader.
                operationListener.onEmvCapkUpdateCompleted(request.getEmvCapkDate());
            }

            @Override
            public void onFailure(final RuaWrapperError error) {
                operationListener.onStatusUpdate(RuaWrapperStatus.KEYS_UPDATE_ABORTED);
                operationListener.onEmvCapkUpdateFailure(error);
            }
        });
    }

    /** Reads the battery level into the current device information. */
    public void refreshStatus() {
        final RuaDeviceInformation deviceInformation = getDeviceInformation();
        // No device information means there is no reader to ask, so this fails with
        // DeviceNotConnected without sending anything.
        if (deviceInformation == null) {
            operationListener.onDeviceStatusFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
            return;
        }
        // The current information is passed in along with the device manager and helper; whichever
        // result comes back goes straight to the operation listener.
        RuaDeviceInformationFactory.getBatteryStatus(new RuaDeviceInformationFactory.RuaDeviceInformationListener() {
            @Override
            public void ruaDeviceInformationRetrievalFailed(final RuaWrapperError error) {
                operationListener.onDeviceStatusFailure(error);
            }

            @Override
            public void ruaDeviceInformationRetrievalSucceeded(final RuaDeviceInformation information) {
                operationListener.onDeviceStatusCompleted(information);
            }
        }, RuaDeviceManager.getInstance().getDeviceManager(), connectivityHelper, deviceInformation);
    }

    public void rebootDevice() {
        // The helper wraps the handler; a null error means the reader accepted the reset, reported
        // as onRebootDeviceStarting.
        configuration.resetDevice(connectivityHelper.createRuaDeviceResponseHandler(new ResultHandler() {
            @Override
            void onResult(final RuaWrapperError error) {
                if (error == null) {
                    operationListener.onRebootDeviceStarting();
                } else {
                    operationListener.onRebootDeviceFailure(error);
                }
            }
        }));
    }

    public void setShutdownTimeout(final int minutes) {
        // The minutes value is passed on unchanged, with no range check here.
        configuration.setShutDownModeTime(minutes, connectivityHelper.createRuaDeviceResponseHandler(new ResultHandler() {
            @Override
            void onResult(final RuaWrapperError error) {
                if (error == null) {
                    operationListener.onSetShutdownTimeoutCompleted();
                } else {
                    operationListener.onSetShutdownTimeoutFailure(error);
                }
            }
        }));
    }

    // Card read outside a transaction

    /** The card data goes to the operation listener; the reader's transaction is then stopped. */
    public void startCardRead(final RuaCardReadRequest request) {
        // Keeps the raw response because onResult only receives the error, while the card data
        // must be built from the parameters.
        final ResultHandler handler = new ResultHandler() {
            private Map<Parameter, Object> response;

            @Override
            public void onResponse(final Map<Parameter, Object> parameters) {
                response = parameters;
                // The super call must come after the assignment: it calls onResult right away, and
                // onResult reads response.
                super.onResponse(parameters);
            }

            @Override
            void onResult(final RuaWrapperError error) {
                if (error != null) {
                    operationListener.onCardReadFailure(error);
                    return;
                }
                // Card data is built from the saved parameters using the configured track data
                // format.
                operationListener.onCardReadDataAvailable(new CardDataMapper().convertToCardData(response, configuration.getTrackDataFormat()));
                // After a successful read the reader's transaction is stopped; the stop's result
                // is ignored, so a failed stop leaves the reported read unchanged.
                new RuaOperation(new ResultHandler() {
                    @Override
                    void onResult(final RuaWrapperError stopError) {
                    }
                }, configuration, connectivityHelper).stopCardReaderTransaction(new RuaCardReaderTransactionStopRequest());
            }
        };
        // Starts the read as a sale operation; the handler above receives both the response and
        // the card progress.
        new RuaOperation(handler, configuration, connectivityHelper).startSaleFromCardRead(request);
    }

    public void cancelCardRead() {
        // The cancel is sent and completion is reported at once, without waiting for the reader to
        // confirm it.
        new RuaOperation(eventCallbackHandler, configuration, connectivityHelper).cancelLastCommand();
        operationListener.onCancelCardReadCompleted();
    }

    /**
     * Reports a command's outcome: null on success, else the mapped reader error. Card progress is
     * passed on as status.
     */
    private abstract class ResultHandler implements DeviceResponseHandler {

        /**
         * Receives null on success or else the mapped error; each subclass chooses which listener
         * method to call.
         */
        abstract void onResult(RuaWrapperError error);

        @Override
        public void onResponse(final Map<Parameter, Object> parameters) {
            // A response that RuaResponseUtil judges successful gives onResult(null); any other
            // has its ErrorCode parameter cast and mapped to a RuaWrapperError.
            if (RuaResponseUtil.isSuccess(parameters)) {
                onResult(null);
            } else {
                onResult(RuaErrorMapper.convertRuaErrorToWrapperError((ErrorCode) parameters.get(Parameter.ErrorCode)));
            }
        }

        @Override
        public void onProgress(final ProgressMessage message, final String additional) {
            // Progress may arrive before a listener is set, or without a message; both cases are
            // skipped instead of throwing.
            if (operationListener == null || message == null) {
                return;
            }
            switch (message) {
                case SwipeDetected:
                    operationListener.onStatusUpdate(RuaWrapperStatus.CARD_SWIPED);
                    break;
                case CardInserted:
                    operationListener.onStatusUpdate(RuaWrapperStatus.SMARTCARD_INSERTED);
                    break;
                case TapDetected:
                    operationListener.onStatusUpdate(RuaWrapperStatus.CARD_TAPPED);
                    break;
                // Every other progress message is dropped.
                default:
                    break;
            }
        }
    }
}
