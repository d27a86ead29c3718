// Part of the server stand-in for the app's backend: the list of analysis reports (the account's paid report orders) and the doctor's reading of one.
package standin.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A report is a paid Order of kind "report"; its reading is kept in the order's extra as
 * "resultOption" (1 normal, 2 abnormal, 3 suspect, 4 undecidable NST), "resultDetail" and
 * "readAt". Status 1 once read, 2 while it waits; readerTime is when it was read, or ordered.
 */
public class ReportModule implements Module {
	private State st;

	@Override
	public void register(StandInServer s) {
		st = s.state();
		s.route("/api/test/analysis/list", this::list);
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private Reply list(Request r) throws Exception {
		JSONArray arr = new JSONArray();
		for (Order o : r.account().orders) {
			if (!"report".equals(o.kind) || !o.paid) continue;
			boolean read = o.extra.containsKey("resultOption");
			arr.put(new JSONObject().put("reportId", o.id).put("status", read ? 1 : 2)
					.put("readerTime", time(read ? (Long) o.extra.get("readAt") : o.createdAt))
					.put("resultOption", read ? o.extra.get("resultOption") : 0)
					.put("resultDetail", read ? o.extra.get("resultDetail") : ""));
		}
		return Reply.ok(arr);
	}

	/** Test hook: the doctor reads the report (another party's act). */
	public void readReport(String orderId, int resultOption, String detail) {
		synchronized (st) {
			for (Account a : st.accounts())
				for (Order o : a.orders)
					if (o.id.equals(orderId)) {
						o.extra.put("resultOption", resultOption);
						o.extra.put("resultDetail", detail);
						o.extra.put("readAt", System.currentTimeMillis());
					}
		}
	}
}
