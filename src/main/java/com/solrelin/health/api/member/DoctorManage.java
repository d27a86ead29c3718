/*
 * Wraps doctor and video-consultation endpoints: listing doctors, reading one doctor's details,
 * getting a video price, and paying for and ending a video session. Each method posts a JSON body
 * through the inherited httpPost and turns the reply into a Result with getResult. Readers then
 * map "data" into Doctor or Video objects, set them as the result's data and clear the raw JSON.
 */
package com.solrelin.health.api.member;

import android.content.Context;

import com.google.gson.Gson;
import com.solrelin.health.model.Doctor;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生管理对象
 * 
 */
public class DoctorManage extends Base {
	public DoctorManage(Context _context) {
		super(_context);
	}

	/**
	 * 获取医生列表
	 */
	public Result getDoctorList() {
		// Asks for page 1 with a page size of 1000, so one call fetches up to 1000 doctors in a
		// single list.
		JSONObject obj = new JSONObject();
		try {
			obj.put("pageNum", 1);
			obj.put("pageSize", 1000);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		String str = httpPost("/api/doc/list", obj.toString(), null);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		// The list starts empty, so a non-success reply yields an empty list rather than null.
		List<Doctor> list = new ArrayList<Doctor>();
		if (result.isSucc()) {
			try {
				JSONArray arr = result.getJsonObject().getJSONArray("data");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					JSONObject doctorJson = arr.getJSONObject(i);
					Doctor entity = new Doctor();
					// Missing keys fall back to an empty string, 0 or false through the opt
					// getters.
					entity.setDepartment(doctorJson.optString("department"));
					entity.setId(doctorJson.optString("id"));
					entity.setName(doctorJson.optString("name"));
					entity.setStatus(doctorJson.optInt("status"));
					entity.setJob(doctorJson.optString("job"));
					entity.setHeader(doctorJson.optString("header"));
					entity.setEquipment(doctorJson.optString("equipment"));
					entity.setOnline(doctorJson.optBoolean("online"));
					entity.setTime(doctorJson.optString("time"));
					entity.setDetail(doctorJson.optString("detail"));

					list.add(entity);
				}
			} catch (JSONException e) {
				return null;
			}
		}
		result.setData(list);
		result.setJsonObject(null);
		return result;
	}

	/**
	 * 获取视频价格，返回医生及视频信息
	 * 
	 * @param d
	 * @param rs
	 */
	public Result resumeVideoPrice(Doctor d, Result rs) {
		if (d == null && rs == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", d.getId());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		String str = httpPost("/api/customer/consume/video/price",
				obj.toString(), rs);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		// The first element of data is the given doctor; the parsed Video is appended as the
		// second element only on success, so on failure the list holds only the doctor.
		List<Object> list = new ArrayList<Object>();
		list.add(d);
		Video video;
		if (result.isSucc()) {
			try {
				JSONObject object = result.getJsonObject().getJSONObject("data");

				Gson gson = new Gson();
				video = gson.fromJson(object.toString(), Video.class);
				list.add(video);
			} catch (JSONException e) {
				return null;
			}
		}
		result.setData(list);
		result.setJsonObject(null);
		return result;
	}

	/**
	 * 支付视频费用
	 * 
	 * @param d
	 * @param rs
	 * @param nemoMinutes
	 * @param id
	 */
	public Result pay(Doctor d, Result rs, int nemoMinutes, String id) {
		if (d == null && rs == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			// svId takes the caller's id, spId the doctor's equipment value, times the minute
			// count and docId the doctor's id.
			obj.put("svId", id);
			obj.put("spId", d.getEquipment());
			obj.put("times", nemoMinutes);
			obj.put("docId", d.getId());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		String str = httpPost("/api/customer/consume/video/pay",
				obj.toString(), rs);
		Result result = getResult(str);
		return result;
	}

	/**
	 * 结束视频
	 * 
	 * @param id
	 */
	public Result endVideo(String id) {
		JSONObject obj = new JSONObject();
		try {
			// Only the session id is sent, with a null Result, unlike pay.
			obj.put("id", id);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		String str = httpPost("/api/customer/consume/video/end", obj.toString(),
				null);
		return getResult(str);
	}

	/**
	 * 获取视频医生信息
	 * 
	 * @param d
	 */
	public Result getInfo(Doctor d) {
		if (d == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", d.getId());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		String str = httpPost("/api/doc/info", obj.toString(), null);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		if (result.isSucc()) {
			try {
				JSONObject infoJson = result.getJsonObject().getJSONObject("data");
				// The doctor passed in is updated in place with onlineTimes and docDetail, and the
				// same object is set as data, so the caller's reference sees the change.
				d.setTime(infoJson.optString("onlineTimes"));
				d.setDetail(infoJson.optString("docDetail"));
			} catch (JSONException e) {
				return null;
			}
		}
		result.setData(d);
		result.setJsonObject(null);
		return result;
	}
}
