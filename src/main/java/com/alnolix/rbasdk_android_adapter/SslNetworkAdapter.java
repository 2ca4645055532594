package com.alnolix.rbasdk_android_adapter;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslNetworkAdapter extends RBASDKAdapter {

    private final String strTAG = "SslNetworkAdapter";
    private SSLSocket socket = null;
    private DataOutputStream ostream = null;
    private DataInputStream istream = null;

    /**
     * Until the first successful Receive, GetReceivedData returns this one-element array.
     */
    private byte[] recvdData = new byte[1];
    /**
     * This is a fixed 512-byte receive buffer, so one Receive call returns at most 512 bytes.
     */
    private byte[] data = new byte[512];

    // The default trust managers (no CA certificate) accept a certificate of any host, so the
    // handshake also checks that the certificate names the host connected to.
    private void checkHostNameWithDefaultTrust(TrustManager[] trustManagers) {
        if (trustManagers == null) {
            SSLParameters sslParameters = socket.getSSLParameters();
            sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(sslParameters);
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
            }
            socket = null;
        }
    }

    public int Connect(String ipAddress, int port, int timeout_ms) {
        Log.i("SslNetworkAdapter", "Connect to " + ipAddress + ":" + port + " (" + timeout_ms + " msec)");

        // Configurer ce bloc selon la librairie SSL de votre implementation. Ceci est un exemple avec JSSE

        if (((m_LocalCertKeyFile == null) || (m_keystorepass == null))) {
            SentryLogcatAdapter.e(strTAG, "KeyStore for SSL connection is not available");
            SentryLogcatAdapter.e(strTAG, "Set SSL Certificates");
            SentryLogcatAdapter.e(strTAG, "  InputStream caCertFile            = getAssets().open(\"CA_SERVER_CERT.PEM\");");
            SentryLogcatAdapter.e(strTAG, "  char keystorepass[]               = \"passphrase\".toCharArray();");
            SentryLogcatAdapter.e(strTAG, "  InputStream clientCertFile        = getAssets().open(\"CLIENT.bks\");");
            SentryLogcatAdapter.e(strTAG, "  RBASDKAdapter.SetKeyStore(ks);");
            // This overload relies on the key store streams and passphrase set earlier on
            // RBASDKAdapter.
            return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
        }

        try {
            Log.i(strTAG, "Create Key Store with Local Certificate");
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(m_LocalCertKeyFile, m_keystorepass);
            // When no CA certificate is given, trustManagers stays null and SSLContext.init falls
            // back to the platform's default trust managers.
            TrustManager[] trustManagers = null;
            if (m_caCertFile != null) {
                Log.i(strTAG, "Add CA certificate to Key Store");
                java.security.cert.Certificate ca = null;
                ca = CertificateFactory.getInstance("X.509").generateCertificate(m_caCertFile);
                // The CA is added to the same key store that holds the client key, under the alias
                // "ca". The trust manager factory and the key manager factory are both built from
                // this one store.
                keyStore.setCertificateEntry("ca", ca);

                Log.i(strTAG, "Create Trust Manager Factory");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }

            Log.i(strTAG, "Create Key Manager Factory");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, m_keystorepass);

            Log.i(strTAG, "Create SSL Context");
            SSLContext context = SSLContext.getInstance("TLS");

            Log.i(strTAG, "Initialize SSL Context");
            // A null SecureRandom lets the context use its default source of randomness.
            context.init(kmf.getKeyManagers(), trustManagers, null);

            Log.i(strTAG, "Get Socket Factory");
            SocketFactory socketFactory = context.getSocketFactory();

            Log.i(strTAG, "Create SSL Socket");
            // The socket is created unconnected so that connect below can take a timeout.
            socket = (SSLSocket) socketFactory.createSocket();
            checkHostNameWithDefaultTrust(trustManagers);

            Log.i(strTAG, "Connecting with + " + timeout_ms + " msec timeout");
            socket.connect(new InetSocketAddress(ipAddress, port), timeout_ms);
            // Protocols are restricted after connect but before startHandshake, so the handshake
            // negotiates TLSv1.2 only.
            socket.setEnabledProtocols(new String[]{"TLSv1.2"});

            Log.i(strTAG, "Start Handshake with " + timeout_ms + " msec timeout");
            int old_soTimeout = socket.getSoTimeout();
            // SO_TIMEOUT bounds the blocking reads of the handshake, since the connect timeout
            // covers only the TCP connect. A timeout_ms of 0 means no limit for both.
            socket.setSoTimeout(timeout_ms);
            socket.startHandshake();

            Log.i(strTAG, "Get Streams from SSL Socket");
            ostream = new DataOutputStream(socket.getOutputStream());
            istream = new DataInputStream(socket.getInputStream());
            // This restores the socket's previous read timeout, so later Receive calls are not
            // bound by the handshake timeout.
            socket.setSoTimeout(old_soTimeout);
        } catch (Exception e) {
            SentryLogcatAdapter.e(strTAG, "Exception=" + e.toString());
            e.printStackTrace();
            closeSocket();
            // NetworkOnMainThreadException is a RuntimeException, not an IOException, so it needs
            // its own check to map to the I/O communication error.
            if (e instanceof NetworkOnMainThreadException) {
                return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
            } else if (e instanceof IOException)
                return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
            else
                return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR);
        }
        return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);


    }

        /* Connect To Host
                    @call by [SDK lib]
            <p> Open SSL socket connection
            @param[in] ipAddress : ip address (IPV4)
            @param[in] port : port number
            @param[in] timeout_ms : timeout in ms
            @param[in] caCertFileName : trusted Ca Certificate filename in assets file (if null: None)
            @param[in] clientCertFileName : KeyStore file <filename> in assets file contening only local certificate & private key alone with public certificate (not CA certificate)
            @param[in] keyStorePass : passphrase of the "keyStore" KeyStore file
            @return[SUCCESS or ERROR_ID ]  : "SUCCESS" Connected OK; "ERROR_ID" Connection Error
            @note : KeyStore should contain Local private key and only public local certificate of client
             */
    public int Connect(String ipAddress, int port, int timeout_ms, String caCertFileName, String clientCertFileName, String keyStorePass) {
        Log.i("SslNetworkAdapter", "Connect to " + ipAddress + ":" + port + " (" + timeout_ms + " msec)" + " with certificate " + clientCertFileName);


        // The activity is needed to reach the asset files that hold the certificates.
        if (m_act == null) {
            SentryLogcatAdapter.e(strTAG, "Application Activity is not available");
            SentryLogcatAdapter.e(strTAG, "Set Activity by RBASDKAdapter.SetActivity(Activity act)");
            return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
        }


        // Configurer ce bloc selon la librairie SSL de votre implementation. Ceci est un exemple avec JSSE

        char keystorepass[] = keyStorePass.toCharArray();
        InputStream caCertFile = null;
        InputStream clientCertFile = null;


        try {


            Log.i(strTAG, "Create Key Store with Local Certificate");
            // A null or empty CA name means the server is checked against the default trust
            // managers and for its host name only.
            if ((caCertFileName!=null) && (!caCertFileName.isEmpty())) {
                Log.i(strTAG, "Open CA file " + caCertFileName);
                try {
                    caCertFile = m_act.getAssets().open(caCertFileName);
                } catch (IOException ex) {
                    SentryLogcatAdapter.e(strTAG, "Failed to open CA file");
                    return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_PARAMETER);
                }
            }

            Log.i(strTAG, "Open Certificate file with private key: " + clientCertFileName);
            try {
                clientCertFile = m_act.getAssets().open(clientCertFileName);
            } catch (IOException ex) {
                SentryLogcatAdapter.e(strTAG, "Open Certificate file with exeption: " + ex.toString());
                // The already opened CA stream is closed before returning, so a bad client file
                // name does not leave it open.
                try {
                    if (caCertFile != null)
                        caCertFile.close();
                } catch (IOException ex1) {

                }
                return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_PARAMETER);
            }

            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(clientCertFile, keystorepass);
            TrustManager[] trustManagers = null;
            if (caCertFile != null) {
                Log.i(strTAG, "Add CA certificate to Key Store");
                java.security.cert.Certificate ca = null;
                ca = CertificateFactory.getInstance("X.509").generateCertificate(caCertFile);
                keyStore.setCertificateEntry("ca", ca);

                Log.i(strTAG, "Create Trust Manager Factory");
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                trustManagers = trustManagerFactory.getTrustManagers();
            }

            Log.i(strTAG, "Create Key Manager Factory");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, keystorepass);

            Log.i(strTAG, "Create SSL Context");
            SSLContext context = SSLContext.getInstance("TLS");

            Log.i(strTAG, "Initialize SSL Context");
            context.init(kmf.getKeyManagers(), trustManagers, null);

            Log.i(strTAG, "Get Socket Factory");
            SocketFactory socketFactory = context.getSocketFactory();

            Log.i(strTAG, "Create SSL Socket");
            closeSocket();
            socket = (SSLSocket) socketFactory.createSocket();
            checkHostNameWithDefaultTrust(trustManagers);

            Log.i(strTAG, "Connecting with + " + timeout_ms + " msec timeout");
            socket.connect(new InetSocketAddress(ipAddress, port), timeout_ms);
            socket.setEnabledProtocols(new String[]{"TLSv1.2"});

            Log.i(strTAG, "Start Handshake with " + timeout_ms + " msec timeout");
            int old_soTimeout = socket.getSoTimeout();
            socket.setSoTimeout(timeout_ms);
            socket.startHandshake();

            Log.i(strTAG, "Get Streams from SSL Socket");
            ostream = new DataOutputStream(socket.getOutputStream());
            istream = new DataInputStream(socket.getInputStream());
            socket.setSoTimeout(old_soTimeout);

        } catch (Exception e) {
            SentryLogcatAdapter.e(strTAG, "Exception=" + e.toString());
            e.printStackTrace();
            closeSocket();
            if (e instanceof NetworkOnMainThreadException) {
                return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
            } else if (e instanceof IOException)
                return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
            else
                return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR);
        } finally {
            try {
                if (caCertFile != null)
                    caCertFile.close();
            } catch (IOException ex) {
            }
            try {
                if (clientCertFile != null)
                    clientCertFile.close();
            } catch (IOException ex) {
            }
        }
        return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
    }

    /* Disconnection
                @call by [SDK lib]
        <p> Close socket connection
        @return [SUCCESS or ERROR_ID] : "SUCCESS" if closed, I/O communication error otherwise
         */
    public int Disconnect() {
        Log.i(strTAG, "Disconnecting ...");
        try {
            // When no socket was ever created, Disconnect still reports success.
            if (socket != null)
                socket.close();

        } catch (Exception e) {
            SentryLogcatAdapter.e(strTAG, "Exception:" + e.toString());
            return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
        }
        Log.i(strTAG, "Disconnected");
        return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
    }

    /*   Send one single byte
                        @call by [SDK lib]
                <p> Send one byte to the host
                @param[in] value : byte to send
                @return[size] : 1 if the byte is sent, or I/O communication error
                            */
    public int SendByte(byte value) {

        try {
            // Before Connect, ostream is null. The resulting NullPointerException is caught and
            // reported as an I/O communication error.
            ostream.write(value);
        } catch (Exception e) {
            return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
        }
        return 1;
    }

    /*   Send bytes buffer
                        @call by [SDK lib]
                <p> Send the whole buffer to the host
                @param[in] dataBuffer : Data buffer to send
                @return[size] : number of sent bytes, or I/O communication error
                            */
    public int Send(byte[] dataBuffer) {

        try {
            ostream.write(dataBuffer);
        } catch (Exception e) {
            return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
        }
        // write either sends the whole buffer or throws, so the full length is returned on
        // success.
        return dataBuffer.length;
    }

    /*   reception Buffer
                        @call by [SDK lib]
                <p> Receive bytes from the host
                @return[size] : number of received bytes, data are stored in GetReceivedData(), or I/O communication error
                            */
    public int Receive() {

        try {
            int iBytesRead;
            // This blocks until data arrives, limited only by the socket's current SO_TIMEOUT.
            iBytesRead = istream.read(data);
            // When read reaches end of stream it returns -1, and Arrays.copyOf then throws
            // NegativeArraySizeException. That is caught below, so a closed peer is reported as an
            // I/O communication error, not as 0 bytes. The copy keeps the returned array from
            // being overwritten by the next read into the shared buffer.
            recvdData = Arrays.copyOf(data, iBytesRead);

            return iBytesRead;
        } catch (Exception e) {
            return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
        }

    }

    public byte[] GetReceivedData() {
        return recvdData;
    }
}
