/*
 * Produces sockets limited to TLSv1.2. The constructor builds an SSLContext around the platform's
 * single default X509 trust manager, or around a wrapper that first checks each certificate's
 * validity dates, and keeps that manager for getTrustManager. Every createSocket overload
 * delegates to the context's socket factory and passes the result through enableTlsProtocols,
 * which narrows the enabled protocol list.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory that restricts the enabled protocols to TLSv1.2.
 */
class TlsSocketFactory extends javax.net.ssl.SSLSocketFactory
{

    private static final String TLS_VERSION_1_DOT_2 = "TLSv1.2";
	private static final String[] ENABLED_PROTOCOL_LIST = new String[] {TLS_VERSION_1_DOT_2};

	/**
	 * Set once in the constructor from the initialised context; all socket and cipher-suite calls
	 * go through it.
	 */
	private javax.net.ssl.SSLSocketFactory delegate;
	private X509TrustManager trustManager;

	/**
	 * Pass in true to use a trust manager that checks the certificates' validity dates
	 * in addition to the checks of the platform's default trust manager.
	 */
	protected TlsSocketFactory(boolean overrideTrustManager) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException
	{
		final SSLContext sslContext = SSLContext.getInstance(TLS_VERSION_1_DOT_2);

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default trusted roots.
		trustManagerFactory.init((KeyStore) null);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		// The code below assumes exactly one X509 trust manager; any other shape stops
		// construction with an IllegalStateException.
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager))
		{
			throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
		}
		final X509TrustManager platformTrustManager = (X509TrustManager) trustManagers[0];

		if (!overrideTrustManager)
		{
			this.trustManager = platformTrustManager;

			// A null SecureRandom lets the provider pick its default randomness source.
			sslContext.init(null, trustManagers, null);
		}
		else
		{
			// Wrapper that checks validity dates before delegating, so an expired or not-yet-valid
			// certificate fails with CertificateException before the platform's chain checks run.
			// Accepted issuers come straight from the platform manager.
			trustManager = new X509TrustManager()
			{
				@Override
				public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException
				{
					validateCertificates(x509Certificates);
					platformTrustManager.checkClientTrusted(x509Certificates, s);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException
				{
					validateCertificates(x509Certificates);
					platformTrustManager.checkServerTrusted(x509Certificates, s);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers()
				{
					return platformTrustManager.getAcceptedIssuers();
				}
			};
			sslContext.init(null, new X509TrustManager[] {trustManager}, new SecureRandom());
		}

		this.delegate = sslContext.getSocketFactory();
	}

	public X509TrustManager getTrustManager()
	{
		return trustManager;
	}

	/**
	 * checkValidity compares each certificate's notBefore and notAfter with the current time and
	 * throws on the first one outside that range; an empty array passes.
	 */
	private void validateCertificates(X509Certificate[] x509Certificates) throws CertificateException
	{
		for (X509Certificate cert : x509Certificates)
		{
			cert.checkValidity();
		}
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return enableTlsProtocols(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return enableTlsProtocols(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
	}

	private Socket enableTlsProtocols(Socket socket)
	{
		// Only an SSLSocket has protocols to restrict; any other socket is returned unchanged.
		if (socket instanceof SSLSocket)
		{
			((SSLSocket) socket).setEnabledProtocols(ENABLED_PROTOCOL_LIST);
		}
		return socket;
	}
}
