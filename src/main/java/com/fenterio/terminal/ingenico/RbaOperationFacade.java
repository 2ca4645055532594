/*
 * Single entry point to the card reader SDK: each method forwards its arguments unchanged to a
 * RbaOperationInterface delegate and returns the delegate's result, adding no checks, locking or
 * logging. The delegate is an RbaOperationImpl built by the private constructor, and the static
 * instance field is the only instance. Methods without public access, such as connect, disconnect,
 * initialize and the client-socket calls, can be reached only from this package, where
 * CardReaderConnectionManager wraps several of them in its own lock.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.PlatformInformation;
import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RBASdkAttribute;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.commerce.rbaconnector.TagParamData;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class RbaOperationFacade {
    public static final RbaOperationFacade instance = new RbaOperationFacade();
    /**
     * Set once in the constructor; every call goes through it, so it decides what each method
     * does.
     */
    private RbaOperationInterface delegate;

    private RbaOperationFacade() {
        this.delegate = new RbaOperationImpl();
    }

    public String getVersion() {
        return delegate.getVersion();
    }


    public ERROR_ID connectViaIp(boolean isTlsEnabled, String ipAddress, int ipPort, List<RBASdkAttribute> connectionAttributes) {
        return delegate.connectViaIp(isTlsEnabled, ipAddress, ipPort, connectionAttributes);
    }


    public ERROR_ID startIpServer(String selector, int port, List<RBASdkAttribute> connectionAttributes, RbaOperation.TcpServerNotification tcpServerNotification) {
        return delegate.startIpServer(selector, port, connectionAttributes, tcpServerNotification);
    }


    public ERROR_ID startIpServerHostedMode(String selector, int port, List<RBASdkAttribute> connectionAttributes, RbaOperation.TcpServerNotification tcpServerNotification) {
        return delegate.startIpServerHostedMode(selector, port, connectionAttributes, tcpServerNotification);
    }


    public ERROR_ID startIpServerNonListening(List<RBASdkAttribute> connectionAttributes, RbaOperation.TcpServerNotification tcpServerNotification) {
        return delegate.startIpServerNonListening(connectionAttributes, tcpServerNotification);
    }


    public void updateIpServerConnectionAttributes(List<RBASdkAttribute>  connectionAttributes) {
        delegate.updateIpServerConnectionAttributes(connectionAttributes);
    }


    /**
     * CardReaderConnectionManager calls this under its monitor. The facade itself takes no lock,
     * so other callers in this package are not serialized with it.
     */
    void stopIpServer() {
        delegate.stopIpServer();
    }


    /**
     * The two values go on by position; RbaOperationImpl names them socketId and processId.
     */
    byte[] duplicateAndCloseClientSocket(String ipAddress, long ipPort) {
        return delegate.duplicateAndCloseClientSocket(ipAddress, ipPort);
    }


    boolean closeClientSocket(String ipAddress) {
        return delegate.closeClientSocket(ipAddress);
    }


    boolean injectClientSocket(byte[] bytesReceived) {
        return delegate.injectClientSocket(bytesReceived);
    }


    public void setConfigurationItem(String setting, Integer value) {
        delegate.setConfigurationItem(setting, value);
    }


    public ERROR_ID connectViaIpServer() {
        return delegate.connectViaIpServer();
    }

    /**
     * Returns the SDK's code without touching any connected state; CardReaderConnectionManager
     * clears its own flag after a success.
     */
    ERROR_ID disconnect() {
        return delegate.disconnect();
    }

    RBA_API.ConnectionStatus getConnectionStatus() {
        return delegate.getConnectionStatus();
    }


    public String getStringParam(PARAMETER_ID parameterId) {
        return delegate.getStringParam(parameterId);
    }


    /**
     * The caller's stream is handed on as is, and the int result comes straight from the delegate.
     */
    public int getTagParam(MESSAGE_ID messageId, ByteArrayOutputStream osTagData) {
        return delegate.getTagParam(messageId, osTagData);
    }


    public int resetTagParam(MESSAGE_ID messageId, int repeatCount) {
        return delegate.resetTagParam(messageId, repeatCount);
    }

    /**
     * Takes the three notification callbacks and the platform details in one call and hands them
     * to the delegate together.
     */
    ERROR_ID initialize (RbaOperation.LogNotification logNotification, RbaOperation.ConnectionNotification connectionNotification,
                         RbaOperation.MessageNotification messageNotification, PlatformInformation platformInformation) {
        return delegate.initialize(logNotification, connectionNotification, messageNotification, platformInformation);
    }

    ERROR_ID connect(Comm_Settings settings) {
        return delegate.connect(settings);
    }


    /**
     * Public, and CardReaderConnectionManager calls it without its lock, so messages are not held
     * back by a connect in progress.
     */
    public ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData>tags) {
        return delegate.processMessageWithParameters(messageId, params ,tags);
    }


    ERROR_ID sendCustomMessage(String messageToSend, boolean isHex) {
        return delegate.sendCustomMessage(messageToSend, isHex);
    }


    public void setDefaultLogLevel(RBA_API.LOG_LEVEL logLevel) {
        delegate.setDefaultLogLevel(logLevel);
    }


    boolean setDeviceToUse(String hidOrComName) {
        return delegate.setDeviceToUse(hidOrComName);
    }


    /**
     * The three timeouts go in the order connect, send, receive; no units or ranges are checked
     * here.
     */
    public ERROR_ID setTimeouts(int connectTimeout, int sendTimeout, int receiveTimeout) {
        return delegate.setTimeouts(connectTimeout, sendTimeout, receiveTimeout);
    }

    ERROR_ID setProcessMessageSyncMode() {
        return delegate.setProcessMessageSyncMode();
    }


    /**
     * All six arguments, including the three flags, go through unchanged in the same order.
     */
    public ERROR_ID downloadFile(String filePath, String privateName, String publicName, boolean isOgz, boolean isSecured, boolean isUppOrAxium) {
        return delegate.downloadFile(filePath, privateName, publicName, isOgz, isSecured, isUppOrAxium);
    }


    public ERROR_ID activateFile(String privateName) {
        return delegate.activateFile(privateName);
    }


    public ERROR_ID retrieveFileFromCardReader(String itd, ByteArrayOutputStream response) {
        return delegate.retrieveFileFromCardReader(itd, response);
    }


}
