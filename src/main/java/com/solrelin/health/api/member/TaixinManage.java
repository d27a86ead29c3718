/*
 * Wraps the fetal-monitoring server calls: upload a recording, list past records, check monitoring
 * status, query a price, place an order, request an analysis, fetch a report, save a note and
 * download a stored record. Each method builds a JSON body or query map, sends it through the
 * inherited httpPost or httpGet, and parses the reply with getResult. Most methods then put a
 * model object or list on the Result with setData and clear its raw JSON. The Taixin record
 * carries ids between calls: addTjData stores the server's record id as tjId, and later calls send
 * that id as "id" or "fmonId".
 */
package com.solrelin.health.api.member;

import android.content.Context;

import com.google.gson.Gson;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.model.TaixinEntity;
import com.solrelin.health.model.TaixinList;
import com.solrelin.health.model.TjReport;
import com.solrelin.health.view.adapter.TaixinDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaixinManage extends Base {
	
	public TaixinManage(Context ct) {
		super(ct);
	}
	
	//添加数据
	public Result addTjData(Taixin tx, int type) {
		// A null record returns null before any request is sent.
		if (tx == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("cusId", tx.getCusId());
			// Type 4 selects the "tj" endpoint and its field names. Any other type sends the same
			// start and end stamps under "tx" keys and leaves out the contraction times,
			// connerType and toco.
			if (type == 4) {
				obj.put("tjJckssjStamp", tx.getTjJckssjStamp());
				obj.put("tjJcjssjStamp", tx.getTjJcjssjStamp());
				// Timestamps are joined with a trailing comma, so [100, 200] becomes "100,200,". A
				// null list sends an empty string.
				StringBuffer buffer = new StringBuffer();
				List<Long> tsLst = tx.getTdTdsj();
				if (tsLst != null) {
					for (Long ts : tsLst) {
						buffer.append(ts).append(",");
					}
				}
				obj.put("tdTdsj", buffer.toString());
				// connerType is sent only when it equals 2. Any other value leaves the key out.
				if(tx.getConnerType() == 2) {
					obj.put("connerType", tx.getConnerType());
				}
			} else {
				obj.put("txJckssjStamp", tx.getTjJckssjStamp());
				obj.put("txJcjssjStamp", tx.getTjJcjssjStamp());
			}
			JSONArray arr = new JSONArray();
			List<TaixinEntity> entityList = tx.getData();
			// getData() must be non-null, because the loop dereferences it. Each sample becomes
			// {time, fhr1, afm}, with toco added only for type 4.
			for (TaixinEntity entity : entityList) {
				JSONObject json = new JSONObject();
				json.put("time", entity.time);
				json.put("fhr1", entity.fhr1);
				json.put("afm", entity.afm);
				if (type == 4) {
					json.put("toco", entity.toco);
				}
				arr.put(json);
			}
			obj.put("data", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = "/api/test/data/add/tx";
		if (type == 4) {
			url = "/api/test/data/add/tj";
		}
		String json = httpPost(url, obj.toString(), null);
		Result rs = getResult(json, true);
		if (rs == null) {
			return null;
		}
		// On success the reply's "data" string becomes tjId. saveTxy, downLoadData, checkTimes and
		// analysisReport later send that value.
		if (rs.isSucc()) {
			tx.setTjId(rs.getJsonObject().optString("data"));
		}
		// The Result carries the same Taixin that was passed in, whether or not the upload
		// succeeded.
		rs.setData(tx);
		rs.setJsonObject(null);
		return rs;
	}

	//查询价格
	public Result queryPrice() {
		String json = httpGet("/api/oprt/ser/analysisReport/price", null);
		Result rs = getResult(json, true);
		if (rs == null) {
			return null;
		}
		Taixin tx = null;
		// On success the "data" object is mapped onto a Taixin by Gson. A failed reply leaves the
		// data null. A missing or non-object "data" makes the method return null.
		if (rs.isSucc()) {
			try {
				JSONObject data = rs.getJsonObject().getJSONObject("data");
				Gson gson = new Gson();
				tx = gson.fromJson(data.toString(), Taixin.class);
			} catch (JSONException e) {
				return null;
			}
		}
		rs.setData(tx);
		rs.setJsonObject(null);
		return rs;
	}

	//历史数据列表
	public Result getList(int type) {
		JSONObject obj = new JSONObject();
		try {
			// Only one page of up to 1000 records is requested, and no further pages are fetched.
			obj.put("pageNum", 1);
			obj.put("pageSize", 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = "/api/test/data/list/tj";
		// Type 1 lists "tx" records. Every other type lists "tj" records.
		if(type == 1){
			url = "/api/test/data/list/tx";
		}
		
		String json = httpPost(url, obj.toString(), null);
		Result rs = getResult(json, true);
		if (rs == null) {
			return null;
		}
		List<TaixinList> list = new ArrayList<>();
		if (rs.isSucc()) {
			try {
				JSONArray arr = rs.getJsonObject().getJSONArray("data");
				// Fields are copied one by one with opt getters, so a missing number reads as 0
				// and a missing string as "". A non-object element throws and makes the whole call
				// return null.
				for (int i = 0; arr != null && i < arr.length(); i++) {
					TaixinList item = new TaixinList();
					JSONObject data = arr.getJSONObject(i);
					item.setStart(data.optLong("start"));
					item.setEnd(data.optLong("end"));
					item.setStatus(data.optInt("status"));
					item.setId(data.optString("id"));
					item.setReportStatus(data.optInt("reportStatus"));
					item.setReportId(data.optString("reportId"));
					list.add(item);
				}
			} catch (JSONException e) {
				return null;
			}
		}
		rs.setData(list);
		rs.setJsonObject(null);
		return rs;
	}

	//查询状态 
	public Result fetalMonitorCheck() {
		String json = httpGet("/api/oprt/ser/fetalMonitor/check", null);
		Result rs = getResult(json, true);
		if (rs == null) {
			return null;
		}
		Taixin tx = null;
		if (rs.isSucc()) {
			try {
				// Only the status field of the reply is kept, wrapped in a new Taixin.
				JSONObject data = rs.getJsonObject().getJSONObject("data");
				tx = new Taixin();
				tx.setStatus(data.optInt("status"));
			} catch (JSONException e) {
				return null;
			}
		}
		rs.setData(tx);
		rs.setJsonObject(null);
		return rs;
	}

	public Result saveOrder(String data, Result rs, int type, String tjId) {
		if (rs == null) {
			return null;
		}
		JSONObject obj = null;
		try {
			// There are two body shapes. A non-null data string is sent verbatim when type is not
			// 2. When type is 2 and data is null, the body is built from type and tjId (sent as
			// fmonId).
			if (data != null && type != 2) {
				obj = new JSONObject(data);
			} else if (data == null && type == 2) {
				obj = new JSONObject();
				obj.put("type", type);
				obj.put("fmonId", tjId);
			}
		} catch (JSONException e) {
			return null;
		}

		String json = httpPost("/api/oprt/order/save", obj.toString(), rs);
		Result rsx = getResult(json, true);
		if (rsx == null) {
			return null;
		}
		Taixin tx = null;
		if (rsx.isSucc()) {
			try {
				// getString requires "data" to be present. Without it the JSONException makes the
				// call return null. On success the order id is wrapped in a new Taixin.
				String orderId = rsx.getJsonObject().getString("data");
				tx = new Taixin();
				tx.setOrderId(orderId);
			} catch (JSONException e) {
				return null;
			}
		}
		rsx.setData(tx);
		rsx.setJsonObject(null);
		return rsx;
	}

	public Result analysisReport(Taixin tx) {
		Result rs = null;
		// A null record returns null. This path uses the one-argument getResult and leaves the raw
		// JSON on the Result.
		if (tx != null) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("fmonId", tx.getTjId());
				obj.put("orderId", tx.getOrderId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String json = httpPost("/api/test/analysis/iWant", obj.toString(),
					null);
			rs = getResult(json);
		}
		return rs;
	}

	public Result getTjDetail(Taixin tx, Result rs) {
		if (tx == null) {
			return null;
		}
		if (rs == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			// The request uses the record's reportId, not tjId.
			obj.put("id", tx.getReportId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = httpPost("/api/test/analysis/get/tj", obj.toString(), rs);
		Result rsx = getResult(json, true);
		if (rsx == null) {
			return null;
		}
		TjReport tjReport = null;
		if (rsx.isSucc()) {
			try {
				JSONObject data = rsx.getJsonObject().getJSONObject("data");
				Gson gson = new Gson();
				tjReport = gson.fromJson(data.toString(), TjReport.class);
			} catch (JSONException e) {
				return null;
			}
		}
		rsx.setData(tjReport);
		rsx.setJsonObject(null);
		return rsx;
	}

	public Result saveTxy(Taixin tx) {
		if (tx == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", tx.getTjId());
			obj.put("txy", tx.getTxy());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = "/api/test/data/txy/save/tx";
		// isTj chooses the endpoint; the body is the same for both.
		if(tx.isTj()){
			url = "/api/test/data/txy/save/tj";
		}

		String json = httpPost(url, obj.toString(), null);
		Result rsx = getResult(json);
		if (rsx == null) {
			return null;
		}
		return rsx;
	}

	public Result downLoadData(Taixin tx, boolean isTj) {
		if (tx == null) {
			return null;
		}
		// The local stamps and the adapter item are saved first, because a successful reply
		// replaces tx with a fresh Gson object. They are restored at the end.
		long tjJckssjStamp = tx.getTjJckssjStamp();
		long tjJcjssjStamp = tx.getTjJcjssjStamp();
		TaixinDataAdapter.TaixinDataItem item = tx.getItem();
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", tx.getTjId());
		} catch (JSONException e) {
			return null;
		}

		String url = "/api/test/data/get/tj";
		if(!isTj){
			url = "/api/test/data/get/tx";
		}
		
		String json = httpPost(url, obj.toString(), null);
		Result rsx = getResult(json, true);
		if (rsx == null) {
			return null;
		}
		if (rsx.isSucc()) {
			try {
				JSONObject data = rsx.getJsonObject().getJSONObject("data");
				Gson gson = new Gson();
				tx = gson.fromJson(data.toString(), Taixin.class);
			} catch (JSONException e) {
				return null;
			}
		}
		// If the reply failed, tx is still the original record, and these setters write its own
		// values back.
		tx.setTjJckssjStamp(tjJckssjStamp);
		tx.setTjJcjssjStamp(tjJcjssjStamp);
		tx.setItem(item);
		tx.setTj(isTj);
		rsx.setData(tx);
		rsx.setJsonObject(null);
		return rsx;
	}
	
	public Result checkTimes(Taixin tx){
		if (tx == null) {
			return null;
		}
		Map<String, String> param = new HashMap<>();
		param.put("fmonId", tx.getTjId());
		// fmonId is sent as a query parameter. The record is attached only on success, so a failed
		// Result keeps whatever data getResult gave it.
		String json = httpGet("/api/test/analysis/report/check/", param);
		Result rsx = getResult(json, true);
		if (rsx == null) {
			return null;
		}
		if (rsx.isSucc()) {
			rsx.setData(tx);
		}
		return rsx;
		}
}
