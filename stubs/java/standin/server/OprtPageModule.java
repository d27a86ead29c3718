// Part of the server stand-in for the app's backend: the service page page/oprt/index.html (services, renewal, the signed-in user's orders).
package standin.server;

/**
 * One plain page with three parts, shown by the address's hash: "#/index" the monitoring service
 * to choose (1, 3 or 6 months at FetalModule's monthly price), "#/relet" the renewal (the user's
 * paid services with their end, then the same choices), "#/myorder" the user's orders. The user
 * is the one whose token the web screen sends as "Authorization: Bearer".
 */
public class OprtPageModule implements Module {
	@Override
	public void register(StandInServer s) {
		s.route("/page/oprt/index.html", this::page);
	}

	private static String esc(Object o) {
		return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Reply page(Request r) throws Exception {
		Account a;
		try {
			a = r.account();
		} catch (ApiException e) {
			return Reply.page("服务", "<p>" + esc(e.getMessage()) + "</p>");
		}
		StringBuilder choices = new StringBuilder("<ul>");
		for (int months : new int[] { 1, 3, 6 })
			choices.append("<li>胎心监护服务（").append(months).append("个月） ￥")
					.append(months * FetalModule.SERVICE_PRICE_MONTH).append("</li>");
		choices.append("</ul>");
		StringBuilder mine = new StringBuilder(), orders = new StringBuilder();
		for (Order o : a.orders) {
			String state = o.paid ? "已支付" : "待支付";
			orders.append("<li>").append(esc(o.name)).append(" ￥").append(o.price).append(" ").append(state)
					.append(" ").append(State.time(o.createdAt)).append("</li>");
			if ("service".equals(o.kind) && o.paid)
				mine.append("<li>").append(esc(o.name))
						.append(o.extra.containsKey("end") ? " 到期：" + State.time((Long) o.extra.get("end")) : "")
						.append("</li>");
		}
		return Reply.page("服务", "<div id=\"index\"><h1>选择服务</h1>" + choices + "</div>"
				+ "<div id=\"relet\"><h1>续费</h1><ul>" + (mine.length() == 0 ? "<li>暂无服务</li>" : mine) + "</ul>"
				+ "<h2>续费服务</h2>" + choices + "</div>"
				+ "<div id=\"myorder\"><h1>我的订单</h1><ul>" + (orders.length() == 0 ? "<li>暂无订单</li>" : orders)
				+ "</ul></div>"
				+ "<script>function show(){var h=(location.hash||'#/index').substring(2);"
				+ "['index','relet','myorder'].forEach(function(s){var d=document.getElementById(s);"
				+ "d.style.display=s==h?'block':'none';});}window.onhashchange=show;show();</script>");
	}
}
