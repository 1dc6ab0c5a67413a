/*
 * Stand-in for the app's server, which can't be had here: the JDK's HTTP server on a free
 * loopback port, answering only what the app calls (login, the user's contracts, the newest
 * version and its package) from the users, contracts and version that its caller gives it.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
	private final HttpServer server;
	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final Map<String, List<JSONObject>> contracts = new ConcurrentHashMap<>();
	private final Map<String, String> users = new ConcurrentHashMap<>();
	private volatile JSONObject version;
	private volatile byte[] packageFile;

	public AppServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/user/login", json(form -> {
			String token = login(form.get("id"), form.get("pw"));
			return token == null ? result(false) : result(true).put("obj", new JSONObject().put("token", token));
		}));
		server.createContext("/contract/userContract.htm", json(form -> {
			String user = users.get(String.valueOf(form.get("ltoken")));
			return user == null ? result(false) : result(true).put("obj", new JSONArray(contracts.get(user)));
		}));
		server.createContext("/app/version", json(form -> version));
		server.createContext("/app/download", exchange -> send(exchange, packageFile));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void addUser(String id, String pw) {
		passwords.put(id, pw);
		contracts.put(id, new ArrayList<>());
	}

	public void addContract(String id, String cno, String profitRatio) throws JSONException {
		contracts.get(id).add(new JSONObject().put("cno", cno).put("profitRatio", profitRatio));
	}

	public void setVersion(String name, String size, String description, byte[] file) throws JSONException {
		version = new JSONObject().put("version", name).put("size", size).put("description", description);
		packageFile = file;
	}

	/** a new token for a right password, else null */
	public String login(String id, String pw) {
		if (id == null || pw == null || !pw.equals(passwords.get(id))) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		users.put(token, id);
		return token;
	}

	private interface Answer {
		JSONObject answer(Map<String, String> form) throws JSONException;
	}

	private static JSONObject result(boolean ok) throws JSONException {
		return new JSONObject().put("result", ok);
	}

	private static HttpHandler json(Answer answer) {
		return exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			try {
				JSONObject reply = answer.answer(form);
				send(exchange, reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				send(exchange, null);
			}
		};
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
}
