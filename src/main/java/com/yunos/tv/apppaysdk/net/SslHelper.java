/*
 * Supplies OkHttp with an SSL socket factory backed by the platform's default trust managers, and
 * with the default hostname verifier. Setup failures are rethrown as RuntimeException.
 */
package com.yunos.tv.apppaysdk.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * TrustManger/SSL辅助类
 * 方便okHttp使用
 *
 */
public class SslHelper {

	public static SSLSocketFactory createSocketFactory() {
		try {
			SSLContext ctx = SSLContext.getInstance("SSL");
			// The context gets no key managers, so it presents no client certificate, and it uses
			// the default trust managers built below.
			ctx.init(null, createTrustManagers(), new SecureRandom());
			return ctx.getSocketFactory();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static HostnameVerifier createHostnameVerifier() {
		// 使用系统默认的域名校验
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	public static TrustManager[] createTrustManagers() {
		// 使用系统默认的证书校验
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the system's installed CA certificates.
			factory.init((KeyStore) null);
			return factory.getTrustManagers();
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}


}
