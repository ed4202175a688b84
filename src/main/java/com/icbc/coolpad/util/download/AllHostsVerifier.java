/*
 * Accepts every hostname for a TLS connection, returning true whatever the session holds.
 */
package com.icbc.coolpad.util.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * desc.
 * AllHostsVerifier
 */

public class AllHostsVerifier implements HostnameVerifier {

	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
