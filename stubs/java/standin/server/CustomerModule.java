// Part of the server stand-in for the app's backend: customer info (my, husband, checkup), head picture, advice, the app's newest version and the video consultation notice.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerModule implements Module {
	/** Test hook: the newest version "android_version" announces (as "api_version"); the app is 1.0. */
	public volatile String androidVersion = "1.0";
	/** The notice /api/customer/consume/video/notice hands out. */
	public volatile String videoNotice = "视频咨询按分钟计费，费用从账户余额中扣除；通话前请确认余额充足，网络通畅。";
	private final Map<String, List<String>> advices = new HashMap<>();
	private State st;

	@Override
	public void register(StandInServer s) {
		st = s.state();
		st.enumLists.put("android_version", () -> new JSONArray().put(new JSONObject(
				Map.of("valEnName", "api_version", "valZhName", "安卓版本", "valValue", androidVersion))));
		s.route("/api/customer/info/get/my", r -> Reply.ok(my(r.account())));
		s.route("/api/customer/info/get/husband", r -> Reply.ok(info(r.account(), "husband")));
		s.route("/api/customer/info/get/cj", r -> Reply.ok(info(r.account(), "cj")));
		s.route("/api/customer/info/update/my", this::updateMy);
		s.route("/api/customer/info/update/husband", r -> update(r.account(), checkId(r.json()), "husband"));
		s.route("/api/customer/info/update/cj", r -> update(r.account(), checkId(r.json()), "cj"));
		s.route("/api/file/upload/header", this::uploadHeader);
		s.route("/api/customer/info/header/update", this::headerUpdate);
		s.route("/api/ser/advice/add", this::advice);
		s.route("/api/customer/consume/video/notice", r -> {
			r.account();
			return Reply.ok(videoNotice);
		});
	}

	/** Test hook: the advice the account has sent, oldest first. */
	public List<String> advices(String cusId) {
		synchronized (st) {
			return new ArrayList<>(advices.getOrDefault(cusId, new ArrayList<>()));
		}
	}

	/** The fields kept for one part of the info ("my", "husband", "cj"). */
	private static JSONObject info(Account a, String part) {
		return (JSONObject) a.extra.computeIfAbsent("info." + part, k -> new JSONObject());
	}

	/** The own info: what was saved, over the account's name, phone, birthday, due date, risk factors and pre-pregnancy weight and height. */
	private static JSONObject my(Account a) throws Exception {
		JSONObject o = new JSONObject(info(a, "my").toString());
		o.put("xm", a.name).put("sjhm", a.phone).put("csrq", a.birthday)
				.put("ycq", a.dueDate == null ? "" : a.dueDate.toString()).put("riskFactors", new JSONArray(a.riskFactors));
		if (a.prePregnancyWeight != null) o.put("yqtz", a.prePregnancyWeight.doubleValue());
		if (a.prePregnancyHeight != null) o.put("yqsg", a.prePregnancyHeight);
		return o;
	}

	/** b, once its ID number (zjhm), when sent, has a valid form. */
	private static JSONObject checkId(JSONObject b) {
		String id = b.optString("zjhm", "");
		if (!id.isEmpty() && !id.matches("\\d{17}[\\dXx]|\\d{15}"))
			throw new ApiException("SYS_000001", "身份证号码格式不正确");
		return b;
	}

	/** Text fields are stored as sent (b's ID number already checked); an empty one clears the stored value. */
	private static Reply update(Account a, JSONObject b, String part) throws Exception {
		JSONObject o = info(a, part);
		for (Iterator<String> it = b.keys(); it.hasNext();) {
			String k = it.next();
			Object v = b.get(k);
			if (v instanceof JSONArray || v instanceof JSONObject) continue;
			if (b.isNull(k) || "".equals(v)) o.remove(k);
			else o.put(k, v);
		}
		return Reply.ok(null);
	}

	/** The own info: the name, risk factors and pre-pregnancy weight and height (as WeightModule keeps them, both above 0) go to the account. */
	private Reply updateMy(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		boolean pre = b.has("yqsg") || b.has("yqtz");
		if (pre && (b.optDouble("yqsg", 0) <= 0 || b.optDouble("yqtz", 0) <= 0))
			return Reply.fail("SYS_000001", "请填写孕前身高和体重");
		if (b.has("xm") && b.optString("xm").trim().isEmpty()) return Reply.fail("SYS_000001", "姓名不能为空");
		checkId(b);
		if (pre) {
			a.prePregnancyWeight = b.getDouble("yqtz");
			a.prePregnancyHeight = b.getDouble("yqsg");
			b.remove("yqtz");
			b.remove("yqsg");
		}
		if (b.has("xm")) a.name = b.optString("xm").trim();
		JSONArray risks = b.optJSONArray("riskFactors");
		if (risks != null) {
			a.riskFactors.clear();
			for (int i = 0; i < risks.length(); i++) a.riskFactors.add(risks.optString(i));
		}
		for (String k : new String[] { "xm", "sjhm", "csrq", "ycq" }) b.remove(k);
		return update(a, b, "my");
	}

	/** Multipart part "file": stored under files/header/, answered as {fileUrl, fileSmallUrl}. */
	private Reply uploadHeader(Request r) throws Exception {
		r.account();
		Request.Part p = r.part("file");
		if (p == null || p.bytes.length == 0) return Reply.fail("FILE_000001", "请选择图片");
		String n = p.filename == null ? "" : p.filename;
		String path = "header/" + UUID.randomUUID().toString().replace("-", "")
				+ (n.contains(".") ? n.substring(n.lastIndexOf('.')) : ".jpg");
		st.storeFile(path, p.bytes);
		return Reply.ok(new JSONObject().put("fileUrl", path).put("fileSmallUrl", path));
	}

	private Reply headerUpdate(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		String url = Request.need(b, "fileUrl"), small = b.optString("fileSmallUrl", url);
		if (st.file(url) == null || st.file(small) == null) return Reply.fail("FILE_000004", "头像文件不存在");
		a.cusZp = url;
		a.cusZpSmall = small;
		return Reply.ok(null);
	}

	private Reply advice(Request r) throws Exception {
		Account a = r.account();
		String text = r.json().optString("saContent", "").trim();
		if (text.isEmpty()) return Reply.fail("SYS_000001", "意见内容不能为空");
		advices.computeIfAbsent(a.cusId, k -> new ArrayList<>()).add(text);
		return Reply.ok(null);
	}
}
