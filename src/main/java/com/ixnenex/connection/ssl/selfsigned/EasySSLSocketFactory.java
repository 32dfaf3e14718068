/*
 * Apache HttpClient layered socket factory that opens TLS sockets from one lazily built
 * SSLContext, whose trust manager performs no certificate checks. createSocket gives either an
 * unconnected socket or a TLS layer over an existing plain socket. connectSocket binds if asked,
 * connects with the connection timeout from the HTTP params and then sets the read timeout from
 * the same params.
 */
package com.ixnenex.connection.ssl.selfsigned;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory whose TLS accepts any server certificate, for servers with self-signed
 * certificates. TaskFactory registers it for the "myhttps" scheme.
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

	private SSLContext sslContext = null;

	/**
	 * Every check method returns without throwing, so any chain or auth type passes, and the list
	 * of accepted issuers is empty.
	 */
	private static class TrustAllManager implements X509TrustManager {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	/**
	 * synchronized so that concurrent first calls share one context; a failure in getInstance or
	 * init is rethrown as an IOException that carries only the message text.
	 */
	private synchronized SSLContext getSSLContext() throws IOException {
		if(sslContext == null) {
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { new TrustAllManager() }, null);
			} catch (Exception e) {
				throw new IOException(e.toString());
			}
		}
		return sslContext;
	}

	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// A socket passed in is cast, so it must be an SSLSocket such as the ones createSocket
		// makes; without one a fresh socket is created.
		SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
		// Binds only when a local address or port is given; Math.max turns a negative port into 0,
		// which lets the system pick a free port.
		if(localAddress != null || localPort > 0) {
			sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
		}
		try {
			sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return sslSocket;
	}

	/**
	 * Every socket this factory makes is a TLS socket.
	 */
	public boolean isSecure(Socket sock) {
		return true;
	}
}
