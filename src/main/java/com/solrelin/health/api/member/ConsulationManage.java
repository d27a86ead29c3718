/*
 * Talks to the consultation endpoints through Base's GET and POST helpers and turns each answer
 * into a Result, or null when no usable answer came back (a non-200 status or an unparsable body).
 * The two list calls parse with keepJson so "data" can be read, turn each element into adapter
 * items, store them as the Result's data and then drop the parsed JSON. The other calls send a
 * small JSON body and return only the envelope.
 */
package com.solrelin.health.api.member;

import android.content.Context;

import com.bridarix.common.PubConstant;
import com.solrelin.health.model.Result;
import com.solrelin.health.view.adapter.ChatAdapter;
import com.solrelin.health.view.adapter.ConsultationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊管理对象: the customer's sessions with the doctors and their messages.
 */
public class ConsulationManage extends Base {
	public ConsulationManage(Context _context) {
		super(_context);
	}

	/**
	 * 会话列表, newest first, as ConsultationAdapter rows.
	 */
	public Result getSessionList() {
		Result result = getResult(httpGet(PubConstant.SESSTION_LIST, null), true);
		if (result == null) {
			return null;
		}
		List<ConsultationAdapter.ConsultationItem> list = new ArrayList<>();
		// On failure the data is an empty list while the code and message are kept, so callers can
		// still show the server's message.
		if (result.isSucc()) {
			JSONArray arr = result.getJsonObject().optJSONArray("data");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				ConsultationAdapter.ConsultationItem item = new ConsultationAdapter.ConsultationItem(
						obj.optString("sessionId"), obj.optString("title"));
				// Missing fields read as 0 or "" through the opt getters.
				item.status = obj.optInt("status");
				item.time = obj.optLong("time");
				JSONArray images = obj.optJSONArray("images");
				for (int j = 0; images != null && j < images.length(); j++) {
					item.ivs.add(images.optString(j));
				}
				JSONArray records = obj.optJSONArray("records");
				for (int j = 0; records != null && j < records.length(); j++) {
					item.records.add(records.optInt(j));
				}
				list.add(item);
			}
		}
		result.setData(list);
		// Once the rows are built, only the list goes on with the Result.
		result.setJsonObject(null);
		return result;
	}

	/**
	 * 删除会话
	 */
	public Result deleteSession(String sessionId) {
		// With a null Result only the token header is sent, no "key".
		return getResult(httpPost(PubConstant.SESSION_DELETE, body("sessionId", sessionId), null));
	}

	/**
	 * 会话的聊天记录, oldest first.
	 */
	public Result getMsgList(String sessionId) {
		Map<String, String> params = new HashMap<>();
		params.put("sessionId", sessionId);
		return msgs(httpGet(PubConstant.MSG_LIST, params));
	}

	/**
	 * 需要加载: the doctors' replies the app has not loaded yet and the customer has not read.
	 */
	public Result loadMsg() {
		return msgs(httpGet(PubConstant.MSG_load, null));
	}

	/**
	 * Tells the server these replies are loaded, so they are not announced again.
	 */
	public Result loadedMsg(List<String> msgIds) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("msgIds", new JSONArray(msgIds));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If building the body fails, the request still goes out with an empty object.
		return getResult(httpPost(PubConstant.MSG_loaded, obj.toString(), null));
	}

	/**
	 * 消息已读: the session's replies have been read.
	 */
	public Result readMsg(String sessionId) {
		return getResult(httpPost(PubConstant.MSG_TEXT_NOTICE, body("sessionId", sessionId), null));
	}

	/**
	 * Builds a one-key JSON body: ("sessionId", "42") gives {"sessionId":"42"}.
	 */
	private static String body(String key, String value) {
		JSONObject obj = new JSONObject();
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Shared by getMsgList and loadMsg: the same parsing as getSessionList, but into ChatItems.
	 */
	private Result msgs(String json) {
		Result result = getResult(json, true);
		if (result == null) {
			return null;
		}
		List<ChatAdapter.ChatItem> list = new ArrayList<>();
		if (result.isSucc()) {
			JSONArray arr = result.getJsonObject().optJSONArray("data");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				ChatAdapter.ChatItem item = new ChatAdapter.ChatItem(obj.optString("sender"), obj.optString("head"),
						obj.optLong("time"), obj.optInt("type"), obj.optString("content"));
				item.id = obj.optString("msgId");
				// A missing recordTime reads as -1 rather than 0.
				item.recordTime = obj.optInt("recordTime", -1);
				list.add(item);
			}
		}
		result.setData(list);
		result.setJsonObject(null);
		return result;
	}
}
