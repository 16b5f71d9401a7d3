/*
 * Stand-in for the app's community and user-centre servers, for tests and the start. One
 * in-memory HTTP server on 127.0.0.1 answers all three app addresses (Urils.COMMUNITY_LOGIC,
 * COMMUNITY and UCENTER); this file is the HTTP plumbing and routing, StubState holds the data.
 */
package sdc.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StubServer {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String JSON = "application/json; charset=UTF-8";
	private static final String TEXT = "text/plain; charset=UTF-8";
	private static final String HTML = "text/html; charset=UTF-8";

	private static StubServer instance;

	private final HttpServer server;
	private final String base;
	private final StubState state;

	/** A file part of a multipart body. */
	static class Part {
		final String name, filename;
		final byte[] data;

		Part(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}
	}

	public static synchronized StubServer get() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (Exception e) {
				throw new IllegalStateException("stub server did not start", e);
			}
		}
		return instance;
	}

	public static void pointAppAtStub() {
		String base = get().baseUrl();
		System.setProperty("sdc.community_logic", base);
		System.setProperty("sdc.community", base);
		System.setProperty("sdc.ucenter", base);
	}

	private StubServer() throws IOException, InterruptedException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		state = new StubState(base);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange(exchange);
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "sdc-stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		// The dispatcher thread takes its daemon flag from the thread that starts the server, so
		// it is started from a daemon thread and never keeps the JVM alive.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				server.start();
			}
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	public String baseUrl() {
		return base;
	}

	public void setVersions(int latest, int lowest) {
		state.setVersions(latest, lowest);
	}

	public void reset() {
		state.reset();
	}

	private void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		String type = JSON;
		byte[] body;
		try {
			// Taken from the request line as sent: java.net.URI reads a path starting with "//"
			// as an authority.
			String path = ex.getRequestURI().toString().replaceAll("[?#].*", "");
			path = path.replaceAll("/+", "/").replaceAll("^/", "");
			Map<String, String> p = new HashMap<String, String>();
			List<Part> parts = new ArrayList<Part>();
			readParams(ex, p, parts);
			Object answer = route(path, p, parts);
			if (answer instanceof JSONObject) {
				body = answer.toString().getBytes(UTF8);
			} else if (answer instanceof Integer) {
				status = (Integer) answer;
				body = ("{\"code\":" + status + "}").getBytes(UTF8);
			} else if (answer instanceof String) {
				String text = (String) answer;
				type = text.startsWith("<") ? HTML : TEXT;
				body = text.getBytes(UTF8);
			} else if (answer instanceof byte[]) {
				type = contentType(path);
				body = (byte[]) answer;
			} else {
				status = 404;
				type = TEXT;
				body = "not found".getBytes(UTF8);
			}
		} catch (Exception e) {
			status = 500;
			type = TEXT;
			body = String.valueOf(e).getBytes(UTF8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Answers a JSONObject (HTTP 200), an Integer (that HTTP status), a String (plain text, or
	 * HTML when it starts with '<'), a byte[] (a file) or null (404).
	 */
	private Object route(String path, Map<String, String> p, List<Part> parts) {
		StubState s = state;
		if (path.startsWith("files/")) {
			return s.file(path.substring("files/".length()));
		}
		switch (path) {
		case "inter_v1/ver_check.action": return s.versionCheck(p);
		case "inter_v1/user_login.action": return s.login(p);
		case "inter_v1/category_findAll.action": return s.categories(p);
		case "inter_v1/message_findList.action": return s.categoryPosts(p);
		case "inter_v1/message_findListUnLoing.action": return s.allPosts(p);
		case "inter_v1/user_findList.action": return s.ownPosts(p);
		case "inter_v1/message_findById.action": return s.postById(p);
		case "inter_v1/comment_findList.action": return s.comments(p);
		case "inter_v1/comment_comment.action": return s.comment(p);
		case "inter_v1/praise_praise.action": return s.praise(p);
		case "inter_v1/message_deleteById.action": return s.delete(p);
		case "inter_v1/message_exists.action": return s.exists(p);
		case "inter_v1/push_status.action": return s.pushStatus(p);
		case "inter_v1/push_commentPull.action": return s.pushPull(p, true);
		case "inter_v1/push_praisePull.action": return s.pushPull(p, false);
		case "inter_v1/user_findInfo.action": return s.userInfo(p);
		case "inter_v1/apps_findAll.action": return s.apps();
		case "inter_v1/startUp_clickStatistic.action": return s.click(p);
		case "inter_v1/message/publish.action": return s.publish(p, parts);
		case "client/user_register.action": return s.register(p);
		case "interface/user_toIndexVerify.action": return s.ucenterVerify(p);
		case "interface/user_toIndex.action": return s.personalPage(p.get("token"));
		case "main/retrievepwd/confirm_account.jsp": return StubPages.retrievePassword();
		case "template/protocol.jsp": return StubPages.agreement();
		default: return null;
		}
	}

	/** Query, form-encoded and multipart parameters into p; multipart file parts into parts. */
	private static void readParams(HttpExchange ex, Map<String, String> p, List<Part> parts)
			throws IOException {
		String uri = ex.getRequestURI().toString();
		decodeForm(uri.indexOf('?') < 0 ? null : uri.substring(uri.indexOf('?') + 1), p);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = type == null ? null
				: Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
		if (type != null && type.toLowerCase().startsWith("multipart/") && boundary.find()) {
			String b = boundary.group(1) != null ? boundary.group(1) : boundary.group(2);
			parseMultipart(body, b, p, parts);
		} else if (body.length > 0) {
			decodeForm(new String(body, UTF8), p);
		}
	}

	private static void decodeForm(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p,
			List<Part> parts) {
		byte[] delimiter = ("--" + boundary).getBytes(UTF8);
		byte[] next = ("\r\n--" + boundary).getBytes(UTF8);
		byte[] headersEnd = "\r\n\r\n".getBytes(UTF8);
		Pattern name = Pattern.compile("[;\\s]name=(?:\"([^\"]*)\"|([^;\\s]*))");
		Pattern filename = Pattern.compile("[;\\s]filename=(?:\"([^\"]*)\"|([^;\\s]*))");
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headerEnd = indexOf(body, headersEnd, start);
			if (headerEnd < 0) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, UTF8);
			int dataStart = headerEnd + headersEnd.length;
			int end = indexOf(body, next, dataStart);
			if (end < 0) {
				break;
			}
			byte[] data = Arrays.copyOfRange(body, dataStart, end);
			String field = group(name.matcher(headers));
			String file = group(filename.matcher(headers));
			if (field != null) {
				if (file != null) {
					parts.add(new Part(field, file, data));
				} else {
					p.put(field, new String(data, UTF8));
				}
			}
			pos = end + 2;
		}
	}

	private static String group(Matcher m) {
		return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The whole stream, closed after; the tests read the stand-in's files back with it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "webp": return "image/webp";
		case "bmp": return "image/bmp";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "html": return HTML;
		case "apk": return "application/vnd.android.package-archive";
		default: return "application/octet-stream";
		}
	}
}
