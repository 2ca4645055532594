package com.alnolix.rbasdk_android_adapter;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;

/**
 * Base of the transport adapters through which the RBA SDK reaches a card reader. The SDK calls
 * Connect, Send, SendByte, Receive, GetReceivedData and Disconnect on the adapter of the chosen
 * interface. The application hands in, once for all adapters, its context (USB service), its
 * activity (USB permission requests, certificate assets) and the TLS key store and CA certificate.
 * A Connect form that an adapter does not serve answers RESULT_ERROR_NOT_AVAILABLE.
 */
public abstract class RBASDKAdapter {

    protected static Context m_ctx;
    protected static Activity m_act;
    /** Key store (BKS) holding the client's private key and certificate. */
    protected static InputStream m_LocalCertKeyFile;
    protected static char[] m_keystorepass;
    /** Trusted CA certificate (X.509); null trusts the platform's default CAs. */
    protected static InputStream m_caCertFile;

    public static void SetApplicationContext(Context ctx) {
        m_ctx = ctx;
    }

    public static void SetActivity(Activity act) {
        m_act = act;
    }

    public static void SetLocalCerticicate(InputStream keyStore, char[] keyStorePass) {
        m_LocalCertKeyFile = keyStore;
        m_keystorepass = keyStorePass;
    }

    public static void SetCaCerticicate(InputStream caCertificate) {
        m_caCertFile = caCertificate;
    }

    /** Network connect: address, port and timeout in milliseconds. */
    public int Connect(String ipAddress, int port, int timeout_ms) {
        return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
    }

    /** USB connect: vendor and product id, connection type (0 exact ids, 1 any reader vendor). */
    public int Connect(int vendorID, int productID, int connectionType) {
        return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
    }

    public abstract int Disconnect();

    public abstract int SendByte(byte value);

    public abstract int Send(byte[] dataBuffer);

    /** Reads what the reader sent; returns the byte count, kept for GetReceivedData, or an error. */
    public abstract int Receive();

    public abstract byte[] GetReceivedData();
}
