package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * HTTP客户端
 * 
 * An HttpClient for one request or a few: 20 s timeouts, and for https either the system's
 * trust or, for the SDK's own hosts, only the certificate HttpsCerManager keeps for the host.
 * release frees its connections.
 */
@SuppressWarnings("deprecation")
public class ManagedHttpClient {

	private static final String TAG = "ManagedHttpClient";

	/**
	 * The limit applies both to connecting and to each wait on a read, so a server silent for 20 s
	 * fails the request.
	 */
	private static final int TIMEOUT = 20 * 1000;

	private final DefaultHttpClient client;

	private ManagedHttpClient(DefaultHttpClient client) {
		this.client = client;
	}

	/**
	 * @param userAgent
	 *            the User-Agent of the requests, none when null
	 */
	public static ManagedHttpClient newInstance(String userAgent) {
		return build(userAgent, SSLSocketFactory.getSocketFactory());
	}

	/**
	 * context is not used. This client has the system's trust, the same as newInstance.
	 */
	public static ManagedHttpClient create(String userAgent, Context context) {
		return newInstance(userAgent);
	}

	/**
	 * A client that trusts, for https, only the certificate kept for the host (see
	 * HttpsCerManager.getCer).
	 */
	public static ManagedHttpClient create(String userAgent, Context context, String host) {
		// This stays null when the certificate can't be read, parsed or stored. The client then
		// falls back to the system's trust instead of failing.
		SSLSocketFactory sf = null;
		try {
			byte[] cer = HttpsCerManager.getInstance().getCer(context, host);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate certificate = cf.generateCertificate(new ByteArrayInputStream(cer));
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) creates an empty store. A KeyStore that has not been loaded rejects
			// setCertificateEntry.
			trustStore.load(null, null);
			// The alias only names the entry. An empty host gets a fixed alias.
			trustStore.setCertificateEntry(TextUtils.isEmpty(host) ? "default" : host, certificate);
			sf = new SSLSocketFactory(trustStore);
		} catch (Exception e) {
			CommonLogger.error(TAG, "can't trust the certificate of ", host, e);
		}
		if (sf == null) {
			sf = SSLSocketFactory.getSocketFactory();
		}
		return build(userAgent, sf);
	}

	private static ManagedHttpClient build(String userAgent, SSLSocketFactory sslFactory) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		if (!TextUtils.isEmpty(userAgent)) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// A pooled connection is not checked before it is reused. A connection the server has
		// closed fails that request instead.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Registered as a SocketFactory, so getScheme("https").getSocketFactory() gives the
		// SSLSocketFactory back (HttpExecutor sets its host name verifier).
		registry.register(new Scheme("https", (org.apache.http.conn.scheme.SocketFactory) sslFactory, 443));
		// The thread-safe manager lets requests on several threads share this one client.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		return new ManagedHttpClient(new DefaultHttpClient(manager, params));
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public ClientConnectionManager getConnectionManager() {
		return client.getConnectionManager();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		// The request goes through SdkServer, so "sdk.server" redirects this client's requests
		// too.
		return SdkServer.execute(client, request);
	}

	/**
	 * Closes the client's connections; it is not used after this.
	 */
	public void release() {
		// Errors are only logged, so release never throws.
		try {
			client.getConnectionManager().shutdown();
		} catch (Throwable e) {
			CommonLogger.error(TAG, "release", e);
		}
	}
}
