/*
 * Wraps the account and home-page server calls: login, captchas, registration, account checks,
 * password and phone reset, profile fetch, carousel ads and risk-factor enums. Each method builds
 * a JSON body or query map, calls the inherited httpPost or httpGet, parses the reply with
 * getResult and, where there is one, puts a model or list on the Result. Two methods also keep
 * state outside the Result. login writes the expiry, token, a derived key and cusId to WYSp.
 * getUserInfo fills the WYCache singleton and copies two values into WYSp. Registration and both
 * resets send MD5(username + password). login sends that hash hashed again with the timestamp.
 */
package com.solrelin.health.api.member;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.bridarix.net.AESOperator;
import com.bridarix.util.Base64Util;
import com.bridarix.util.MD5Util;
import com.bridarix.util.TextUtil;
import com.bridarix.view.widget.ViewPagerAd;
import com.solrelin.health.cache.WYCache;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.Account;
import com.solrelin.health.model.Login;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.RiskFactors;
import com.solrelin.health.model.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManage extends Base {
	
	public UserManage(Context ct) {
		super(ct);
	}

	/**
	 * 登陆
	 * @param u
	 * @return
     */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public Result login(User u) {
		// A null user returns null without a request.
		if (u == null) {
			return null;
		}
		// The inner MD5(username + password) matches what finishRegister and resetPwd send. The
		// result is hashed again with the timestamp, and the timestamp is sent with it.
		String password = MD5Util.encode(MD5Util.encode(u.getUsername()
				+ u.getPassword()) + u.getTimestamp());
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", u.getUsername());
			obj.put("password", password);
			obj.put("timestamp", u.getTimestamp());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = httpPost("/api/customer/account/login", obj.toString(),
				null);
		Result rs = getResult(json, true);
		if (rs == null) {
			return null;
		}
		if (rs.isSucc()) {
			try {
				JSONObject data = rs.getJsonObject().getJSONObject("data");
				if (data != null) {
					// Expiry and token are stored before any decoding, so they stay stored even if
					// a later step throws.
					long expire = data.optLong("expire");
					String token = data.optString("token");
					WYSp.putLong("sp.expire", expire);
					WYSp.putString("sp.token", token);
					// The token is split on dots, and the second segment is Base64-decoded into a
					// JSON payload read as Account. The token must contain at least one dot, or
					// index 1 is out of range.
					String[] tokenParts = token.split("\\.");
					byte[] b = Base64Util.decode(tokenParts[1]);
					String payloadJson = new String(b, StandardCharsets.UTF_8);
					Gson gson = new Gson();
					Account account = gson.fromJson(payloadJson, Account.class);
					String privateData = account.getData();
					String iss = account.getIss();
					String jti = account.getJti();
					// The AES key is the MD5 of iss + jti. It is saved as "sp.key" and used to
					// decrypt the payload's data field into a Login, whose cusId is stored.
					String key = MD5Util.encode(iss + jti);
					WYSp.putString("sp.key", key);
					String dataDecode = AESOperator.decrypt(privateData, key);
					Login login = gson.fromJson(dataDecode, Login.class);
					WYSp.putString("cusId", login.getCusId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The raw JSON is cleared whether login succeeded or not. No data object is set.
		rs.setJsonObject(null);
		return rs;
	}

	/**
	 * 获取验证码
	 * @param u
     * @return
     */
	public Result sendYZCode(User u) {
		if (u == null) {
			return null;
		}
		Map<String, String> param = new HashMap<String, String>();
		// Only the phone number is sent. The same User is returned as data.
		param.put("phone", u.getUsername());

		String json = httpGet("/api/customer/account/captcha", param);
		Result rs = getResult(json, true);
		if (rs == null) {
			return null;
		}
		if (rs.isSucc()) {
		}
		rs.setData(u);
		rs.setJsonObject(null);
		return rs;
	}

	/**
	 * 注册
	 * @param u
	 * @return
     */
	public Result finishRegister(User u, String mChange) {
		if (u == null) {
			return null;
		}
		Map<String, CheckBox> map = u.getMap();
		JSONArray riskFactors = new JSONArray();
		// An empty selection sends the single value "99". Otherwise each map key is sent, in map
		// iteration order; the CheckBox values are not read.
		if (map.size() == 0) {
			riskFactors.put("99");
		} else {
			Set<Entry<String, CheckBox>> set = map.entrySet();
			Iterator<Entry<String, CheckBox>> it = set.iterator();
			while (it.hasNext()) {
				Entry<String, CheckBox> en = it.next();
				String tag = en.getKey();
				riskFactors.put(tag);
			}
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", u.getUsername());
			obj.put("password", MD5Util.encode(u.getUsername() + u.getPassword()));
			obj.put("cusName", u.getCusName());
			obj.put("birthday", u.getBirthday());
			// mChange must be non-null. When it contains that marker text the due date is sent;
			// otherwise gestational week and day are sent.
			if (mChange.contains("孕周")) {
				obj.put("dueDate", u.getDueDate());
			} else {
				obj.put("gestationalWeek", u.getGestationalWeek());
				obj.put("gestationalWeekDay", u.getGestationalWeekDay());
			}
			obj.put("captcha", u.getCaptcha());
			obj.put("emergencyPhone", u.getHosPhone());
			obj.put("riskFactors", riskFactors);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = httpPost("/api/customer/account/register", obj.toString(), null);
		Result rs = getResult(json);
		if(rs == null){
			return null;
		}
		rs.setData(u);
		return rs;
	}

	/**
	 * 检查帐号是否存在
	 * @param u
	 * @return
     */
	public Result checkAccount(User u, String TAG) {
		if (u == null) {
			return null;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("phone", u.getUsername());
		String json = httpGet("/api/customer/account/phone/check", param);
		Result rs = getResult(json);
		if (rs == null) {
			return null;
		}
		// Only the TAG is attached to the Result. No data object is set.
		rs.setInstance(TAG);
		return rs;
	}
	
	/**
	 * 重设密码
	 * @param u
	 * @return
     */
	public Result resetPwd(User u) {
		if (u == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", u.getUsername());
			obj.put("password", MD5Util.encode(u.getUsername() + u.getPassword()));
			obj.put("captcha", u.getCaptcha());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = httpPost("/api/customer/account/password/reset",
				obj.toString(), null);
		Result rs = getResult(json);
		if (rs == null) {
			return null;
		}
		rs.setData(u);
		return rs;
	}

	/**
	 * 重设（绑定）手机号码
	 * @param u
	 * @return
     */
	public Result resetPhone(User u) {
		if (u == null) {
			return null;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("phone", u.getUsername());
			// Both the new and old phone are sent. The password hash uses the value sent as
			// "phone".
			obj.put("oldPhone", u.getOldPhone());
			obj.put("password", MD5Util.encode(u.getUsername() + u.getPassword()));
			obj.put("captcha", u.getCaptcha());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = httpPost("/api/customer/account/phone/reset",
				obj.toString(), null);
		Result rs = getResult(json);
		if (rs == null) {
			return null;
		}
		rs.setData(u);
		return rs;
	}

	/**
	 * 用户的基本信息
	 * @param rs
	 * @return
     */
	public Result getUserInfo(Result rs) {
		if (rs == null) {
			return null;
		}
		// The request has no body and forwards the given rs to httpPost.
		String json = httpPost("/api/customer/account/info", null, rs);
		Result info = getResult(json, true);
		if (info == null) {
			return null;
		}
		if (info.isSucc()) {
			try {
				JSONObject data = info.getJsonObject().getJSONObject("data");
				if (data != null) {
					WYCache cache = WYCache.getInstance();
					// Each string defaults to "" when absent and passes through TextUtil.fomat
					// before caching.
					cache.setCusId(TextUtil.fomat(data.optString("cusId", "")));
					cache.setCusName(TextUtil.fomat(data.optString("cusName", "")));
					cache.setCusZp(TextUtil.fomat(data.optString("cusZp", "")));
					cache.setCusZpSmall(TextUtil.fomat(data.optString("cusZpSmall", "")));
					WYSp.putString("cusZpSmall", cache.cusZpSmall);

					cache.setFetusDays(TextUtil.fomat(data.optString("fetusDays", "")));
					cache.setFetusWeek(TextUtil.fomat(data.optString("fetusWeek", "")));
					cache.setFetusWeekDay(TextUtil.fomat(data.optString("fetusWeekDay", "")));
					cache.setFetusWight(TextUtil.fomat(data.optString("fetusWight", "")));
					cache.setFetusHeight(TextUtil.fomat(data.optString("fetusHeight", "")));

					cache.setBirthDays(TextUtil.fomat(data.optString("birthDays", "")));
					cache.setTestDate(TextUtil.fomat(data.optString("testDate", "")));
					cache.setTestPrompt(TextUtil.fomat(data.optString("testPrompt", "")));
					cache.setTestContent(TextUtil.fomat(data.optString("testContent", "")));
					cache.setTestNotice(TextUtil.fomat(data.optString("testNotice", "")));
					cache.setHospital(TextUtil.fomat(data.optString("hospital", "")));
					// optBoolean stores false when the flag is absent.
					WYSp.putBoolean("ifFirstTestWeight", data.optBoolean("ifFirstTestWeight"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		info.setJsonObject(null);
		return info;
	}
	
	/**
	 * 获取首页滚动广告
	 * @return
	 */
	public Result getCarouseList() {
		JSONObject obj = new JSONObject();

		// The body is an empty JSON object, "{}".
		String json = httpPost("/api/info/homePage/carouse/list", obj.toString(), null);
		Result rs = getResult(json, true);
		if (rs == null) {
			return null;
		}
		List<ViewPagerAd.ViewPagerItem> list = new ArrayList<ViewPagerAd.ViewPagerItem>();
		if (rs.isSucc()) {
			try {
				JSONArray arr = rs.getJsonObject().getJSONArray("data");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					// Non-object entries are skipped rather than failing. Each ad item gets null
					// as its third constructor argument.
					JSONObject data = arr.optJSONObject(i);
					if (data != null) {
						String id = data.optString("id", "");
						String imagePath = data.optString("imagePath", "");
						String title = data.optString("title", "");
						ViewPagerAd.ViewPagerItem item = new ViewPagerAd.ViewPagerItem(imagePath, title, null, id);
						list.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		rs.setData(list);
		rs.setJsonObject(null);
		return rs;
	}

	/**
	 * 获取卡验证码
	 * @return
     */
	public Result getCardCaptcha() {
		// The request has no body and no Result argument. The parsed Result is returned as is.
		String json = httpPost("/api/customer/card/captcha", null, null);
		Result rs = getResult(json);
		if (rs == null) {
			return null;
		}
		return rs;
	}

	/**
	 * 获取风险因素
	 * @return
     */
	public Result getRiskFactors() {
		JSONObject obj = new JSONObject();
		try {
			// typeKeyword selects which enum list the server returns.
			obj.put("typeKeyword", "maternity_risk_factors");
		} catch (JSONException e) {
			return null;
		}
		String json = httpPost("/api/sys/enum/val/list", obj.toString(), null);
		Result rs = getResult(json, true);
		if (rs == null) {
			return null;
		}
		List<RiskFactors> list = new ArrayList<RiskFactors>();
		if (rs.isSucc()) {
			try {
				JSONArray arr = rs.getJsonObject().getJSONArray("data");
				for (int i = 0; arr != null && i < arr.length(); i++) {
					RiskFactors rf = new RiskFactors();
					JSONObject data = arr.getJSONObject(i);
					rf.setValEnName(data.optString("valEnName"));
					rf.setValValue(data.optString("valValue"));
					rf.setValZhName(data.optString("valZhName"));
					list.add(rf);
				}
			} catch (JSONException e) {
				return null;
			}
		}
		rs.setData(list);
		rs.setJsonObject(null);
		return rs;

	}
}
