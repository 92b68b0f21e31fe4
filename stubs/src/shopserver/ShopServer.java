/*
 * Replacement for the shop's back-end server, which is gone: a small in-memory server on the
 * JDK's HTTP server, seeded from stubs/data/shop.json. It answers the app's API calls as
 * {"code":0,"msg":...,"data":...} or {"code":1,"msg":...}, serves plain placeholder pictures
 * for the picture paths the app names, and the update download.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

public class ShopServer {
	/** One API call: the form fields in, the reply out. */
	public interface Api {
		Map<String, Object> call(Map<String, String> req) throws Exception;
	}

	public static final int PORT = 80;
	private static final File DATA = new File(System.getProperty("shop.data", "stubs/data/shop.json"));

	/** The store: every list of the data file, changed in place by the calls. */
	public final Map<String, Object> db;
	/** Uploaded files by name (comment photos). */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private HttpServer http;

	public ShopServer() throws IOException {
		db = load();
		HomeApi.register(this);
		GoodsApi.register(this);
		OrderApi.register(this);
		PointsApi.register(this);
		DiyApi.register(this);
		AccountApi.register(this);
		PromoApi.register(this);
		MyOrderApi.register(this);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> load() throws IOException {
		return (Map<String, Object>) Json.fromJson(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
	}

	/** Puts the store back to the data file's contents. */
	public synchronized void reset() throws IOException {
		db.clear();
		db.putAll(load());
		uploads.clear();
	}

	public void route(String path, Api api) {
		routes.put(path, api);
	}

	public ShopServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("shop back-end on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			Api api = routes.get(path.substring(1));
			if (api != null) {
				Map<String, String> req = form(ex);
				Map<String, Object> reply;
				synchronized (this) {
					reply = api.call(req);
				}
				send(ex, 200, "application/json; charset=UTF-8", Json.toJson(reply, JsonFormat.compact()).getBytes(StandardCharsets.UTF_8));
			} else if (uploads.containsKey(path.substring(path.lastIndexOf('/') + 1))) {
				send(ex, 200, "image/png", uploads.get(path.substring(path.lastIndexOf('/') + 1)));
			} else if (path.startsWith("/Pay/")) {
				send(ex, 200, "text/html; charset=UTF-8", ("<html><body>订单 " + path.substring(5)
						+ " 待付款 (payment stand-in: nothing is charged)</body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/Upload/") || path.startsWith("/upload/") || path.startsWith("/PhoneImg/")) {
				send(ex, 200, "image/png", placeholder(path));
			} else {
				byte[] file = download(path);
				send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Files the data file names under "downloads" (path -> text of the file). */
	@SuppressWarnings("unchecked")
	private byte[] download(String path) {
		Object text = ((Map<String, Object>) db.get("downloads")).get(path);
		return text == null ? null : text.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Map<String, String> form(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> req = new LinkedHashMap<String, String>();
		if (type.startsWith("multipart/")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), req);
			return req;
		}
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				req.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return req;
	}

	/** Text parts become fields; a file part is kept in uploads and its field holds the stored name. */
	private void multipart(byte[] body, String boundary, Map<String, String> req) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - 2);
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				String file = System.nanoTime() + "_" + headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				uploads.put(file, value.getBytes(StandardCharsets.ISO_8859_1));
				req.put(name, file);
			} else {
				req.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- replies and store helpers shared by the API classes ----

	public static Map<String, Object> ok(Object msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 0);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	public static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("msg", msg);
		return m;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> table(String name) {
		Object t = db.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			db.put(name, t);
		}
		return (List<Map<String, Object>>) t;
	}

	/** The row of a table whose key equals the value, compared as text; null when none. */
	public Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The next free integer id of a table's "Id" column. */
	public int nextId(String table) {
		int max = 0;
		for (Map<String, Object> row : table(table)) {
			max = Math.max(max, Integer.parseInt(String.valueOf(row.get("Id"))));
		}
		return max + 1;
	}

	/** Page `start` (0-based page index) of `limit` rows. */
	public static <T> List<T> page(List<T> rows, Map<String, String> req) {
		int limit = Integer.parseInt(req.getOrDefault("limit", "10"));
		int from = Integer.parseInt(req.getOrDefault("start", "0")) * limit;
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + limit, rows.size())));
	}

	/** A plain one-colour PNG, its colour taken from the path, so that each picture shows. */
	static byte[] placeholder(String path) throws IOException {
		int w = 120, h = 120, c = path.hashCode();
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (96 + (c & 0x7f));
				raw[i + 1] = (byte) (96 + ((c >> 8) & 0x7f));
				raw[i + 2] = (byte) (96 + ((c >> 16) & 0x7f));
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
