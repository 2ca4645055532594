package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLDeviceConnectionServerListener;
import com.fenterio.commerce.datatype.ECLConnectionCriteria;

/**
 * Plug-in interface for TCP/IP server-related operations.
 */
public interface CardReaderPluginTcpIpServerInterface {

    /**
     * Called to start a TCP/IP server listening according to the criteria.
     * @param connectionCriteria criteria to filter the accepted sockets
     * @param deviceConnectionServerListener listener to be informed about accepted connections
     * @return if the inet server started successfully
     */
    boolean startInetServer(ECLConnectionCriteria connectionCriteria, ECLDeviceConnectionServerListener deviceConnectionServerListener);

    /**
     * Called to stop the server listening.
     */
    void stopInetServer();

    /**
     * Called to change the state to be hosted mode.
     */
    void setIsHostedMode(boolean isHosted);

    /**
     * Called to change the state to be control process.
     */
    void setIsControlProcess(boolean isControlProcess);

    /**
     * Used to inject a shared client socket.
     *
     * @param sharedClientSocketData byte array with socket data.
     * @return returns {@code true} if successfully injected
     */
    boolean injectSharedClientSocket(byte[] sharedClientSocketData);

    /**
     * Used to close the client socket to the server.
     *
     * @param connectionId identifier of the connection.
     * @return returns {@code true} if successfully closed
     */
    boolean closeClientSocket(String connectionId);

    /**
     * Used to duplicate and then close the client socket.
     *
     * @param connectionId connectionId for the connection which needs to be closed.
     * @param pingToTestConnection ping value to test the connection.
     * @return the duplicated socket data.
     */
    byte[] duplicateAndCloseClientSocket(String connectionId, long pingToTestConnection);
}
