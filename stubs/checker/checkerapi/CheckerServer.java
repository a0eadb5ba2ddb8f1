package checkerapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app builder's checker API (Activity_Main.URL), which cannot be had here. It
 * listens on 127.0.0.1 and reads its data folder at each request: settings.properties (the
 * builder panel), feed.xml (an RSS 2.0 feed) and the files they name. GET answers 200, or the data
 * file named by the path's last part; POST answers by its form's type. Each POSTed form is kept
 * in received.
 */
public class CheckerServer {
	private static final String[] CHECK = {"ShowHtml", "ShowHtmlContent", "HiddenPage",
			"HiddenPartInHiddenPage", "ShowShare", "ShowSettings", "NewsShowPage"};
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
	private final File data;
	private final HttpServer server;

	public CheckerServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			body = answer(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}

	private byte[] answer(HttpExchange exchange) throws Exception {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		if (exchange.getRequestMethod().equals("GET")) {
			File file = new File(data, new File(exchange.getRequestURI().getPath()).getName());
			return file.isFile() ? Files.readAllBytes(file.toPath()) : "ok".getBytes();
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		received.add(form);
		Properties panel = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(data, "settings.properties")), StandardCharsets.UTF_8)) {
			panel.load(in);
		}
		List<JSONObject> items = feed(base);
		boolean showapp = Boolean.parseBoolean(panel.getProperty("showapp"));
		JSONObject reply = new JSONObject();
		switch (String.valueOf(form.get("type"))) {
		case "check":
			for (String key : CHECK)
				reply.put(key, typed(panel.getProperty(key)));
			break;
		case "get_news":
			if (!showapp)
				reply.put("AllNews", new JSONArray()).put("blocked", true);
			else
				reply.put("AllNews", items.isEmpty() ? "null" : new JSONArray(items));
			break;
		case "contact":
			boolean complete = true;
			for (String key : new String[] {"name", "mail", "phone", "text"})
				complete &= !form.getOrDefault(key, "").trim().isEmpty();
			reply.put("status", complete).put("msg", complete ? "پیام شما دریافت شد" : "همه موارد را پر کنید");
			break;
		case "rating":
			boolean valid = form.getOrDefault("rate", "").matches("[0-5]");
			reply.put("status", valid).put("msg", valid ? "از امتیاز شما سپاسگزاریم" : "امتیاز نامعتبر است");
			break;
		case "Check_Update_Notify":
			reply.put("showapp", showapp);
			for (String key : new String[] {"notify_id", "notify_title", "notify_content"})
				reply.put(key, typed(panel.getProperty(key)));
			boolean newer = Integer.parseInt(panel.getProperty("versionCode")) > Integer.parseInt(form.get("version"));
			reply.put("dllink", newer ? base + panel.getProperty("updateFile") : "");
			if (!items.isEmpty())
				reply.put("date", items.get(0).get("date")).put("title", items.get(0).get("title"));
			break;
		default:
			return null;
		}
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The feed's items, newest first as RSS lists them, each with its image as a URL on this server. */
	private List<JSONObject> feed(String base) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(data, "feed.xml")).getElementsByTagName("item");
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element item = (Element) nodes.item(i);
			items.add(new JSONObject().put("title", text(item, "title")).put("link", text(item, "link"))
					.put("date", text(item, "pubDate")).put("description", text(item, "description"))
					.put("image", base + ((Element) item.getElementsByTagName("enclosure").item(0)).getAttribute("url")));
		}
		return items;
	}

	private static String text(Element item, String tag) {
		return item.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static Object typed(String value) {
		return value.matches("true|false") ? (Object) Boolean.valueOf(value) : value.matches("\\d+") ? (Object) Integer.valueOf(value) : value;
	}
}
