// Part of the server stand-in for the app's backend: fetal-movement counting sessions and their daily counts.
package standin.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A session lasts SESSION_MINUTES from its start. The check registers a new session unless one is
 * still running, which it returns with "MOV_000001"; add stores a finished session (tdTdsj = its
 * number of movements) and ends the running one. A day's counts: the movements of the sessions
 * started in the morning (before 12:00), at noon (12:00 to 18:00) and in the evening; all day is
 * their sum times 4 (the 12-hour count).
 */
public class FetalMovementModule implements Module {
	public static final int SESSION_MINUTES = 60;
	/** cusId → start of the running session. */
	private final Map<String, Long> running = new HashMap<>();
	/** cusId → start → {end, movements}. */
	private final Map<String, TreeMap<Long, long[]>> sessions = new HashMap<>();

	@Override
	public void register(StandInServer s) {
		s.route("/api/monitor/fetal/movement/measure/check", this::check);
		s.route("/api/monitor/fetal/movement/add", this::add);
		s.route("/api/monitor/fetal/movement/list", this::list);
	}

	private TreeMap<Long, long[]> sessions(Account a) {
		return sessions.computeIfAbsent(a.cusId, k -> new TreeMap<>());
	}

	/** How many sessions and the last one's start, for the home page's counts. */
	long[] times(Account a) {
		TreeMap<Long, long[]> s = sessions(a);
		return new long[]{s.size(), s.isEmpty() ? 0 : s.lastKey()};
	}

	private static long stamp(String s) {
		try {
			long v = Long.parseLong(s == null ? "" : s.trim());
			if (v > 0) return v;
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new ApiException("SYS_000001", "时间不正确");
	}

	private Reply check(Request r) throws Exception {
		Account a = r.account();
		long start = stamp(r.query("startTime"));
		Long run = running.get(a.cusId);
		if (run != null && System.currentTimeMillis() < run + SESSION_MINUTES * 60000L)
			return Reply.okCode("MOV_000001", "胎动测量进行中",
					new JSONObject().put("tdJckssjStamp", run).put("timeFrame", SESSION_MINUTES));
		running.put(a.cusId, start);
		return Reply.ok(null);
	}

	private Reply add(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		long start = stamp(b.optString("tdJckssjStamp")), end = stamp(b.optString("tdJcjssjStamp"));
		int times = b.optInt("tdTdsj", -1);
		if (end < start || times < 0) return Reply.fail("SYS_000001", "胎动数据不正确");
		sessions(a).putIfAbsent(start, new long[] { end, times });
		if (Long.valueOf(start).equals(running.get(a.cusId))) running.remove(a.cusId);
		return Reply.ok(null);
	}

	private static LocalDateTime time(long stamp) {
		return Instant.ofEpochMilli(stamp).atZone(ZoneId.systemDefault()).toLocalDateTime();
	}

	/** Weeks of pregnancy within the last beforeWeeek weeks, newest first, each with its days. */
	private Reply list(Request r) throws Exception {
		Account a = r.account();
		String before = r.query("beforeWeeek");
		LocalDate from = LocalDate.now().minusWeeks(before == null ? 39 : Integer.parseInt(before));
		TreeMap<LocalDate, int[]> days = new TreeMap<>();
		for (Map.Entry<Long, long[]> e : sessions(a).entrySet()) {
			LocalDateTime t = time(e.getKey());
			if (t.toLocalDate().isBefore(from)) continue;
			int slot = t.getHour() < 12 ? 0 : t.getHour() < 18 ? 1 : 2;
			days.computeIfAbsent(t.toLocalDate(), k -> new int[3])[slot] += (int) e.getValue()[1];
		}
		TreeMap<Integer, List<JSONObject>> weeks = new TreeMap<>();
		for (Map.Entry<LocalDate, int[]> e : days.descendingMap().entrySet()) {
			int[] c = e.getValue();
			weeks.computeIfAbsent(Pregnancy.fetusDays(a.dueDate, e.getKey()) / 7, k -> new ArrayList<>())
					.add(new JSONObject().put("testDate", e.getKey().toString()).put("morningTimes", c[0])
							.put("nooningTimes", c[1]).put("eveningTimes", c[2]).put("allDayTimes", (c[0] + c[1] + c[2]) * 4));
		}
		JSONArray arr = new JSONArray();
		for (Map.Entry<Integer, List<JSONObject>> w : weeks.descendingMap().entrySet())
			arr.put(new JSONObject().put("gestationalWeek", w.getKey()).put("data", new JSONArray(w.getValue())));
		return Reply.ok(arr);
	}
}
