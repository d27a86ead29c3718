package com.solrelin.health.api.member;

import android.content.Context;

import com.bridarix.common.Common;
import com.bridarix.net.Http;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Result;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the server managers: calls Common.HOST + path with the stored token as
 * "Authorization: Bearer", and reads the answer's envelope {success, code, message, data}.
 */
public class Base {
	protected Context ct;
	protected String cusId;

	public Base(Context ct) {
		this.ct = ct;
		this.cusId = WYSp.getString("cusId", "");
	}

	/**
	 * The token, and the stored key when the request's objects carry it, as the server checks
	 * them.
	 */
	private Map<String, String> headers(Result rs) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + WYSp.getString("sp.token", ""));
		if (rs != null && rs.getObjs() != null) {
			for (Object o : rs.getObjs()) {
				if (o instanceof String) {
					headers.put("key", (String) o);
					break;
				}
			}
		}
		return headers;
	}

	private static String body(Http.Result r) {
		return r.code == 200 ? r.msg : null;
	}

	protected String httpGet(String path, Map<String, String> params) {
		return body(Http.request(Common.HOST + path, Http.HTTP_TYPE.get, headers(null), null, params, null));
	}

	protected String httpPost(String path, String json, Result rs) {
		return body(Http.request(Common.HOST + path, Http.HTTP_TYPE.post, headers(rs), json, null, null));
	}

	protected String httpUploadFile(String path, File file) {
		return body(Http.uploadFile(Common.HOST + path, file, headers(null), null));
	}

	protected Result getResult(String json) {
		return getResult(json, false);
	}

	/**
	 * Null when there is no answer. keepJson keeps the parsed answer for reading "data".
	 */
	protected Result getResult(String json, boolean keepJson) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			Result rs = new Result();
			rs.setSucc(obj.optBoolean("success"));
			rs.setResultCode(obj.optString("code"));
			rs.setMsg(obj.optString("message"));
			if (keepJson) {
				rs.setJsonObject(obj);
			}
			return rs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
