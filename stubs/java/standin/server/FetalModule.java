// Part of the server stand-in for the app's backend: fetal heart recordings, their sound, report orders, readings and the monitoring service.
package standin.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recordings are fetal monitoring ("tj": heart rate, movements, contractions) or fetal heart
 * ("tx") sessions sent as {start, end, data[{time, fhr1, afm, toco}]}. Their sound comes through
 * /api/file/upload and is tied to them by txy/save. A doctor's reading ("report") of a tj
 * recording is bought with a "report" order: saved (one open order a recording), paid (billing
 * answers unpaid: only the balance, which a test credits, or a test's markPaid pays), checked,
 * then asked for with iWant; the doctor's work is done by the test hook completeReport. The
 * monitoring service is a "service" order; fetalMonitor/check answers its status: 1 no paid
 * service, 2 expired, 3 in force.
 */
public class FetalModule implements Module {
	public static final long REPORT_PRICE = 30;
	public static final long SERVICE_PRICE_MONTH = 100;

	/** One recording. reportStatus: 1 no reading, 2 being read, 3 read. */
	public static class Record {
		public final String id;
		public final boolean tj;
		public final long start, end;
		public final JSONArray data;
		public final List<Long> movements = new ArrayList<>();
		public int connerType;
		public String txy;
		public int reportStatus = 1;
		public String reportId;

		Record(String id, boolean tj, long start, long end, JSONArray data) {
			this.id = id;
			this.tj = tj;
			this.start = start;
			this.end = end;
			this.data = data;
		}
	}

	/** A doctor's reading of a recording. status: 2 being read, 1 done; resultOption 1 to 4 (NST normal, abnormal, doubtful, undecidable). */
	public static class Report {
		public final String reportId, fmonId;
		public int status = 2, resultOption;
		public String resultDetail, readerTime;

		Report(String reportId, String fmonId) {
			this.reportId = reportId;
			this.fmonId = fmonId;
		}
	}

	private State st;
	private StandInServer server;
	private int nextId = 1;

	@SuppressWarnings("unchecked")
	public static List<Record> records(Account a) {
		return (List<Record>) a.extra.computeIfAbsent("fetal.records", k -> new ArrayList<Record>());
	}

	/** The account's readings, newest last. */
	@SuppressWarnings("unchecked")
	public static List<Report> reports(Account a) {
		return (List<Report>) a.extra.computeIfAbsent("fetal.reports", k -> new ArrayList<Report>());
	}

	@Override
	public void register(StandInServer s) {
		st = s.state();
		server = s;
		for (String kind : new String[] { "tj", "tx" }) {
			boolean tj = kind.equals("tj");
			s.route("/api/test/data/add/" + kind, r -> add(r, tj));
			s.route("/api/test/data/list/" + kind, r -> list(r, tj));
			s.route("/api/test/data/get/" + kind, r -> get(r, tj));
			s.route("/api/test/data/txy/save/" + kind, r -> saveTxy(r, tj));
		}
		s.route("/api/oprt/ser/analysisReport/price", r -> {
			r.account();
			return Reply.ok(new JSONObject().put("price", REPORT_PRICE).put("type", 2));
		});
		s.route("/api/oprt/order/save", this::saveOrder);
		// the app sends these two ids as the path's last part: .../totalPrice/<orderId>
		s.prefix("/api/oprt/order/totalPrice/", this::totalPrice);
		s.route("/api/oprt/order/pay", this::pay);
		s.prefix("/api/test/analysis/report/check/", r -> {
			check(record(r.account(), r.rest, true));
			return Reply.ok(null);
		});
		s.route("/api/test/analysis/iWant", this::iWant);
		s.route("/api/oprt/ser/fetalMonitor/check", r -> Reply.ok(new JSONObject().put("status", serviceStatus(r.account()))));
		s.route("/api/test/analysis/get/tj", this::report);
		s.route("/api/test/analysis/list", this::analysisList);
	}

	/** How many recordings of the kind (tj or tx) and the last one's start, for the home page's counts. */
	static long[] times(Account a, boolean tj) {
		long count = 0, last = 0;
		for (Record x : records(a))
			if (x.tj == tj) {
				count++;
				last = Math.max(last, x.start);
			}
		return new long[]{count, last};
	}

	private Record record(Account a, String id, boolean tj) {
		for (Record rec : records(a))
			if (rec.id.equals(id) && rec.tj == tj) return rec;
		throw new ApiException("TEST_000001", "数据不存在");
	}

	private Reply add(Request r, boolean tj) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		String p = tj ? "tj" : "tx";
		long start = b.optLong(p + "JckssjStamp"), end = b.optLong(p + "JcjssjStamp");
		JSONArray data = b.optJSONArray("data");
		if (start <= 0 || end < start || data == null || data.length() == 0)
			return Reply.fail("SYS_000001", "监测数据不完整");
		if (!a.cusId.equals(b.optString("cusId"))) return Reply.fail("SYS_000001", "用户不一致");
		Record rec = new Record(p + (nextId++), tj, start, end, data);
		for (String t : b.optString("tdTdsj").split(","))
			if (!t.trim().isEmpty()) rec.movements.add(Long.parseLong(t.trim()));
		rec.connerType = b.optInt("connerType", 1);
		records(a).add(rec);
		return Reply.ok(rec.id);
	}

	private Reply list(Request r, boolean tj) throws Exception {
		Account a = r.account();
		List<Record> all = new ArrayList<>();
		for (Record rec : records(a))
			if (rec.tj == tj) all.add(rec);
		all.sort((x, y) -> Long.compare(y.start, x.start));
		JSONArray arr = new JSONArray();
		for (Record rec : r.page(all)) {
			arr.put(new JSONObject().put("id", rec.id).put("start", rec.start).put("end", rec.end).put("status", 1)
					.put("reportStatus", rec.reportStatus).put("reportId", rec.reportId == null ? "" : rec.reportId));
		}
		return Reply.ok(arr);
	}

	private Reply get(Request r, boolean tj) throws Exception {
		Record rec = record(r.account(), r.json().optString("id"), tj);
		return Reply.ok(new JSONObject().put("id", rec.id).put("data", rec.data).put("tdTdsj", new JSONArray(rec.movements))
				.put(tj ? "tjTxy" : "txTxy", rec.txy == null ? "" : rec.txy).put("connerType", rec.connerType)
				.put("reportStatus", rec.reportStatus));
	}

	private Reply saveTxy(Request r, boolean tj) throws Exception {
		JSONObject b = r.json();
		Record rec = record(r.account(), b.optString("id"), tj);
		String txy = Request.need(b, "txy");
		if (st.file(txy) == null) return Reply.fail("FILE_000004", "音频文件不存在");
		rec.txy = txy;
		return Reply.ok(null);
	}

	private Order order(Account a, String id) {
		for (Order o : a.orders)
			if (o.id.equals(id)) return o;
		throw new ApiException("ORDER_000001", "订单不存在");
	}

	/** Type 2: a reading of the recording fmonId (the open one if there is one); type 1: the monitoring service for months. */
	private Reply saveOrder(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		Order o;
		if (b.optInt("type") == 2) {
			Record rec = record(a, b.optString("fmonId"), true);
			if (rec.reportStatus != 1) return Reply.fail("ORDER_000004", "该数据已提交解读");
			for (Order open : a.orders)
				if (open.kind.equals("report") && rec.id.equals(open.extra.get("fmonId")) && open.extra.get("used") == null)
					return Reply.ok(open.id);
			o = new Order("O" + (nextId++), "report", "胎监报告解读", REPORT_PRICE);
			o.extra.put("fmonId", rec.id);
		} else if (b.optInt("type") == 1) {
			int months = b.optInt("months", 1);
			if (months < 1) return Reply.fail("SYS_000001", "服务月数不正确");
			o = new Order("O" + (nextId++), "service", "胎心监护服务", months * SERVICE_PRICE_MONTH);
			o.extra.put("months", months);
		} else {
			return Reply.fail("SYS_000001", "订单类型不正确");
		}
		a.orders.add(o);
		return Reply.ok(o.id);
	}

	private Reply totalPrice(Request r) throws Exception {
		Order o = order(r.account(), r.rest);
		return Reply.ok(new JSONObject().put("orderId", o.id).put("money", String.valueOf(o.price)).put("detail", o.name));
	}

	/** Pay type 3 takes the price from the balance; any other way of paying stays unpaid here. */
	private Reply pay(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		Order o = order(a, b.optString("orderId"));
		if (!o.paid) {
			if (b.optInt("payType") != 3) return Reply.fail("ORDER_000002", "订单未支付");
			server.module(CardModule.class).charge(a, o.price, "ORDER_000003", "账户余额不足，订单未支付");
			paid(o);
		}
		return Reply.ok("");
	}

	private static void paid(Order o) {
		o.paid = true;
		if (o.kind.equals("service"))
			o.extra.put("end", System.currentTimeMillis() + (Integer) o.extra.get("months") * 30L * 24 * 3600 * 1000);
	}

	/** The recording can be sent for a reading: its sound is in and it has none yet. */
	private static void check(Record rec) {
		if (rec.txy == null) throw new ApiException("TEST_000002", "请先上传监护音频");
		if (rec.reportStatus != 1) throw new ApiException("ORDER_000004", "该数据已提交解读");
	}

	private Reply iWant(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		Record rec = record(a, b.optString("fmonId"), true);
		check(rec);
		Order o = order(a, b.optString("orderId"));
		if (!o.kind.equals("report") || !rec.id.equals(o.extra.get("fmonId")) || o.extra.get("used") != null)
			return Reply.fail("ORDER_000005", "订单与数据不符");
		if (!o.paid) return Reply.fail("ORDER_000002", "订单未支付");
		o.extra.put("used", true);
		Report rep = new Report("R" + (nextId++), rec.id);
		reports(a).add(rep);
		rec.reportStatus = 2;
		rec.reportId = rep.reportId;
		return Reply.ok(null);
	}

	static int serviceStatus(Account a) {
		int status = 1;
		for (Order o : a.orders) {
			if (!o.kind.equals("service") || !o.paid) continue;
			if ((Long) o.extra.get("end") > System.currentTimeMillis()) return 3;
			status = 2;
		}
		return status;
	}

	private Reply report(Request r) throws Exception {
		Account a = r.account();
		String id = r.json().optString("id");
		for (Report rep : reports(a)) {
			if (!rep.reportId.equals(id)) continue;
			Record rec = record(a, rep.fmonId, true);
			JSONArray txl = new JSONArray(), gs = new JSONArray(), td = new JSONArray();
			for (int i = 0; i < rec.data.length(); i++) {
				JSONObject d = rec.data.getJSONObject(i);
				double t = (d.optLong("time") - rec.start) / 1000.0;
				txl.put(new JSONArray().put(t).put(d.optInt("fhr1")));
				gs.put(new JSONArray().put(t).put(d.optInt("toco")));
			}
			for (long m : rec.movements) td.put((m - rec.start) / 1000.0);
			LocalDate day = Pregnancy.day(rec.start);
			int days = a.dueDate == null ? 0 : Pregnancy.fetusDays(a.dueDate, day);
			LocalDate birth = Pregnancy.parseDate(a.birthday);
			JSONObject o = new JSONObject().put("status", rep.status).put("resultOption", rep.resultOption)
					.put("resultDetail", rep.resultDetail == null ? "" : rep.resultDetail).put("zxsj", rep.readerTime == null ? "" : rep.readerTime)
					.put("dataOfTxl", txl).put("dataOfGs", gs).put("dataOfTd", td).put("jhh", rec.id)
					.put("jhsc", (rec.end - rec.start) / 60000).put("jhsj", State.time(rec.start))
					.put("yz", days / 7 + "周+" + days % 7 + "天").put("name", a.name)
					.put("age", birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears())
					.put("riskFactors", new JSONArray(a.riskFactors));
			return Reply.ok(o);
		}
		return Reply.fail("TEST_000003", "报告不存在");
	}

	/**
	 * The account's readings, newest first: status 2 while the doctor reads, 1 once read
	 * (resultOption 1 to 4). readerTime is when it was read, or while it waits the recording's start.
	 */
	private Reply analysisList(Request r) throws Exception {
		Account a = r.account();
		List<Report> reports = reports(a);
		JSONArray arr = new JSONArray();
		for (int i = reports.size() - 1; i >= 0; i--) {
			Report rep = reports.get(i);
			String when = rep.readerTime;
			for (Record rec : records(a))
				if (when == null && rec.id.equals(rep.fmonId)) when = State.time(rec.start);
			arr.put(new JSONObject().put("reportId", rep.reportId).put("status", rep.status)
					.put("readerTime", when == null ? "" : when).put("resultOption", rep.resultOption)
					.put("resultDetail", rep.resultDetail == null ? "" : rep.resultDetail));
		}
		return Reply.ok(arr);
	}

	// ---- test hooks

	/** A test's own payment of an order (billing here never pays). */
	public void markPaid(String orderId) {
		synchronized (st) {
			for (Account a : st.accounts())
				for (Order o : a.orders)
					if (o.id.equals(orderId)) paid(o);
		}
	}

	/** The doctor reads the recording fmonId: its report is done with the result given. */
	public void completeReport(String fmonId, int resultOption, String resultDetail) {
		synchronized (st) {
			for (Account a : st.accounts())
				for (Report rep : reports(a))
					if (rep.fmonId.equals(fmonId)) {
						rep.status = 1;
						rep.resultOption = resultOption;
						rep.resultDetail = resultDetail;
						rep.readerTime = State.time(System.currentTimeMillis());
						record(a, fmonId, true).reportStatus = 3;
					}
		}
	}
}
