// Part of the server stand-in for the app's backend: weight monitoring (pre-pregnancy baseline, measurements, gain against the guide).
package standin.server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One weight a day. The gain is the weight less the pre-pregnancy weight; the guide for the
 * pre-pregnancy BMI group gives the total gain at week 40 (lowest, highest) and the first 12 weeks
 * allow 0 to 2 kg, the range growing evenly from there. heigherStatus: 0 within the guide, 1 above,
 * 2 below. "WEI_000003" answers while no pre-pregnancy weight is stored.
 */
public class WeightModule implements Module {
	/** Per BMI group: BMI from, BMI below, lowest and highest total gain (kg). */
	private static final double[][] GUIDE = { { 0, 18.5, 11, 16 }, { 18.5, 24, 8, 14 }, { 24, 28, 7, 11 },
			{ 28, 50, 5, 9 } };
	/** cusId → date → kg. */
	private final Map<String, TreeMap<LocalDate, Double>> records = new HashMap<>();

	@Override
	public void register(StandInServer s) {
		s.route("/api/monitor/weight/first/add", this::firstAdd);
		s.route("/api/monitor/weight/measure/check", this::check);
		s.route("/api/monitor/weight/add", this::add);
		s.route("/api/monitor/weight/list", this::list);
		s.route("/api/monitor/weight/list/graph", this::graph);
	}

	static double number(JSONObject b, String key, double min, double max) {
		double v;
		try {
			v = Double.parseDouble(Request.need(b, key));
		} catch (NumberFormatException e) {
			v = Double.NaN;
		}
		if (!(v >= min && v <= max)) throw new ApiException("SYS_000001", "参数不正确 " + key);
		return v;
	}

	/** A day given as milliseconds or as a date text. */
	static LocalDate date(String s) {
		LocalDate d = s != null && s.matches("\\d{10,}")
				? Pregnancy.day(Long.parseLong(s))
				: Pregnancy.parseDate(s);
		if (d == null) throw new ApiException("SYS_000001", "日期不正确");
		return d;
	}

	private TreeMap<LocalDate, Double> records(Account a) {
		return records.computeIfAbsent(a.cusId, k -> new TreeMap<>());
	}

	/** How many measurements and the last one's day, for the home page's counts. */
	long[] times(Account a) {
		TreeMap<LocalDate, Double> r = records(a);
		return new long[]{r.size(), r.isEmpty() ? 0 : r.lastKey().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()};
	}

	private static double pre(Account a) {
		if (a.prePregnancyWeight == null) throw new ApiException("WEI_000003", "请先填写孕前体重和身高");
		return a.prePregnancyWeight;
	}

	/** The guide row for the account's pre-pregnancy BMI. */
	static double[] guide(Account a) {
		double m = a.prePregnancyHeight / 100, bmi = pre(a) / (m * m);
		for (double[] g : GUIDE)
			if (bmi < g[1]) return g;
		return GUIDE[GUIDE.length - 1];
	}

	static double low(double[] g, int week) {
		return week <= 12 ? 0 : g[2] * (Math.min(week, 40) - 12) / 28;
	}

	static double high(double[] g, int week) {
		return week <= 12 ? 2.0 * week / 12 : 2 + (g[3] - 2) * (Math.min(week, 40) - 12) / 28;
	}

	private static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	private static int week(Account a, LocalDate d) {
		return Pregnancy.fetusDays(a.dueDate, d) / 7;
	}

	private JSONObject record(Account a, LocalDate d, double kg) throws Exception {
		int week = week(a, d);
		double gain = round1(kg - pre(a));
		double[] g = guide(a);
		int status = gain > high(g, week) ? 1 : gain < low(g, week) ? 2 : 0;
		return new JSONObject().put("gestationalWeek", week).put("testDate", d.toString()).put("testWeight", kg)
				.put("heigherVal", gain).put("heigherStatus", status);
	}

	private Reply firstAdd(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		double kg = number(b, "pregestationalWeight", 20, 200), cm = number(b, "pregestationalHeight", 60, 250);
		a.prePregnancyHeight = cm;
		a.prePregnancyWeight = kg;
		return Reply.ok(null);
	}

	private Reply check(Request r) throws Exception {
		Account a = r.account();
		LocalDate d = date(r.query("testDate"));
		Double kg = records(a).get(d);
		return kg == null ? Reply.ok(null) : Reply.okCode("WEI_000001", "该日期已测量", record(a, d, kg));
	}

	private Reply add(Request r) throws Exception {
		Account a = r.account();
		pre(a);
		JSONObject b = r.json();
		LocalDate d = date(b.optString("testDate"));
		double kg = number(b, "testWeight", 20, 200);
		if (d.isAfter(LocalDate.now())) return Reply.fail("SYS_000001", "测量日期不能晚于今天");
		if (records(a).containsKey(d)) return Reply.fail("WEI_000001", "该日期已测量");
		records(a).put(d, kg);
		return Reply.ok(null);
	}

	private Reply list(Request r) throws Exception {
		Account a = r.account();
		pre(a);
		JSONArray arr = new JSONArray();
		for (Map.Entry<LocalDate, Double> e : records(a).descendingMap().entrySet())
			arr.put(record(a, e.getKey(), e.getValue()));
		return Reply.ok(arr);
	}

	private static JSONObject point(double week, double kg) throws Exception {
		return new JSONObject().put("gestationalWeek", week).put("heigherVal", round1(kg));
	}

	private Reply graph(Request r) throws Exception {
		Account a = r.account();
		double[] g = guide(a);
		JSONArray max = new JSONArray(), min = new JSONArray(), owner = new JSONArray();
		for (int w : new int[] { 0, 12, 40 }) {
			max.put(point(w, high(g, w)));
			min.put(point(w, low(g, w)));
		}
		for (Map.Entry<LocalDate, Double> e : records(a).entrySet())
			owner.put(point(week(a, e.getKey()), e.getValue() - pre(a)));
		return Reply.ok(new JSONObject().put("max", max).put("min", min).put("owner", owner)
				.put("bmiArea", new JSONArray().put(g[0]).put(g[1])).put("growthArea", new JSONArray().put(g[2]).put(g[3])));
	}
}
