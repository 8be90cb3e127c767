/*
 * Tests AQueryHelper.loadOrHistoryData against its own ContentServer. That server runs on a free
 * port and serves a temporary copy of the data file, so the test can edit the data without
 * touching the shared server. load starts a fetch and idles until the callback has recorded its
 * URL, status code and file text. The steps in the single test must run in order: the first fetch
 * fills the cache, and the later steps depend on the copy it left behind.
 */
package com.veldania.souyue.trade.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.TestServer;
import com.veldania.souyue.stubserver.ContentServer;
import com.veldania.souyue.trade.util.TradeFileUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fetching through AQueryHelper: cache, force and "or history". */
@RunWith(RobolectricTestRunner.class)
public class AQueryHelperTest {
	/**
	 * Null until the test starts it; tearDown stops it only when it was started.
	 */
	private ContentServer own;

	@After
	public void tearDown() {
		// The failure switch is static, so it is turned off again after each test.
		ContentServer.setFailing(false);
		if (own != null) {
			own.stop();
		}
	}

	/** The callback's url, status code and file text ("" without a file). */
	private String[] load(final String url, boolean force) throws Exception {
		// A holder the callback fills and the test thread reads; null means no answer yet.
		final String[][] got = new String[1][];
		AQueryHelper.loadOrHistoryData(new AQuery(RuntimeEnvironment.getApplication()), url, new ILoadData() {
			public void loadOrHistoryData() {
			}

			public void onloadOrHistoryDataCallback(String u, File cache, AjaxStatus status) {
				// The code is kept as a string, and the text is null when the callback got no
				// file.
				got[0] = new String[] { u, "" + status.getCode(), cache == null ? null : TradeFileUtils.readDataFromFile(cache) };
			}
		}, force);
		// Runs until the callback has recorded its answer.
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		// The callback must name the URL that was asked for.
		assertEquals(url, got[0][0]);
		return got[0];
	}

	@Test
	public void cacheForceAndHistory() throws Exception {
		File data = File.createTempFile("trade", ".json");
		// Copying the data file lets the test rewrite what its own server serves.
		Files.copy(new File("stubs/data/trade.json").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Binding to port 0 gets a free port from the system, and closing the socket leaves that
		// port for the server.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		own = new ContentServer(data);
		own.start(port);
		String url = "http://127.0.0.1:" + port + "/contact";

		assertTrue(load(url, false)[2].contains("维尔达尼亚茶业有限公司"));
		String text = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		// Changes the served name, so later answers show whether they came from the cache or the
		// server.
		Files.write(data.toPath(), text.replace("维尔达尼亚茶业有限公司", "新名茶业").getBytes("UTF-8"));
		// without force the cached copy answers; force asks the server again
		assertTrue(load(url, false)[2].contains("维尔达尼亚茶业有限公司"));
		assertTrue(load(url, true)[2].contains("新名茶业"));

		// the server fails: the cached copy comes back as a 200; an uncached URL fails
		ContentServer.setFailing(true);
		// Forced while the server fails, the fetch answers with the cached file and code 200.
		String[] history = load(url, true);
		assertEquals("200", history[1]);
		assertTrue(history[2].contains("新名茶业"));
		// The "?x=1" URL was never fetched, so there is no cached copy to fall back on.
		String[] failed = load(url + "?x=1", true);
		assertEquals("500", failed[1]);
		assertNull(failed[2]);
	}
}
