package com.taldelor.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS sockets for the https scheme of TaldelorHttpsRequest's client. Certificates are checked
 * against the platform's trusted authorities and the server's name against its certificate.
 */
class TaldelorSSLProtocolSocketFactory implements LayeredSocketFactory {

	/**
	 * The platform's default factory carries its trusted authorities, so no trust setup is done
	 * here.
	 */
	private final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	private final DefaultHostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	/**
	 * Connects within the connection timeout of params, completes the handshake and checks the
	 * host name; the socket is closed when any of it fails.
	 */
	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// A socket passed in must be an SSLSocket, otherwise the cast throws.
		SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
		try {
			// Binds only when a local address or port is asked for; a negative port becomes 0,
			// meaning any port.
			if (localAddress != null || localPort > 0) {
				sslSocket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
			}
			sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
			// The read timeout is set before verify, so the handshake runs under it.
			sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			verify(sslSocket, host);
		} catch (IOException e) {
			// Closing on failure leaves nothing open after a refused certificate or a timeout.
			try {
				sslSocket.close();
			} catch (IOException ignored) {
			}
			throw e;
		}
		return sslSocket;
	}

	/**
	 * Wraps an already connected socket, as when tunnelling through a proxy.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
		verify(sslSocket, host);
		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		// Throws rather than answering false for sockets not made here or already closed.
		if (!(sock instanceof SSLSocket)) {
			throw new IllegalArgumentException("Socket not created by this factory");
		}
		if (sock.isClosed()) {
			throw new IllegalArgumentException("Socket is closed");
		}
		return true;
	}

	private void verify(SSLSocket sslSocket, String host) throws IOException {
		// The handshake is forced here, so the name is checked before any request is written; it
		// would otherwise start on the first I/O.
		sslSocket.startHandshake();
		if (!hostnameVerifier.verify(host, sslSocket.getSession())) {
			throw new SSLException("certificate does not match host " + host);
		}
	}
}
