/*
 * Runs CustomHttpConnection against a local com.sun HttpServer on a free port. The server answers
 * each path with a chosen status, content type, cookie, echo, size, delay or broken body. Each
 * test starts connections the way the engine builds them and reads the recorded engine callbacks.
 * It checks which callback a format or content type selects, and that requests carry their method,
 * headers, body and kept cookies. It also checks how progress is reported, that each failure
 * reports once, how downloads are written, and how openURL builds its intents.
 */
package com.utils.network;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltalin.allianceatwar.StartedApp;

import engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CustomHttpConnectionTest extends StartedApp {
	/**
	 * Every callback name shares the prefix C. KEY encrypts the /json body through
	 * NetToolsTest.cbc and is handed to the engine as tempKey, so the connection can decrypt that
	 * body.
	 */
	static final String C = "CustomHttpConnection.", TEXT = "jniCallLuaTextCallback", JSON = "jniCallLuaJsonCallback",
			BIN = "jniCallLuaBinaryCallback", ERR = "jniCallLuaErrorCallback", KEY = "0123456789abcdef";
	/**
	 * startServer fills FILE from a Random seeded with 1, so its bytes are identical on every run.
	 */
	static final byte[] FILE = new byte[250000];
	/**
	 * Holds back the /slow answer until a test or stopServer counts it down.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		new Random(1).nextBytes(FILE);
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath(), type = "text/plain";
				byte[] body = {};
				int status = 200;
				switch (path) {
				// Status 201 and a two-byte UTF-8 é check that both the status and the decoded
				// text reach the callback.
				case "/text": status = 201; body = "h\u00e9llo".getBytes("UTF-8"); break;
				case "/json": type = "application/json"; body = NetToolsTest.cbc(KEY, "{\"a\":1}").getBytes(); break;
				// A text/json body that does not decrypt, used for the error path.
				case "/bad": type = "text/json"; body = "bm90IGNpcGhlcg==".getBytes(); break;
				case "/png": type = "image/png"; body = new byte[] { 1, 2, 3 }; break;
				case "/xml": type = "text/xml"; body = "<a/>".getBytes(); break;
				case "/form": type = "application/x-www-form-urlencoded"; body = "a=1".getBytes(); break;
				// Sets a cookie for a later /echo request to send back.
				case "/cookie": ex.getResponseHeaders().add("Set-Cookie", "sid=42"); body = "ok".getBytes(); break;
				// Echoes the method, the X-Test header, the Cookie header and the body, separated
				// by spaces. A missing header shows as null.
				case "/echo": body = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Test") + " "
						+ ex.getRequestHeaders().getFirst("Cookie") + " " + new String(ex.getRequestBody().readAllBytes())).getBytes(); break;
				case "/big": body = new byte[3000]; break;
				case "/chunked": body = "abc".getBytes(); break;
				case "/file": body = FILE; break;
				// Declares gzip but sends an empty body, so reading it fails with EOFException.
				case "/gz": ex.getResponseHeaders().add("Content-Encoding", "gzip"); break;
				// Promises 2000 bytes, sends 1000 and pauses for a second before the rest, so a
				// short timeout cuts the download off.
				case "/part":
					ex.sendResponseHeaders(200, 2000);
					ex.getResponseBody().write(new byte[1000]);
					ex.getResponseBody().flush();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					ex.getResponseBody().write(new byte[1000]);
					ex.close();
					return;
				case "/slow":
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
					body = "late".getBytes();
				}
				ex.getResponseHeaders().add("Content-Type", type);
				// A length of 0 makes the server send a chunked body with no declared length, and
				// -1 sends no body at all. Any other value declares the exact length.
				ex.sendResponseHeaders(status, path.equals("/chunked") ? 0 : body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Counting down first lets a handler still waiting in /slow finish instead of holding its
		// exchange for up to 10 s.
		release.countDown();
		server.stop(0);
	}

	/** A connection as the engine builds it, tagged with its path (also its worker thread's name). */
	private CustomHttpConnection conn(String path) {
		// The tag is the path, so finish can find the worker thread by that name.
		CustomHttpConnection c = new CustomHttpConnection("127.0.0.1:" + server.getAddress().getPort() + path, path);
		c.setHasCommonCallBack(true);
		return c;
	}

	private Engine.Call fetch(String path, int format, String callback, int count) throws Exception {
		CustomHttpConnection c = conn(path);
		c.setRequsetFormat(format);
		c.start();
		// Engine calls pile up during a test, so count is the total number of such callbacks
		// expected so far, and the newest one is returned.
		return await(C + callback, count).get(count - 1);
	}

	/** Waits for the worker thread of tag to end, then for what it posted to the GL thread. */
	private void finish(String tag) throws Exception {
		// Worker threads are found by name among all live threads. Joining each one means its
		// posts to the GL thread are already queued when syncGl drains it.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(tag)) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
		syncGl();
	}

	@Test
	public void textBodyReachesGameWithStatusOnGlThread() throws Exception {
		Engine.Call call = fetch("/text", 1, TEXT, 1);
		assertEquals("GLThread", call.thread);
		assertArrayEquals(new Object[] { 201, "h\u00e9llo" }, call.args);
	}

	@Test
	public void formatGivenOrFromContentTypePicksCallback() throws Exception {
		// Format 3 forces json and format 2 forces binary. Format 0 picks by content type:
		// application/json and text/json go to json, image/png to binary, and xml and form bodies
		// to text. The counts grow as calls to the same callback pile up, for example the second
		// JSON call here.
		Engine.tempKey = KEY;
		assertEquals("{\"a\":1}", fetch("/json", 3, JSON, 1).args[1]);
		assertArrayEquals("h\u00e9llo".getBytes("UTF-8"), (byte[]) fetch("/text", 2, BIN, 1).args[1]);
		assertEquals("{\"a\":1}", fetch("/json", 0, JSON, 2).args[1]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) fetch("/png", 0, BIN, 2).args[1]);
		assertEquals("<a/>", fetch("/xml", 0, TEXT, 1).args[1]);
		assertEquals("a=1", fetch("/form", 0, TEXT, 2).args[1]);
		// A text/json body that fails to decrypt goes to the error callback with this message.
		assertEquals("Connection get null json, maybe AES Decryption Error", fetch("/bad", 0, ERR, 1).args[1]);
	}

	@Test
	public void requestSendsMethodHeadersBodyAndKeptCookies() throws Exception {
		// The cookie from /cookie is kept across connection objects and sent by the later POST to
		// /echo, along with the method in upper case, the header and the body.
		fetch("/cookie", 0, TEXT, 1);
		CustomHttpConnection c = conn("/echo");
		c.setRequestMethod("post");
		c.setHeaderValue("X-Test", "v1");
		c.setRequestBody("payload".getBytes());
		c.start();
		assertEquals("POST v1 sid=42 payload", await(C + TEXT, 2).get(1).args[1]);
	}

	@Test
	public void progressGivesBodySoFarAndPercentOfKnownLength() throws Exception {
		// /big declares its 3000-byte length, while /chunked declares none.
		for (String path : new String[] { "/big", "/chunked" }) {
			Engine.clear();
			CustomHttpConnection c = conn(path);
			c.setHasProgressCallBack(true);
			c.start();
			int length = ((String) await(C + TEXT, 1).get(0).args[1]).length();
			List<Engine.Call> progress = Engine.named(C + "jniCallLuaProgressCallback");
			// The last progress call carries the whole body.
			assertEquals(length, ((byte[]) progress.get(progress.size() - 1).args[1]).length);
			for (Engine.Call call : progress) {
				// With a known length, each call carries the body read so far and the percent as a
				// truncated int stored as a float, so 1500 of 3000 bytes gives 50.0. Without a
				// length the percent stays 0.
				float percent = path.equals("/big") ? (int) (((byte[]) call.args[1]).length * 100L / length) : 0;
				assertEquals(percent, call.args[0]);
			}
		}
	}

	@Test
	public void failuresAndEmptyBodyReportOnce() throws Exception {
		// Opening and then closing a socket yields a port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		CustomHttpConnection c = new CustomHttpConnection("http://127.0.0.1:" + closed.getLocalPort(), "refused");
		c.setHasCommonCallBack(true);
		c.start();
		finish("refused");
		assertEquals(1, Engine.named(C + ERR).size());

		c = conn("/slow");
		// A 0.5 s timeout against a handler held for up to 10 s gives "Connection Timout" as the
		// second error. After the release, the late answer adds no further callback.
		c.setTimeOut(0.5);
		c.start();
		assertEquals("Connection Timout", await(C + ERR, 2).get(1).args[1]);
		release.countDown();
		finish("/slow");
		assertEquals(2, Engine.named(C + ERR).size());

		// Clearing here means the exact list below covers only /empty and /gz.
		Engine.clear();
		// /empty matches no case in the switch, so it gets status 200 with no body, which is
		// reported as "Connection Get Null Content".
		conn("/empty").start();
		finish("/empty");
		// An exception without a message (an empty gzip body) is reported by its name.
		conn("/gz").start();
		finish("/gz");
		assertEquals("[" + C + ERR + "[200, Connection Get Null Content], " + C + ERR + "[200, java.io.EOFException]]",
				Engine.calls.toString());
	}

	@Test
	public void downloadSavesFileAtLocalPathWithProgressByCount() throws Exception {
		// The new/dir directories do not exist yet and are created by the download.
		String path = new File(activity.getFilesDir(), "new/dir/game.zip").getPath();
		CustomHttpConnection c = conn("/file");
		// Mode 1 writes the body to localPath and answers through the download callback with the
		// status and the path.
		c.setRequestMode(1);
		c.setLocalPath(path);
		c.setHasProgressCallBack(true);
		c.start();
		assertArrayEquals(new Object[] { 200, path }, await(C + "jniCallLuaDownloadCallback", 1).get(0).args);
		assertArrayEquals(FILE, Files.readAllBytes(new File(path).toPath()));
		// No path + "_temp" file is left behind.
		assertFalse(new File(path + "_temp").exists());
		List<Engine.Call> progress = Engine.named(C + "jniCallLuaProgressCallback");
		// Download progress carries empty byte arrays and ends at 100 percent.
		assertEquals(100f, progress.get(progress.size() - 1).args[0]);
		for (Engine.Call call : progress) {
			assertEquals(0, ((byte[]) call.args[1]).length);
		}

		// A download cut off by its timeout (set before the mode) leaves nothing at localPath.
		path = new File(activity.getFilesDir(), "part.zip").getPath();
		c = conn("/part");
		c.setTimeOut(0.3);
		c.setRequestMode(1);
		c.setLocalPath(path);
		c.start();
		assertEquals("Connection Timout", await(C + ERR, 1).get(0).args[1]);
		finish("/part");
		assertFalse(new File(path).exists());
	}

	@Test
	public void openUrlShowsWebAddressInChooser() {
		CustomHttpConnection.openURL("www.example.com/a");
		idleMain();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/a", view.getDataString());
	}

	@Test
	public void openUrlStartsStoreDirectlyElseItsWebAddress() {
		ShadowActivity shadow = shadowOf(activity);
		// A market: link is started directly as a VIEW intent when something handles it.
		CustomHttpConnection.openURL("market://details?id=com.x");
		idleMain();
		Intent market = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.x", market.getDataString());

		// Now only the system's chooser takes intents, as on a device without a store app.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo chooserApp = new ResolveInfo();
		chooserApp.activityInfo = new ActivityInfo();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
		CustomHttpConnection.openURL("market://details?id=com.x");
		idleMain();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// When only the chooser resolves, the market link is rewritten to the store's web address,
		// keeping the same query.
		assertEquals("http://play.google.com/store/apps/details?id=com.x", view.getDataString());
	}
}
