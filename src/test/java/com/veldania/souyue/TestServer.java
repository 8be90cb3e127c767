/*
 * Creates one ContentServer lazily under a class lock and shares it. idleUntil lets tests pump
 * Robolectric's main looper while the app's background HTTP calls to that server complete.
 */
package com.veldania.souyue;

import com.veldania.souyue.stubserver.ContentServer;

import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in content server once per JVM on a free local port and points the app's base URL
 * setting (trade.base.url) at it. Call before any app class reads TradeUrlConfig.
 */
public class TestServer {
	public static final String BASE_URL_KEY = "trade.base.url";
	private static ContentServer server;

	public static synchronized ContentServer ensureStarted() {
		if (server == null) {
			try {
				// Port 0 makes the OS choose a free port; its number is noted and the socket
				// closed so the server can bind that port.
				ServerSocket socket = new ServerSocket(0);
				int port = socket.getLocalPort();
				socket.close();
				// The relative path is resolved against the working directory, so tests must run
				// from the project directory.
				server = new ContentServer(new File("stubs/data/trade.json"));
				server.start(port);
				System.setProperty(BASE_URL_KEY, "http://127.0.0.1:" + port + "/");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * Runs the main looper while AQuery's background fetches finish, until done answers true (at most
	 * 10 s).
	 */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// Each round idles the looper, checks done, then checks the deadline, so done gets one
		// last check before the AssertionError; the 20 ms sleep lets background threads post their
		// results.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
