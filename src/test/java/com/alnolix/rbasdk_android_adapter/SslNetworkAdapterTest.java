/*
 * Tests SslNetworkAdapter against a TLS server on the loopback address that plays the reader, with
 * the key store and CA certificate set through RBASDKAdapter's static setters. The first test
 * sends a request, reads the echoed reply, and then checks that a read after the server closes
 * reports an I/O error. The second points the JVM default trust store at the reader key store,
 * sets no CA file, and expects the connect to fail. The last checks the error codes when no key
 * store is set. The static certificates are reset after each test.
 */
package com.alnolix.rbasdk_android_adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The TLS adapter talking to a reader that listens on this machine (a local TLS server holding
 * the test key store reader.bks, whose certificate reader.pem the adapter trusts).
 */
@RunWith(RobolectricTestRunner.class)
public class SslNetworkAdapterTest {
    /**
     * Password for the key store and for its keys, used by the adapter and by readerServer alike.
     */
    private static final char[] PASS = "testpass".toCharArray();

    @After
    public void clearKeyStore() {
        // RBASDKAdapter keeps these statically and they outlive a test, so without this reset a
        // later test such as connectNeedsTheKeyStore could see an earlier key store.
        RBASDKAdapter.SetLocalCerticicate(null, null);
        RBASDKAdapter.SetCaCerticicate(null);
    }

    private static InputStream resource(String name) {
        return SslNetworkAdapterTest.class.getResourceAsStream(name);
    }

    @Test
    public void exchangesBytesWithReaderOverTls() throws Exception {
        try (SSLServerSocket server = readerServer()) {
            // The reader reads exactly three request bytes and answers 0x06 followed by the last
            // two, so 02 '0' '7' gets the reply 06 '0' '7'.
            Thread reader = new Thread(() -> {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    byte[] request = new byte[3];
                    new java.io.DataInputStream(s.getInputStream()).readFully(request);
                    s.getOutputStream().write(new byte[]{0x06, request[1], request[2]});
                } catch (Exception ignored) {
                }
            });
            reader.start();

            RBASDKAdapter.SetLocalCerticicate(resource("reader.bks"), PASS);
            RBASDKAdapter.SetCaCerticicate(resource("reader.pem"));
            SslNetworkAdapter adapter = new SslNetworkAdapter();
            // Returns 0 when the TLS connection is up.
            assertEquals(0, adapter.Connect("127.0.0.1", server.getLocalPort(), 5000));
            assertEquals(1, adapter.SendByte((byte) 0x02));
            assertEquals(2, adapter.Send(new byte[]{'0', '7'}));
            // Receive returns the number of bytes read, which is three for the reply.
            assertEquals(3, adapter.Receive());
            assertArrayEquals(new byte[]{0x06, '0', '7'}, adapter.GetReceivedData());
            // Waits up to 5 s for the reader thread, so its socket is closed before the next
            // Receive, which must then report an I/O error.
            reader.join(5000);
            // the reader has closed its end
            assertEquals(ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION), adapter.Receive());
            assertEquals(0, adapter.Disconnect());
        }
    }

    /** Without a CA file a certificate trusted by default but not issued for the host (the reader's names localhost) is refused. */
    @Test
    public void refusesACertificateForAnotherHostWithoutCaFile() throws Exception {
        // These JVM-wide properties make the reader certificate trusted by default, so the only
        // thing missing is a CA file; the finally block clears them so other tests are not
        // affected.
        System.setProperty("javax.net.ssl.trustStore", SslNetworkAdapterTest.class.getResource("reader.bks").getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "BKS");
        System.setProperty("javax.net.ssl.trustStorePassword", "testpass");
        try (SSLServerSocket server = readerServer()) {
            new Thread(() -> {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    // The server only completes its side of the handshake; the result checked is
                    // the client's Connect.
                    s.startHandshake();
                } catch (Exception ignored) {
                }
            }).start();
            RBASDKAdapter.SetLocalCerticicate(resource("reader.bks"), PASS);
            assertEquals(ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION),
                    new SslNetworkAdapter().Connect("127.0.0.1", server.getLocalPort(), 5000));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStoreType");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }

    /** A TLS server on this machine with the reader's key store. */
    private static SSLServerSocket readerServer() throws Exception {
        // The reader.bks resource is read as a BKS key store, with PASS for both the store and its
        // key.
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(resource("reader.bks"), PASS);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents the reader certificate, and trust
        // and randomness use the defaults.
        context.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which the tests read back with getLocalPort; a
        // backlog of 1 covers the single client.
        return (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @Test
    public void connectNeedsTheKeyStore() {
        SslNetworkAdapter adapter = new SslNetworkAdapter();
        // With no key store set, Connect reports NOT_AVAILABLE, and Send on the unconnected
        // adapter then reports an I/O error.
        assertEquals(ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE), adapter.Connect("127.0.0.1", 1, 100));
        assertEquals(ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION), adapter.Send(new byte[]{1}));
    }
}
