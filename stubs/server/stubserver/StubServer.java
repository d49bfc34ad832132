// Stand-in for the app's server (the real backend can't be had): HTTP plumbing, form/multipart parsing, static files.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** 上传的文件 */
	static class Upload {
		String fileName, type;
		byte[] data;
	}

	/** 一次请求：字段、上传文件和 http://Host 前缀 */
	static class Req {
		final Map<String, String> fields = new HashMap<>();
		final Map<String, Upload> files = new HashMap<>();
		String base;

		String get(String k) {
			String v = fields.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return fields.containsKey(k);
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	final Data data;
	private final Actions actions;

	private StubServer(String host, int port, File seed) throws IOException {
		data = Data.load(seed);
		actions = new Actions(data);
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	static File seedFile() {
		return new File(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
	}

	/** 测试用：在 127.0.0.1 的空闲端口上启动 */
	public static StubServer start() throws IOException {
		return new StubServer("127.0.0.1", 0, seedFile());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = new StubServer("127.0.0.1", port, seedFile());
		System.out.println("stub server on http://127.0.0.1:" + s.getPort() + "/pub/webservice.php");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/pub/webservice.php")) {
				Req r = parse(ex);
				JsonObject reply;
				synchronized (data) {
					reply = actions.handle(r);
				}
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/pub/")) {
				serveFile(ex, path);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			JsonObject o = new JsonObject();
			o.addProperty("errorCode", 500);
			o.addProperty("errorMessage", "服务器错误：" + e);
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] body = null;
		String type = null;
		synchronized (data) {
			Upload u = data.uploads.get(path);
			if (u != null) {
				body = u.data;
				type = u.type;
			}
		}
		if (body == null) {
			File f = new File(data.pubDir, path.substring("/pub/".length()));
			if (f.isFile()) body = Files.readAllBytes(f.toPath());
		}
		if (body == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, type != null ? type : typeOf(path), body);
	}

	static String typeOf(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		if (n.endsWith(".json")) return "application/json; charset=utf-8";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	// ---- 请求解析 ----

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
		parseForm(ex.getRequestURI().getRawQuery(), r.fields);
		byte[] body = readAll(ex.getRequestBody());
		if (body.length == 0) return r;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		ct = ct == null ? "" : ct;
		if (ct.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, boundary(ct), r);
		} else if (ct.isEmpty() || ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), r.fields);
		}
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		in.transferTo(bos);
		return bos.toByteArray();
	}

	static void parseForm(String s, Map<String, String> out) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String ct) {
		for (String part : ct.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				String b = part.substring(9).trim();
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) b = b.substring(1, b.length() - 1);
				return b;
			}
		}
		return "";
	}

	/** multipart/form-data：文本字段按 UTF-8 读，带 filename 的字段作为上传文件 */
	static void parseMultipart(byte[] body, String boundary, Req r) {
		if (boundary.isEmpty()) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
			if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (hdrEnd < 0) break;
			int end = indexOf(body, next, hdrEnd + 4);
			if (end < 0) break;
			String headers = new String(body, pos, hdrEnd - pos, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, hdrEnd + 4, end);
			String name = null, fileName = null, type = null;
			for (String h : headers.split("\r\n")) {
				String lower = h.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = headerParam(h, "name");
					fileName = headerParam(h, "filename");
				} else if (lower.startsWith("content-type:")) {
					type = h.substring(13).trim();
				}
			}
			if (name != null) {
				if (fileName != null) {
					Upload u = new Upload();
					u.fileName = fileName;
					u.type = type;
					u.data = content;
					r.files.put(name, u);
				} else {
					r.fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
	}

	private static String headerParam(String h, String key) {
		for (String part : h.split(";")) {
			part = part.trim();
			int i = part.indexOf('=');
			if (i > 0 && part.substring(0, i).trim().equalsIgnoreCase(key)) {
				String v = part.substring(i + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
