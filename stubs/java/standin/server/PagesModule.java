// Part of the server stand-in for the app's backend: the HTML pages the app opens and stored files.
package standin.server;

public class PagesModule implements Module {
	private static final String INFORMATION = "<h1>资讯</h1>\n"
			+ "<h2>孕早期（1-12周）</h2><p>按时补充叶酸，避免烟酒和随意用药，12周左右到医院建档。</p>\n"
			+ "<h2>孕中期（13-27周）</h2><p>按时做唐氏筛查、系统超声和糖耐量检查，均衡饮食，适量运动。</p>\n"
			+ "<h2>孕晚期（28-40周）</h2><p>每天数胎动，定期做胎心监护，提前准备待产包。</p>\n"
			+ "<script>if (window.jsFangWei && window.jsFangWei.getContentHeight) {"
			+ " var h = window.jsFangWei.getContentHeight(); if (h > 0) document.body.style.minHeight = h + 'px'; }</script>";

	@Override
	public void register(StandInServer s) {
		s.route("/page/information/index/index.html", r -> Reply.page("资讯", INFORMATION));
		s.prefix("/files/", r -> {
			byte[] b = s.state().file(r.rest);
			return b == null ? Reply.notFound() : Reply.bytes(contentType(r.rest), b);
		});
	}

	static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}
}
