/*
 * Declares the reader operations through which the RBA SDK is reached. They cover setup with log,
 * connection and message callbacks, and connecting through a communication setting or over IP,
 * either directly or through a local IP server. They also cover sending messages with plain and
 * tag parameters, reading back tag and string parameters, handling client sockets, and downloading
 * and activating files. Most calls return an ERROR_ID status rather than throwing.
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
 * This interface abstracts the RBA SDK operations. <br />
 *
 */
public interface RbaOperationInterface {

    /**
     * This is the only method that takes the log, connection and message notification callbacks.
     */
    ERROR_ID initialize( RbaOperation.LogNotification m_LogNotification, RbaOperation.ConnectionNotification connectionNotification, RbaOperation.MessageNotification m_MessageNotification, PlatformInformation a_PlatformInformation );

    ERROR_ID connect( Comm_Settings a_Setting );
    ERROR_ID disconnect();
    
    ERROR_ID connectViaIp( boolean a_EstablishSecureConnection, String a_Host, int a_Port, List<RBASdkAttribute> a_Attributes );

    ERROR_ID connectViaIpServer();
    
    /**
     * Starts the local IP server on an address and port and reports server events through the
     * given notification.
     */
    ERROR_ID startIpServer( String a_Address, int a_Port, List<RBASdkAttribute> a_Attributes, RbaOperation.TcpServerNotification a_TcpServerNotification );
    
    /**
     * Same arguments as startIpServer, but starts the server in hosted mode.
     */
    ERROR_ID startIpServerHostedMode( String a_Address, int a_Port, List<RBASdkAttribute> a_Attributes, RbaOperation.TcpServerNotification a_TcpServerNotification );
    
    /**
     * Starts the IP server without an address or port to listen on, reporting through the given
     * notification.
     */
    ERROR_ID startIpServerNonListening( List<RBASdkAttribute> a_Attributes, RbaOperation.TcpServerNotification a_TcpServerNotification );

    void stopIpServer();
    
    RBA_API.ConnectionStatus getConnectionStatus();
    
    void updateIpServerConnectionAttributes( List<RBASdkAttribute> a_Attributes );
    
    ERROR_ID processMessageWithParameters( MESSAGE_ID a_Message, List<ParamData> a_Params, List<TagParamData> a_TagParams );
    ERROR_ID sendCustomMessage( String a_Message, boolean a_Flag);
    
    boolean setDeviceToUse( String a_DeviceName );
    /**
     * Copies tag data into a stream that the caller provides, and returns an int instead of an
     * ERROR_ID.
     */
    int getTagParam( MESSAGE_ID a_Message, ByteArrayOutputStream a_BufferCopy );
    String getStringParam(PARAMETER_ID a_Param);
    int resetTagParam( MESSAGE_ID a_Message, int a_RepeatCount);
    boolean closeClientSocket( String a_SocketId );
    boolean injectClientSocket( byte [] a_SocketId );
    byte [] duplicateAndCloseClientSocket( String a_SocketId, long a_Value_duplicateAndCloseClientSocket );
    ERROR_ID retrieveFileFromCardReader(String a_Filename, ByteArrayOutputStream a_FileBuffer );
    String getVersion();
    void setDefaultLogLevel( RBA_API.LOG_LEVEL m_Log_Level );
    void setConfigurationItem(String a_Key, Integer a_Value);

    /**
     * The private name given here is the name that activateFile later takes, so activation refers
     * to a file by the name it was downloaded under.
     */
    ERROR_ID downloadFile(String a_FilePath, String a_PrivateName, String a_PublicName, boolean a_IsOgz,
                          boolean isSecured, boolean isUppOrAxium);
    /**
     * Takes a file name, as passed to downloadFile in a_PrivateName.
     */
    ERROR_ID activateFile(String a_PrivateName);

    ERROR_ID setTimeouts(int connectTimeout, int writeTimeout, int readTimeout);
    
    ERROR_ID setProcessMessageSyncMode();
}
