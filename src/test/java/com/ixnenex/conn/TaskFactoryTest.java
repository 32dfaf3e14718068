/*
 * Exercises TaskFactory end to end against the local server: service lookup and copying, URL and
 * header filling, the callback's thread, broadcasts, the response cache, the priority queue, error
 * codes, timeouts, proxies, cache items stored by hand, base64 decoding and log levels. Each test
 * works through ServerCase's answer, service and call, and reads back what the server recorded.
 */
package com.ixnenex.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixnenex.conn.cache.CacheItem;
import com.ixnenex.conn.cache.CacheManager;
import com.ixnenex.conn.model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TaskFactoryTest extends ServerCase {

	@Test
	public void readsServicesAndHandsBackIndependentCopies() {
		// The expected values are those of the test services XML; changing that file changes these
		// assertions.
		HttpTaskConfig user = factory.getService("user");
		assertEquals(DefaultHttpTask.Method.GET, user.getMethod());
		assertEquals(DefaultHttpTask.ParserType.JSON, user.getInParserType());
		assertEquals(5, user.getPriority());
		assertEquals(2500, user.getTimeout());
		HttpTaskConfig cached = factory.getService("cached");
		assertFalse(cached.useConverters);
		assertEquals(DefaultHttpTask.CacheSave.CACHE_SAVE, cached.getCacheSave());
		assertEquals(DefaultHttpTask.CacheLoad.CACHE_CHECK, cached.getCacheLoad());
		assertEquals(60, cached.getCacheLoadTimeAgo());
		assertFalse(factory.getService("userInfo").isRespondInMainThread());
		HttpTaskConfig putXml = factory.getService("putXml");
		assertEquals(DefaultHttpTask.Method.PUT, putXml.getMethod());
		assertEquals(DefaultHttpTask.ParserType.XML, putXml.getOutParserType());
		assertEquals("Address", putXml.getSendConverter());
		assertEquals("name={@name}", factory.getService("postText").outData);

		// Changes to a returned copy must not reach the stored service: the next getService still
		// has the raw URL and an empty keysGet, which depends on clone giving the copy its own
		// keysGet map.
		user.setUrl("changed");
		user.getKeysGet().put("q", "1");
		assertEquals("http://127.0.0.1:PORT/users/{@id}", factory.getService("user").getUrl());
		assertTrue(factory.getService("user").getKeysGet().isEmpty());

		HttpTaskConfig added = new HttpTaskConfig();
		added.setServiceName("added");
		factory.addService(added);
		// addService keeps a copy as well, so the instance passed in is not the one that
		// getService returns.
		assertNotSame(added, factory.getService("added"));
		assertNull(factory.getService("none"));
	}

	@Test
	public void getFillsUrlAndConvertsAnswerOnMainThread() {
		answer("/users", 200, "application/json", "{\"User\": {\"id\": 7, \"name\": \"Ann\", \"city\": \"Oslo\"}}");
		HttpTaskConfig config = service("user");
		// The values are encoded: the key value a b becomes a+b in the path and the query value
		// x&y becomes x%26y.
		config.setKeys(map("id", "a b"));
		config.getKeysGet().put("q", "x&y");
		config.setHeaders(map("X-Token", "t1"));
		Response response = call(config);

		assertEquals("/users/a+b?q=x%26y", exchanges.get(0).getRequestURI().toString());
		assertEquals("t1", exchanges.get(0).getRequestHeaders().getFirst("X-Token"));
		assertEquals(200, response.getErrorCode());
		User user = (User) response.getObjects().get(0);
		assertEquals(7, user.id);
		assertEquals("Ann", user.name);
		assertEquals("Oslo", user.address.city);
		// The user service answers on the main thread, the default of respondInMainThread.
		assertTrue(answeredOnMain);
	}

	@Test
	public void returnInfoConverterAnswersOnWorkerThread() {
		// The answer has no User root key; userInfo's returnInfoConverter still maps it to a User.
		answer("/users", 200, "application/json", "{\"id\": 8, \"name\": \"Bob\"}");
		HttpTaskConfig config = service("userInfo");
		config.setKeys(map("id", "http://x"));
		Response response = call(config);

		assertEquals("/users/http://x", exchanges.get(0).getRequestURI().toString());
		User user = (User) response.getObjects().get(0);
		assertEquals(8, user.id);
		assertEquals("Bob", user.name);
		// userInfo turns respondInMainThread off, so the callback runs off the main thread.
		assertFalse(answeredOnMain);
	}

	@Test
	public void broadcastCarriesTheResponse() {
		answer("/raw", 200, "text/plain", "hello");
		final Intent[] received = new Intent[1];
		context.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				received[0] = intent;
			}
		}, new IntentFilter("test.DONE"), Context.RECEIVER_NOT_EXPORTED);
		// This overload takes an intent filter name instead of a listener, so the Response arrives
		// only as the EXTRA_RESPONSE of a broadcast.
		factory.executeTask(service("raw"), null, "test.DONE", context);
		// Idling the main looper in waitFor also delivers the broadcast to the receiver.
		waitFor(received);

		Response response = (Response) received[0].getSerializableExtra(HttpTaskConfig.EXTRA_RESPONSE);
		assertEquals("hello", new String(response.getData()));
	}

	@Test
	public void cacheAnswersWhileYoungThenGoesToNetwork() {
		answer("/cached", 200, "application/json", "{\"n\": 1}");
		Response first = call(service("cached"));
		Response second = call(service("cached"));
		assertFalse(first.isFromCache());
		assertTrue(second.isFromCache());
		// The cached Response carries objects equal to those of the first answer.
		assertEquals(first.getObjects(), second.getObjects());
		// executeTaskCache returns its Response directly, here from the cache.
		assertTrue(factory.executeTaskCache(service("cached"), null, context).isFromCache());
		// Only the first call reached the server.
		assertEquals(1, exchanges.size());

		String url = service("cached").getUrl();
		CacheItem item = CacheManager.loadCacheItemResponseFromUrl(context, url, null);
		// Backdating by two minutes makes the entry older than the 60 seconds of cacheLoadTimeAgo.
		item.calendar.add(Calendar.MINUTE, -2);
		CacheManager.saveCacheItemResponse(context, item, null);
		// executeTaskCache reads only the cache, so the stale entry gives a Response not from
		// cache and no request, leaving the count at 1.
		assertFalse(factory.executeTaskCache(service("cached"), null, context).isFromCache());
		assertEquals(1, exchanges.size());
		// call goes to the network for the stale entry, which makes the second exchange.
		assertFalse(call(service("cached")).isFromCache());
		assertEquals(2, exchanges.size());
	}

	@Test
	public void queueRunsByPriorityAndDropsDeletedTasks() throws InterruptedException {
		// The handler holds every request until release, so with one worker the first task blocks
		// and the others stay queued.
		final CountDownLatch release = new CountDownLatch(1);
		final List<String> order = new CopyOnWriteArrayList<String>();
		server.createContext("/q", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				order.add(exchange.getRequestURI().getPath());
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				reply(exchange, 200, "text/plain", "ok");
			}
		});
		final List<Response> done = new CopyOnWriteArrayList<Response>();
		final Object[] four = new Object[1];
		OnRequestCompleted callback = new OnRequestCompleted() {
			public void onRequestCompleted(Response response) {
				done.add(response);
				// four turns non-null only once the fourth response arrives, which ends waitFor.
				four[0] = done.size() == 4 ? done : null;
			}
		};
		// One task at a time makes the queue order visible; finally puts the limit back to 3.
		factory.setTaskNumMax(1);
		try {
			// Tags run t0 to t5 by index; t0 (slow) starts at once and blocks, while the other
			// five wait in the queue.
			String[] names = {"slow", "low", "low", "mid", "high", "slow"};
			for(int i = 0; i < names.length; i++) {
				HttpTaskConfig config = service(names[i]);
				config.setTag("t" + i);
				factory.executeTask(config, null, callback, context);
			}
			factory.changePriority("low", 10, 0);
			factory.changePriority("high", 0, 2);
			// The first call drops only the low task tagged t2, the second the queued slow task
			// t5; t0 is already running and still completes, so t1, t3 and t4 remain and four
			// responses arrive.
			factory.deleteQeueTasks("low", "t2");
			factory.deleteQeueTasks("slow");
			release.countDown();
			waitFor(four);
			// The pause gives any dropped task that still ran time to reach the server, where the
			// order check would see it.
			Thread.sleep(300);
		} finally {
			factory.setTaskNumMax(3);
		}
		assertEquals(Arrays.asList("/q/slow", "/q/low", "/q/mid", "/q/high"), order);
	}

	@Test
	public void errorCodes() throws Exception {
		answer("/raw", 404, "text/plain", "missing");
		Response notFound = call(service("raw"));
		assertEquals(404, notFound.getErrorCode());
		// The error text is the reason phrase of the HTTP status line.
		assertEquals("Not Found", notFound.getErrorText());

		HttpTaskConfig nullKey = service("user");
		nullKey.setKeys(map("id", null));
		// A null value for a URL key ends the call with -3.
		assertEquals(-3, call(nullKey).getErrorCode());

		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpTaskConfig unreachable = service("raw");
		// The socket is closed when the try ends, leaving a loopback port with no listener, so the
		// connect is refused and the call gives -1.
		try (ServerSocket closed = new ServerSocket(0, 1, loopback)) {
			unreachable.setUrl("http://127.0.0.1:" + closed.getLocalPort() + "/raw");
		}
		assertEquals(-1, call(unreachable).getErrorCode());

		// A listener whose backlog is full leaves further connects unanswered.
		List<Socket> held = new ArrayList<Socket>();
		// With a backlog of 1 and no accept, connects pile up until one times out after 300 ms,
		// the sign that the queue is full.
		try (ServerSocket full = new ServerSocket(0, 1, loopback)) {
			for(int i = 0; i < 20; i++) {
				Socket socket = new Socket();
				held.add(socket);
				try {
					socket.connect(full.getLocalSocketAddress(), 300);
				} catch (SocketTimeoutException e) {
					break;
				}
			}
			HttpTaskConfig timeout = service("raw");
			timeout.setUrl("http://127.0.0.1:" + full.getLocalPort() + "/raw");
			// The factory's own connect to the full listener then times out, reported as 408.
			assertEquals(408, call(timeout).getErrorCode());
		} finally {
			// Held sockets are closed only after the listener itself, in the finally block.
			for(Socket socket : held) {
				socket.close();
			}
		}
	}

	@Test
	public void timeoutBoundsTheRead() {
		server.createContext("/raw", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				reply(exchange, 200, "text/plain", "late");
			}
		});
		// The test expects raw's configured timeout to end the read well before the 2-second
		// delay, with -1 in under 1.5 seconds.
		long start = System.currentTimeMillis();
		assertEquals(-1, call(service("raw")).getErrorCode());
		assertTrue(System.currentTimeMillis() - start < 1500);
	}

	@Test
	public void proxyCarriesTheRequestAndDirectWithout() throws IOException {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.start();
		answer("/raw", 200, "text/plain", "proxied", proxy);
		answer("/raw", 200, "text/plain", "direct");
		try {
			HttpTaskConfig config = service("raw");
			config.setProxy("127.0.0.1", proxy.getAddress().getPort());
			assertEquals("proxied", new String(call(config).getData()));
			// Through a proxy the request line holds the absolute URL, so the proxy server sees
			// the full URL as its request URI.
			assertEquals(config.getUrl(), exchanges.get(0).getRequestURI().toString());
			// A fresh copy of the service has no proxy and goes straight to the test server.
			assertEquals("direct", new String(call(service("raw")).getData()));
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void cacheItemsByHand() {
		CacheItem raw = new CacheItem();
		raw.url = "http://host/items";
		raw.calendar = Calendar.getInstance();
		raw.data = "bytes".getBytes();
		CacheManager.saveCacheItem(context, raw, map("k", "v"));
		assertArrayEquals("bytes".getBytes(), CacheManager.loadCacheItemFromUrl(context, raw.url, map("k", "v")).data);
		// The key map is part of the lookup: a different value for k finds nothing.
		assertNull(CacheManager.loadCacheItemFromUrl(context, raw.url, map("k", "w")));

		raw.response = new Response();
		raw.response.setErrorCode(200);
		CacheManager.saveCacheItemResponse(context, raw, null);
		assertEquals(200, CacheManager.loadCacheItemResponseFromUrl(context, raw.url, null).response.getErrorCode());
		assertNull(CacheManager.loadCacheItemResponseFromUrl(context, "http://host/other", null));

		// ab and ba hold the same keys with their values swapped.
		Map<String, String> ab = map("a", "1"), ba = map("a", "2");
		ab.put("b", "2");
		ba.put("b", "1");
		// The URL and key maps are chosen so that plain concatenation would collide: /items/1/23
		// with ab, the same URL with ba, and /items/12/3 with ab must be three entries, so the
		// first one keeps its bytes.
		raw.url = "http://host/items/1/23";
		CacheManager.saveCacheItem(context, raw, ab);
		raw.data = "other".getBytes();
		CacheManager.saveCacheItem(context, raw, ba);
		raw.url = "http://host/items/12/3";
		CacheManager.saveCacheItem(context, raw, ab);
		assertArrayEquals("bytes".getBytes(), CacheManager.loadCacheItemFromUrl(context, "http://host/items/1/23", ab).data);
	}

	@Test
	public void decodesBase64Lines() throws IOException {
		// The two lines are decoded as one stream into the asserted text; a null array gives null.
		assertEquals("hello world", new String(TaskFactory.generateDecoded64InputStream(new String[] {"aGVsbG8g", "d29ybGQ="}).readAllBytes()));
		assertNull(TaskFactory.generateDecoded64InputStream(null));
	}

	@Test
	public void logsOnlySwitchedLevels() {
		try {
			// Only debug is switched on, so d is logged under the tag ACM and i is not.
			TaskFactory.showLogsDebug(true);
			ACML.d("shown");
			ACML.i("hidden");
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ACM");
			assertEquals(1, logs.size());
			// The line must hold a timestamp, thread info, the calling class and method, then the
			// message and a newline.
			assertTrue(logs.get(0).msg, logs.get(0).msg.matches("\\[\\d{4}/\\d{1,2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\\] \\[T\\([\\d.,]+\\)\\] "
					+ "\\[TaskFactoryTest\\] \\[logsOnlySwitchedLevels\\]  : shown\n"));
			// showLogsAll switches the other levels on too, so i now logs.
			TaskFactory.showLogsAll(true);
			ACML.i("all");
			assertEquals(2, ShadowLog.getLogsForTag("ACM").size());
		} finally {
			// Both switches are static, so they are turned off again to keep later tests' logs
			// unchanged.
			TaskFactory.showLogsAll(false);
			TaskFactory.showLogsDebug(false);
		}
	}
}
