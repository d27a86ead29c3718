// Part of the server stand-in for the app's backend: its in-memory state (accounts, tokens, captchas, files, enum lists).
package standin.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Every handler runs while holding this object's lock, so plain maps suffice. */
public class State {
	public static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;
	public static final long CAPTCHA_LIFETIME_MS = 10 * 60 * 1000L;
	public static final String ISSUER = "standin";

	/** A token the stand-in issued. */
	public static class Session {
		public final String token, cusId, key;
		public long expiresAt;

		Session(String token, String cusId, String key, long expiresAt) {
			this.token = token;
			this.cusId = cusId;
			this.key = key;
			this.expiresAt = expiresAt;
		}

		public boolean expired() {
			return System.currentTimeMillis() >= expiresAt;
		}
	}

	private static class Captcha {
		final String code;
		final long expiresAt;

		Captcha(String code, long expiresAt) {
			this.code = code;
			this.expiresAt = expiresAt;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final byte[] secret = new byte[32];
	private final Map<String, Account> byPhone = new HashMap<>();
	private final Map<String, Account> byCusId = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, Captcha> captchas = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	/** typeKeyword → values for /api/sys/enum/val/list; modules add their keywords. */
	public final Map<String, Supplier<JSONArray>> enumLists = new HashMap<>();
	private int nextId = 10001;

	public State() {
		random.nextBytes(secret);
	}

	// ---- accounts

	public Account createAccount(String phone, String passwordHash) {
		int n = nextId++;
		Account a = new Account(String.valueOf(n), String.valueOf(n + 500000));
		a.phone = phone;
		a.passwordHash = passwordHash;
		byPhone.put(phone, a);
		byCusId.put(a.cusId, a);
		return a;
	}

	public Account byPhone(String phone) {
		return phone == null ? null : byPhone.get(phone);
	}

	public Account byCusId(String cusId) {
		return cusId == null ? null : byCusId.get(cusId);
	}

	public Account byToken(String token) {
		Session s = session(token);
		return s == null || s.expired() ? null : byCusId(s.cusId);
	}

	public List<Account> accounts() {
		return new ArrayList<>(byCusId.values());
	}

	public void changePhone(Account a, String newPhone) {
		byPhone.remove(a.phone);
		a.phone = newPhone;
		byPhone.put(newPhone, a);
	}

	// ---- tokens

	/** Issues a token: header.payload.signature, payload = Base64 JSON {iss, jti, exp, iat, data}. */
	public Session issueToken(Account a) {
		long now = System.currentTimeMillis();
		long exp = now + TOKEN_LIFETIME_MS;
		String jti = UUID.randomUUID().toString().replace("-", "");
		String key = Crypto.md5(ISSUER + jti);
		try {
			JSONObject priv = new JSONObject().put("cusId", a.cusId).put("membId", a.membId);
			JSONObject payload = new JSONObject().put("iss", ISSUER).put("jti", jti).put("exp", exp / 1000)
					.put("iat", now / 1000).put("data", Crypto.aesEncrypt(priv.toString(), key));
			String head = Crypto.b64(new JSONObject().put("alg", "HS256").put("typ", "JWT").toString());
			String body = head + "." + Crypto.b64(payload.toString());
			String token = body + "." + Crypto.hmacSha256(secret, body);
			Session s = new Session(token, a.cusId, key, exp);
			sessions.put(token, s);
			return s;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public Session session(String token) {
		return token == null ? null : sessions.get(token);
	}

	/** Test hook: every token issued so far is expired from now on. */
	public void expireTokens() {
		long now = System.currentTimeMillis();
		for (Session s : sessions.values()) s.expiresAt = Math.min(s.expiresAt, now - 1);
	}

	// ---- captchas (the SMS they stand for goes to the log)

	public String issueCaptcha(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(phone, new Captcha(code, System.currentTimeMillis() + CAPTCHA_LIFETIME_MS));
		System.out.println("[SMS] to " + phone + ": 验证码 " + code);
		return code;
	}

	/** Throws USER_000003 unless code is the live captcha for phone. Does not use it up. */
	public void checkCaptcha(String phone, String code) {
		Captcha c = captchas.get(phone);
		if (c == null || code == null || !c.code.equals(code.trim()))
			throw new ApiException("USER_000003", "验证码错误");
		if (System.currentTimeMillis() > c.expiresAt) throw new ApiException("USER_000003", "验证码已过期");
	}

	public void useCaptcha(String phone) {
		captchas.remove(phone);
	}

	/** Test hook: the live captcha last issued to phone, or null. */
	public String lastCaptcha(String phone) {
		Captcha c = captchas.get(phone);
		return c == null || System.currentTimeMillis() > c.expiresAt ? null : c.code;
	}

	/** The bytes of stubs/data/<name>, read relative to the working directory (the project root). */
	public static byte[] dataBytes(String name) {
		try {
			return Files.readAllBytes(Paths.get("stubs", "data", name));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data file stubs/data/" + name + ": " + e, e);
		}
	}

	/** A JSON array from stubs/data/<name>. */
	public static JSONArray dataArray(String name) {
		byte[] bytes = dataBytes(name);
		try {
			return new JSONArray(new String(bytes, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data file stubs/data/" + name + ": " + e, e);
		}
	}

	/** A time as the answers and pages show it: "yyyy-MM-dd HH:mm" in the local zone. */
	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	// ---- stored files (served under files/<name>)

	public void storeFile(String name, byte[] bytes) {
		files.put(name, bytes);
	}

	public byte[] file(String name) {
		return files.get(name);
	}
}
