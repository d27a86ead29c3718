// Part of the server stand-in for the app's backend: doctors and paid video consultations with them.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Doctors come from stubs/data/doctors.json (online or not; their pictures served under files/).
 * Price rules: a call costs BASE_PRICE yuan and covers BASE_MINUTES minutes; beyond that every
 * EXTRA_MINUTES minutes started cost EXTRA_PRICE yuan. A call can be made only when the balance
 * (Account.balance, yuan) covers the base price; it may then last as long as the balance pays for.
 * Each price query for an allowed call opens a consultation record (svId), paid once for the minutes
 * used and ended once.
 */
public class VideoModule implements Module {
	public static final long BASE_PRICE = 30, EXTRA_PRICE = 5;
	public static final int BASE_MINUTES = 10, EXTRA_MINUTES = 5;

	private static class Consultation {
		final String cusId;
		final JSONObject doctor;
		boolean paid, ended;

		Consultation(String cusId, JSONObject doctor) {
			this.cusId = cusId;
			this.doctor = doctor;
		}
	}

	private final Map<String, JSONObject> doctors = new LinkedHashMap<>();
	private final Map<String, Consultation> consultations = new HashMap<>();
	private int nextSvId = 1;
	private StandInServer server;

	@Override
	public void register(StandInServer s) {
		server = s;
		try {
			byte[] head = State.dataBytes("doctor_head.png");
			JSONArray arr = State.dataArray("doctors.json");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject d = arr.getJSONObject(i);
				doctors.put(d.getString("id"), d);
				if (!d.optString("header").isEmpty()) s.storeFile(d.getString("header"), head);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in doctors: " + e, e);
		}
		s.route("/api/doc/list", this::list);
		s.route("/api/doc/info", this::info);
		s.route("/api/customer/consume/video/price", this::price);
		s.route("/api/customer/consume/video/pay", this::pay);
		s.route("/api/customer/consume/video/end", this::end);
	}

	/** What a call of the given minutes costs. */
	public static long charge(int minutes) {
		if (minutes <= 0) return 0;
		int extra = Math.max(0, minutes - BASE_MINUTES);
		return BASE_PRICE + (extra + EXTRA_MINUTES - 1) / EXTRA_MINUTES * EXTRA_PRICE;
	}

	/** The minutes a balance pays for, 0 when it does not cover the base price. */
	public static int allowedMinutes(long balance) {
		if (balance < BASE_PRICE) return 0;
		return (int) (BASE_MINUTES + (balance - BASE_PRICE) / EXTRA_PRICE * EXTRA_MINUTES);
	}

	private JSONObject doctor(String id) {
		JSONObject d = doctors.get(id);
		if (d == null) throw new ApiException("DOC_000001", "医生不存在");
		return d;
	}

	private Reply list(Request r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject d : r.page(new ArrayList<>(doctors.values()))) {
			boolean online = d.optBoolean("online");
			out.put(new JSONObject().put("id", d.get("id")).put("name", d.get("name")).put("job", d.get("job"))
					.put("department", d.get("department")).put("header", d.get("header"))
					.put("equipment", d.get("equipment")).put("online", online).put("status", online ? 1 : 0));
		}
		return Reply.ok(out);
	}

	private Reply info(Request r) throws Exception {
		JSONObject d = doctor(Request.need(r.json(), "id"));
		return Reply.ok(new JSONObject().put("onlineTimes", d.get("onlineTimes")).put("docDetail", d.get("docDetail")));
	}

	private Reply price(Request r) throws Exception {
		Account a = r.account();
		JSONObject d = doctor(Request.need(r.json(), "id"));
		if (!d.optBoolean("online")) return Reply.fail("DOC_000002", "医生不在线");
		int minutes = allowedMinutes(a.balance);
		String svId = "";
		if (minutes > 0) {
			svId = "SV" + nextSvId++;
			consultations.put(svId, new Consultation(a.cusId, d));
		}
		return Reply.ok(new JSONObject().put("jbjg", String.valueOf(BASE_PRICE)).put("jbsc", String.valueOf(BASE_MINUTES))
				.put("ysjg", String.valueOf(EXTRA_PRICE)).put("ysbc", String.valueOf(EXTRA_MINUTES))
				.put("khye", String.valueOf(a.balance)).put("kysc", minutes).put("ok", minutes > 0).put("svId", svId));
	}

	private Consultation consultation(Account a, String svId) {
		Consultation c = consultations.get(svId);
		if (c == null || !c.cusId.equals(a.cusId)) throw new ApiException("VIDEO_000001", "视讯记录不存在");
		return c;
	}

	private Reply pay(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		Consultation c = consultation(a, Request.need(b, "svId"));
		if (!c.doctor.getString("id").equals(b.optString("docId")) || !c.doctor.getString("equipment").equals(b.optString("spId")))
			return Reply.fail("VIDEO_000002", "视讯记录与医生不符");
		if (c.paid) return Reply.fail("VIDEO_000003", "该视讯已支付");
		if (c.ended) return Reply.fail("VIDEO_000004", "该视讯已结束");
		int times = b.optInt("times", -1);
		if (times < 0) return Reply.fail("SYS_000001", "时长不正确");
		long amount = charge(times);
		server.module(CardModule.class).charge(a, amount, "VIDEO_000005", "余额不足");
		c.paid = true;
		return Reply.ok(new JSONObject().put("amount", amount).put("balance", a.balance));
	}

	private Reply end(Request r) throws Exception {
		Account a = r.account();
		Consultation c = consultation(a, Request.need(r.json(), "id"));
		if (c.ended) return Reply.fail("VIDEO_000004", "该视讯已结束");
		c.ended = true;
		return Reply.ok(null);
	}
}
