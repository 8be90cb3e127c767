/*
 * Every request goes through handle. The path is trimmed of slashes and the raw query is decoded
 * into a map, then the failing flag turns the request into a 500. Paths under img/ get a generated
 * PNG. All other paths parse the data file with the Host header put in place of {base}, and answer
 * dispatches on the path. There, null becomes a 404 with {}, a StringBuilder is sent as HTML, and
 * a JSONObject with an error field uses that field as its status. Any exception becomes a 500
 * carrying its text, and the cutting flag makes a successful PNG stop after half its bytes.
 */
package com.veldania.souyue.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company content server the trade screens talk to (the real one can't be had).
 * Plain JVM code on 127.0.0.1 only: it answers every request of the app from the data file
 * (stubs/data/trade.json, read again on each request), filtering, paging, searching and counting
 * there; it keeps member bindings in memory, serves the trade home page and placeholder PNGs.
 * Run alone: ContentServer [port [data file]].
 */
public class ContentServer implements HttpHandler {

	private static volatile boolean failing;
	private static volatile boolean cutting;
	private final File dataFile;
	private HttpServer server;
	private ExecutorService executor;
	/** syuid -> vsuid of bound members, and the srp words each one subscribed. */
	private final Map<String, String> vsuids = new HashMap<String, String>();
	private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();

	public ContentServer(File dataFile) {
		this.dataFile = dataFile;
	}

	/** While true every request answers HTTP 500. */
	public static void setFailing(boolean fail) {
		failing = fail;
	}

	/** While true every picture breaks off halfway, as when the connection drops. */
	public static void setCutting(boolean cut) {
		cutting = cut;
	}

	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdown();
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/data/trade.json");
		new ContentServer(data).start(port);
		System.out.println("Content server (stand-in) on http://127.0.0.1:" + port + "/ serving " + data);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (failing) {
				throw new IllegalStateException("failing");
			}
			if (path.startsWith("img/")) {
				type = "image/png";
				body = png(path);
			} else {
				String base = "http://" + ex.getRequestHeaders().getFirst("Host");
				String text = new String(Files.readAllBytes(dataFile.toPath()), "UTF-8");
				Object answer = answer(path, q, new JSONObject(text.replace("{base}", base)));
				if (answer == null) {
					code = 404;
					answer = "{}";
				} else if (answer instanceof StringBuilder) {
					type = "text/html; charset=utf-8";
				} else if (answer instanceof JSONObject && ((JSONObject) answer).has("error")) {
					code = ((JSONObject) answer).getInt("error");
				}
				body = answer.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			code = 500;
			type = "text/plain; charset=utf-8";
			body = String.valueOf(e).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (cutting && code == 200 && type.equals("image/png")) {
			// chunked, so the client sees the body end early
			ex.sendResponseHeaders(code, 0);
			ex.getResponseBody().write(body, 0, body.length / 2);
			ex.getResponseBody().flush();
			throw new IOException("connection dropped");
		}
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The answer to one request: a JSONObject/JSONArray, the home page as StringBuilder, or null for 404. */
	private Object answer(String path, Map<String, String> q, JSONObject d) throws Exception {
		String igid = d.getString("igid");
		if (path.equals("category")) {
			return d.getJSONArray("category");
		} else if (path.equals("infos") || path.equals("infos/search")) {
			List<JSONObject> found = path.equals("infos") ? where(d.getJSONArray("info"), "sid", q.containsKey("src") ? q.get("src") : q.get("sid"))
					: search(d.getJSONArray("info"), q.get("key"), "tit", "desc");
			return new JSONObject().put("ttl", "" + found.size()).put("info",
					page(found, q.get("p"), q.get("cn"), "id", "tit", "iurl", "desc", "ctime"));
		} else if (path.equals("info")) {
			List<JSONObject> found = where(d.getJSONArray("info"), "id", "" + q.get("id"));
			return found.isEmpty() ? new JSONObject().put("status", "404")
					: pick(found.get(0), "id", "tit", "ctime", "text").put("status", "200");
		} else if (path.equals("adv")) {
			return page(where(d.getJSONArray("ads"), "id", "" + q.get("id")), null, null, "title", "content", "img", "chosen");
		} else if (path.equals("imgs")) {
			List<JSONObject> found = where(d.getJSONArray("pics"), "aid", "" + q.get("id"));
			return new JSONObject().put("ttl", found.size()).put("list", page(found, q.get("p"), q.get("cn"), "id", "iurl", "tit", "desc", "x", "y"));
		} else if (path.equals("albums")) {
			return new JSONObject().put("list", page(where(d.getJSONArray("albums"), "src", "" + q.get("src")), null, null,
					"id", "name", "ctime", "lng", "lat", "address"));
		} else if (path.equals("branch")) {
			return new JSONObject().put("data", d.getJSONArray("branch"));
		} else if (path.equals("branch/count")) {
			return new JSONObject().put("ttl", "" + d.getJSONArray("branch").length());
		} else if (path.equals("contact")) {
			return d.getJSONObject("contact");
		} else if (path.equals("prodcate")) {
			return new JSONObject().put("cates", d.getJSONArray("prodcate"));
		} else if (path.equals("products") || path.equals("products/search")) {
			List<JSONObject> found = path.equals("products/search") ? search(d.getJSONArray("products"), q.get("key"), "name", "text")
					: q.get("ig") != null && !igid.equals(q.get("ig")) ? new ArrayList<JSONObject>()
					: where(d.getJSONArray("products"), "cid", isEmpty(q.get("cid")) ? null : q.get("cid"));
			return new JSONObject().put("totalnum", "" + found.size()).put("products",
					page(found, q.get("pnum"), q.get("psize"), "id", "cid", "name", "img", "price", "text"));
		} else if (path.equals("product")) {
			List<JSONObject> found = where(d.getJSONArray("products"), "id", "" + q.get("id"));
			return found.isEmpty() ? null : found.get(0);
		} else if (path.equals("hyzg/join") || path.equals("hyzg/subjoin")) {
			boolean join = path.equals("hyzg/join");
			if (isEmpty(q.get("syuid")) || (join ? isEmpty(q.get("token")) : isEmpty(q.get("srp")))) {
				return new JSONObject().put("code", "400").put("msg", join ? "syuid and token needed" : "syuid and srp needed");
			}
			return new JSONObject().put("code", "200").put("igid", igid)
					.put("vsuid", bind(q.get("syuid"), join ? null : q.get("srp"), d.getInt("nextVsuid")));
		} else if (path.equals("reply/unread")) {
			List<JSONObject> found = where(d.getJSONArray("users"), "token", "" + q.get("token"));
			return found.isEmpty() ? new JSONObject().put("error", 401).put("msg", "unknown token")
					: new JSONObject().put("count", found.get(0).getInt("unread"));
		} else if (path.equals("home")) {
			return home(d, q.get("width"));
		}
		return null;
	}

	/** The member's vsuid (a new one, counting up from nextVsuid, on the first binding); records srp. */
	private synchronized String bind(String syuid, String srp, int nextVsuid) {
		if (!vsuids.containsKey(syuid)) {
			vsuids.put(syuid, "" + (nextVsuid + vsuids.size()));
			subscriptions.put(syuid, new HashSet<String>());
		}
		if (srp != null) {
			subscriptions.get(syuid).add(srp);
		}
		return vsuids.get(syuid);
	}

	/** The trade home page: links call the app's JS bridge "syh"; width picks the product columns. */
	private StringBuilder home(JSONObject d, String width) throws Exception {
		String ig = d.getString("igid");
		int cols = parse(width, 480) >= 720 ? 3 : 2;
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(esc(d.getJSONObject("contact").optString("companyName"))).append("</title></head><body onload=\"syh.loadingFinished()\">");
		for (JSONObject ad : where(d.getJSONArray("ads"), "id", null)) {
			link(h, "redirectAd", ig, ad.getString("id"), "<img src=\"" + esc(ad.getString("img")) + "\" style=\"width:100%\"><br>" + esc(ad.getString("title")));
		}
		h.append("<h3>产品中心</h3><p>");
		for (JSONObject c : where(d.getJSONArray("prodcate"), "id", null)) {
			link(h, "redirectProductCate", ig, c.getString("id"), esc(c.getString("name")));
		}
		h.append("</p><table><tr>");
		List<JSONObject> products = where(d.getJSONArray("products"), "id", null);
		for (int i = 0; i < products.size() && i < 2 * cols; i++) {
			JSONObject p = products.get(i);
			h.append(i > 0 && i % cols == 0 ? "</tr><tr>" : "").append("<td>");
			link(h, "redirectProduct", ig, p.getString("id"), "<img src=\"" + esc(p.getString("img")) + "\" width=\"100\"><br>"
					+ esc(p.getString("name")) + " ¥" + esc(p.getString("price")));
			h.append("</td>");
		}
		h.append("</tr></table>");
		JSONObject news = d.getJSONArray("category").getJSONObject(0);
		h.append("<h3>").append(esc(news.getString("name"))).append("</h3><p>");
		JSONArray secs = news.optJSONArray("child");
		for (int i = 0; secs != null && i < secs.length(); i++) {
			link(h, "redirectNewsSec", ig, secs.getJSONObject(i).getString("src"), esc(secs.getJSONObject(i).getString("name")));
		}
		h.append("</p><ul>");
		List<JSONObject> infos = where(d.getJSONArray("info"), "id", null);
		for (int i = 0; i < infos.size() && i < 5; i++) {
			h.append("<li>");
			link(h, "redirectNews", ig, infos.get(i).getString("id"), esc(infos.get(i).getString("tit")));
		}
		h.append("</ul><h3>企业相册</h3><p>");
		for (JSONObject a : where(d.getJSONArray("albums"), "id", null)) {
			link(h, "redirectAlbum", ig, a.getString("id"), esc(a.getString("name")));
		}
		return h.append("</p></body></html>");
	}

	private static void link(StringBuilder h, String fn, String ig, String id, String inner) {
		h.append("<a href=\"#\" onclick=\"syh.").append(fn).append("('").append(esc(ig)).append("','").append(esc(id))
				.append("');return false;\">").append(inner).append("</a> ");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** Items whose field equals value (all items for a null value). */
	private static List<JSONObject> where(JSONArray arr, String field, String value) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++) {
			if (value == null || value.equals(arr.getJSONObject(i).optString(field))) {
				out.add(arr.getJSONObject(i));
			}
		}
		return out;
	}

	/** Items one of whose fields contains key (none for an empty key). */
	private static List<JSONObject> search(JSONArray arr, String key, String... fields) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : where(arr, "", null)) {
			for (String f : fields) {
				if (!isEmpty(key) && o.optString(f).contains(key)) {
					out.add(o);
					break;
				}
			}
		}
		return out;
	}

	/** Page p (from 1) of size n (all items when n is missing), each item cut to the given keys. */
	private static JSONArray page(List<JSONObject> items, String p, String n, String... keys) throws Exception {
		int size = parse(n, items.size());
		int from = size <= 0 ? items.size() : (Math.max(parse(p, 1), 1) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = from; i < items.size() && i < from + size; i++) {
			out.put(pick(items.get(i), keys));
		}
		return out;
	}

	private static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, o.opt(k));
		}
		return out;
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}

	/** A solid-colour PNG; its colour comes from the name, its size from a "_WxH" suffix (else 160x120). */
	static byte[] png(String name) throws IOException {
		Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$").matcher(name);
		boolean sized = m.find();
		int w = sized ? Math.max(1, Math.min(2000, Integer.parseInt(m.group(1)))) : 160;
		int h = sized ? Math.max(1, Math.min(2000, Integer.parseInt(m.group(2)))) : 120;
		int rgb = name.substring(name.lastIndexOf('/') + 1).hashCode() | 0x808080;
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(pixels);
		for (int y = 0; y < h; y++) {
			z.write(row);
		}
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
