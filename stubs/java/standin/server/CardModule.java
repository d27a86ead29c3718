// Part of the server stand-in for the app's backend: the account card (balance, records, recharge, withdrawal).
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The balance is Account.balance in yuan (starts at 0). A recharge is recorded unpaid and answered
 * with WeChat pay info; billing answers unpaid, so only markRechargePaid (a test's own call) pays
 * it and credits the balance. A withdrawal needs the card's captcha, may not exceed the balance,
 * and takes its money off the balance while it waits for review. A charge (a video call, a report
 * order paid from the balance) takes its money off and is recorded as a completed 消费.
 */
public class CardModule implements Module {
	public static final int RECHARGE = 1, CONSUME = 2, CASH = 3;
	/** Record states as the app shows them: 0 待审核 (also an unpaid recharge), 3 已完成. */
	public static final int PENDING = 0, DONE = 3;

	private static class Record {
		final String id;
		final int type;
		final long money, time = System.currentTimeMillis();
		int status = PENDING;

		Record(String id, int type, long money) {
			this.id = id;
			this.type = type;
			this.money = money;
		}
	}

	private State st;
	private final Map<String, List<Record>> records = new HashMap<>();
	private int nextId = 1;

	@Override
	public void register(StandInServer s) {
		st = s.state();
		s.route("/api/customer/card/get", r -> {
			Account a = r.account();
			return Reply.ok(new JSONObject().put("num", num(a)).put("blance", a.balance));
		});
		s.route("/api/customer/card/list", r -> {
			JSONArray list = new JSONArray();
			for (Record c : records(r.account()))
				list.put(new JSONObject().put("money", String.valueOf(c.money)).put("time", c.time)
						.put("type", c.type).put("status", c.status));
			return Reply.ok(list);
		});
		s.route("/api/customer/card/recharge", this::recharge);
		s.route("/api/customer/card/captcha", r -> {
			st.issueCaptcha(r.account().phone);
			return Reply.ok(null);
		});
		s.route("/api/customer/card/cash", this::cash);
	}

	static String num(Account a) {
		return "8800" + a.cusId;
	}

	private List<Record> records(Account a) {
		return records.computeIfAbsent(a.cusId, k -> new ArrayList<>());
	}

	/** The card number must be the account's and the money a whole number of yuan above 0. */
	private static long money(Account a, JSONObject b) {
		if (!num(a).equals(b.optString("num"))) throw new ApiException("CARD_000001", "卡号不正确");
		String m = b.optString("money", "").trim();
		if (!m.matches("\\d{1,7}") || Long.parseLong(m) == 0) throw new ApiException("CARD_000002", "金额不正确");
		return Long.parseLong(m);
	}

	private Reply recharge(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		long money = money(a, b);
		if (!"2".equals(b.optString("detail"))) return Reply.fail("CARD_000003", "不支持的支付方式");
		Record c = new Record("wx" + System.currentTimeMillis() + (nextId++), RECHARGE, money);
		records(a).add(0, c);
		String nonce = Crypto.md5(c.id + a.cusId), ts = String.valueOf(c.time / 1000);
		JSONObject info = new JSONObject().put("appid", "wxstandin").put("partnerid", "1900000109")
				.put("prepayid", c.id).put("noncestr", nonce).put("timestamp", ts).put("package", "Sign=WXPay");
		return Reply.ok(info.put("sign", Crypto.md5(info.toString()).toUpperCase()));
	}

	private Reply cash(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		long money = money(a, b);
		Request.need(b, "bank");
		Request.need(b, "bankCard");
		st.checkCaptcha(a.phone, Request.need(b, "captcha"));
		a.debit(money, "CARD_000004", "余额不足");
		st.useCaptcha(a.phone);
		records(a).add(0, new Record("cash" + (nextId++), CASH, money));
		return Reply.ok(null);
	}

	/** Takes money off the balance (or refuses with code and msg) and records it as a completed 消费. */
	void charge(Account a, long money, String code, String msg) {
		a.debit(money, code, msg);
		Record c = new Record("pay" + (nextId++), CONSUME, money);
		c.status = DONE;
		records(a).add(0, c);
	}

	/** Test hook: the newest unpaid recharge of the account is paid; its money goes to the balance. */
	public long markRechargePaid(Account a) {
		synchronized (st) {
			for (Record c : records(a)) {
				if (c.type == RECHARGE && c.status == PENDING) {
					c.status = DONE;
					a.balance += c.money;
					return c.money;
				}
			}
			throw new IllegalStateException("no unpaid recharge");
		}
	}
}
