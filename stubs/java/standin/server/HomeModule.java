// Part of the server stand-in for the app's backend: the home page's carousel and the counts of each test type.
package standin.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeModule implements Module {
	private JSONArray carousel;
	private StandInServer server;

	@Override
	public void register(StandInServer s) {
		server = s;
		carousel = new JSONArray();
		JSONArray items = State.dataArray("carousel.json");
		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				s.state().storeFile("carousel/" + it.getString("image"), State.dataBytes(it.getString("image")));
				carousel.put(it);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		s.route("/api/info/homePage/carouse/list", this::carousel);
		s.route("/api/test/data/getTimes", this::times);
	}

	/** The items with their pictures' full addresses on this server. */
	private Reply carousel(Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < carousel.length(); i++) {
			JSONObject it = carousel.getJSONObject(i);
			list.put(new JSONObject().put("id", it.getString("id")).put("title", it.getString("title"))
					.put("imagePath", "http://" + r.header("Host") + "/api/files/carousel/" + it.getString("image")));
		}
		return Reply.ok(list);
	}

	/** Per test type: how many records the user has and the date of the last one. */
	private Reply times(Request r) throws Exception {
		Account a = r.account();
		JSONArray list = new JSONArray();
		put(list, "weight", server.module(WeightModule.class).times(a));
		put(list, "taidong", server.module(FetalMovementModule.class).times(a));
		put(list, "taijian", FetalModule.times(a, true));
		put(list, "taixin", FetalModule.times(a, false));
		put(list, "xueya", server.module(BloodPressureModule.class).times(a));
		put(list, "xuetang", server.module(XueTangModule.class).times(a));
		return Reply.ok(list);
	}

	private static void put(JSONArray list, String type, long[] countAndLast) throws Exception {
		list.put(new JSONObject().put("type", type).put("times", String.valueOf(countAndLast[0]))
				.put("lastTest", countAndLast[0] == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(countAndLast[1]))));
	}
}
