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
 * Instance form of the static RbaOperation calls, so RbaOperationFacade can hold it as an
 * RbaOperationInterface delegate. Every method forwards its arguments unchanged and returns the
 * result as is, with no checks or conversions.
 */
class RbaOperationImpl implements RbaOperationInterface {

    @Override
    public String getVersion() {
        return RbaOperation.getVersion();
    }

    /**
     * Argument order matches RbaOperation.connectViaIp exactly; RbaOperationFacade passes its
     * arguments in this same order.
     */
    @Override
    public ERROR_ID connectViaIp(boolean b, String s, int i, List<RBASdkAttribute> list) {
        return RbaOperation.connectViaIp(b, s, i, list);
    }

    @Override
    public ERROR_ID startIpServer(String s, int i, List<RBASdkAttribute> list, RbaOperation.TcpServerNotification tcpServerNotification) {
        return RbaOperation.startIpServer(s, i, list, tcpServerNotification);
    }

    @Override
    public ERROR_ID startIpServerHostedMode(String s, int i, List<RBASdkAttribute> list, RbaOperation.TcpServerNotification tcpServerNotification) {
        return RbaOperation.startIpServerHostedMode(s, i, list, tcpServerNotification);
    }

    @Override
    public ERROR_ID startIpServerNonListening(List<RBASdkAttribute> list, RbaOperation.TcpServerNotification tcpServerNotification) {
        return RbaOperation.startIpServerNonListening(list, tcpServerNotification);
    }

    @Override
    public void updateIpServerConnectionAttributes(List<RBASdkAttribute> list) {
        RbaOperation.updateIpServerConnectionAttributes(list);
    }

    @Override
    public void stopIpServer() {
        RbaOperation.stopIpServer();
    }

    @Override
    public byte[] duplicateAndCloseClientSocket(String s, long i) {
        return RbaOperation.duplicateAndCloseClientSocket(s, i);
    }

    @Override
    public boolean closeClientSocket(String s) {
        return RbaOperation.closeClientSocket(s);
    }

    @Override
    public boolean injectClientSocket(byte[] bytes) {
        return RbaOperation.injectClientSocket(bytes);
    }

    /**
     * The Integer is forwarded boxed, so a null value reaches RbaOperation as null.
     */
    @Override
    public void setConfigurationItem(String s, Integer i) {
        RbaOperation.setConfigurationItem(s, i);
    }

    @Override
    public ERROR_ID connectViaIpServer() {
        return RbaOperation.connectViaIpServer();
    }

    @Override
    public ERROR_ID disconnect() {
        return RbaOperation.disconnect();
    }

    @Override
    public RBA_API.ConnectionStatus getConnectionStatus() {
        return RbaOperation.getConnectionStatus();
    }

    @Override
    public String getStringParam(PARAMETER_ID parameter_id) {
        return RbaOperation.getStringParam(parameter_id);
    }

    /**
     * The caller's stream object itself is handed on, not a copy, so anything written to it is
     * visible to the caller. The int result is returned untouched.
     */
    @Override
    public int getTagParam(MESSAGE_ID message_id, ByteArrayOutputStream byteArrayOutputStream) {
        return RbaOperation.getTagParam(message_id, byteArrayOutputStream);
    }

    @Override
    public int resetTagParam(MESSAGE_ID message_id, int i) {
        return RbaOperation.resetTagParam(message_id, i);
    }

    /**
     * The three notification callbacks are passed straight through; this class keeps no reference
     * to them.
     */
    @Override
    public ERROR_ID initialize(RbaOperation.LogNotification logNotification, RbaOperation.ConnectionNotification connectionNotification, RbaOperation.MessageNotification messageNotification, PlatformInformation platformInformation) {
        return RbaOperation.initialize(logNotification, connectionNotification, messageNotification, platformInformation);
    }

    @Override
    public ERROR_ID connect(Comm_Settings comm_settings) {
        return RbaOperation.connect(comm_settings);
    }

    @Override
    public ERROR_ID processMessageWithParameters(MESSAGE_ID message_id, List<ParamData> list, List<TagParamData> list1) {
        return RbaOperation.processMessageWithParameters(message_id, list, list1);
    }

    @Override
    public ERROR_ID sendCustomMessage(String s, boolean b) {
        return RbaOperation.sendCustomMessage(s, b);
    }

    @Override
    public void setDefaultLogLevel(RBA_API.LOG_LEVEL log_level) {
        RbaOperation.setDefaultLogLevel(log_level);
    }

    @Override
    public boolean setDeviceToUse(String s) {
        return RbaOperation.setDeviceToUse(s);
    }

    /**
     * The three timeouts are forwarded in the order received. Swapping two arguments here would
     * still compile but would change which timeout each value sets.
     */
    @Override
    public ERROR_ID setTimeouts(int i, int i1, int i2) {
        return RbaOperation.setTimeouts(i, i1, i2);
    }

    @Override
    public ERROR_ID setProcessMessageSyncMode() {
        return RbaOperation.setProcessMessageSyncMode();
    }

    @Override
    public ERROR_ID downloadFile(String s, String s1, String s2, boolean b, boolean b1, boolean b2) {
        return RbaOperation.downloadFile(s, s1, s2, b, b1, b2);
    }

    @Override
    public ERROR_ID activateFile(String s) {
        return RbaOperation.activateFile(s);
    }

    /**
     * As with getTagParam, the caller's stream goes through as the same object.
     */
    @Override
    public ERROR_ID retrieveFileFromCardReader(String s, ByteArrayOutputStream byteArrayOutputStream) {
        return RbaOperation.retrieveFileFromCardReader(s, byteArrayOutputStream);
    }
}
