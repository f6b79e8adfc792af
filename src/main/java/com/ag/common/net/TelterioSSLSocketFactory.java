/*
 * Builds TLS sockets for Apache HttpClient from an SSLContext that takes client keys from the
 * keystore and trust decisions from the separate trust store. The constructor sets up that context
 * once, and both createSocket overrides take their sockets from its factory instead of from the
 * superclass's settings.
 */
package com.ag.common.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TelterioSSLSocketFactory extends SSLSocketFactory {
	private static final String CLIENT_AGREEMENT = "TLS";
	private static final String CLIENT_KEY_MANAGER = "X509";
	private static final String CLIENT_TRUST_MANAGER = "X509";
	private static final String CLIENT_KEY_PASSWORD = "<keystore-password>";
	/**
	 * Runs after the superclass constructor returns; if TLS is unavailable, the constructor fails
	 * with NoSuchAlgorithmException.
	 */
	SSLContext context = SSLContext.getInstance(CLIENT_AGREEMENT);

	// Trust manager backed by the trust store passed to the constructor
	X509TrustManager tm;

	public TelterioSSLSocketFactory(KeyStore keystore, KeyStore trustStore)
			throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		super(keystore);

		KeyManagerFactory keyFactory = KeyManagerFactory
				.getInstance(CLIENT_KEY_MANAGER);

		// Key entries must open with this password, or init throws UnrecoverableKeyException.
		keyFactory.init(keystore, CLIENT_KEY_PASSWORD
				.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(CLIENT_TRUST_MANAGER);		
				
		tmf.init(trustStore);
		for (TrustManager manager : tmf.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				tm = (X509TrustManager) manager;
			}
		}
		context.init(keyFactory.getKeyManagers(), tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return context.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Wraps an already-connected socket in TLS; autoClose decides whether closing the TLS
		// socket also closes the socket underneath.
		return context.getSocketFactory()
				.createSocket(socket, host, port, autoClose);
	}
}
