/*
 * Builds every trade URL by appending a path to one base URL, and joins parameter maps onto a URL
 * as an encoded query string.
 */
package com.veldania.souyue.trade.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Every URL of the trade part, built from one base URL: the system property trade.base.url
 * (default http://127.0.0.1:8765/).
 */
public class TradeUrlConfig {

	public static final String BASE_URL = base(System.getProperty("trade.base.url", "http://127.0.0.1:8765/"));

	/** The company (owner) id, as R.string.IGID. */
	public static final String IGID = "1";

	public static final String CATEGORY_URL = BASE_URL + "category";
	public static final String INFOS_URL = BASE_URL + "infos";
	/**
	 * URLs ending in "=" need the value appended by the caller.
	 */
	public static final String INFO_URL = BASE_URL + "info?id=";
	public static final String SEARCH_INQUIRY = BASE_URL + "infos/search?key=";
	public static final String ADV_INFO_URL = BASE_URL + "adv?id=";
	public static final String IMG_LIST_URL = BASE_URL + "imgs";
	public static final String ALBUM_LIST_URL = BASE_URL + "albums?src=";
	public static final String BRANCH_URL = BASE_URL + "branch";
	public static final String BRANCH_URL_COUNT = BASE_URL + "branch/count";
	public static final String CONTACTME_URL = BASE_URL + "contact";
	public static final String CATEGORY_PROD_URL = BASE_URL + "prodcate";
	public static final String PRODUCTS_URL = BASE_URL + "products";
	public static final String SEARCH_PRODUCT = BASE_URL + "products/search?key=";
	public static final String PRODUCT_INFO_URL = BASE_URL + "product?id=";
	public static final String HOME_URL = BASE_URL + "home";
	public static final String SY_JOIN_HYZG = BASE_URL + "hyzg/join";
	public static final String SY_SUB_JOIN_HYZG = BASE_URL + "hyzg/subjoin";
	public static final String REPLY_UNREAD_URL = BASE_URL + "reply/unread?token=";

	/** A base without a query gets its trailing slash. */
	private static String base(String url) {
		return url.indexOf('?') < 0 && !url.endsWith("/") ? url + "/" : url;
	}

	/**
	 * url plus the params as a query string, values URL-encoded (UTF-8, null as ""). A url that
	 * already has a query is continued with '&'.
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		// sep 0 means append nothing, because the url already ends in '?' or '&'. For example
		// "a/b" starts with '?', "a?x=1" with '&', and "a?" adds nothing.
		char sep = url.indexOf('?') < 0 ? '?' : (url.endsWith("?") || url.endsWith("&") ? 0 : '&');
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sep != 0) {
				sb.append(sep);
			}
			// Every parameter after the first is joined with '&'. An empty map returns url
			// unchanged. Entries come in the map's iteration order, so {page=2, key="a b"} on
			// CATEGORY_URL gives ".../category?page=2&key=a+b".
			sep = '&';
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
