// Part of the server stand-in for the app's backend: blood-pressure readings (/api/test/data/add/xy, /list/xy).
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** One reading per measuring time (a reading sent again is kept once); the list pages newest first. */
public class BloodPressureModule implements Module {
	/** cusId → stamp → {gy, dy, mb}. */
	private final Map<String, TreeMap<Long, int[]>> readings = new HashMap<>();

	@Override
	public void register(StandInServer s) {
		s.route("/api/test/data/add/xy", this::add);
		s.route("/api/test/data/list/xy", this::list);
	}

	private TreeMap<Long, int[]> readings(Account a) {
		return readings.computeIfAbsent(a.cusId, k -> new TreeMap<>());
	}

	/** How many readings and the last one's time, for the home page's counts. */
	long[] times(Account a) {
		TreeMap<Long, int[]> r = readings(a);
		return new long[]{r.size(), r.isEmpty() ? 0 : r.lastKey()};
	}

	private Reply add(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		long stamp = b.optLong("xyJcsjStamp");
		int gy = b.optInt("xyGy"), dy = b.optInt("xyDy"), mb = b.optInt("xyMb");
		if (stamp <= 0 || stamp > System.currentTimeMillis() + 60000) return Reply.fail("SYS_000001", "测量时间不正确");
		if (gy < 40 || gy > 300 || dy < 20 || dy >= gy || mb < 20 || mb > 250)
			return Reply.fail("SYS_000001", "血压数据不正确");
		readings(a).putIfAbsent(stamp, new int[] { gy, dy, mb });
		return Reply.ok(null);
	}

	private Reply list(Request r) throws Exception {
		Account a = r.account();
		JSONArray arr = new JSONArray();
		for (Map.Entry<Long, int[]> e : r.page(new ArrayList<>(readings(a).descendingMap().entrySet()))) {
			int[] v = e.getValue();
			arr.put(new JSONObject().put("gy", v[0]).put("dy", v[1]).put("mb", v[2]).put("testTime", e.getKey())
					.put("date", State.time(e.getKey())));
		}
		return Reply.ok(arr);
	}
}
