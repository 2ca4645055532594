package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.ECLDeviceConnectionServerListener;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.RbaOperationFacade;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Connectivity settings for running the RBA SDK TCP/IP server.
 *  
 */
public class InetServerConnectivitySettings extends InetConnectivitySettings {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(InetServerConnectivitySettings.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, InetServerConnectivitySettings.class.getName());
    
    ECLDeviceConnectionServerListener listener;
    boolean hostedMode = false;
    boolean controlProcess = false;
    
    /**
     * Marks this process as running in hosted mode.  This suppresses reconnect behavior unless it is also the control process.
     * @param isHostedMode true if this process runs in hosted mode
     */
    public void setIsHostedMode(boolean isHostedMode) {
        this.hostedMode = isHostedMode;
    }

    /**
     * Marks this process as the control process.  This allows reconnect behavior in hosted mode.
     * @param isControlProcess true if this process is the control process
     */
    public void setIsControlProcess(boolean isControlProcess) {
        this.controlProcess = isControlProcess;
    }

    /**
     * Create a new instance.
     * @param inetAddress address to bind to.
     * @param connectionParameters all ssl parameters pre-formed into a String based map.
     * @param listener callbacks invoked to handle asynchronous communication
     */
    public InetServerConnectivitySettings(ECLInetAddress inetAddress, Map<ECLConnectionParameter, String> connectionParameters, ECLDeviceConnectionServerListener listener) {
        this(inetAddress, connectionParameters);
        this.listener = listener;
    }
    
    public InetServerConnectivitySettings(ECLInetAddress inetAddress, Map<ECLConnectionParameter, String> connectionParameters) {
        super(RbaConnectionMethod.INET_SERVER, inetAddress, connectionParameters);
    }
    
    @Override
    public ECLConnectionType getECLConnectionType() {
        return ECLConnectionType.IP;
    }

    @Override
    public boolean isReconnectable() {
        return !hostedMode || controlProcess;
    }
    
    @Override
    public void updateSslConnectionParameters(Map<ECLConnectionParameter, String> connectionParameters) {
        super.updateSslConnectionParameters(connectionParameters);
        
        if(!hostedMode){
            commerceLogger.info("InetServerConnectivitySettings: updateSslConnectionParameters: Updating connection parameters for RBA SDK TCP/IP server: {}", connectionParameters);
            RbaOperationFacade.instance.updateIpServerConnectionAttributes(attributes);            
        }
    }
 
    @Override
    protected ERROR_ID connectWithSettings(boolean requiresReconnect, final IngenicoRbaWrapper rbaWrapper, final Comm_Settings commSettings){
        return RbaOperationFacade.instance.connectViaIpServer();
    }
    
    @Override
    public void handleDisconnected(){
        super.handleDisconnected();
        
        if(listener != null){
            listener.deviceDidDisconnect(ECLDeviceProviderType.INGENICO_RBA_UPP);
        }
    }

    /**
     * Starts the TCP server: in hosted mode either for the control process or without listening, otherwise as a regular server.
     * @return ERROR_ID to indicate the success of intializing the tcp server for the appropriate hosted mode.
     */
    public ERROR_ID startInetServer(){
        final RbaOperation.TcpServerNotification notification = new RbaOperation.TcpServerNotification() {
          
        };

        useValidCertificate();
                
        if(hostedMode){
            if(controlProcess){
                return RbaOperationFacade.instance.startIpServerHostedMode(address.host, address.port, attributes, notification);
            }else{
                return RbaOperationFacade.instance.startIpServerNonListening(attributes, notification);
            }
        
        }else{
            return RbaOperationFacade.instance.startIpServer(address.host, address.port, attributes, notification);
        }        
    }
}
