// Part of the server stand-in for the app's backend: consultations with the doctors (sessions and their messages).
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A session is one customer's conversation with the doctor; the customer's first message opens it.
 * Messages are {msgId, sender, head, type (1 text, 2 picture "fileUrl;fileSmallUrl", 3 voice),
 * content, time, recordTime}. A doctor's reply stays "to load" until the app says it loaded it or
 * the customer read the session.
 */
public class MsgModule implements Module {
	public static final String DOCTOR = "D0001";

	private static class Msg {
		String msgId, sender, head, content;
		int type, recordTime;
		long time = System.currentTimeMillis();
		boolean loaded, read;

		JSONObject json(String sessionId) throws Exception {
			return new JSONObject().put("msgId", msgId).put("sessionId", sessionId).put("sender", sender)
					.put("head", head).put("type", type).put("content", content).put("time", time)
					.put("recordTime", recordTime);
		}
	}

	private static class Session {
		String id, cusId, title;
		final List<Msg> msgs = new ArrayList<>();
	}

	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private int nextSession = 1, nextMsg = 1;
	private State st;

	@Override
	public void register(StandInServer s) {
		st = s.state();
		s.route("/api/msg/text/send", this::send);
		s.route("/api/msg/text/session/list", this::sessionList);
		s.route("/api/msg/text/session/del", this::sessionDel);
		s.route("/api/msg/text/msg/list", this::msgList);
		s.route("/api/msg/text/msg/load", this::load);
		s.route("/api/msg/text/msg/loaded", this::loaded);
		s.route("/api/msg/text/notice", this::notice);
	}

	private Session session(Account a, String id) {
		Session s = id == null ? null : sessions.get(id);
		if (s == null || !s.cusId.equals(a.cusId)) throw new ApiException("MSG_000001", "会话不存在");
		return s;
	}

	private Msg add(Session s, String sender, String head, int type, String content, int recordTime) {
		Msg m = new Msg();
		m.msgId = String.valueOf(nextMsg++);
		m.sender = sender;
		m.head = head;
		m.type = type;
		m.content = content;
		m.recordTime = recordTime;
		s.msgs.add(m);
		return m;
	}

	private Reply send(Request r) throws Exception {
		Account a = r.account();
		JSONObject b = r.json();
		int type = b.optInt("type", 1);
		if (type < 1 || type > 3) return Reply.fail("SYS_000001", "消息类型不正确");
		String content = Request.need(b, "content");
		Session s;
		if (b.has("sessionId")) {
			s = session(a, b.optString("sessionId"));
		} else {
			s = new Session();
			s.id = String.valueOf(nextSession++);
			s.cusId = a.cusId;
			s.title = type == 1 ? content : "";
			sessions.put(s.id, s);
		}
		Msg m = add(s, a.cusId, a.cusZpSmall, type, content, b.optInt("recordTime", -1));
		return Reply.ok(new JSONObject().put("sessionId", s.id).put("msgId", m.msgId));
	}

	/** Newest first; status 1 (已回复) when the doctor spoke last, else 0 (未回复). */
	private Reply sessionList(Request r) throws Exception {
		Account a = r.account();
		List<Session> list = new ArrayList<>();
		for (Session s : sessions.values())
			if (s.cusId.equals(a.cusId)) list.add(s);
		list.sort((x, y) -> Long.compare(last(y).time, last(x).time));
		JSONArray arr = new JSONArray();
		for (Session s : list) {
			JSONArray images = new JSONArray(), records = new JSONArray();
			for (Msg m : s.msgs) {
				if (m.type == 2) images.put(m.content.substring(m.content.indexOf(';') + 1));
				if (m.type == 3) records.put(m.recordTime);
			}
			arr.put(new JSONObject().put("sessionId", s.id).put("title", s.title)
					.put("status", DOCTOR.equals(last(s).sender) ? 1 : 0).put("time", last(s).time)
					.put("images", images).put("records", records));
		}
		return Reply.ok(arr);
	}

	private static Msg last(Session s) {
		return s.msgs.get(s.msgs.size() - 1);
	}

	private Reply sessionDel(Request r) throws Exception {
		Account a = r.account();
		sessions.remove(session(a, r.json().optString("sessionId", null)).id);
		return Reply.ok(null);
	}

	private Reply msgList(Request r) throws Exception {
		Session s = session(r.account(), r.query("sessionId"));
		JSONArray arr = new JSONArray();
		for (Msg m : s.msgs) arr.put(m.json(s.id));
		return Reply.ok(arr);
	}

	/** The doctor's replies to this customer that are neither loaded nor read. */
	private Reply load(Request r) throws Exception {
		Account a = r.account();
		JSONArray arr = new JSONArray();
		for (Session s : sessions.values())
			if (s.cusId.equals(a.cusId))
				for (Msg m : s.msgs)
					if (DOCTOR.equals(m.sender) && !m.loaded && !m.read) arr.put(m.json(s.id));
		return Reply.ok(arr);
	}

	private Reply loaded(Request r) throws Exception {
		Account a = r.account();
		JSONArray ids = r.json().optJSONArray("msgIds");
		if (ids == null) return Reply.fail("SYS_000001", "缺少参数 msgIds");
		for (Session s : sessions.values())
			if (s.cusId.equals(a.cusId))
				for (Msg m : s.msgs)
					for (int i = 0; i < ids.length(); i++)
						if (m.msgId.equals(ids.optString(i))) m.loaded = true;
		return Reply.ok(null);
	}

	/** The customer read the session: its replies are read. */
	private Reply notice(Request r) throws Exception {
		Session s = session(r.account(), r.json().optString("sessionId", null));
		for (Msg m : s.msgs) m.read = true;
		return Reply.ok(null);
	}

	// test hooks

	/** The doctor answers in the session; returns the reply's msgId. */
	public String addReply(String sessionId, int type, String content, int recordTime) {
		synchronized (st) {
			Session s = sessions.get(sessionId);
			if (s == null) throw new IllegalArgumentException("no session " + sessionId);
			return add(s, DOCTOR, "", type, content, recordTime).msgId;
		}
	}

	/** How many of the doctor's replies in the session are unread. */
	public int unread(String sessionId) {
		synchronized (st) {
			int n = 0;
			for (Msg m : sessions.get(sessionId).msgs)
				if (DOCTOR.equals(m.sender) && !m.read) n++;
			return n;
		}
	}
}
