/*
 * Stand-in for the maker's update server (https://updates.example), which can't be had here. It
 * answers A4UDownloader's update.php from the apps in apps.json beside it, serves each app's icon,
 * a square of its own colour, at /imgs/pic<id>, and takes BugReportMessage's bugreport.php,
 * keeping each report's form fields, in order, in REPORTS. It speaks HTTPS on port 443 of
 * 127.0.0.1 with the self-signed certificate for updates.example in updates.p12 beside it; the
 * hosts file beside it points updates.example there (-Djdk.net.hosts.file), and the test JVM
 * trusts that certificate (-Djavax.net.ssl.trustStore).
 */
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer implements HttpHandler {

	public static final String HOST = "127.0.0.1";
	public static final int PORT = 443;
	private static final char[] KEYSTORE_PASSWORD = "updates".toCharArray();
	private static final String UPDATE_PATH = "/mobile/update.php";
	private static final String ICON_PATH = "/imgs/pic";
	private static final String REPORT_PATH = "/mobile/bugreport.php";
	private static final int ICON_SIZE = 48;

	/** The bug reports received, each its form fields in the order they were sent. */
	public static final List<Map<String, String>> REPORTS = new CopyOnWriteArrayList<Map<String, String>>();

	private static HttpsServer server;
	private final JSONArray apps;

	private UpdateServer(JSONArray apps) {
		this.apps = apps;
	}

	/** Starts the server once; a server already on the port is taken as this one. */
	public static synchronized void start() throws Exception {
		if (server != null) return;
		InputStream in = UpdateServer.class.getResourceAsStream("apps.json");
		JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		in = UpdateServer.class.getResourceAsStream("updates.p12");
		keys.load(in, KEYSTORE_PASSWORD);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEYSTORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		try {
			server = HttpsServer.create(new InetSocketAddress(HOST, PORT), 0);
		} catch (BindException e) {
			return;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", new UpdateServer(data.getJSONArray("apps")));
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals(UPDATE_PATH)) {
				answer(exchange, 200, "application/json", update(parseForm(exchange)).toString().getBytes("UTF-8"));
			} else if (path.equals(REPORT_PATH)) {
				REPORTS.add(parseForm(exchange));
				answer(exchange, 200, "text/plain", new byte[0]);
			} else if (path.startsWith(ICON_PATH) && findApp("_id", path.substring(ICON_PATH.length())) != null) {
				answer(exchange, 200, "image/png", iconPng(Integer.parseInt(path.substring(ICON_PATH.length()))));
			} else {
				answer(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (JSONException e) {
			answer(exchange, 500, "text/plain", new byte[0]);
		}
	}

	/**
	 * For myself=1 the app is found by Package, else by appid. It is sent (type 1) with its
	 * translations when its version is newer than the one asked with, else type is 0.
	 */
	private JSONObject update(Map<String, String> form) throws JSONException {
		JSONObject app = "1".equals(form.get("myself")) ? findApp("Package", form.get("Package"))
				: findApp("_id", form.get("appid"));
		int askedVersion = form.containsKey("ver") ? Integer.parseInt(form.get("ver")) : 0;
		JSONObject out = new JSONObject();
		boolean newer = app != null && app.getInt("Version") > askedVersion;
		out.put("result", new JSONObject().put("type", newer ? 1 : 0));
		if (newer) {
			JSONObject desc = new JSONObject(app.toString());
			JSONArray trans = (JSONArray) desc.remove("trans");
			for (int i = 0; i < trans.length(); i++) {
				trans.getJSONObject(i).put("_id", app.getInt("_id"));
			}
			out.put("app", desc);
			out.put("trans", trans);
		}
		return out;
	}

	private JSONObject findApp(String key, String value) throws JSONException {
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			if (app.getString(key).equals(value)) return app;
		}
		return null;
	}

	/** The request's form fields, in the order they were sent. */
	private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** An ICON_SIZE-pixel square whose colour the app's id picks, so that the apps' icons differ. */
	private static byte[] iconPng(int id) throws IOException {
		int[] pixels = new int[ICON_SIZE * ICON_SIZE];
		Arrays.fill(pixels, Color.HSBtoRGB(id * 0.3f, 0.7f, 0.8f));
		BufferedImage icon = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_RGB);
		icon.setRGB(0, 0, ICON_SIZE, ICON_SIZE, pixels, 0, ICON_SIZE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(icon, "png", out);
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
