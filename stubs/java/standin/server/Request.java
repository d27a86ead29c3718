// Part of the server stand-in for the app's backend: one incoming request, parsed.
package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.Headers;

public class Request {
	/** One part of a multipart/form-data body. */
	public static class Part {
		public final String name, filename;
		public final byte[] bytes;

		Part(String name, String filename, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public final String method;
	/** Path after the first "/api", e.g. "/api/customer/account/login" or "/files/a.jpg". */
	public final String path;
	/** For a prefix route: what follows the prefix ("123" for ".../get/123"); "" otherwise. */
	public String rest = "";
	public final Map<String, String> query = new LinkedHashMap<>();
	public final Headers headers;
	public final byte[] body;
	public final Map<String, Part> parts = new LinkedHashMap<>();
	private final State state;

	Request(String method, String path, String rawQuery, Headers headers, byte[] body, State state) {
		this.method = method;
		this.path = path;
		this.headers = headers;
		this.body = body;
		this.state = state;
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		String type = header("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) parseMultipart(type);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public String header(String name) {
		return headers.getFirst(name);
	}

	public String query(String name) {
		return query.get(name);
	}

	public String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body as a JSON object; an empty object when the body is no JSON object. */
	public JSONObject json() {
		String t = text().trim();
		try {
			if (t.startsWith("{")) return new JSONObject(t);
		} catch (Exception e) {
			// not JSON
		}
		return new JSONObject();
	}

	/** The body as a JSON array, or null. */
	public JSONArray jsonArray() {
		String t = text().trim();
		try {
			if (t.startsWith("[")) return new JSONArray(t);
		} catch (Exception e) {
			// not JSON
		}
		return null;
	}

	/** The page of list that the body's pageNum (from 1) and pageSize (default 10) ask for; empty past the end. */
	public <T> List<T> page(List<T> list) {
		JSONObject b = json();
		int size = Math.max(1, b.optInt("pageSize", 10));
		long from = (Math.max(1, b.optInt("pageNum", 1)) - 1L) * size;
		return from >= list.size() ? new ArrayList<>() : list.subList((int) from, (int) Math.min(list.size(), from + size));
	}

	/** The body field key, trimmed, or a refusal when it is missing, null or blank. */
	public static String need(JSONObject b, String key) {
		String v = b.isNull(key) ? "" : b.optString(key, "").trim();
		if (v.isEmpty()) throw new ApiException("SYS_000001", "缺少参数 " + key);
		return v;
	}

	public Part part(String name) {
		return parts.get(name);
	}

	/** The signed-in account from "Authorization: Bearer <token>" (and the "key" header when sent), or a refusal. */
	public Account account() {
		String auth = header("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
		State.Session s = state.session(token);
		Account a = s == null ? null : state.byCusId(s.cusId);
		if (a == null) throw new ApiException("SYS_000105", "请先登录");
		String key = header("key");
		if (key != null && !key.equals(s.key)) throw new ApiException("SYS_000107", "key 校验失败");
		if (s.expired()) throw new ApiException("SYS_000106", "token expired");
		return a;
	}

	private void parseMultipart(String type) {
		int b = type.indexOf("boundary=");
		if (b < 0) return;
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = null, filename = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					name = attr(line, "name");
					filename = attr(line, "filename");
				}
			}
			if (name != null) parts.put(name, new Part(name, filename, content));
			pos = next;
		}
	}

	private static String attr(String line, String attr) {
		for (String piece : line.split(";")) {
			String p = piece.trim();
			if (p.startsWith(attr + "=")) return p.substring(attr.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
