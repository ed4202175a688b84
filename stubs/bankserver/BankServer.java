package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the bank server (a sign-in service, outside code). It listens on 127.0.0.1 and
 * answers the requests the client's Java code makes, from the files of a data directory
 * (stubs/bankserver/data):
 * StaticResourceServlet (the start-up config JSON), CpadMenuServlet (the menu JSON of an itemId,
 * or else of the list holding it, sent in GBK), ICBCHttpSourceServlet (the pictures of iPadPicPath),
 * AsynGetDataServlet (the menu statistics, counted), ICBCIpadMapServlet (the branches and ATMs of ICBCIpadMapServlet.json
 * within a range of a place, or matching a key, as XML; or ICBCIpadMapServlet.xml as it is, when there is one) and
 * any other path as a file of the directory (menu icons, pages; HEAD too). Over https it uses the self-signed
 * certificate data/bank.p12 (for 127.0.0.1), which the start and the tests make the JVM trust (javax.net.ssl.trustStore).
 */
public class BankServer implements HttpHandler {

	private final File dataDir;
	private final HttpServer server;
	/** Menu ids reported to AsynGetDataServlet, with their counts. */
	public final Map<String, Integer> menuClicks = new HashMap<String, Integer>();
	/** The session id each menu list was last asked for with, by itemId. */
	public final Map<String, String> menuSessions = new HashMap<String, String>();

	public BankServer(File dataDir, boolean https) throws Exception {
		this.dataDir = dataDir;
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
		if (https) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(new FileInputStream(new File(dataDir, "bank.p12")), PASSWORD.toCharArray());
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			HttpsServer secure = HttpsServer.create(address, 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(context));
			server = secure;
		} else {
			server = HttpServer.create(address, 0);
		}
		server.createContext("/", this);
		server.start();
	}

	/** Makes this JVM trust the server's certificate, as a device that has it installed. */
	public static void trust(File dataDir) {
		System.setProperty("javax.net.ssl.trustStore", new File(dataDir, "bank.p12").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	private static final String PASSWORD = "bankserver";

	/** The address the client is pointed at through CoolPadState.setServerUrl. */
	public String url() {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery(), path.equals("/servlet/ICBCIpadMapServlet") ? "GBK" : "UTF-8");
		File file;
		Charset charset = null;
		if (path.equals("/servlet/StaticResourceServlet")) {
			file = new File(dataDir, "StaticResourceServlet.json");
		} else if (path.equals("/servlet/CpadMenuServlet")) {
			menuSessions.put(query.get("itemId"), query.get("dse_sessionId"));
			file = menuFile(query.get("itemId"));
			charset = Charset.forName("GBK");
		} else if (path.equals("/servlet/ICBCHttpSourceServlet")) {
			file = new File(dataDir, query.get("urlName") + "/" + query.get("image"));
		} else if (path.equals("/servlet/AsynGetDataServlet")) {
			synchronized (menuClicks) {
				menuClicks.merge(String.valueOf(query.get("MENUID")), 1, Integer::sum);
			}
			send(exchange, 200, new byte[0]);
			return;
		} else if (path.equals("/servlet/ICBCIpadMapServlet")) {
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			File answer = new File(dataDir, "ICBCIpadMapServlet.xml");
			send(exchange, 200, answer.isFile() ? Files.readAllBytes(answer.toPath()) : searchTerminals(query).getBytes(StandardCharsets.UTF_8));
			return;
		} else {
			file = new File(dataDir, "files" + path);
		}
		if (!file.isFile() || path.contains("..")) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		if (file.getName().endsWith(".json")) {
			charset = charset == null ? StandardCharsets.UTF_8 : charset;
			body = new String(body, StandardCharsets.UTF_8).getBytes(charset);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=" + charset.name());
		}
		send(exchange, 200, body);
	}

	// a menu id with no list of its own gets the list that holds it, with its siblings
	private File menuFile(String itemId) throws IOException {
		File file = new File(dataDir, "CpadMenuServlet/" + itemFile(itemId) + ".json");
		File[] lists = new File(dataDir, "CpadMenuServlet").listFiles();
		for (int i = 0; !file.isFile() && lists != null && i < lists.length; i++) {
			if (new String(Files.readAllBytes(lists[i].toPath()), StandardCharsets.UTF_8).contains("\"id\":\"" + itemId + "\"")) {
				file = lists[i];
			}
		}
		return file;
	}

	// itemId "" is the root of a logged-in session
	private static String itemFile(String itemId) {
		return itemId == null || itemId.isEmpty() ? "ROOT" : itemId.replaceAll("[^A-Za-z0-9_]", "_");
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	/** The terminals within range (in degrees) of the place, and for method=searchByRange holding searchKey. */
	private String searchTerminals(Map<String, String> query) throws IOException {
		double lng = Double.parseDouble(query.get("longitude"));
		double lat = Double.parseDouble(query.get("latitude"));
		double range = Double.parseDouble(query.get("range"));
		String key = "searchByRange".equals(query.get("method")) ? query.get("searchKey") : null;
		StringBuilder records = new StringBuilder();
		int count = 0;
		String text = new String(Files.readAllBytes(new File(dataDir, "ICBCIpadMapServlet.json").toPath()), StandardCharsets.UTF_8);
		for (Object item : JSON.parseArray(text)) {
			JSONObject terminal = (JSONObject) item;
			boolean near = Math.abs(terminal.getDoubleValue("lat") - lat) <= range
					&& Math.abs(terminal.getDoubleValue("lng") - lng) <= range;
			boolean matches = key == null || terminal.getString("title").contains(key)
					|| terminal.getString("address").contains(key);
			if (near && matches) {
				count++;
				records.append("<Map>");
				// the client reads the latitude from "longitude" and the longitude from "latitude"
				field(records, "longitude", terminal.getString("lat"));
				field(records, "latitude", terminal.getString("lng"));
				for (String name : terminal.keySet()) {
					if (!name.equals("lat") && !name.equals("lng")) {
						field(records, name, terminal.getString(name));
					}
				}
				records.append("</Map>");
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Map><Field id=\"count\">" + count + "</Field>" + records + "</Map>";
	}

	private static void field(StringBuilder out, String id, String value) {
		out.append("<Field id=\"").append(id).append("\">")
				.append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</Field>");
	}

	private static Map<String, String> parseQuery(String raw, String charset) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
			}
		}
		return map;
	}
}
