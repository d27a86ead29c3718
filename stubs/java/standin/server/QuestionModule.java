// Part of the server stand-in for the app's backend: the high-risk assessment (questions, scoring, results).
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The questions, each option's score and the result levels come from stubs/data/high_risk_assessment.json.
 * A submission answers every question once with one of its options; the score is the sum of the
 * chosen options' scores, and the result is the highest level whose min the score reaches.
 */
public class QuestionModule implements Module {
	private JSONObject data;
	/** cusId → results, oldest first. */
	private final Map<String, List<JSONObject>> results = new HashMap<>();

	@Override
	public void register(StandInServer s) {
		try {
			data = new JSONObject(new String(State.dataBytes("high_risk_assessment.json"), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in data file stubs/data/high_risk_assessment.json: " + e, e);
		}
		s.route("/api/question/list/gwpc", r -> {
			r.account();
			return Reply.ok(data.getJSONArray("questions"));
		});
		s.route("/api/question/submit/gwpc", this::submit);
		s.route("/api/question/result/gwpc", r -> {
			List<JSONObject> list = new ArrayList<>(results.getOrDefault(r.account().cusId, new ArrayList<>()));
			Collections.reverse(list);
			return Reply.ok(new JSONArray(list));
		});
	}

	private Reply submit(Request r) throws Exception {
		Account a = r.account();
		JSONArray answers = r.jsonArray(), questions = data.getJSONArray("questions");
		if (answers == null || answers.length() != questions.length()) return Reply.fail("QUES_000001", "请回答全部题目");
		int score = 0;
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i), answer = null;
			for (int j = 0; j < answers.length(); j++)
				if (answers.getJSONObject(j).optInt("questId") == q.getInt("questId")) answer = answers.getJSONObject(j);
			JSONArray chosen = answer == null ? null : answer.optJSONArray("options");
			if (chosen == null || chosen.length() != 1) return Reply.fail("QUES_000001", "请回答全部题目");
			Integer s = null;
			JSONArray options = q.getJSONArray("options");
			for (int k = 0; k < options.length(); k++)
				if (options.getJSONObject(k).getInt("optionId") == chosen.getJSONObject(0).optInt("optionId"))
					s = options.getJSONObject(k).getInt("score");
			if (s == null) return Reply.fail("QUES_000002", "选项不正确");
			score += s;
		}
		JSONObject level = null;
		JSONArray levels = data.getJSONArray("levels");
		for (int i = 0; i < levels.length(); i++)
			if (score >= levels.getJSONObject(i).getInt("min")) level = levels.getJSONObject(i);
		JSONObject result = new JSONObject().put("typeId", 1).put("cusId", Integer.parseInt(a.cusId))
				.put("score", score).put("result", level.getString("result")).put("evaluate", level.getString("evaluate"))
				.put("addTime", State.time(System.currentTimeMillis()));
		results.computeIfAbsent(a.cusId, k -> new ArrayList<>()).add(result);
		return Reply.ok(result);
	}
}
