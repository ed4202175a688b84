/*
 * Supplies one lazily created Apache SSLSocketFactory whose sockets come from its own TLS
 * SSLContext, set up with TrustAllManager. createHttpClient registers it for https when debugging
 * is on. Setup failures reach callers of getInstance as IOException.
 */
package com.icbc.coolpad.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

	private static TrustAllSocketFactory instance;
	
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	private TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
							KeyStoreException, UnrecoverableKeyException {
						// The superclass gets an empty trust store, but the sockets returned here
						// come from sslContext instead, because both createSocket overrides use
						// it.
						super(truststore);
						TrustManager tm = new TrustAllManager(this);
						sslContext.init(null, new TrustManager[] {tm}, null);
					}
	
	public static TrustAllSocketFactory getInstance() throws IOException {
		if (instance == null) {
			try {
				KeyStore truststore = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null, null) initializes an empty key store, which the superclass
				// constructor needs.
				truststore.load(null, null);
				instance = new TrustAllSocketFactory(truststore);
				instance.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			} catch (CertificateException e) {
				throw new IOException("Couldnt set up SSL properly", e);
			} catch (KeyStoreException e) {
				throw new IOException("Couldnt set up SSL properly", e);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException("Couldnt set up SSL properly", e);
			} catch (KeyManagementException e) {
				throw new IOException("Couldnt set up SSL properly", e);
			} catch (UnrecoverableKeyException e) {
				throw new IOException("Couldnt set up SSL properly", e);
			}
		}
		
		return instance;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// Layered sockets are checked against the host name with the verifier set in getInstance;
		// on a mismatch an IOException is thrown and the socket is not returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
}
