/*
 * An X509TrustManager that hands each client and server certificate check to the platform's
 * default X509 trust manager, which it looks up once at construction. When no default is found,
 * both checks throw CertificateException and no accepted issuers are reported.
 */
package com.icbc.coolpad.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	
	final TrustAllSocketFactory factory;
	
	private final X509TrustManager defaultManager;
	
	TrustAllManager(TrustAllSocketFactory socketFactory) {
	  factory = socketFactory;
	  defaultManager = findDefaultManager();
  }
	
	private static X509TrustManager findDefaultManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
		}
		// A GeneralSecurityException and a factory with no X509TrustManager both give null, which
		// requireDefaultManager turns into a CertificateException on each check.
		return null;
	}
	
	private X509TrustManager requireDefaultManager() throws CertificateException {
		if (defaultManager == null) {
			throw new CertificateException("No default trust manager available");
		}
		return defaultManager;
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		requireDefaultManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		requireDefaultManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return defaultManager == null ? new X509Certificate[0] : defaultManager.getAcceptedIssuers();
	}

}
