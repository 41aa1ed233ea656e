/*
 * Stand-in for the app's Parse server, which cannot be had here: a small working replacement that
 * keeps its classes in memory and answers the REST calls that the Parse Android SDK makes (objects,
 * queries with equality and $nearSphere, users, pushes, files), loading its seed data at start.
 * Run: mvn -q test-compile exec:java   (listens on 127.0.0.1:1337 with stubs/seed.json)
 */
package parseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps Parse classes as in-memory maps from objectId to JSON object, and fills them from the seed
 * file at start and on each reset. It answers REST calls on one HTTP context, where route passes
 * each request, under the server's lock, to find, signUp, create or an in-place update. Pushes are
 * only recorded for a run to read.
 */
public class ParseServer {
	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Map<String, JSONObject>> classes = new LinkedHashMap<String, Map<String, JSONObject>>();
	private final List<JSONObject> pushes = new ArrayList<JSONObject>();
	private final HttpServer http;
	private final File seed;
	private final String base;

	public ParseServer(int port, String seedPath) throws IOException, JSONException {
		seed = new File(seedPath);
		base = "http://127.0.0.1:" + port + "/parse";
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/parse/", this::handle);
		reset();
		http.start();
	}

	public static void main(String[] args) throws IOException, JSONException {
		new ParseServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("Parse server stand-in on http://127.0.0.1:" + args[0] + "/parse/ with " + args[1]);
	}

	public void stop() {
		http.stop(0);
	}

	/** Drops every object and push, then loads the seed again. */
	public synchronized void reset() throws IOException, JSONException {
		classes.clear();
		pushes.clear();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		for (Iterator<String> names = data.keys(); names.hasNext();) {
			String className = names.next();
			JSONArray rows = data.getJSONArray(className);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				for (Iterator<String> keys = row.keys(); keys.hasNext();) {
					JSONObject value = row.optJSONObject(keys.next());
					if (value != null && "File".equals(value.optString("__type"))) {
						value.put("url", base + "/files/" + value.getString("name"));
					}
				}
				create(className, row);
			}
		}
	}

	/** The stored objects of a class, for a run to read. */
	public synchronized List<JSONObject> objects(String className) throws JSONException {
		List<JSONObject> copies = new ArrayList<JSONObject>();
		for (JSONObject object : table(className).values()) {
			copies.add(new JSONObject(object.toString()));
		}
		return copies;
	}

	/** Every push received so far, each as its request body. */
	public synchronized List<JSONObject> pushes() {
		return new ArrayList<JSONObject>(pushes);
	}

	/**
	 * Request headers are never read here, so no application id or session token is checked,
	 * unlike Parse Server, which rejects calls without a valid application id.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		int status;
		JSONObject answer;
		try {
			byte[] file = serveFile(exchange);
			if (file != null) {
				// Every file goes out as image/png here, whatever its kind, and uploads to files
				// reach route and get 404, unlike Parse Server, which stores uploaded files.
				send(exchange, 200, "image/png", file);
				return;
			}
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			String method = request.optString("_method", exchange.getRequestMethod());
			String path = exchange.getRequestURI().getPath().substring("/parse/".length());
			synchronized (this) {
				answer = route(method, path.split("/"), request);
			}
			status = answer.has("_status") ? (Integer) answer.remove("_status") : 200;
		} catch (JSONException e) {
			status = 400;
			answer = error(107, "Invalid JSON: " + e.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			answer = error(1, String.valueOf(e));
		}
		System.out.println("parse-server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
		send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject route(String method, String[] path, JSONObject request) throws JSONException {
		String className = null;
		String id = null;
		if (path[0].equals("classes") && path.length >= 2) {
			className = path[1];
			id = path.length > 2 ? path[2] : null;
		} else if (path[0].equals("users")) {
			className = "_User";
			id = path.length > 1 ? path[1] : null;
		} else if (path[0].equals("push") && method.equals("POST")) {
			pushes.add(request);
			System.out.println("parse-server: push " + request);
			return new JSONObject().put("result", true);
		}
		if (className == null) {
			return status(404, error(119, "Unknown route /" + String.join("/", path)));
		}
		if (id == null && method.equals("GET")) {
			return find(className, request);
		}
		if (id == null && method.equals("POST")) {
			request.remove("_method");
			// Parse Server refuses a sign-up without authData that lacks a username or password;
			// here a username is made up and no password is needed.
			return className.equals("_User") ? signUp(request) : status(201, created(create(className, request)));
		}
		JSONObject object = table(className).get(id);
		if (object == null) {
			return status(404, error(101, "Object not found."));
		}
		if (method.equals("GET")) {
			return object;
		}
		// Operation objects such as Increment or Delete are stored as given rather than applied,
		// unlike Parse Server; a DELETE request falls through to 405 here, though Parse Server
		// deletes the object.
		if (method.equals("PUT")) {
			request.remove("_method");
			for (Iterator<String> keys = request.keys(); keys.hasNext();) {
				String key = keys.next();
				object.put(key, request.get(key));
			}
			object.put("updatedAt", now());
			return new JSONObject().put("updatedAt", object.getString("updatedAt"));
		}
		return status(405, error(119, method + " is not supported here"));
	}

	/** Creates a user, or logs in the user that already holds the same auth data. */
	private JSONObject signUp(JSONObject request) throws JSONException {
		JSONObject authData = request.optJSONObject("authData");
		if (authData != null) {
			for (JSONObject user : table("_User").values()) {
				JSONObject linked = user.optJSONObject("authData");
				for (Iterator<String> types = authData.keys(); linked != null && types.hasNext();) {
					String type = types.next();
					if (linked.has(type) && linked.getJSONObject(type).optString("id")
							.equals(authData.getJSONObject(type).optString("id"))) {
						return new JSONObject(user.toString()).put("sessionToken", "r:" + newId(24));
					}
				}
			}
		}
		if (!request.has("username")) {
			request.put("username", "usuario" + newId(8));
		}
		JSONObject user = create("_User", request);
		return status(201, created(user).put("username", user.getString("username"))
				.put("sessionToken", "r:" + newId(24)));
	}

	private JSONObject find(String className, JSONObject request) throws JSONException {
		Object whereValue = request.opt("where");
		JSONObject where = whereValue instanceof String ? new JSONObject((String) whereValue)
				: whereValue instanceof JSONObject ? (JSONObject) whereValue : new JSONObject();
		List<JSONObject> results = new ArrayList<JSONObject>();
		JSONObject near = null;
		String nearKey = null;
		for (JSONObject object : table(className).values()) {
			boolean matches = true;
			for (Iterator<String> keys = where.keys(); keys.hasNext() && matches;) {
				String key = keys.next();
				Object condition = where.get(key);
				// Only $nearSphere is read; a $maxDistance in the same condition is ignored, and
				// other operators such as $in or $lt are rejected below, though Parse Server
				// supports all of them.
				if (condition instanceof JSONObject && ((JSONObject) condition).has("$nearSphere")) {
					nearKey = key;
					near = ((JSONObject) condition).getJSONObject("$nearSphere");
					matches = object.optJSONObject(key) != null;
				} else if (condition instanceof JSONObject && !((JSONObject) condition).has("__type")) {
					return status(400, error(102, "Unsupported query " + condition));
				} else {
					matches = same(object.opt(key), condition);
				}
			}
			if (matches) {
				results.add(object);
			}
		}
		String order = request.optString("order", "");
		if (!order.isEmpty()) {
			Comparator<JSONObject> comparator = null;
			for (String key : order.split(",")) {
				Comparator<JSONObject> byKey = byKey(key.startsWith("-") ? key.substring(1) : key);
				byKey = key.startsWith("-") ? byKey.reversed() : byKey;
				comparator = comparator == null ? byKey : comparator.thenComparing(byKey);
			}
			Collections.sort(results, comparator);
		}
		if (near != null) {
			final String geoKey = nearKey;
			final double lat = near.getDouble("latitude");
			final double lng = near.getDouble("longitude");
			Collections.sort(results, Comparator.comparingDouble(
					o -> distance(lat, lng, o.optJSONObject(geoKey).optDouble("latitude"), o.optJSONObject(geoKey).optDouble("longitude"))));
		}
		// The skip and count parameters are ignored here, unlike Parse Server.
		int limit = Integer.parseInt(request.optString("limit", "100"));
		JSONArray page = new JSONArray();
		for (int i = 0; i < results.size() && i < limit; i++) {
			page.put(results.get(i));
		}
		return new JSONObject().put("results", page);
	}

	private static Comparator<JSONObject> byKey(final String key) {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				Object x = a.opt(key);
				Object y = b.opt(key);
				if (x instanceof Number && y instanceof Number) {
					return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
				}
				return String.valueOf(x).compareTo(String.valueOf(y));
			}
		};
	}

	private static boolean same(Object stored, Object wanted) {
		if (stored instanceof Number && wanted instanceof Number) {
			return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
		}
		if (stored instanceof JSONObject && wanted instanceof JSONObject) {
			return stored.toString().equals(wanted.toString());
		}
		return stored != null && stored.equals(wanted);
	}

	/** Great-circle distance in radians. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * Math.asin(Math.sqrt(a));
	}

	private JSONObject create(String className, JSONObject fields) throws JSONException {
		String date = now();
		fields.put("objectId", newId(10)).put("createdAt", date).put("updatedAt", date);
		table(className).put(fields.getString("objectId"), fields);
		return fields;
	}

	private static JSONObject created(JSONObject object) throws JSONException {
		return new JSONObject().put("objectId", object.getString("objectId")).put("createdAt", object.getString("createdAt"));
	}

	private Map<String, JSONObject> table(String className) {
		Map<String, JSONObject> table = classes.get(className);
		if (table == null) {
			table = new LinkedHashMap<String, JSONObject>();
			classes.put(className, table);
		}
		return table;
	}

	private byte[] serveFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!exchange.getRequestMethod().equals("GET") || !path.startsWith("/parse/files/")) {
			return null;
		}
		File file = new File(new File(seed.getAbsoluteFile().getParentFile(), "files"), new File(path).getName());
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject status(int status, JSONObject answer) throws JSONException {
		return answer.put("_status", status);
	}

	private String newId(int length) {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < length; i++) {
			id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
		}
		return id.toString();
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
