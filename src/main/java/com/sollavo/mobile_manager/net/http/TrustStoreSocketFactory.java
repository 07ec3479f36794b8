/*
 * Gives Apache HttpClient TLS sockets whose certificate checks use a key store chosen by the
 * caller. The constructor passes the store to the superclass and also initialises its own
 * SSLContext with trust managers built from that same store. Both createSocket overrides then take
 * their sockets from that context rather than from the superclass. Because the constructor always
 * finishes initialising the context, every created socket uses the chosen trust managers.
 */
package com.sollavo.mobile_manager.net.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustStoreSocketFactory extends SSLSocketFactory {
	/**
	 * The field initialiser runs before the constructor body, so the context exists but is not yet
	 * initialised until init has run there.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * Constructs a socket factory that verifies SSL certificates against the given trust store, or
	 * against the platform's trusted certificates when it is null.
	 */
	public TrustStoreSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Accepts only certificate chains that the trust store vouches for
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(truststore);

		// With null key managers the client offers no certificate of its own, and with a null
		// SecureRandom JSSE uses its default source.
		sslContext.init(null /* KeyManager not necessary */, trustManagerFactory.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over a socket that is already connected; autoClose decides whether closing
		// the TLS socket also closes the one beneath it.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
