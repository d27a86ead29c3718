// Part of the server stand-in for the app's backend: an HTTP answer (JSON envelope, page or file).
package standin.server;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {
	public static final String OK_CODE = "SYS_000000";

	public final int status;
	public final String contentType;
	public final byte[] body;
	/** What the request log shows after "->". */
	public final String summary;

	public Reply(int status, String contentType, byte[] body, String summary) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
		this.summary = summary;
	}

	public static Reply ok(Object data) {
		return envelope(true, OK_CODE, "操作成功", data);
	}

	public static Reply fail(String code, String message) {
		return envelope(false, code, message, null);
	}

	private static Reply envelope(boolean success, String code, String message, Object data) {
		JSONObject o = new JSONObject();
		try {
			o.put("success", success);
			o.put("code", code);
			o.put("message", message);
			o.put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8),
				success ? "success" : code);
	}

	public static Reply html(String page) {
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), "200 html");
	}

	/** An HTML page: the stand-in's page head with the title, then the body. */
	public static Reply page(String title, String body) {
		return html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
				+ "</title></head><body>\n" + body + "\n</body></html>\n");
	}

	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(200, contentType, body, "200 " + body.length + " bytes");
	}

	public static Reply notFound() {
		return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), "404");
	}

	/** A refusal that still carries data, for the calls that read it. */
	public static Reply fail(String code, String message, Object data) {
		return envelope(false, code, message, data);
	}

	/** A success answer with its own code (e.g. "WEI_000001": a record exists and is the data). */
	public static Reply okCode(String code, String message, Object data) {
		return envelope(true, code, message, data);
	}
}
