// Part of the server stand-in for the app's backend: the list of the account's fetal monitoring reports (/api/test/analysis/list).
package standin.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The readings FetalModule keeps, newest first: status 2 while the doctor reads, 1 once read
 * (resultOption 1 to 4). readerTime is when it was read, or while it waits the recording's start.
 */
public class ReportModule implements Module {
	@Override
	public void register(StandInServer s) {
		s.route("/api/test/analysis/list", this::list);
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	private Reply list(Request r) throws Exception {
		Account a = r.account();
		List<FetalModule.Report> reports = FetalModule.reports(a);
		JSONArray arr = new JSONArray();
		for (int i = reports.size() - 1; i >= 0; i--) {
			FetalModule.Report rep = reports.get(i);
			String when = rep.readerTime;
			for (FetalModule.Record rec : FetalModule.records(a))
				if (when == null && rec.id.equals(rep.fmonId)) when = time(rec.start);
			arr.put(new JSONObject().put("reportId", rep.reportId).put("status", rep.status)
					.put("readerTime", when == null ? "" : when).put("resultOption", rep.resultOption)
					.put("resultDetail", rep.resultDetail == null ? "" : rep.resultDetail));
		}
		return Reply.ok(arr);
	}
}
