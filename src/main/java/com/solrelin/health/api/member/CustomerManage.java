/*
 * Wraps the customer-side server endpoints: avatar upload and save, profile read and update, the
 * high-risk assessment question list and its answers, analysis reports, service advice, notices
 * and the version enum list. Each method builds a JSON body or an upload, sends it through the
 * inherited httpGet, httpPost or httpUploadFile, and turns the reply string into a Result with
 * getResult. Methods that read the reply parse its "data" field into model objects, store them
 * with setData and clear the raw JSON with setJsonObject(null), so callers read only getData().
 * Most methods return null when getResult gives null or the data cannot be parsed.
 */
package com.solrelin.health.api.member;

import android.content.Context;

import com.google.gson.Gson;
import com.bridarix.util.TextUtil;
import com.solrelin.health.model.Customer;
import com.solrelin.health.model.HighRiskAssessmentResult;
import com.solrelin.health.model.Option;
import com.solrelin.health.model.Question;
import com.solrelin.health.model.Report;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户管理对象
 * 
 */
public class CustomerManage extends Base {
	public CustomerManage(Context _context) {
		super(_context);
	}

	/**
	 * 修改用户头像
	 * 
	 * @param customer
	 *            含图片文件的客户
	 */
	public Result updateHeader(Customer customer) {

		if (customer == null) {
			return null;
		}
		// Only the customer's file goes into the upload call; none of its other fields are sent.
		String str = httpUploadFile("/api/file/upload/header",
				customer.getFile());
		// The two-argument getResult is the form used wherever the method goes on to read
		// getJsonObject().
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		if (result.isSucc()) {
			try {
				JSONObject object = result.getJsonObject().getJSONObject("data");
				Gson gson = new Gson();
				// On success the server's "data" object replaces the caller's customer, so the
				// result carries the server's copy; on a non-success reply the original customer
				// is returned as data.
				customer = gson.fromJson(object.toString(), Customer.class);
			} catch (JSONException e) {
				return null;
			}
		}
		result.setData(customer);

		// Dropping the raw JSON leaves getData() as the only payload, as in the other parsing
		// methods here.
		result.setJsonObject(null);

		return result;
	}

	/**
	 * 保存用户头像
	 * 
	 * @param c
	 */
	public Result saveHeader(Customer c) {
		Result result = null;
		// A null customer sends nothing, and the method returns null.
		if (c != null) {
			JSONObject record = new JSONObject();
			try {
				record.put("fileUrl", c.getFileUrl());
				record.put("fileSmallUrl", c.getFileSmallUrl());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			String str = httpPost("/api/customer/info/header/update",
					record.toString(), null);
			result = getResult(str);
		}
		return result;
	}

	/**
	 * 获取已填高危人群测评数据
	 */
	public Result getHighRiskAssessmentQuestionResult() {
		String str = httpGet("/api/question/result/gwpc", null);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		// The list stays null when the server reports failure, so callers get null data rather
		// than an empty list.
		List<HighRiskAssessmentResult> list = null;
		if (result.isSucc()) {
			try {
				JSONArray arr = result.getJsonObject().getJSONArray("data");
				list = new ArrayList<HighRiskAssessmentResult>();
				for (int i = 0; arr != null && i < arr.length(); i++) {
					HighRiskAssessmentResult entity = new HighRiskAssessmentResult();
					JSONObject obj = arr.getJSONObject(i);
					// optInt and optString fill in 0 or an empty string for missing keys, so an
					// incomplete record still becomes an entity.
					entity.cusId = obj.optInt("cusId");
					entity.cusType = obj.optInt("cusType");
					entity.score = obj.optInt("score");
					entity.typeId = obj.optInt("typeId");
					entity.addTime = obj.optString("addTime");
					entity.evaluate = obj.optString("evaluate");
					entity.result = obj.optString("result");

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
	 * 获取高危人群测评题列表
	 */
	public Result getHighRiskAssessmentQuestionList() {
		String str = httpGet("/api/question/list/gwpc", null);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		List<Question> list = null;
		if (result.isSucc()) {
			try {
				JSONArray arr = result.getJsonObject().getJSONArray("data");
				list = new ArrayList<Question>();
				for (int i = 0; arr != null && i < arr.length(); i++) {
					Question entity = new Question();
					JSONObject obj = arr.getJSONObject(i);
					List<Option> options = new ArrayList<Option>();
					// getJSONArray throws when a question has no "options" array, which makes the
					// whole method return null rather than skip that question.
					JSONArray optionsJson = obj.getJSONArray("options");
					for (int j = 0; optionsJson != null && j < optionsJson.length(); j++) {
						JSONObject optionJson = optionsJson.getJSONObject(j);
						Option option = new Option();
						option.optionId = optionJson.optInt("optionId");
						option.optionName = optionJson.optString("optionName");
						option.score = optionJson.optInt("score");
						options.add(option);
					}
					entity.options = options;
					entity.questId = obj.optInt("questId");
					entity.questName = obj.optString("questName");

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
	 * 提交高危人群测评题答案
	 * 
	 * @param list
	 */
	public Result postHighRiskAssessmentResult(List<Question> list) {
		Result result = null;
		if (list != null) {
			JSONArray arr = new JSONArray();
			try {
				for (Question entity : list) {
					JSONObject obj = new JSONObject();
					obj.put("questId", entity.questId);
					JSONArray optionsJson = new JSONArray();
					// Only each option's optionId is sent; the score and name read by
					// getHighRiskAssessmentQuestionList are not part of the answer.
					for (Option option : entity.options) {
						JSONObject optionJson = new JSONObject();
						optionJson.put("optionId", option.optionId);
						optionsJson.put(optionJson);
					}
					obj.put("options", optionsJson);
					arr.put(obj);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			String str = httpPost("/api/question/submit/gwpc", arr.toString(),
					null);
			result = getResult(str);
		}
		return result;
	}

	/**
	 * 增加客服意见
	 * 
	 * @param c
	 */
	public Result addAdvice(Customer c) {
		Result result = null;
		if (c != null) {
			JSONObject record = new JSONObject();
			try {
				// Only the advice text saContent is taken from the customer.
				record.put("saContent", c.getSaContent());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			String str = httpPost("/api/ser/advice/add", record.toString(),
					null);
			result = getResult(str);
		}
		return result;
	}

	/**
	 * 获取卡片信息
	 * 
	 * @param rs
	 */

	public Result getCard(Result rs) {
		String str = httpPost("/api/customer/card/get", null, rs);

		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		Customer c;
		if (result.isSucc()) {
			// Unlike getInfo, a JSON error here is only printed, so the result still returns, with
			// no data set.
			try {
				JSONObject object = result.getJsonObject().getJSONObject("data");
				Gson gson = new Gson();
				c = gson.fromJson(object.toString(), Customer.class);
				result.setData(c);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		result.setJsonObject(null);

		return result;
	}

	/**
	 * 获取客户信息
	 * 
	 * @param rs
	 * @param url
	 */
	public Result getInfo(Result rs, String url) {
		if (rs == null) {
			return null;
		}
		// The endpoint comes from the caller, so this one method serves any info URL whose "data"
		// is a customer object.
		String str = httpPost(url, null, rs);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		Customer c = null;
		if (result.isSucc()) {
			try {
				JSONObject object = result.getJsonObject().getJSONObject("data");
				Gson gson = new Gson();
				c = gson.fromJson(object.toString(), Customer.class);
			} catch (JSONException e) {
				return null;
			}

		}
		result.setData(c);
		result.setJsonObject(null);

		return result;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param c
	 * @param isFirstTestWeight
	 */
	public Result saveInfo(Customer c, boolean isFirstTestWeight, Result rs) {
		if (c == null) {
			return null;
		}
		if (rs == null) {
			return null;
		}
		String[] riskArr = c.getRiskFactors();
		JSONArray ja = new JSONArray();
		// Each risk factor string becomes one array element, e.g. {"A","B"} gives ["A","B"]; a
		// null array sends an empty riskFactors list.
		for (int i = 0; riskArr != null && i < riskArr.length; i++) {
			ja.put(riskArr[i]);
		}
		JSONObject obj = new JSONObject();
		try {
			// zjhm is sent only when it is non-empty, and yqsg and yqtz only when
			// isFirstTestWeight is true; riskFactors is sent in every case.
			if (!TextUtil.isEmpty(c.getZjhm())) {
				obj.put("zjhm", c.getZjhm());
			}
			if (isFirstTestWeight) {
				obj.put("yqsg", c.getYqsg());
				obj.put("yqtz", c.getYqtz());
			}
			obj.put("riskFactors", ja);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		String str = httpPost("/api/customer/info/update/my", obj.toString(),
				rs);
		Result result = getResult(str);
		if (result == null) {
			return null;
		}
		// The reply is not parsed for data, so the customer that was sent becomes the result's
		// data.
		result.setData(c);
		return result;
	}

	/**
	 * 获取分析结果
	 */
	public Result getAnalysisList() {
		String str;
		str = httpGet("/api/test/analysis/list", null);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		List<Report> list = null;
		if (result.isSucc()) {
			try {
				JSONArray arr = result.getJsonObject().getJSONArray("data");
				list = new ArrayList<Report>();
				for (int i = 0; arr != null && i < arr.length(); i++) {
					Report report = new Report();
					JSONObject obj = arr.getJSONObject(i);
					// Missing keys fall back to an empty string or 0 through the opt getters.
					report.setReportId(obj.optString("reportId"));
					report.setReaderTime(obj.optString("readerTime"));
					report.setResultOption(obj.optInt("resultOption"));
					report.setResultDetail(obj.optString("resultDetail"));
					report.setStatus(obj.optInt("status"));
					list.add(report);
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
	 * 保存用户信息
	 * 
	 * @param record
	 */
	public Result saveCustomerInfo(JSONObject record, int curTab, Result rs) {

		// curTab picks the endpoint: 1 gives update/husband, 2 gives update/cj, and any other
		// value, e.g. 0 or 3, stays on update/my.
		String url = "/api/customer/info/update/my";
		if (curTab == 1) {
			// 丈夫
			url = "/api/customer/info/update/husband";
		} else if (curTab == 2) {
			// 婆家
			url = "/api/customer/info/update/cj";
		}

		// The caller builds the whole body; record is sent as given.
		String str = httpPost(url, record.toString(), rs);

		return getResult(str);
	}

	/**
	 * 向指定地址提交消息请求，返回data内容
	 * 
	 * @param url
	 */
	public Result consumeNotice(String url) {

		String str = httpPost(url, null, null);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		if (result.isSucc()) {
			try {
				// getString needs "data" to be present; if it is missing the exception is only
				// printed and data stays unset.
				String data = result.getJsonObject().getString("data");
				result.setData(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		result.setJsonObject(null);

		return result;
	}
	
	
	/**
	 * 获取版本号
	 */
	public Result getVersionCode() {
		JSONObject obj = new JSONObject();
		try {
			// The enum list is filtered by the typeKeyword android_version.
			obj.put("typeKeyword", "android_version");
		} catch (JSONException ex) {
			return null;
		}
		String str = httpPost("/api/sys/enum/val/list", obj.toString(), null);
		Result result = getResult(str, true);
		if (result == null) {
			return null;
		}
		// This reader parses "data" without checking isSucc, so a reply without a data array makes
		// getJSONArray throw and the method return null.
		List<Version> list = new ArrayList<Version>();
		try {
			JSONArray ja = result.getJsonObject().getJSONArray("data");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				Version version = new Version();
				JSONObject json = ja.optJSONObject(i);
				version.setValEnName(json.optString("valEnName"));
				version.setValZhName(json.optString("valZhName"));
				version.setValValue(json.optString("valValue"));
				list.add(version);
			}
		} catch (JSONException e) {
			return null;
		}
		result.setData(list);
		result.setJsonObject(null);
		return result;
	}
}
