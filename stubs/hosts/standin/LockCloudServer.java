/*
 * Stand-in for the lock cloud: its HTTPS API at www.lockcloud.example:8080/jyapi (the twelve calls
 * of com.jalnorix.sdk.JYYLSDKPost) and the update-XML host update.example:8080, served by this one
 * server on 127.0.0.1, with the key and certificate that the JVM's javax.net.ssl.keyStore names
 * (surefire sets src/test/resources/standin-tls.p12, which is also the app's trustStore). The real cloud commands other machines (an SMS gateway, the push service),
 * so this is a plain stand-in: it keeps accounts, devices, shares and messages in memory, prints
 * the SMS codes it would send, and computes each reply from what it was sent and what it holds.
 * The app's host names reach it through a hosts file (-Djdk.net.hosts.file); the URLs stay as the
 * code has them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockCloudServer {
	/** The update XML that MainActivity fetches, at https://update.example:8080 + this path. */
	public static final String UPDATE_XML_PATH = "/jyapi/app/update_jyyl_new.xml";

	private static class Account {
		String password;
		String token;
		final Set<String> oldTokens = new HashSet<>();
		/** By device id, each in the deviceList shape {name, id, type, permission, net, piroed, state}. */
		final Map<String, JSONObject> devices = new LinkedHashMap<>();
		/** Shares this account made, by touserId + " " + deviceId, each in the shareList shape. */
		final Map<String, JSONObject> shares = new LinkedHashMap<>();
		/** Messages not fetched yet, each in the msglist shape {id, type, from, time, msg, url}. */
		final List<JSONObject> messages = new ArrayList<>();
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private final HttpsServer server;
	private int nextMessageId = 1;
	private String updateVersion;
	private String updateApkUrl;

	public LockCloudServer(int port) throws IOException {
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.lockcloud.example"), port), 0);
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		server.createContext("/", this::handle);
	}

	public LockCloudServer() throws IOException {
		this(8080);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new LockCloudServer(port).start();
		System.out.println("[lockcloud] listening on " + InetAddress.getByName("www.lockcloud.example").getHostAddress() + ":" + port);
	}

	// ---- hooks for tests and the start command ----

	/** The SMS code last sent to this phone number, as the phone would have received it. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** An account as register would make it, without the SMS round. */
	public synchronized void addAccount(String phone, String password) {
		accounts.computeIfAbsent(phone, k -> new Account()).password = password;
	}

	/** The devices the cloud holds for an account (a copy of the list, the same objects). */
	public synchronized JSONArray devices(String userId) {
		return new JSONArray(accounts.get(userId).devices.values());
	}

	/** A system notice for the account's next message fetch. */
	public synchronized void addNotice(String userId, String text) {
		queue(accounts.get(userId), "SYSTEMNOTIFY", "system", text, "");
	}

	/** A broadcast for the account's next message fetch; the screens read title, brief and imagurl. */
	public synchronized void addBroadcast(String userId, String title, String brief, String imageUrl, String url) {
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("title", title);
		msg.put("brief", brief);
		msg.put("imagurl", imageUrl);
		queue(accounts.get(userId), "SYSTEMBRODCASTER", "system", new JSONObject(msg).toString(), url);
	}

	/** The version and apk URL the update XML announces; with no version set it answers 404. */
	public synchronized void setUpdate(String version, String apkUrl) {
		updateVersion = version;
		updateApkUrl = apkUrl;
	}

	/** Serves these bytes at this URL path (an apk for the update, for instance). */
	public synchronized void serveFile(String path, byte[] body) {
		files.put(path, body);
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith(".do")) {
			String query = ex.getRequestURI().getQuery();
			String action = query == null ? "" : query.replaceFirst("^(.*&)?action=([^&]*).*$", "$2");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject reply;
			try {
				reply = answer(action, new JSONObject(body));
			} catch (JSONException | RuntimeException e) {
				reply = error(10008, "bad request: " + e.getMessage());
			}
			System.out.println("[lockcloud] " + action + " " + body + " -> " + reply);
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals(UPDATE_XML_PATH) && updateVersion != null) {
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n\t<version>" + xmlText(updateVersion)
					+ "</version>\n\t<url>" + xmlText(updateApkUrl) + "</url>\n</info>\n";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
		} else if (files.containsKey(path)) {
			send(ex, 200, "application/vnd.android.package-archive", files.get(path));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String xmlText(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- the API ----

	/** Each reply carries error_code and error_msg, and on success the fields its task reads. */
	private JSONObject answer(String action, JSONObject req) throws JSONException {
		String userId = req.optString("userId", null);
		Account user = userId == null ? null : accounts.get(userId);
		switch (action) {
		case "ApigetRegisterMsmcode":
			return smsCode(req, false);
		case "ApigetresetaccountMsmcode":
			return smsCode(req, true);
		case "ApiregisterUser":
			if (user != null) {
				return error(10003, "number already registered");
			}
			if (!smsCodeMatches(userId, req)) {
				return error(10006, "wrong sms code");
			}
			addAccount(userId, req.getString("password"));
			return ok();
		case "ApiresetAccount":
			if (user == null) {
				return error(10005, "no account for this number");
			}
			if (!smsCodeMatches(userId, req)) {
				return error(10006, "wrong sms code");
			}
			user.password = req.getString("password");
			return ok();
		case "ApiuserLogin":
			if (user == null || !user.password.equals(req.optString("password", null))) {
				return error(10002, "wrong account or password");
			}
			if (user.token != null) {
				user.oldTokens.add(user.token);
			}
			user.token = UUID.randomUUID().toString().replace("-", "");
			return ok().put("accessToken", user.token);
		}
		if (user == null) {
			return error(10001, "unknown user");
		}
		switch (action) {
		case "ApiupdateDeiveList":
			return updateDevices(user, req.getString("action"), req.getJSONArray("devices"));
		case "ApigetDeiveList":
			return ok().put("deviceList", new JSONArray(user.devices.values()));
		case "ApigetShareList":
			return ok().put("shareList", new JSONArray(user.shares.values()));
		case "ApimatchContacts":
			JSONObject tokenError = tokenError(user, req.optString("accessToken", null));
			if (tokenError != null) {
				return tokenError;
			}
			JSONArray asked = req.getJSONArray("contacts");
			JSONArray found = new JSONArray();
			for (int i = 0; i < asked.length(); i++) {
				if (accounts.containsKey(asked.getJSONObject(i).getString("usernumber"))) {
					found.put(new JSONObject().put("usernumber", asked.getJSONObject(i).getString("usernumber")));
				}
			}
			return ok().put("contacts", found);
		case "ApipushMessage":
			return push(userId, user, req.getString("action"), new JSONObject(req.getString("key")));
		case "ApigetMessage":
			tokenError = tokenError(user, req.optString("accessToken", null));
			if (tokenError != null) {
				return tokenError;
			}
			JSONArray msglist = new JSONArray(user.messages);
			user.messages.clear();
			return ok().put("msglist", msglist);
		case "ApiHandOverMgPermisson":
			return handover(userId, user, req.optString("toUserId", null), req.getJSONArray("devices"));
		default:
			return error(10008, "unknown action " + action);
		}
	}

	/** Sends (prints and keeps) a six-digit code to a well-formed number: a new one to register, an account's to reset. */
	private JSONObject smsCode(JSONObject req, boolean reset) throws JSONException {
		String phone = req.optString("phone", "");
		String region = req.optString("region", "").replace("+", "");
		if (!phone.matches(region.isEmpty() || region.equals("86") ? "1\\d{10}" : "\\d{5,15}")) {
			return error(10004, "malformed phone number");
		}
		if (reset && !accounts.containsKey(phone)) {
			return error(10005, "no account for this number");
		}
		if (!reset && accounts.containsKey(phone)) {
			return error(10003, "number already registered");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[lockcloud] SMS to +" + (region.isEmpty() ? "86" : region) + " " + phone + ": your code is " + code);
		return ok();
	}

	private boolean smsCodeMatches(String phone, JSONObject req) {
		return phone != null && smsCodes.containsKey(phone) && smsCodes.get(phone).equals(req.optString("smsCode", null));
	}

	/** Null for the account's current token; 30003 for a token a later login replaced. */
	private JSONObject tokenError(Account user, String token) throws JSONException {
		if (token != null && token.equals(user.token)) {
			return null;
		}
		return user.oldTokens.contains(token) ? error(30003, "logged in elsewhere") : error(10007, "invalid access token");
	}

	/** "insert" adds or replaces each device by id, "delet" removes each. */
	private JSONObject updateDevices(Account user, String action, JSONArray devices) throws JSONException {
		if (!action.equals("insert") && !action.equals("delet")) {
			return error(10008, "unknown device action " + action);
		}
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.getJSONObject(i);
			if (action.equals("insert")) {
				user.devices.put(device.getString("id"), device);
			} else {
				user.devices.remove(device.getString("id"));
			}
		}
		return ok();
	}

	/**
	 * PUSHKEY, PUSHBLACKLIST and PUSHWHITELIST record the owner's share of each dlist device with
	 * each flist account (status "0", "1", "0"), give or update the device in that account's list,
	 * and queue it a KEY, BLACKKEY or WHITEKEY message. CLEARSHARELIST drops the owner's shares
	 * with each flist account and blacklists those devices for it as PUSHBLACKLIST does.
	 */
	private JSONObject push(String from, Account owner, String action, JSONObject key) throws JSONException {
		JSONArray users = new JSONArray(key.getString("flist"));
		JSONArray devices = new JSONArray(key.getString("dlist"));
		String stime = key.getString("stime");
		String etime = key.getString("etime");
		boolean clear = action.equals("CLEARSHARELIST");
		String type = action.equals("PUSHKEY") ? "KEY" : action.equals("PUSHBLACKLIST") || clear ? "BLACKKEY"
				: action.equals("PUSHWHITELIST") ? "WHITEKEY" : null;
		if (type == null) {
			return error(10008, "unknown push action " + action);
		}
		for (int i = 0; i < users.length(); i++) {
			if (!accounts.containsKey(users.getJSONObject(i).getString("unb"))) {
				return error(10005, "no account for " + users.getJSONObject(i).getString("unb"));
			}
		}
		String state = "BLACKKEY".equals(type) ? "1" : "0";
		for (int i = 0; i < users.length(); i++) {
			String toId = users.getJSONObject(i).getString("unb");
			Account to = accounts.get(toId);
			JSONArray named = devices;
			if (clear) {
				named = new JSONArray();
				for (Iterator<JSONObject> shares = owner.shares.values().iterator(); shares.hasNext();) {
					JSONObject share = shares.next();
					if (share.optString("touserId").equals(toId)) {
						named.put(new JSONObject().put("dnb", share.getString("deviceId")).put("dnm", share.getString("devicename"))
								.put("type", share.getString("devicetype")).put("dnet", share.getString("ntype"))
								.put("permission", share.getString("permission")));
						shares.remove();
					}
				}
			}
			for (int x = 0; x < named.length(); x++) {
				JSONObject d = named.getJSONObject(x);
				String id = d.getString("dnb");
				if (!clear) {
					owner.shares.put(toId + " " + id, new JSONObject().put("deviceId", id).put("devicename", d.getString("dnm"))
							.put("devicetype", d.getString("type")).put("ntype", d.getString("dnet"))
							.put("touserId", toId).put("tousername", users.getJSONObject(i).optString("unm", toId))
							.put("permission", d.getString("permission")).put("starttime", stime).put("endtime", etime)
							.put("updatetime", now()).put("status", state));
				}
				to.devices.put(id, new JSONObject().put("name", d.getString("dnm")).put("id", id).put("type", d.getString("type"))
						.put("permission", d.getString("permission")).put("net", d.getString("dnet"))
						.put("piroed", stime + "-" + etime).put("state", state));
			}
			queue(to, type, from, new JSONObject().put("dlist", named).put("stime", stime).put("etime", etime).toString(), "");
		}
		return ok();
	}

	/**
	 * Moves each device from the owner's list (or as the request names it) to the new manager's,
	 * with permission "0" and no period, drops the owner's shares of it, and queues a HANDOVER
	 * message for the new manager.
	 */
	private JSONObject handover(String from, Account owner, String toUserId, JSONArray devices) throws JSONException {
		Account to = toUserId == null ? null : accounts.get(toUserId);
		if (to == null) {
			return error(10005, "no account for this number");
		}
		List<String> names = new ArrayList<>();
		for (int i = 0; i < devices.length(); i++) {
			JSONObject d = devices.getJSONObject(i);
			String id = d.getString("id");
			JSONObject held = owner.devices.remove(id);
			JSONObject moved = held != null ? held : new JSONObject().put("name", d.optString("name")).put("id", id)
					.put("type", d.optString("type")).put("net", d.optString("net"));
			to.devices.put(id, moved.put("permission", "0").put("state", "0").put("piroed", "0000/00/00-0000/00/00"));
			owner.shares.values().removeIf(share -> share.optString("deviceId").equals(id));
			names.add("[" + moved.optString("name") + "]");
		}
		queue(to, "HANDOVER", from, "管理员[" + from + "]将" + String.join(",", names) + "设备的管理权限移交给了您", "");
		return ok();
	}

	private void queue(Account to, String type, String from, String msg, String url) {
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("id", nextMessageId++);
		message.put("type", type);
		message.put("from", from);
		message.put("time", now());
		message.put("msg", msg);
		message.put("url", url);
		to.messages.add(new JSONObject(message));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject ok() {
		return error(0, "ok");
	}

	private static JSONObject error(int code, String msg) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("error_code", code);
		reply.put("error_msg", msg);
		return new JSONObject(reply);
	}
}
