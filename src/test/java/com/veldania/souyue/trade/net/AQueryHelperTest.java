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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fetching through AQueryHelper: cache, force, "or history", and the answers the app's URLs get. */
@RunWith(RobolectricTestRunner.class)
public class AQueryHelperTest {
	static {
		TestServer.ensureStarted();
	}

	private ContentServer own;

	@After
	public void tearDown() {
		ContentServer.setFailing(false);
		if (own != null) {
			own.stop();
		}
	}

	/** The callback's url, status code and file text ("" without a file). */
	private String[] load(final String url, boolean force) throws Exception {
		final String[][] got = new String[1][];
		AQueryHelper.loadOrHistoryData(new AQuery(RuntimeEnvironment.getApplication()), url, new ILoadData() {
			public void loadOrHistoryData() {
			}

			public void onloadOrHistoryDataCallback(String u, File cache, AjaxStatus status) {
				got[0] = new String[] { u, "" + status.getCode(), cache == null ? null : TradeFileUtils.readDataFromFile(cache) };
			}
		}, force);
		TestServer.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertEquals(url, got[0][0]);
		return got[0];
	}

	private JSONObject json(String url) throws Exception {
		String[] r = load(url, true);
		assertEquals("200", r[1]);
		return new JSONObject(r[2]);
	}

	@Test
	public void cacheForceAndHistory() throws Exception {
		File data = File.createTempFile("trade", ".json");
		Files.copy(new File("stubs/data/trade.json").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		own = new ContentServer(data);
		own.start(port);
		String url = "http://127.0.0.1:" + port + "/contact";

		assertTrue(load(url, false)[2].contains("维尔达尼亚茶业有限公司"));
		String text = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		Files.write(data.toPath(), text.replace("维尔达尼亚茶业有限公司", "新名茶业").getBytes("UTF-8"));
		// without force the cached copy answers; force asks the server again
		assertTrue(load(url, false)[2].contains("维尔达尼亚茶业有限公司"));
		assertTrue(load(url, true)[2].contains("新名茶业"));

		// the server fails: the cached copy comes back as a 200; an uncached URL fails
		ContentServer.setFailing(true);
		String[] history = load(url, true);
		assertEquals("200", history[1]);
		assertTrue(history[2].contains("新名茶业"));
		String[] failed = load(url + "?x=1", true);
		assertEquals("500", failed[1]);
		assertNull(failed[2]);
	}

	@Test
	public void serverAnswersTheAppsUrls() throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("src", "s1");
		p.put("p", "2");
		p.put("cn", "10");
		JSONObject page2 = json(TradeUrlConfig.buildUrl(TradeUrlConfig.INFOS_URL, p));
		assertEquals("12", page2.getString("ttl"));
		assertEquals(2, page2.getJSONArray("info").length());
		assertEquals("n111", page2.getJSONArray("info").getJSONObject(0).getString("id"));
		p.put("src", "s3");
		assertEquals("0", json(TradeUrlConfig.buildUrl(TradeUrlConfig.INFOS_URL, p)).getString("ttl"));

		p.clear();
		p.put("pnum", "2");
		p.put("psize", "12");
		p.put("ig", TradeUrlConfig.IGID);
		p.put("cid", "c1");
		JSONObject prods = json(TradeUrlConfig.buildUrl(TradeUrlConfig.PRODUCTS_URL, p));
		assertEquals("14", prods.getString("totalnum"));
		assertEquals(2, prods.getJSONArray("products").length());
		assertEquals("3", json(TradeUrlConfig.SEARCH_PRODUCT + "龙井").getString("totalnum"));
		assertEquals("2", json(TradeUrlConfig.SEARCH_INQUIRY + "龙井").getString("ttl"));

		assertEquals("404", json(TradeUrlConfig.INFO_URL + "none").getString("status"));
		assertEquals("404", load(TradeUrlConfig.PRODUCT_INFO_URL + "none", true)[1]);

		p.clear();
		p.put("syuid", "9001");
		assertEquals("400", json(TradeUrlConfig.buildUrl(TradeUrlConfig.SY_JOIN_HYZG, p)).getString("code"));
		p.put("token", "tk-test");
		JSONObject bound = json(TradeUrlConfig.buildUrl(TradeUrlConfig.SY_JOIN_HYZG, p));
		assertEquals("200", bound.getString("code"));
		assertEquals(TradeUrlConfig.IGID, bound.getString("igid"));
		assertTrue(Long.parseLong(bound.getString("vsuid")) > 0);
	}
}
