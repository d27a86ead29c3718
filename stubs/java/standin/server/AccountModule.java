// Part of the server stand-in for the app's backend: accounts, sign-in, captchas, customer info and enum lists.
package standin.server;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountModule implements Module {
	private State st;

	@Override
	public void register(StandInServer s) {
		st = s.state();
		st.enumLists.put("maternity_risk_factors", () -> State.dataArray("maternity_risk_factors.json"));
		s.route("/api/customer/account/login", this::login);
		s.route("/api/customer/account/phone/check", this::phoneCheck);
		s.route("/api/customer/account/captcha", this::captcha);
		s.route("/api/customer/account/register", this::register);
		s.route("/api/customer/account/password/reset", this::passwordReset);
		s.route("/api/customer/account/phone/reset", this::phoneReset);
		s.route("/api/customer/account/info", this::info);
		s.route("/api/sys/enum/val/list", this::enumList);
	}

	static String phone(String p) {
		if (p == null || !p.trim().matches("1\\d{10}")) throw new ApiException("USER_000006", "手机号格式不正确");
		return p.trim();
	}

	private Reply login(Request r) throws Exception {
		JSONObject b = r.json();
		Account a = st.byPhone(Request.need(b, "phone"));
		if (a == null) return Reply.fail("USER_000001", "账号不存在");
		if (!Crypto.md5(a.passwordHash + Request.need(b, "timestamp")).equals(Request.need(b, "password")))
			return Reply.fail("USER_000004", "密码错误");
		State.Session s = st.issueToken(a);
		return Reply.ok(new JSONObject().put("expire", s.expiresAt).put("token", s.token));
	}

	private Reply phoneCheck(Request r) throws Exception {
		String phone = phone(r.query("phone"));
		return st.byPhone(phone) == null ? Reply.ok(null) : Reply.fail("USER_000002", "该手机号已注册");
	}

	private Reply captcha(Request r) throws Exception {
		st.issueCaptcha(phone(r.query("phone")));
		return Reply.ok(null);
	}

	private Reply register(Request r) throws Exception {
		JSONObject b = r.json();
		String phone = phone(Request.need(b, "phone"));
		String hash = Request.need(b, "password");
		String name = Request.need(b, "cusName");
		if (st.byPhone(phone) != null) return Reply.fail("USER_000002", "该手机号已注册");
		LocalDate today = LocalDate.now(), due;
		if (b.has("dueDate")) {
			due = Pregnancy.parseDate(b.optString("dueDate"));
			if (due == null) return Reply.fail("SYS_000001", "预产期格式不正确");
		} else {
			int week = b.optInt("gestationalWeek", -1), day = b.optInt("gestationalWeekDay", -1);
			if (week < 0 || week > 42 || day < 0 || day > 6) return Reply.fail("SYS_000001", "孕周不正确");
			due = Pregnancy.dueFromWeeks(today, week, day);
		}
		st.checkCaptcha(phone, Request.need(b, "captcha"));
		st.useCaptcha(phone);
		Account a = st.createAccount(phone, hash);
		a.name = name;
		a.birthday = b.optString("birthday", "");
		a.dueDate = due;
		a.emergencyPhone = b.optString("emergencyPhone", "");
		JSONArray risks = b.optJSONArray("riskFactors");
		for (int i = 0; risks != null && i < risks.length(); i++) a.riskFactors.add(risks.optString(i));
		return Reply.ok(new JSONObject().put("cusId", a.cusId));
	}

	private Reply passwordReset(Request r) throws Exception {
		JSONObject b = r.json();
		String phone = Request.need(b, "phone"), hash = Request.need(b, "password");
		Account a = st.byPhone(phone);
		if (a == null) return Reply.fail("USER_000001", "账号不存在");
		st.checkCaptcha(phone, Request.need(b, "captcha"));
		st.useCaptcha(phone);
		a.passwordHash = hash;
		return Reply.ok(null);
	}

	/** The app sends MD5(newPhone + password): stored as is, it is what login with the new phone needs. */
	private Reply phoneReset(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		String phone = phone(Request.need(b, "phone")), hash = Request.need(b, "password");
		if (!a.phone.equals(Request.need(b, "oldPhone"))) return Reply.fail("USER_000005", "原手机号不正确");
		if (st.byPhone(phone) != null) return Reply.fail("USER_000002", "该手机号已注册");
		st.checkCaptcha(phone, Request.need(b, "captcha"));
		st.useCaptcha(phone);
		st.changePhone(a, phone);
		a.passwordHash = hash;
		return Reply.ok(null);
	}

	private Reply info(Request r) throws Exception {
		Account a = r.account();
		LocalDate today = LocalDate.now();
		int days = Pregnancy.fetusDays(a.dueDate, today), week = days / 7;
		Pregnancy.Checkup c = Pregnancy.nextCheckup(days, today);
		return Reply.ok(new JSONObject().put("cusId", a.cusId).put("cusName", a.name).put("cusZp", a.cusZp)
				.put("cusZpSmall", a.cusZpSmall).put("fetusDays", days).put("fetusWeek", week)
				.put("fetusWeekDay", days % 7).put("birthDays", Pregnancy.birthDays(a.dueDate, today))
				.put("fetusWight", Pregnancy.fetusWeight(week)).put("fetusHeight", Pregnancy.fetusHeight(week))
				.put("testDate", c.date.toString()).put("testPrompt", c.prompt).put("testContent", c.content)
				.put("testNotice", c.notice).put("hospital", a.hospital)
				.put("ifFirstTestWeight", a.prePregnancyWeight == null));
	}

	private Reply enumList(Request r) throws Exception {
		java.util.function.Supplier<JSONArray> list = st.enumLists.get(r.json().optString("typeKeyword"));
		return Reply.ok(list == null ? new JSONArray() : list.get());
	}
}
