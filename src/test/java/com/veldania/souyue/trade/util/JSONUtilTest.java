/*
 * Tests two helpers. JSONUtil.newInstaceFromJson must copy JSON values onto the like-named fields
 * of an existing object, turning "6" into the int 6 and 12 into "12". TradeUrlConfig.buildUrl must
 * append URL-encoded parameters in map order, choosing "?" or "&" by whether the base already
 * holds a query.
 */
package com.veldania.souyue.trade.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veldania.souyue.trade.model.LeftMenuCate;
import com.veldania.souyue.trade.net.TradeUrlConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class JSONUtilTest {

	@Test
	public void setsNamedStringAndIntFieldsAndLeavesTheRest() throws Exception {
		LeftMenuCate cate = new LeftMenuCate();
		cate.isdef = 7;
		JSONObject json = new JSONObject("{\"name\":\"绿茶\",\"type\":\"6\",\"id\":12,\"isdef\":\"x\",\"lng\":null,\"TAG\":\"no\",\"other\":1}");
		JSONUtil.newInstaceFromJson(json, cate);
		assertEquals("绿茶", cate.name);
		assertEquals(6, cate.type);
		assertEquals("12", cate.id);
		assertEquals(7, cate.isdef); // not a number: kept
		assertEquals("", cate.lng); // null: kept
		assertEquals("", cate.lat); // missing: kept
		assertNull(cate.src);
		// The JSON "TAG" value "no" must not reach the static TAG field.
		assertEquals("LeftMenuCate", LeftMenuCate.TAG);
	}

	@Test
	public void buildUrlEncodesValuesAndContinuesAQuery() {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("key", "龙井 & 红茶");
		p.put("cid", null);
		assertEquals("http://h/infos?key=%E9%BE%99%E4%BA%95+%26+%E7%BA%A2%E8%8C%B6&cid=",
				TradeUrlConfig.buildUrl("http://h/infos", p));
		p.remove("cid");
		p.put("p", "1");
		assertEquals("http://h/?r=infos&key=%E9%BE%99%E4%BA%95+%26+%E7%BA%A2%E8%8C%B6&p=1",
				TradeUrlConfig.buildUrl("http://h/?r=infos", p));
		// A base ending in "?" gets the parameters with no extra separator.
		assertEquals("http://h/?key=%E9%BE%99%E4%BA%95+%26+%E7%BA%A2%E8%8C%B6&p=1", TradeUrlConfig.buildUrl("http://h/?", p));
	}
}
