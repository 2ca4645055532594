package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.CardReaderConnectionManager;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.connectivity.BluetoothConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.BluetoothSerialConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.InetConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.InetServerConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.PclConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbConnectivitySettings;
import com.fenterio.terminal.ingenico.connectivity.UsbSerialConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.alnolix.rba_sdk.ERROR_ID;

import nornelin.content.Context;
import nornelin.hardware.Connections;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds Ingenico RBA readers and runs the TCP server readers connect to. A search tries the
 * connection methods in the order given: each method's ConnectivitySettings look through the
 * card reader service for what is attached, and the wrapper connects with them. The first reader
 * that answers is reported, with its model and serial number as ID; its settings stay the
 * wrapper's current ones, with which RBACardReader connects it again. The search connection is
 * closed before the reader is reported.
 */
class RBAConnections {

    /** Told of the reader a search found, then once that the search is done. */
    interface RbaSearchListener {
        void rbaDeviceFound(String deviceId, ECLConnectionType connectionType);

        void rbaDeviceSearchDone();
    }

    private static final Logger logger = LoggerFactory.getLogger(RBAConnections.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, RBAConnections.class.getName());

    private final RbaSearchListener searchListener;
    private final IngenicoRbaWrapper rbaWrapper;
    private final ECLDispatcher dispatcher;
    private final Context context;
    private final Connections cardReaderService;
    /** Raised by each start and stop, so a search that was stopped or replaced ends. */
    private final AtomicInteger searchId = new AtomicInteger();

    RBAConnections(RbaSearchListener searchListener, IngenicoRbaWrapper rbaWrapper, ECLDispatcher dispatcher,
                   Context context, Connections cardReaderService) {
        this.searchListener = searchListener;
        this.rbaWrapper = rbaWrapper;
        this.dispatcher = dispatcher;
        this.context = context;
        this.cardReaderService = cardReaderService;
    }

    /**
     * Tries the methods on a thread of its own, since a connect waits for the reader. The timeout
     * arrives in seconds, as Devices gives it to the providers; once it has passed no further
     * method is tried.
     */
    void startSearch(final ArrayList<RbaConnectionMethod> connectionMethods, final int timeoutSeconds) {
        final int id = searchId.incrementAndGet();
        final long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
        Thread search = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (RbaConnectionMethod method : connectionMethods) {
                        if (searchId.get() != id || System.currentTimeMillis() > deadline) {
                            break;
                        }
                        ConnectivitySettings settings = settingsFor(method);
                        if (settings != null && search(settings, id)) {
                            break;
                        }
                    }
                } finally {
                    // Done is told even when a method's lookup failed, so the provider is not left waiting.
                    dispatcher.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            searchListener.rbaDeviceSearchDone();
                        }
                    });
                }
            }
        }, "rba-search");
        search.setDaemon(true);
        search.start();
    }

    void stopSearch() {
        searchId.incrementAndGet();
    }

    /** The settings of a method; INET needs the address of the SDK's connection criteria. */
    private ConnectivitySettings settingsFor(RbaConnectionMethod method) {
        final ECLConnectionCriteria criteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
        switch (method) {
            case INET:
                return criteria.getInetAddress() == null ? null
                        : new InetConnectivitySettings(criteria.getInetAddress(), criteria.getConnectionParameters());
            case USB:
            case USB_HID:
                return new UsbConnectivitySettings(false, method);
            case USB_SERIAL:
                return new UsbSerialConnectivitySettings(false, null);
            case BLUETOOTH_SERIAL:
                return new BluetoothSerialConnectivitySettings(false, null);
            case BLUETOOTH:
                return new BluetoothConnectivitySettings(context);
            case BLUETOOTH_PCL:
                return new PclConnectivitySettings(method) {
                    @Override
                    public ECLConnectionType getECLConnectionType() {
                        return ECLConnectionType.BT;
                    }
                };
            default:
                return null;
        }
    }

    /** Connects with the settings when the service shows something to try; true when a reader answered. */
    private boolean search(ConnectivitySettings settings, int id) {
        settings.retrieveConnectionInformation(cardReaderService);
        if (settings.connectionExhausted()) {
            commerceLogger.debug("RBAConnections: nothing attached for {}", settings.getConnectionMethod());
            return false;
        }
        // The search's own connection is no news for the readers' listeners.
        rbaWrapper.setAllowConnectionNotificationsForOutsideListeners(false);
        try {
            if (!rbaWrapper.connect(settings)) {
                return false;
            }
            IngenicoDeviceInformation information = rbaWrapper.getDeviceInformationInternal(true, false, true);
            rbaWrapper.disconnect();
            final String deviceId = information != null && information.getSerialNumber() != null
                    ? information.getDeviceModel() + " " + information.getSerialNumber()
                    : "Ingenico " + settings.getConnectionMethod();
            final ECLConnectionType connectionType = settings.getECLConnectionType();
            if (searchId.get() == id) {
                commerceLogger.info("RBAConnections: found {} through {}", deviceId, settings.getConnectionMethod());
                dispatcher.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        searchListener.rbaDeviceFound(deviceId, connectionType);
                    }
                });
            }
            return true;
        } finally {
            rbaWrapper.setAllowConnectionNotificationsForOutsideListeners(true);
        }
    }

    void startInetServer(ECLDeviceConnectionServerListener listener, boolean restart) {
        startInetServer(listener, restart, false, false);
    }

    void startInetServerFromHostedModeControlProcess(ECLDeviceConnectionServerListener listener, boolean restart) {
        startInetServer(listener, restart, true, true);
    }

    void startInetServerFromHostedModeTransactionProcess(ECLDeviceConnectionServerListener listener, boolean restart) {
        startInetServer(listener, restart, true, false);
    }

    /**
     * Starts the server on the address of the SDK's connection criteria and tells the listener
     * whether it runs; restart stops a running server first.
     */
    private void startInetServer(ECLDeviceConnectionServerListener listener, boolean restart, boolean hostedMode,
                                 boolean controlProcess) {
        final ECLConnectionCriteria criteria = ECLConnectionConfiguration.getInstance().getConnectionCriteria();
        if (criteria.getInetAddress() == null) {
            listener.serverStartDidFail(ECLDeviceProviderType.INGENICO_RBA_UPP,
                    new ECLCommerceError(ECLCommerceError.Codes.ECLConnectionCriteriaInvalidInetAddress));
            return;
        }
        if (restart) {
            CardReaderConnectionManager.instance.stopIpServer();
        }
        InetServerConnectivitySettings settings = new InetServerConnectivitySettings(criteria.getInetAddress(),
                criteria.getConnectionParameters(), listener);
        settings.setIsHostedMode(hostedMode);
        settings.setIsControlProcess(controlProcess);
        ERROR_ID result = CardReaderConnectionManager.instance.startInetServer(settings);
        if (result == ERROR_ID.RESULT_SUCCESS) {
            listener.serverStartDidComplete(ECLDeviceProviderType.INGENICO_RBA_UPP);
        } else {
            commerceLogger.error("RBAConnections: TCP server did not start: {}", result);
            listener.serverStartDidFail(ECLDeviceProviderType.INGENICO_RBA_UPP,
                    RBAWrapperErrorToCommerceError.convert(IngenicoRbaErrorMapper.convertRbaErrorToWrapperError(result)));
        }
    }

    void stopInetServer(ECLDeviceConnectionServerListener listener) {
        CardReaderConnectionManager.instance.stopIpServer();
        if (listener != null) {
            listener.serverStopDidComplete(ECLDeviceProviderType.INGENICO_RBA_UPP);
        }
    }

    /** Ends the connection that runs through the PCL service (its loopback endpoint), if any. */
    void stopPclService() {
        if (rbaWrapper != null && rbaWrapper.getCurrentConnectivitySettings() instanceof PclConnectivitySettings
                && rbaWrapper.isDeviceConnected()) {
            rbaWrapper.disconnect();
        }
    }

    byte[] duplicateAndCloseClientSocket(String sessionId, long timeoutMillis) {
        return CardReaderConnectionManager.instance.duplicateAndCloseClientSocket(sessionId, timeoutMillis);
    }

    boolean closeClientSocket(String sessionId) {
        return CardReaderConnectionManager.instance.closeClientSocket(sessionId);
    }

    boolean injectSharedClientSocket(byte[] sharedSocket) {
        return CardReaderConnectionManager.instance.injectClientSocket(sharedSocket);
    }
}
