package com.qihoo.gamecenter.sdk.common.http;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;

/**
 * The server that the system property "sdk.server" (host:port) names takes every HTTP request in
 * place of its own host: over plain http, with the request's path and query, and its own host in
 * the Host header. Read at each request; unset, the URLs stand.
 */
public final class SdkServer {

	static {
		// java.net.HttpURLConnection sends a Host request property only with this set before it loads
		// (Android's always does)
		if (System.getProperty("sun.net.http.allowRestrictedHeaders") == null) {
			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
		}
	}

	private SdkServer() {
	}

	private static String server() {
		String server = System.getProperty("sdk.server");
		return server == null || server.trim().length() == 0 ? null : server.trim();
	}

	/** url's connection, or one to the server with url's host in the Host header */
	public static URLConnection open(String url) throws IOException {
		URL u = new URL(url);
		String server = server();
		if (server == null) {
			return u.openConnection();
		}
		// getFile is the path plus the query, so only the scheme and the authority change. An
		// https URL goes out as plain http.
		URLConnection connection = new URL("http://" + server + u.getFile()).openConnection();
		// getAuthority keeps any port the URL names, e.g. "a.example:8443".
		connection.setRequestProperty("Host", u.getAuthority());
		return connection;
	}

	/** the request, pointed at the server */
	public static <T extends HttpRequestBase> T point(T request) {
		String server = server();
		if (server != null) {
			URI uri = request.getURI();
			// The raw parts are used so that percent-escapes are sent exactly as they came.
			request.setHeader("Host", uri.getRawAuthority());
			request.setURI(URI.create("http://" + server + uri.getRawPath()
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
		}
		return request;
	}

	public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
		// The target is the request URI's own host and port. That target ends up in the Host
		// header.
		return server() == null ? client.execute(request) : execute(client, URIUtils.extractHost(request.getURI()), request);
	}

	/** executes the request at the server in place of target (or of the host its Host header names) */
	public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request) throws IOException {
		String server = server();
		if (server == null) {
			return client.execute(target, request);
		}
		// A Host header already set by point or by the caller takes precedence over target.
		if (!request.containsHeader("Host")) {
			request.setHeader("Host", target.toHostString());
		}
		return client.execute(HttpHost.create(server), request);
	}
}
