/*
 * Serializes connecting and disconnecting one card reader through a single shared instance and
 * tracks whether it is connected. A connect calls settings.connect repeatedly until it succeeds or
 * the settings report their connections exhausted. It then blocks for up to 30 seconds until
 * onConnected releases a semaphore. The connected flag is written by onConnected, by
 * onDisconnected and by a successful disconnect, and is read without locking. Connect, disconnect
 * and IP-server calls hold the instance monitor, so only one of them runs at a time; message calls
 * go straight to RbaOperationFacade without it.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.fenterio.terminal.ingenico.connectivity.InetServerConnectivitySettings;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;

import nornelin.hardware.Connections;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderConnectionManager {
    private static final String logPrefix = CardReaderConnectionManager.class.getSimpleName() + ": ";
    private static final String disconnectPrefix = logPrefix + "disconnect -- ";
    private static final String connectPrefix = logPrefix + "connect -- ";
    private static final String disconnectAndConnectPrefix = logPrefix + "disconnectAndConnect -- ";
    private static final String startInetServerPrefix = logPrefix + "startInetServer -- ";
    private static final String duplicateClosePrefix = logPrefix + "duplicateAndCloseClientSocket -- ";

    private static final Logger logger = LoggerFactory.getLogger(CardReaderConnectionManager.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, CardReaderConnectionManager.class.getName());

    /**
     * The only instance, since the constructor is private, so its monitor and semaphore are shared
     * by every caller.
     */
    public static final CardReaderConnectionManager instance = new CardReaderConnectionManager();

    /**
     * Starts with no permits; each onConnected adds one and connectAndAwait takes one, giving up
     * after 30 seconds.
     */
    private final Semaphore connectSignal;
    /**
     * volatile because onConnected and onDisconnected write it without taking the monitor, while
     * isConnected and disconnectInternal read it.
     */
    private volatile boolean connected = false;

    private CardReaderConnectionManager() {
        connectSignal = new Semaphore(0);
    }

    public ERROR_ID startInetServer(InetServerConnectivitySettings settings) {
        synchronized (this) {
            commerceLogger.info(startInetServerPrefix + "starting TCP server to listen for incoming device connections");

            return settings.startInetServer();
        }
    }

    public void stopIpServer() {
        synchronized (this) {
            RbaOperationFacade.instance.stopIpServer();
        }
    }

    /**
     * Passes s and i on unchanged; holding the monitor keeps this from running during a connect or
     * disconnect.
     */
    public byte[] duplicateAndCloseClientSocket(String s, long i) {
        synchronized (this) {
            return RbaOperationFacade.instance.duplicateAndCloseClientSocket(s, i);
        }
    }

    public boolean closeClientSocket(String s) {
        synchronized (this) {
            return RbaOperationFacade.instance.closeClientSocket(s);
        }
    }

    public boolean injectClientSocket(byte[] bytes) {
        synchronized (this) {
            return RbaOperationFacade.instance.injectClientSocket(bytes);
        }
    }

    public ERROR_ID connectCardReader(boolean isTlsEnabled, IngenicoRbaWrapper wrapper, ConnectivitySettings settings,
                                      Connections connections, IngenicoConfigurationHelper helper) {

        synchronized (this) {
            commerceLogger.info(connectPrefix + "connecting card reader");

            // Here isTlsEnabled reaches every connect attempt, unlike the reconnect in
            // disconnectAndConnect.
            return connectAndAwait(isTlsEnabled, wrapper, settings, connections, helper, connectPrefix);
        }
    }

    ERROR_ID disconnect() {
        synchronized (this) {
            return disconnectInternal(disconnectPrefix);
        }
    }

    ERROR_ID disconnectAndConnect(IngenicoRbaWrapper wrapper, ConnectivitySettings settings,
                                  Connections connections, IngenicoConfigurationHelper helper) {

        synchronized (this) {
            String disconnectAndConnectTag = disconnectAndConnectPrefix;
            // A failed disconnect returns its error with no connect attempt. A reader that was
            // already disconnected counts as success, so the method then just connects.
            ERROR_ID error = disconnectInternal(disconnectAndConnectTag);
            if (error == ERROR_ID.RESULT_SUCCESS) {
                commerceLogger.info(disconnectAndConnectTag + "pin pad disconnected and connecting card reader");

                // Only IP-based settings notify the wrapper, and they do so before the connect
                // starts.
                if(settings.isIPBased()) {
                    wrapper.notifyReconnectingIp();
                }

                // The reconnect always passes false for isTlsEnabled.
                return connectAndAwait(false, wrapper, settings, connections, helper, disconnectAndConnectTag);
            }
            return error;
        }
    }

    /**
     * Reads the flag without the monitor, so it answers even while a connect is waiting under the
     * lock.
     */
    boolean isConnected() {
        return connected;
    }

    /**
     * Not taken under the monitor, so a message can go out while another thread is inside a
     * connect or disconnect.
     */
    public ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData>tags) {
        return RbaOperationFacade.instance.processMessageWithParameters(messageId, params, tags);
    }

    public ERROR_ID sendCustomMessage(String messageToSend, boolean isHex) {
        return RbaOperationFacade.instance.sendCustomMessage(messageToSend, isHex);
    }

    /** The reader reported the connection: the connect waiting for it goes on. */
    public void onConnected() {
        connected = true;
        connectSignal.release();
        commerceLogger.info(logPrefix + "received connected signal");
    }

    public void onDisconnected() {
        connected = false;
        commerceLogger.info(logPrefix + "received disconnected signal");
    }

    private ERROR_ID connectUntilExhausted(boolean isTlsEnabled, IngenicoRbaWrapper wrapper, ConnectivitySettings settings,
                                           Connections connections, IngenicoConfigurationHelper helper, String logTag) {
        // With no settings, no attempt is made and the result is RESULT_ERROR_NOT_CONNECTED.
        if(settings == null) {
            return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
        // Connection information and the timeout are set up once, before the loop. The loop ends
        // only when a connect succeeds or connectionExhausted returns true, so the settings must
        // eventually report exhaustion after failed attempts.
        settings.retrieveConnectionInformation(connections);
        settings.setConnectionTimeout();
        while (!settings.connectionExhausted()) {
            ERROR_ID connectStatus = settings.connect(isTlsEnabled, wrapper, helper, commerceLogger, logTag);
            // ALREADY_CONNECTED counts as success and stops the retries; any other code is logged
            // and the next attempt follows.
            if(connectStatus == ERROR_ID.RESULT_SUCCESS || connectStatus == ERROR_ID.RESULT_ERROR_ALREADY_CONNECTED) {
                return connectStatus;
            }
            commerceLogger.error(logTag + "RBA_API.Connect(...) ERROR: {}", connectStatus);
        }
        return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
    }

    private ERROR_ID disconnectInternal(String logTag) {
        // Returns success without calling the SDK when the flag already says disconnected.
        if (!connected) {
            commerceLogger.debug(logTag + "already disconnected");
            return ERROR_ID.RESULT_SUCCESS;
        }

        commerceLogger.debug(logTag + "disconnecting card reader");

        ERROR_ID error = RbaOperationFacade.instance.disconnect();
        // On SDK failure the flag is left as it was, so isConnected can still report true.
        if (error != ERROR_ID.RESULT_SUCCESS) {
            commerceLogger.error(logTag + "failed to disconnect card reader: " + error.name());

            return error;
        } else {
            commerceLogger.info(logTag + "issued disconnect");
        }

        // The flag is cleared here at once rather than by waiting for onDisconnected.
        connected = false;
        commerceLogger.info(logTag + "does not expect disconnect complete signal, so disconnected");

        return ERROR_ID.RESULT_SUCCESS;
    }

    private ERROR_ID connectAndAwait(boolean isTlsEnabled, IngenicoRbaWrapper wrapper, ConnectivitySettings settings, Connections connections,
                                     IngenicoConfigurationHelper helper, String logTag) {
        // Drops permits left by earlier onConnected calls, for example one released while nobody
        // was waiting, so only a callback after this point ends the wait. Draining must come
        // before the connect, or a permit released for this attempt could be drained away.
        connectSignal.drainPermits();
        ERROR_ID connect = connectUntilExhausted(isTlsEnabled, wrapper, settings, connections, helper, logTag);
        switch(connect) {
            case RESULT_SUCCESS:
            case RESULT_ERROR_ALREADY_CONNECTED:
                try {
                    // ALREADY_CONNECTED waits here too: both cases return success only if
                    // onConnected fires within 30 seconds, and otherwise return NOT_CONNECTED.
                    if (connectSignal.tryAcquire(1, 30, TimeUnit.SECONDS)) {
                        commerceLogger.info(logTag + "connected");
                        return ERROR_ID.RESULT_SUCCESS;
                    }
                    commerceLogger.info(logTag + "failed to wait for connect complete signal, timed out");
                    return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
                } catch (InterruptedException e) {
                    // An interrupt gives the same result as a timeout.
                    commerceLogger.info(logTag + "failed to wait for connect complete signal, interrupted");
                    return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
                }
            default:
                commerceLogger.warn(logTag + "failed to connect");
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
        }
    }
}
