package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.rbaconnector.RBASdkAttribute;
import com.fenterio.terminal.ingenico.RbaOperationFacade;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rbasdk_android_adapter.RBASDKAdapter;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the android specific implementation to deal with IP based connection
 *
 */
public class AndroidInetConnectivityHelper {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(AndroidInetConnectivityHelper.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, AndroidInetConnectivityHelper.class.getName());
    
    Map<ECLConnectionParameter, String> connectionParameters;

    /**
     * constructor to create the instance
     * @param connectionParams used to configure the certificates for TLS/SSL
     */
    public AndroidInetConnectivityHelper(Map<ECLConnectionParameter, String> connectionParams){
        this.connectionParameters = connectionParams;
    }
    
    protected void setConnectionParameters(Map<ECLConnectionParameter, String> connectionParams){
        this.connectionParameters = connectionParams;
    }
    
    /**
     * Connect with R/BA SDK methods specific to Android
     * 
     * @param host hostname
     * @param port port number
     * @return result
     */
    protected ERROR_ID connect(String host, int port) {
        return connectViaIpWithSsl(host, port, false);
    }

    /**
     * Connect with R/BA SDK methods specific to Android
     * 
     * @param host hostname
     * @param port port number
     * @param useBackupCertificate flag of whether to use backup certificate
     * @return result
     */
    protected ERROR_ID connectViaIpWithSsl(String host, int port, boolean useBackupCertificate) {
        // Android passes the certificates to R/BA SDK as input streams
        String caCertificateFilepath = connectionParameters != null ? connectionParameters.get(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_FILE) : null;
        String privateKeyFilepath = connectionParameters != null ? connectionParameters.get(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEY_FILE) : null;
        String backupPrivateKeyFilepath = connectionParameters != null ? connectionParameters.get(ECLConnectionParameter.BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE) : null;

        String psw = connectionParameters != null ? 
                connectionParameters.get(ECLConnectionParameter.VALID_SSL_CLIENT_CERTIFICATE_KEYSTORE_PASSWORD) : null;
        
        ERROR_ID err = ERROR_ID.RESULT_ERROR;
        BufferedInputStream caCertificateInputStream = null;
        BufferedInputStream privateKeyInputStream = null;
    

        if(privateKeyFilepath != null && psw != null){
            
            if(!useBackupCertificate){
                privateKeyInputStream = openCertificateStream(privateKeyFilepath);
                commerceLogger.info("AndroidInetConnectivityHelper.connectViaIpWithSslOn using client certificate: {}", privateKeyFilepath);
                commerceLogger.info("AndroidInetConnectivityHelper.connectViaIpWithSslOn client certificate size: {}", new File(privateKeyFilepath).length());
                
            } else if(backupPrivateKeyFilepath != null){
                // wait a second before retrying with the backup certificate
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    //nothing
                }
                
                privateKeyInputStream = openCertificateStream(backupPrivateKeyFilepath);
                commerceLogger.info("AndroidInetConnectivityHelper.connectViaIpWithSslOn using client backup certificate: {}", backupPrivateKeyFilepath);
                commerceLogger.info("AndroidInetConnectivityHelper.connectViaIpWithSslOn client backup certificate size: {}", new File(backupPrivateKeyFilepath).length());
                
            } else { //can't use backup with no certificate
                return err;
            }
            //Check to see if CA certificate is provided, and pass it as an argument as well
            if(!ECLStringUtil.isNullOrEmpty(caCertificateFilepath, true)) {
                caCertificateInputStream = openCertificateStream(caCertificateFilepath);
            }
            RBASDKAdapter.SetCaCerticicate(caCertificateInputStream);           
            //Set the local certificate
            RBASDKAdapter.SetLocalCerticicate(privateKeyInputStream, psw.toCharArray());
           
        }else{
            commerceLogger.error("AndroidInetConnectivityHelper.connectViaIpWithSslOn missing one or more required connection parameters");
        }
        
        err = RbaOperationFacade.instance.connectViaIp(true, host, port, new ArrayList<RBASdkAttribute>());
        
        //close the streams
        closeCertificateStream(caCertificateInputStream);
        closeCertificateStream(privateKeyInputStream);
        
        return err;
    }

    private static BufferedInputStream openCertificateStream(String filepath) {
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(SentryFileInputStream.Factory.create(new FileInputStream(filepath), filepath));
            inputStream.mark(Integer.MAX_VALUE); // mark the start so the stream can be reset
        } catch (FileNotFoundException e) {
            commerceLogger.error("could not open certificate file: {}", e.getMessage());
        }
        return inputStream;
    }

    private static void closeCertificateStream(BufferedInputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // nothing
            }
        }
    }

    /**
     * @return true when the connection parameter map has a hint that backup certificates have been provided
     */
    public boolean wasBackupCertProvided(){
        String backupCertkey = connectionParameters != null ? connectionParameters.get(ECLConnectionParameter.BACKUP_SSL_CLIENT_CERTIFICATE_KEY_FILE) : null;
        return (!ECLStringUtil.isNullOrEmpty(backupCertkey, true));
    }
}
