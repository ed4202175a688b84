package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the bank server (a sign-in service, outside code). It listens on 127.0.0.1 and
 * answers the requests the client's Java code makes, from the files of a data directory
 * (stubs/bankserver/data):
 * StaticResourceServlet (the start-up config JSON), CpadMenuServlet (the menu JSON of an itemId,
 * sent in GBK), ICBCHttpSourceServlet (the pictures of iPadPicPath), AsynGetDataServlet (the menu
 * statistics, counted), and any other path as a file of the directory (menu icons, pages; HEAD too).
 */
public class BankServer implements HttpHandler {

	private final File dataDir;
	private final HttpServer server;
	/** Menu ids reported to AsynGetDataServlet, with their counts. */
	public final Map<String, Integer> menuClicks = new HashMap<String, Integer>();

	public BankServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The address the client is pointed at through CoolPadState.setServerUrl. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		File file;
		Charset charset = null;
		if (path.equals("/servlet/StaticResourceServlet")) {
			file = new File(dataDir, "StaticResourceServlet.json");
		} else if (path.equals("/servlet/CpadMenuServlet")) {
			file = new File(dataDir, "CpadMenuServlet/" + itemFile(query.get("itemId")) + ".json");
			charset = Charset.forName("GBK");
		} else if (path.equals("/servlet/ICBCHttpSourceServlet")) {
			file = new File(dataDir, query.get("urlName") + "/" + query.get("image"));
		} else if (path.equals("/servlet/AsynGetDataServlet")) {
			synchronized (menuClicks) {
				menuClicks.merge(String.valueOf(query.get("MENUID")), 1, Integer::sum);
			}
			send(exchange, 200, new byte[0]);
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

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return map;
	}
}
