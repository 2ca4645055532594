package com.fenterio.commerce.rbaconnector;

import com.fenterio.commerce.PlatformInformation;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.Comm_Settings_Constants;
import com.alnolix.rba_sdk.Comm_Timeout;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.EventHandlerInterface;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connector between the SDK and the card reader maker's RBA SDK: static calls that put the
 * SDK's parameters, tags and settings into RBA_API's form, and the notifications through which the
 * reader's connection, answers and log lines come back. The RBA SDK here runs no TCP server (the
 * reader connecting to the terminal), so the server calls answer RESULT_ERROR_UNSUPPORTED.
 */
public final class RbaOperation {

    /** The RBA SDK's log lines. */
    public interface LogNotification {
        void onLog(RBA_API.LOG_LEVEL level, String line);
    }

    /** The reader connected, or its connection ended without a disconnect call. */
    public interface ConnectionNotification {
        void onConnectionStatus(RBA_API.ConnectionStatus status);
    }

    /** The reader answered a message, or sent one unasked; its parameters can be read now. */
    public interface MessageNotification {
        default void onMessage(MESSAGE_ID messageId) {
        }
    }

    /** Events of the TCP server mode, which the RBA SDK here does not run. */
    public interface TcpServerNotification {
    }

    private static final Map<String, Integer> configurationItems = new HashMap<>();
    private static String deviceToUse;

    private RbaOperation() {
    }

    public static ERROR_ID initialize(final LogNotification logNotification, final ConnectionNotification connectionNotification,
                                      final MessageNotification messageNotification, PlatformInformation platformInformation) {
        ERROR_ID result = RBA_API.Initialize();
        if (result != ERROR_ID.RESULT_SUCCESS && result != ERROR_ID.RESULT_ERROR_ALREADY_INITIALIZED) {
            return result;
        }
        RBA_API.SetEventHandler(new EventHandlerInterface() {
            @Override
            public void MessageEvent(MESSAGE_ID messageId) {
                if (messageNotification != null) {
                    messageNotification.onMessage(messageId);
                }
            }

            @Override
            public void ConnectionEvent(RBA_API.ConnectionStatus status) {
                if (connectionNotification != null) {
                    connectionNotification.onConnectionStatus(status);
                }
            }

            @Override
            public void LogEvent(RBA_API.LOG_LEVEL level, String line) {
                if (logNotification != null) {
                    logNotification.onLog(level, line);
                }
            }
        });
        return ERROR_ID.RESULT_SUCCESS;
    }

    public static String getVersion() {
        return RBA_API.GetVersion();
    }

    public static void setDefaultLogLevel(RBA_API.LOG_LEVEL logLevel) {
        RBA_API.SetDefaultLogLevel(logLevel);
    }

    /** A serial port or USB device name that a connect without its own port uses. */
    public static boolean setDeviceToUse(String hidOrComName) {
        if (hidOrComName == null || hidOrComName.isEmpty()) {
            return false;
        }
        deviceToUse = hidOrComName;
        return true;
    }

    public static void setConfigurationItem(String key, Integer value) {
        configurationItems.put(key, value);
    }

    public static ERROR_ID connect(Comm_Settings settings) {
        if (settings != null && settings.Com_Port == null && deviceToUse != null
                && settings.Interface_id == Comm_Settings_Constants.SERIAL_INTERFACE) {
            settings.Com_Port = deviceToUse;
        }
        return RBA_API.Connect(settings);
    }

    public static ERROR_ID connectViaIp(boolean isTlsEnabled, String ipAddress, int ipPort, List<RBASdkAttribute> connectionAttributes) {
        Comm_Settings settings = new Comm_Settings();
        settings.Interface_id = isTlsEnabled ? Comm_Settings_Constants.SSL_INTERFACE : Comm_Settings_Constants.TCP_INTERFACE;
        settings.IP_Address = ipAddress;
        settings.Port_Num = Integer.toString(ipPort);
        return RBA_API.Connect(settings);
    }

    public static ERROR_ID disconnect() {
        return RBA_API.Disconnect();
    }

    public static RBA_API.ConnectionStatus getConnectionStatus() {
        return RBA_API.GetConnectionStatus();
    }

    /** Timeouts in seconds, as the SDK's settings give them. */
    public static ERROR_ID setTimeouts(int connectTimeout, int sendTimeout, int receiveTimeout) {
        Comm_Timeout timeout = new Comm_Timeout();
        timeout.connectTimeOut = connectTimeout;
        timeout.sendTimeOut = sendTimeout;
        timeout.receiveTimeOut = receiveTimeout;
        return RBA_API.SetCommTimeouts(timeout);
    }

    public static ERROR_ID setProcessMessageSyncMode() {
        return RBA_API.SetProcessMessageSyncMode();
    }

    /**
     * Sets the message's parameters and tags in order, then sends it. Stops at the first parameter
     * or tag the SDK refuses and returns its error.
     */
    public static ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tags) {
        if (params != null) {
            for (ParamData param : params) {
                ERROR_ID result;
                switch (param.getAction()) {
                    case ParamData.RESET:
                        result = RBA_API.ResetParam(param.getId());
                        break;
                    case ParamData.ADD:
                        result = RBA_API.AddParam(param.getId(), param.getValue());
                        break;
                    default:
                        result = RBA_API.SetParam(param.getId(), param.getValue());
                }
                if (result != ERROR_ID.RESULT_SUCCESS) {
                    return result;
                }
            }
        }
        if (tags != null) {
            for (TagParamData tag : tags) {
                ERROR_ID result = tag.getAction() == ParamData.RESET
                        ? RBA_API.ResetTagParam(tag.getMessageId())
                        : RBA_API.AddTagParam(tag.getMessageId(), tag.getTag(), tag.getData());
                if (result != ERROR_ID.RESULT_SUCCESS) {
                    return result;
                }
            }
        }
        return RBA_API.ProcessMessage(messageId);
    }

    public static ERROR_ID sendCustomMessage(String message, boolean isHex) {
        return RBA_API.SendCustomMessage(message, isHex);
    }

    public static String getStringParam(PARAMETER_ID parameterId) {
        return RBA_API.GetParam(parameterId);
    }

    /** Writes the data of the message's next tag into the stream; returns its tag, or -1 when none is left. */
    public static int getTagParam(MESSAGE_ID messageId, ByteArrayOutputStream tagData) {
        return RBA_API.GetTagParam(messageId, tagData);
    }

    /** Clears the message's tags; returns 0, or -1 when the SDK refuses. */
    public static int resetTagParam(MESSAGE_ID messageId, int repeatCount) {
        return RBA_API.ResetTagParam(messageId) == ERROR_ID.RESULT_SUCCESS ? 0 : -1;
    }

    /**
     * Downloads the file to the reader under its private name (the reader's file name). The other
     * arguments tell the SDK how the reader family packs files; the SDK here copies the file as is.
     */
    public static ERROR_ID downloadFile(String filePath, String privateName, String publicName,
                                        boolean isOgz, boolean isSecured, boolean isUppOrAxium) {
        return RBA_API.DownloadFile(filePath, privateName);
    }

    public static ERROR_ID activateFile(String privateName) {
        return RBA_API.ActivateFile(privateName);
    }

    public static ERROR_ID retrieveFileFromCardReader(String fileName, ByteArrayOutputStream content) {
        return RBA_API.RetrieveFile(fileName, content);
    }

    public static ERROR_ID connectViaIpServer() {
        return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
    }

    public static ERROR_ID startIpServer(String address, int port, List<RBASdkAttribute> attributes, TcpServerNotification notification) {
        return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
    }

    public static ERROR_ID startIpServerHostedMode(String address, int port, List<RBASdkAttribute> attributes, TcpServerNotification notification) {
        return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
    }

    public static ERROR_ID startIpServerNonListening(List<RBASdkAttribute> attributes, TcpServerNotification notification) {
        return ERROR_ID.RESULT_ERROR_UNSUPPORTED;
    }

    public static void updateIpServerConnectionAttributes(List<RBASdkAttribute> attributes) {
    }

    public static void stopIpServer() {
    }

    public static byte[] duplicateAndCloseClientSocket(String socketId, long processId) {
        return null;
    }

    public static boolean closeClientSocket(String socketId) {
        return false;
    }

    public static boolean injectClientSocket(byte[] socketInfo) {
        return false;
    }
}
