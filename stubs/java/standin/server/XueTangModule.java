// Part of the server stand-in for the app's backend: blood-sugar readings and each user's ranges, with every reading's status against them.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XueTangModule implements Module {
	/** The range of each type while the user has saved none: 0 fasting and before meals, 1 after meals, 2 before sleep. */
	static final double[][] DEFAULTS = {{3.3, 5.3}, {4.4, 6.7}, {3.3, 6.7}};
	/** The range type of each period jcsjd: 0 fasting, 1 after breakfast, 2 before lunch, … 6 before sleep. */
	static final int[] TYPE_OF_PERIOD = {0, 1, 0, 1, 0, 1, 2};

	private static class Reading {
		String id, memo;
		double value;
		long stamp;
		int jcsjd;
	}

	private final Map<String, List<Reading>> readings = new HashMap<>();
	/** cusId → type → {start, end}, only what the user saved. */
	private final Map<String, Map<Integer, double[]>> ranges = new HashMap<>();
	private int nextId = 1;

	private List<Reading> readings(Account a) {
		return readings.computeIfAbsent(a.cusId, k -> new ArrayList<>());
	}

	/** How many readings and the last one's time, for the home page's counts. */
	long[] times(Account a) {
		long last = 0;
		List<Reading> all = readings(a);
		for (Reading x : all) last = Math.max(last, x.stamp);
		return new long[]{all.size(), last};
	}

	@Override
	public void register(StandInServer s) {
		s.route("/api/test/data/validate/xt", this::validate);
		s.route("/api/test/data/add/xt", this::add);
		s.route("/api/test/data/list/xt", this::list);
		s.route("/api/test/data/xt/control/list", this::controlList);
		s.route("/api/test/data/xt/control/save", this::controlSave);
		s.prefix("/api/test/data/xt/get/", this::get);
	}

	/** Every refusal answers the value sent in data, which the app reads back. */
	private Reply validate(Request r) {
		JSONObject b = r.json();
		try {
			r.account();
			check(b);
		} catch (ApiException e) {
			return Reply.fail(e.code, e.getMessage(), b.opt("xtValue"));
		}
		return Reply.ok(null);
	}

	private static void check(JSONObject b) {
		double v = b.optDouble("xtValue", Double.NaN);
		if (!(v >= 1.1 && v <= 33.3)) throw new ApiException("XT_000001", "血糖值不合理，请输入1.1~33.3mmol/L之间的数值");
		int p = b.optInt("xtJcsjd", -1);
		if (p < 0 || p > 6) throw new ApiException("XT_000002", "请选择检测时间段");
		long t = b.optLong("xtJcsjStamp", 0);
		if (t <= 0 || t > System.currentTimeMillis() + 60000) throw new ApiException("XT_000003", "检测时间不能晚于当前时间");
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private Reply add(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		check(b);
		Reading x = new Reading();
		x.id = String.valueOf(nextId++);
		x.value = round(b.getDouble("xtValue"));
		x.stamp = b.getLong("xtJcsjStamp");
		x.jcsjd = b.getInt("xtJcsjd");
		x.memo = b.isNull("xtMemo") ? "" : b.optString("xtMemo", "");
		readings(a).add(x);
		return Reply.ok(null);
	}

	/** The range a reading is held against: the user's of its period's type, else the default. */
	private double[] range(Account a, int jcsjd) {
		int type = TYPE_OF_PERIOD[jcsjd];
		double[] saved = ranges.getOrDefault(a.cusId, new HashMap<>()).get(type);
		return saved != null ? saved : DEFAULTS[type];
	}

	/** 0 normal (within the range, ends included), 1 high, 2 low. */
	private int status(Account a, Reading x) {
		double[] rg = range(a, x.jcsjd);
		return x.value > rg[1] ? 1 : x.value < rg[0] ? 2 : 0;
	}

	/** Newest first, with the counts by status and the share of normal ones (percent). */
	private Reply list(Request r) throws Exception {
		Account a = r.account();
		List<Reading> all = new ArrayList<>(readings(a));
		all.sort((x, y) -> Long.compare(y.stamp, x.stamp));
		int[] n = new int[3];
		JSONArray arr = new JSONArray();
		for (Reading x : all) {
			int s = status(a, x);
			n[s]++;
			arr.put(new JSONObject().put("id", x.id).put("date", x.stamp).put("data", x.value).put("jcsjd", x.jcsjd)
					.put("status", s));
		}
		return Reply.ok(new JSONObject().put("total", all.size()).put("normal", n[0]).put("high", n[1])
				.put("low", n[2]).put("controlRate", all.isEmpty() ? 0 : n[0] * 100 / all.size()).put("xtList", arr));
	}

	/** Only the ranges the user saved; an empty list while none is. */
	private Reply controlList(Request r) throws Exception {
		Account a = r.account();
		JSONArray arr = new JSONArray();
		for (Map.Entry<Integer, double[]> e : new TreeMap<>(ranges.getOrDefault(a.cusId, new HashMap<>())).entrySet())
			arr.put(new JSONObject().put("type", e.getKey()).put("start", e.getValue()[0]).put("end", e.getValue()[1]));
		return Reply.ok(arr);
	}

	/** Replaces the user's ranges with the list sent; an empty list brings back the defaults. */
	private Reply controlSave(Request r) throws Exception {
		Account a = r.account();
		JSONArray arr = r.jsonArray();
		if (arr == null) return Reply.fail("SYS_000001", "参数错误");
		Map<Integer, double[]> saved = new HashMap<>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			int type = o.optInt("type", -1);
			double start = round(o.optDouble("start", Double.NaN)), end = round(o.optDouble("end", Double.NaN));
			if (type < 0 || type > 2 || !(start > 0 && start < end))
				return Reply.fail("XT_000004", "血糖控制范围不正确");
			saved.put(type, new double[] {start, end});
		}
		ranges.put(a.cusId, saved);
		return Reply.ok(null);
	}

	/** The app sends the id as the path's last segment. */
	private Reply get(Request r) throws Exception {
		Account a = r.account();
		for (Reading x : readings(a)) {
			if (x.id.equals(r.rest)) {
				double[] rg = range(a, x.jcsjd);
				return Reply.ok(new JSONObject().put("id", x.id).put("xtValue", x.value).put("xtJcsjStamp", x.stamp)
						.put("xtJcsjd", x.jcsjd).put("xtMemo", x.memo).put("status", status(a, x))
						.put("type", TYPE_OF_PERIOD[x.jcsjd]).put("start", rg[0]).put("end", rg[1]));
			}
		}
		return Reply.fail("XT_000005", "记录不存在");
	}
}
