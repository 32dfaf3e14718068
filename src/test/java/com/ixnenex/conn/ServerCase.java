/*
 * Base for the Robolectric tests: before each test it starts an HttpServer on a free loopback port
 * and loads a factory from the test resources services.xml and converters.xml. Tests register
 * answers with answer, fetch services with service, which replaces the URL's PORT marker, and run
 * them with call. call blocks in waitFor while idling the main looper, so callbacks posted to the
 * main thread are delivered to the waiting test.
 */
package com.ixnenex.conn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A local HTTP server on 127.0.0.1 and the TaskFactory loaded from the test services and converters. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	protected final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write lists, as server handler threads append while the test thread reads.
	 */
	protected final List<HttpExchange> exchanges = new CopyOnWriteArrayList<HttpExchange>();
	protected final List<String> bodies = new CopyOnWriteArrayList<String>();
	protected HttpServer server;
	/**
	 * volatile, as it is written on the callback's thread and read by the test thread.
	 */
	protected volatile boolean answeredOnMain;
	protected TaskFactory factory;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A thread pool lets handlers that block, such as the queue test's, run side by side.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		factory = factory();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	public static TaskFactory factory() {
		ClassLoader loader = ServerCase.class.getClassLoader();
		// Each call asks getInstance with fresh resource streams for both XML files.
		return TaskFactory.getInstance(loader.getResourceAsStream("services.xml"), loader.getResourceAsStream("converters.xml"));
	}

	/** Answers path with the status, content type and body, and records each request. */
	protected void answer(String path, int status, String type, String body) {
		answer(path, status, type, body, server);
	}

	protected void answer(String path, final int status, final String type, final String body, HttpServer on) {
		on.createContext(path, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Recording comes before the reply, so the body is stored by the time the client
				// sees the answer.
				record(exchange);
				reply(exchange, status, type, body);
			}
		});
	}

	protected void record(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		// The whole request body is read, so bodies gets one entry per request, an empty one for
		// GET.
		bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		exchanges.add(exchange);
	}

	protected static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", type);
		// For HttpServer a length of -1 means no body follows, while 0 would mean a chunked body
		// of unknown length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The service from the XML, pointed at this server. */
	protected HttpTaskConfig service(String name) {
		return service(name, server);
	}

	protected HttpTaskConfig service(String name, HttpServer on) {
		HttpTaskConfig config = factory.getService(name);
		config.setUrl(config.getUrl().replace("PORT", String.valueOf(on.getAddress().getPort())));
		return config;
	}

	/** Runs the service with a callback and waits for the Response, idling the main looper. */
	protected Response call(HttpTaskConfig config, List<Object> requests) {
		final Response[] result = new Response[1];
		factory.executeTask(config, requests, new OnRequestCompleted() {
			public void onRequestCompleted(Response response) {
				// Records which thread ran the callback, for the tests of respondInMainThread.
				answeredOnMain = Looper.myLooper() == Looper.getMainLooper();
				result[0] = response;
			}
		}, context);
		waitFor(result);
		return result[0];
	}

	protected Response call(HttpTaskConfig config) {
		return call(config, null);
	}

	protected static Map<String, String> map(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}

	protected static void waitFor(Object[] result) {
		// Gives up after 10 seconds and leaves result[0] null, so the test fails on its assertion
		// instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while(result[0] == null && System.currentTimeMillis() < end) {
			// Robolectric's main looper runs posted messages only when idled, so without this the
			// handler's callback would never run.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
