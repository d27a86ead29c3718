// Part of the server stand-in for the app's backend: the HTTP server, its routes and the request log.
package standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	/** The built-in modules; a new area is one more line here. */
	private static List<Module> modules() {
		return Arrays.asList(
				new AccountModule(),
				new FileModule(),
				new PagesModule(),
				new VideoModule(),
				new CardModule(),
				new QuestionModule(),
				new XueTangModule(),
				new WeightModule(),
				new BloodPressureModule(),
				new FetalMovementModule(),
				new MsgModule(),
				new FetalModule(),
				new CustomerModule(),
				new OprtPageModule(),
				new HomeModule());
	}

	private final State state = new State();
	private final List<Module> mods = new java.util.ArrayList<>();
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
	private HttpServer server;
	private ExecutorService executor;

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		for (Module m : modules()) {
			m.register(s);
			s.mods.add(m);
		}
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::serve);
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
		System.out.println("[stand-in] serving at " + s.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public State state() {
		return state;
	}

	/** An exact endpoint path, e.g. "/api/customer/account/login". */
	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	/** A path prefix; the request's rest holds what follows it. */
	public void prefix(String path, Handler h) {
		prefixes.put(path, h);
	}

	// test hooks and module helpers
	/** The running module of that class, for its test hooks. */
	public <T extends Module> T module(Class<T> cls) {
		for (Module m : mods) if (cls.isInstance(m)) return cls.cast(m);
		return null;
	}

	/** The handler of an exact route, e.g. for a test to wrap it. */
	public Handler handler(String path) {
		return routes.get(path);
	}

	public void expireTokens() {
		synchronized (state) {
			state.expireTokens();
		}
	}

	public String lastCaptcha(String phone) {
		synchronized (state) {
			return state.lastCaptcha(phone);
		}
	}

	public void storeFile(String name, byte[] bytes) {
		synchronized (state) {
			state.storeFile(name, bytes);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
		if (path.startsWith("/api/") || path.equals("/api")) path = path.substring(4);
		path = decodePath(path);
		Reply reply;
		try {
			Request req = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders(), ex.getRequestBody().readAllBytes(), state);
			Handler h = routes.get(path);
			if (h == null) {
				String best = null;
				for (String p : prefixes.keySet())
					if (path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
				if (best != null) {
					h = prefixes.get(best);
					req.rest = path.substring(best.length());
				}
			}
			if (h == null) {
				reply = Reply.notFound();
			} else {
				synchronized (state) {
					reply = h.handle(req);
				}
			}
		} catch (ApiException e) {
			reply = Reply.fail(e.code, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.fail("SYS_000500", "服务器错误: " + e);
		}
		System.out.println("[stand-in] " + ex.getRequestMethod() + " " + path + " -> " + reply.summary);
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static String decodePath(String p) {
		try {
			return java.net.URLDecoder.decode(p.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return p;
		}
	}
}
