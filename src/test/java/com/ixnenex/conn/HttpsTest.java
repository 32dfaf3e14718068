/*
 * Runs services over TLS against a JDK HttpsServer. A self-signed server key pair and a client key
 * pair are made once by keytool and kept in static fields for every test. Each test sets the
 * factory's trust (platform default, trust-all scheme, a BKS trust store, a client key) through
 * its init methods, then checks the status that call returns; the @After hook sets the factory
 * back with init().
 */
package com.ixnenex.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;

public class HttpsTest extends ServerCase {
	private static final String PASS = "secret";
	private static KeyStore serverKeys;
	private static KeyStore clientKeys;

	@After
	public void restoreClient() {
		// Puts the factory's TLS setup back to the default after each test.
		factory.init();
	}

	/** A PKCS12 store with one self-signed key pair under the alias "key", made by the JDK's keytool. */
	private static KeyStore keyPair(String dname) throws Exception {
		// createTempFile only reserves a name; deleting the file lets keytool create the store at
		// that path itself.
		File file = File.createTempFile("keys", ".p12");
		file.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "key",
				"-keyalg", "RSA", "-dname", dname, "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
				"-storepass", PASS).inheritIO().start();
		// A nonzero exit of keytool fails the test here, before the store is loaded.
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, PASS.toCharArray());
		}
		file.delete();
		return store;
	}

	private static InputStream stream(KeyStore store) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Serializes the store with PASS as its password, the form that initClient is given as the
		// client key store.
		store.store(out, PASS.toCharArray());
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** A BKS store holding the trusted certificate of keys, or its key entry. */
	private static InputStream bks(KeyStore keys, boolean keyEntry) throws Exception {
		KeyStore store = KeyStore.getInstance("BKS");
		// load(null, null) gives an empty store to fill by hand.
		store.load(null, null);
		if(keyEntry) {
			// The key entry carries the private key and its chain, for use as a client key; the
			// certificate entry alone serves as trust.
			store.setKeyEntry("key", keys.getKey("key", PASS.toCharArray()), PASS.toCharArray(), keys.getCertificateChain("key"));
		} else {
			store.setCertificateEntry("cert", keys.getCertificate("key"));
		}
		return stream(store);
	}

	private HttpsServer https(final boolean needClientAuth) throws Exception {
		if(serverKeys == null) {
			serverKeys = keyPair("CN=127.0.0.1");
			clientKeys = keyPair("CN=client");
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(serverKeys, PASS.toCharArray());
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		// The server trusts only the client's certificate, so with needClientAuth set, a client
		// without that key is refused.
		trusted.setCertificateEntry("client", clientKeys.getCertificate("key"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		// Port 0 takes a free port; service() reads it back to fill the PORT marker of the URL.
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			public void configure(HttpsParameters params) {
				// The client-auth flag is applied per connection, on top of the context's default
				// parameters.
				SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
				parameters.setNeedClientAuth(needClientAuth);
				params.setSSLParameters(parameters);
			}
		});
		answer("/secure", 200, "text/plain", "secure", https);
		https.start();
		return https;
	}

	/** The service by a host name that the server's certificate (CN=127.0.0.1) does not hold. */
	private HttpTaskConfig otherName(HttpsServer https) {
		HttpTaskConfig config = service("https", https);
		config.setUrl(config.getUrl().replace("127.0.0.1", "localhost"));
		return config;
	}

	@Test
	public void platformTrustRefusesSelfSignedServer() throws Exception {
		factory.init();
		// With the platform trust the self-signed certificate is refused, and the test pins the
		// resulting status at -10.
		assertEquals(-10, call(service("https", https(false))).getErrorCode());
	}

	@Test
	public void trustAllSchemeAcceptsAnyCertificate() throws Exception {
		// myhttps is the scheme served by the trust-all socket factory, so the self-signed
		// certificate passes with no trust store at all.
		factory.initServer(null, null);
		assertEquals(200, call(service("myhttps", https(false))).getErrorCode());
	}

	@Test
	public void serverStoreTrustsItsCertificate() throws Exception {
		HttpsServer https = https(false);
		factory.initServer(bks(serverKeys, false), PASS);
		assertEquals(200, call(service("https", https)).getErrorCode());
		// Trust alone is not enough: the localhost URL must still fail, as the certificate's CN
		// doesn't match that name.
		assertNotEquals(200, call(otherName(https)).getErrorCode());
	}

	@Test
	public void clientCertificateIsPresented() throws Exception {
		HttpsServer https = https(true);
		factory.initServer(bks(serverKeys, false), PASS);
		// With needClientAuth set and no client key given, the call fails.
		assertNotEquals(200, call(service("https", https)).getErrorCode());
		// initClient gets the PKCS12 client key store and the server's certificate in DER form to
		// trust.
		factory.initClient(stream(clientKeys), PASS, new ByteArrayInputStream(serverKeys.getCertificate("key").getEncoded()));
		// Three tasks are started before any is awaited, so the client key must reach concurrent
		// tasks; each one-element array is its own result slot for waitFor.
		Response[][] answers = new Response[3][1];
		for(final Response[] answer : answers) {
			factory.executeTask(service("https", https), null, new OnRequestCompleted() {
				public void onRequestCompleted(Response response) {
					answer[0] = response;
				}
			}, context);
		}
		for(Response[] answer : answers) {
			waitFor(answer);
			assertEquals(200, answer[0].getErrorCode());
		}
		// Here both stores are BKS, the client one holding the key entry instead of a trusted
		// certificate.
		factory.initServerAndClient(bks(serverKeys, false), PASS, bks(clientKeys, true), PASS);
		assertEquals(200, call(service("https", https)).getErrorCode());
		assertNotEquals(200, call(otherName(https)).getErrorCode());
	}

	@Test
	public void closeShutsTheClientDown() {
		answer("/raw", 200, "text/plain", "open");
		// After close even the plain server can't be reached, and the call ends with -1.
		factory.close();
		assertEquals(-1, call(service("raw")).getErrorCode());
	}
}
