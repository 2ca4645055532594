/*
 * Holds the address and SSL parameters for one IP reader and runs the connect sequence for it.
 * connectWithSettings dispatches to an Android path, which passes certificates through
 * AndroidInetConnectivityHelper, or a Windows path, which passes certificate file attributes to
 * the SDK. An initial connect tries the valid certificate first, then, on Android, a backup
 * certificate; then an unsecured connection, retried while handleDisconnected signals a disconnect
 * shortly afterwards; and then, on Windows, an expired certificate. Later connects reuse the
 * encryption scheme and attributes left by that sequence. The exhausted flag lets a single address
 * be offered once per retrieve/refresh cycle.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLEncryptionScheme;
import com.fenterio.commerce.datatype.ECLInetAddress;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RBASdkAttribute;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.RbaOperationFacade;
import com.alnolix.rba_sdk.ATTRIBUTE_ID;
import com.alnolix.rba_sdk.Comm_Settings;
import com.alnolix.rba_sdk.ERROR_ID;

import nornelin.hardware.Connections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages connection parameters for devices communicating over IP.
 *  
 */
public class InetConnectivitySettings extends ConnectivitySettings {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(InetConnectivitySettings.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, InetConnectivitySettings.class.getName());
    
    /** always contains all possible ssl parameters **/
    private final Map<ECLConnectionParameter, String> sslParameters = new HashMap<ECLConnectionParameter, String>();
    
    /**
     * The reference is final, but setEncryptionScheme writes into the object and buildCommSettings
     * reads that value back from it.
     */
    protected final ECLInetAddress address;

    /**
     * On Windows, setCertificateParameters rebuilds this list with certificate and key file paths.
     * On Android it is cleared and stays empty for the unsecured connects.
     */
    protected final List<RBASdkAttribute> attributes = new ArrayList<RBASdkAttribute>();

    private final AtomicBoolean exhausted = new AtomicBoolean(false);
    /**
     * Starts with no permits. handleDisconnected releases one and the fallback loops wait on it.
     */
    private final Semaphore disconnectSignal = new Semaphore(0);
    /**
     * Set by the fallback loops and cleared by handleDisconnected or on timeout. Volatile so a
     * change made by one thread is seen by the other.
     */
    private volatile boolean awaitingDisconnect;

    private ECLEncryptionScheme encryptionScheme;
    /**
     * Null when not on Android. The Android-only methods dereference it, so they must only run
     * when isPlatformAndroid is true.
     */
    private AndroidInetConnectivityHelper androidHelper;


    protected InetConnectivitySettings(RbaConnectionMethod method, ECLInetAddress inetAddress, Map<ECLConnectionParameter, String> connectionParameters) {
        super(false, method);
        this.address = inetAddress;
        
        if(connectionParameters != null){
            // Copies the entries, so sslParameters is owned by this instance. A null map leaves it
            // empty, which makes the Windows initial connect return RESULT_ERROR_NOT_CONNECTED.
            sslParameters.putAll(connectionParameters);
        }
           
        if(IngenicoRbaWrapper.isPlatformAndroid()){
            // The helper receives the caller's map here. setCertificateParameters later points it
            // at sslParameters instead.
            androidHelper = new AndroidInetConnectivityHelper(connectionParameters);
        }
    }

    /**
     * Create a new instance for storing IP connection parameters.
     * @param inetAddress address to inet device
     * @param connectionParameters all ssl parameters
     */
    public InetConnectivitySettings(ECLInetAddress inetAddress, Map<ECLConnectionParameter, String> connectionParameters) {
        this(RbaConnectionMethod.INET, inetAddress, connectionParameters);
    }

    @Override
    public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper rbaWrapper, CommerceLogger commerceLogger) {
        return buildCommSettings();
    }

    @Override
    public boolean connectionExhausted() {
        return exhausted.get();
    }

    @Override
    public ECLConnectionType getECLConnectionType() {
        return ECLConnectionType.IP;
    }

    @Override
    protected int getReconnectDelay() {
        return IP_RECONNECT_DELAY_SECONDS;
    }

    /**
     * {@inheritDoc}
     * 
     * Time in seconds to wait before reconnecting ip readers following a firmware download.
     * 
     */        
    @Override
    public int getReconnectDelayForShortUpdate() {
        return 55;
    }

    @Override
    public boolean isIPBased() {
        return true;
    }

    @Override
    public boolean isIncludedInConnectionCriteria(ECLConnectionCriteria criteria) {
        // Both the base criteria and an equal address are required. A criteria object with no inet
        // address never matches.
        if(super.isIncludedInConnectionCriteria(criteria)){
            ECLInetAddress fullAddress = criteria.getInetAddress();
            if (fullAddress != null && fullAddress.equals(address)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUnsecuredIPBased() {
        return !ECLEncryptionScheme.isSecured(encryptionScheme);
    }

    @Override
    public void updateSslConnectionParameters(Map<ECLConnectionParameter, String> connectionParameters) {
        if (connectionParameters != null) {
            // Replaces the parameters entirely rather than merging them. A null argument keeps the
            // old set.
            sslParameters.clear();
            sslParameters.putAll(connectionParameters);
        }
        // Runs even for a null argument, so the scheme is reset to TLS_12 and the
        // valid-certificate attributes are rebuilt.
        useValidCertificate();
    }

    @Override
    public void handleDisconnected() {
        // Wakes a first connect without certificate that waits for its disconnect, so that it tries again.
        if (awaitingDisconnect) {
            awaitingDisconnect = false;
            disconnectSignal.release();
        }
    }

    @Override
    public void refreshConnectionInformation() {
        // Marks the single address as used. The next retrieveConnectionInformation re-arms it.
        exhausted.set(true);
    }

    @Override
    public void retrieveConnectionInformation(Connections connections) {
        exhausted.set(false);
    }

    @Override
    public void setConnectionTimeout() {
        int potentialTimeoutInSeconds;
        boolean isLocalHost = "127.0.0.1".compareTo(address.host) == 0;

        potentialTimeoutInSeconds = 5;
        if (isLocalHost) {
            potentialTimeoutInSeconds = 30;
        }

        int connectTimeoutInSeconds = 30;
        int readTimeoutInSeconds = potentialTimeoutInSeconds;
        int writeTimeoutInSeconds = potentialTimeoutInSeconds;
        
        RbaOperationFacade.instance.setTimeouts(connectTimeoutInSeconds, readTimeoutInSeconds, writeTimeoutInSeconds);
        
    }
   
    @Override
    protected ERROR_ID connectWithSettings(boolean requiresReconnect, final IngenicoRbaWrapper rbaWrapper, final Comm_Settings commSettings){
        // requiresReconnect becomes initialConnection. True runs the full fallback sequence; false
        // reconnects using the current scheme. rbaWrapper and commSettings are not used on either
        // path.
        if(IngenicoRbaWrapper.isPlatformAndroid()){
            return connectAndroid(requiresReconnect);  //calls android specific helper
        }else{
            return connectWindows(requiresReconnect);
        }
    }

    private ERROR_ID connectAndroid(boolean initialConnection){
        if (initialConnection) {
            commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: try to connect with valid certificate");
            // Sets TLS_12 and points the helper at sslParameters. Attributes are cleared because
            // on Android the certificates travel as streams through the helper.
            useValidCertificate();
            attributes.clear();
            ERROR_ID err = connectWithValidCertificate();
            if (err != ERROR_ID.RESULT_SUCCESS) {
                // try the backup certificate
                if (androidHelper.wasBackupCertProvided()) {
                    // At most two backup attempts, stopping at the first success.
                    int retryHandler = 1;
                    while (retryHandler <= 2) {
                        err = connectWithBackupCertificate();
                        if (err == ERROR_ID.RESULT_SUCCESS)
                            break;
                        retryHandler++;
                    }//end while

                }

                if (err != ERROR_ID.RESULT_SUCCESS) { 
                    // fall back to a connection without certificate
                    setEncryptionScheme(ECLEncryptionScheme.NONE);
                    int tryAgain = 1;
                    while (tryAgain <= 2) {
                        // reset the flag and drain semaphore first
                        awaitingDisconnect = true;
                        disconnectSignal.drainPermits();
                        commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: try to connect without certificate, attempt = {}", tryAgain);
                        err = RbaOperationFacade.instance.connectViaIp(false, address.host, address.port, attributes);
                        if (err == ERROR_ID.RESULT_SUCCESS) {
                            commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: successfully connected without certificate, attempt = {}", tryAgain);
                            try {
                                // now wait for the disconnected signal
                                boolean gotSignal = disconnectSignal.tryAcquire(1, 2, TimeUnit.SECONDS);
                                if (gotSignal) {
                                    commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: got disconnected signal on attempt = {}", tryAgain);
                                } else { // there is no disconnected signal coming! just quit
                                    awaitingDisconnect = false;
                                    commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid initialConnection: timed out waiting for disconnected signal on attempt = {}", tryAgain);
                                    break; // don't try to connect anymore
                                }
                            } catch (InterruptedException ie) {
                                commerceLogger.info("InetConnectivitySettings.connectInternalAndroid initialConnection: interrupted attempt = {}", tryAgain);
                                // Restores the interrupt status that tryAcquire cleared.
                                Thread.currentThread().interrupt();
                                break; // stop trying to connect
                            }
                        }
                        // A failed unsecured connect does not stop this loop, so a second attempt
                        // follows. After two attempts that each connect and then disconnect, the
                        // last RESULT_SUCCESS is returned.
                        tryAgain++;
                    }
                }
            }
            return err;
        } else {
            commerceLogger.debug("InetConnectivitySettings.connectInternalAndroid: try to connect with existing connection setting SSL=" + ECLEncryptionScheme.isSecured(encryptionScheme));
            // The scheme comes from the last initial connect. TLS_12 reconnects with the valid
            // certificate only, never the backup, and NONE reconnects without one.
            if (ECLEncryptionScheme.isSecured(encryptionScheme)) {
                return connectWithValidCertificate();
            } else {
                // attributes is empty here after an Android initial connect.
                return RbaOperationFacade.instance.connectViaIp(false, address.host, address.port, attributes);
            }
        }
    }

    private ERROR_ID connectWithValidCertificate() {
        return androidHelper.connect(address.host, address.port);
    }

    private ERROR_ID connectWithBackupCertificate() {
        return androidHelper.connectViaIpWithSsl(address.host, address.port, true);
    }
    
    protected ERROR_ID connectWindows(boolean initialConnection){
        
        if (initialConnection) {
            
            // With no SSL parameters at all, no connection is attempted.
            if(!sslParameters.isEmpty()){
                
                commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: try to connect with valid certificate");
                useValidCertificate();
                // attributes now holds the valid certificate and key file paths set by
                // useValidCertificate.
                ERROR_ID err = RbaOperationFacade.instance.connectViaIp(true, address.host, address.port, attributes);
                if (err != ERROR_ID.RESULT_SUCCESS) {
                    
                    // fall back to a connection without certificate
                    setEncryptionScheme(ECLEncryptionScheme.NONE);
                    int tryAgain = 1;
                    while (tryAgain <= 2) {
                        // reset the flag and drain semaphore first
                        awaitingDisconnect = true;
                        disconnectSignal.drainPermits();
                        commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: try to connect without certificate, attempt = {}", tryAgain);
                        err = RbaOperationFacade.instance.connectViaIp(false, address.host, address.port, attributes);
                        if (err == ERROR_ID.RESULT_SUCCESS) {
                            commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: successfully connected without certificate, attempt = {}", tryAgain);
                            try {
                                // now wait for the disconnected signal
                                boolean gotSignal = disconnectSignal.tryAcquire(1, 2, TimeUnit.SECONDS);
                                if (gotSignal) {
                                    commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: got disconnected signal on attempt = {}", tryAgain);
                                } else { // there is no disconnected signal coming! just quit
                                    awaitingDisconnect = false;
                                    commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: timed out waiting for disconnected signal on attempt = {}", tryAgain);
                                    break; // don't try to connect anymore 
                                }
                            } catch (InterruptedException ie) {
                                commerceLogger.info("InetConnectivitySettings.connectInternalWindows initialConnection: interrupted attempt = {}", tryAgain);
                                Thread.currentThread().interrupt();
                                break; // stop trying to connect
                            }
                        } else {
                            // Unlike the Android loop, the Windows loop stops at the first failed
                            // unsecured attempt and moves on to the expired certificate.
                            break; // connecting without certificate failed, stop trying
                        }
                        tryAgain++;
                    }

                    // try expired certificate 
                    if (err != ERROR_ID.RESULT_SUCCESS) {
                        commerceLogger.debug("InetConnectivitySettings.connectInternalWindows initialConnection: try to connect with expired certificate");
                        // Sets the scheme back to TLS_12 and swaps in the expired file paths,
                        // which stay in place even if this attempt fails.
                        setCertificateParameters(ECLConnectionParameter.EXPIRED_SSL_CLIENT_CERTIFICATE_FILE, ECLConnectionParameter.EXPIRED_SSL_CLIENT_CERTIFICATE_KEY_FILE);
                        err = RbaOperationFacade.instance.connectViaIp(true, address.host, address.port, attributes);
                    }
                }
                
                return err;
            }
            else{
                commerceLogger.info("InetConnectivitySettings.connectInternalWindows initialConnection: original parameter map is empty");
                return ERROR_ID.RESULT_ERROR_NOT_CONNECTED;
            }
        } else {
            commerceLogger.debug("InetConnectivitySettings.connectInternalWindows: try to connect with existing connection setting SSL=" + ECLEncryptionScheme.isSecured(encryptionScheme));
            // Uses whatever scheme and attributes the initial sequence left behind. For example,
            // after the expired-certificate fallback, reconnects keep using the expired files.
            return RbaOperationFacade.instance.connectViaIp(ECLEncryptionScheme.isSecured(encryptionScheme), address.host, address.port, attributes);
        }
    }


    /**
     * Keeps the field and address.encryptionScheme in step, because buildCommSettings reads only
     * the copy on the address.
     */
    protected void setEncryptionScheme(ECLEncryptionScheme scheme) {
        encryptionScheme = scheme;
        if (address != null)
            address.encryptionScheme = scheme;
    }

    private Comm_Settings buildCommSettings() {
        Comm_Settings settings = new Comm_Settings();
        // Any scheme other than NONE, including null, yields 5; only NONE yields 0.
        settings.Interface_id = (address.encryptionScheme != ECLEncryptionScheme.NONE)? 5 : 0;
        settings.IP_Address = address.host;
        settings.Port_Num = Integer.toString(address.port);
        return settings;
    }

    protected void useValidCertificate() {
        setCertificateParameters(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE, ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE);
    }

    private void setCertificateParameters(ECLConnectionParameter certKey, ECLConnectionParameter keyKey) {
        // Every certificate selection forces TLS_12 before the files are chosen.
        setEncryptionScheme(ECLEncryptionScheme.TLS_12);
        if (IngenicoRbaWrapper.isPlatformAndroid()){
            androidHelper.setConnectionParameters(sslParameters);
        } else {
            attributes.clear();
            // A key missing from sslParameters puts a null path into the attribute.
            attributes.add(new RBASdkAttribute(ATTRIBUTE_ID.SSL_LOCAL_CERTIFICATE_FILE, sslParameters.get(certKey)));
            attributes.add(new RBASdkAttribute(ATTRIBUTE_ID.SSL_PRIVATE_KEY_FILE, sslParameters.get(keyKey)));
        }
    }

    /**
     * Used by getReconnectDelay; it holds the same 55 as getReconnectDelayForShortUpdate.
     */
    private final static Integer IP_RECONNECT_DELAY_SECONDS = 55;

}
