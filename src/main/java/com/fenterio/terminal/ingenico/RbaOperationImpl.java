/*
 * Forwards each RbaOperationInterface call to the RbaOperation static method of the same name,
 * with the same arguments in the same order, and returns its result unchanged. The class has no
 * fields, so instances hold no state and add no locking. Any ordering or thread rules come from
 * RbaOperation and from callers such as CardReaderConnectionManager. RbaOperationFacade creates
 * the instance used at run time.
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

/**
 * Package-private, so only this package can create one; RbaOperationFacade does so in its
 * constructor.
 */
class RbaOperationImpl implements RbaOperationInterface {

    @Override
    public String getVersion() {
        return RbaOperation.getVersion();
    }

    @Override
    public ERROR_ID connectViaIp(boolean isTlsEnabled, String ipAddress, int ipPort, List<RBASdkAttribute> connectionAttributes) {
        // The TLS flag, address, port and attributes go on in the facade's order; no connection
        // state is kept here.
        return RbaOperation.connectViaIp(isTlsEnabled, ipAddress, ipPort, connectionAttributes);
    }

    @Override
    public ERROR_ID startIpServer(String address, int port, List<RBASdkAttribute> attributes, RbaOperation.TcpServerNotification notification) {
        // The notification object reaches RbaOperation as given. The three server-start methods
        // differ in which RbaOperation method they call, and the non-listening one takes no
        // address or port.
        return RbaOperation.startIpServer(address, port, attributes, notification);
    }

    @Override
    public ERROR_ID startIpServerHostedMode(String address, int port, List<RBASdkAttribute> attributes, RbaOperation.TcpServerNotification notification) {
        return RbaOperation.startIpServerHostedMode(address, port, attributes, notification);
    }

    @Override
    public ERROR_ID startIpServerNonListening(List<RBASdkAttribute> attributes, RbaOperation.TcpServerNotification notification) {
        return RbaOperation.startIpServerNonListening(attributes, notification);
    }

    @Override
    public void updateIpServerConnectionAttributes(List<RBASdkAttribute> attributes) {
        RbaOperation.updateIpServerConnectionAttributes(attributes);
    }

    @Override
    public void stopIpServer() {
        RbaOperation.stopIpServer();
    }

    @Override
    public byte[] duplicateAndCloseClientSocket(String socketId, long processId) {
        // socketId and processId are only names here. The facade passes ipAddress and ipPort in
        // these positions, and Java matches arguments by position.
        return RbaOperation.duplicateAndCloseClientSocket(socketId, processId);
    }

    @Override
    public boolean closeClientSocket(String socketId) {
        return RbaOperation.closeClientSocket(socketId);
    }

    @Override
    public boolean injectClientSocket(byte[] socketInfo) {
        return RbaOperation.injectClientSocket(socketInfo);
    }

    @Override
    public void setConfigurationItem(String key, Integer value) {
        // A null value reaches RbaOperation as null, because the Integer is passed without
        // unboxing.
        RbaOperation.setConfigurationItem(key, value);
    }

    @Override
    public ERROR_ID connectViaIpServer() {
        return RbaOperation.connectViaIpServer();
    }

    @Override
    public ERROR_ID disconnect() {
        // The ERROR_ID comes from the SDK; CardReaderConnectionManager treats anything but
        // RESULT_SUCCESS as a failed disconnect.
        return RbaOperation.disconnect();
    }

    @Override
    public RBA_API.ConnectionStatus getConnectionStatus() {
        return RbaOperation.getConnectionStatus();
    }

    @Override
    public String getStringParam(PARAMETER_ID parameterId) {
        return RbaOperation.getStringParam(parameterId);
    }

    @Override
    public int getTagParam(MESSAGE_ID messageId, ByteArrayOutputStream tagData) {
        // tagData goes to RbaOperation together with the message id, and the int result is
        // returned as RbaOperation gives it.
        return RbaOperation.getTagParam(messageId, tagData);
    }

    @Override
    public int resetTagParam(MESSAGE_ID messageId, int repeatCount) {
        return RbaOperation.resetTagParam(messageId, repeatCount);
    }

    @Override
    public ERROR_ID initialize(RbaOperation.LogNotification logNotification, RbaOperation.ConnectionNotification connectionNotification, RbaOperation.MessageNotification messageNotification, PlatformInformation platformInformation) {
        // All three notification objects and the platform information reach RbaOperation in one
        // call, in the declared order.
        return RbaOperation.initialize(logNotification, connectionNotification, messageNotification, platformInformation);
    }

    @Override
    public ERROR_ID connect(Comm_Settings settings) {
        return RbaOperation.connect(settings);
    }

    @Override
    public ERROR_ID processMessageWithParameters(MESSAGE_ID messageId, List<ParamData> params, List<TagParamData> tags) {
        // params and tags are the same list objects the caller gave; nothing here copies them.
        return RbaOperation.processMessageWithParameters(messageId, params, tags);
    }

    @Override
    public ERROR_ID sendCustomMessage(String message, boolean isHex) {
        return RbaOperation.sendCustomMessage(message, isHex);
    }

    @Override
    public void setDefaultLogLevel(RBA_API.LOG_LEVEL logLevel) {
        RbaOperation.setDefaultLogLevel(logLevel);
    }

    @Override
    public boolean setDeviceToUse(String hidOrComName) {
        return RbaOperation.setDeviceToUse(hidOrComName);
    }

    @Override
    public ERROR_ID setTimeouts(int connectTimeout, int sendTimeout, int receiveTimeout) {
        // The arguments keep the interface's connect, send, receive order.
        return RbaOperation.setTimeouts(connectTimeout, sendTimeout, receiveTimeout);
    }

    @Override
    public ERROR_ID setProcessMessageSyncMode() {
        return RbaOperation.setProcessMessageSyncMode();
    }

    @Override
    public ERROR_ID downloadFile(String filePath, String privateName, String publicName, boolean isOgz, boolean isSecured, boolean isUppOrAxium) {
        // The three boolean flags keep their positions; swapping two would still compile but
        // change the request.
        return RbaOperation.downloadFile(filePath, privateName, publicName, isOgz, isSecured, isUppOrAxium);
    }

    @Override
    public ERROR_ID activateFile(String privateName) {
        return RbaOperation.activateFile(privateName);
    }

    @Override
    public ERROR_ID retrieveFileFromCardReader(String fileName, ByteArrayOutputStream content) {
        // fileName and content are the facade's itd and response under other names.
        return RbaOperation.retrieveFileFromCardReader(fileName, content);
    }
}
