package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the SMS Center server (host code): an HTTP server on 127.0.0.1 answering
 * smscenter.php?operation=... in the <key>name</key><string>value</string> form the app parses.
 * It keeps in memory one account per number (at most two devices, each confirmed with a code the
 * service would text), monthly free quotas that sending spends, purchases, and the sent posts with
 * their delivery state.
 */
public class SmsCenterServer implements HttpHandler {
	public static final int FREE_SMS = 10, FREE_SMS_SNG = 3, FREE_SMS_FLASH = 5;
	/** The numbers served, by region: a pattern of the number's digits, then its region. */
	private static final String[][] MASKS = { { "79[0-9]{9}", "ru" }, { "77[0-9]{9}", "sng" },
			{ "99[4|8|5|6|2][0-9]{8}", "sng" }, { "37[4|5|2|1|0|3][0-9]{8}", "sng" }, { "380[0-9]{8}", "sng" } };
	private static final String[][] TARIFFS = { { "sms100", "100 SMS по России", "30 руб." },
			{ "unlim30", "Безлимит на 30 дней", "99 руб." }, { "noad30", "Без рекламы на 30 дней", "15 руб." } };
	private static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy");

	/** A sent message, one per number; state is unknown until the network reports one. */
	public static class Post {
		public String id, number, text, state = "unknown";
		public boolean flash;
	}

	static class Account {
		String number, activeTo = "", noAdTo = "";
		int smsLeft = FREE_SMS, smsLeftSng = FREE_SMS_SNG, smsLeftFlash = FREE_SMS_FLASH, month = month();
		boolean blocked;
		final HashSet<String> devices = new HashSet<String>(), orders = new HashSet<String>();
		final HashMap<String, String> codes = new HashMap<String, String>();
	}

	private final HttpServer http;
	private final HashMap<String, Account> accounts = new HashMap<String, Account>();
	public final LinkedHashMap<String, Post> posts = new LinkedHashMap<String, Post>();
	private int lastPost = 1000;
	/** While true no request gets an answer, as when the network is down. */
	public volatile boolean offline;

	public SmsCenterServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/smscenter.php", this);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The confirmation code last made for a number, as the service texts it to that phone. */
	public synchronized String codeFor(String number) {
		Account account = accounts.get(number);
		return account == null || account.codes.isEmpty() ? null : account.codes.values().iterator().next();
	}

	public synchronized void block(String number) {
		accounts.get(number).blocked = true;
	}

	/** The network reports the post's state: "delivered" or "expiried". */
	public synchronized void report(String postId, String state) {
		posts.get(postId).state = state;
	}

	public void handle(HttpExchange exchange) throws IOException {
		if (offline) {
			exchange.close();
			return;
		}
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		byte[] body = answer(query).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	synchronized String answer(Map<String, String> q) throws UnsupportedEncodingException {
		String operation = q.get("operation"), device = q.get("deviceid");
		Map<String, String> a = new LinkedHashMap<String, String>();
		if ("hello".equals(operation))
			return xml(ok(a, "info", "127.0.0.1:" + getPort()));
		if ("getpattern".equals(operation)) {
			StringBuilder array = new StringBuilder("<plist><array>");
			for (String[] mask : MASKS)
				array.append("<string>").append(mask[0]).append("</string><string>").append(mask[1]).append("</string>");
			return array.append("</array></plist>").toString();
		}
		if ("registration".equals(operation) || "registration.end".equals(operation)) {
			String number = q.get("unum");
			if (number == null || region(number) == null)
				return xml(error(a, "Bad unum"));
			Account account = accounts.get(number);
			if (account == null)
				accounts.put(number, account = new Account());
			account.number = number;
			if (account.devices.size() >= 2 && !account.devices.contains(device))
				return xml(error(a, "Device limit is reached"));
			if (operation.equals("registration")) {
				account.codes.put(device, String.format("%04d", new Random().nextInt(10000)));
				return xml(ok(a, "info", "code sent"));
			}
			if (!q.get("pwd").equals(account.codes.get(device)))
				return xml(error(a, "Bad Pwd"));
			account.codes.remove(device);
			account.devices.add(device);
			return xml(state(account, ok(a, "usernumber", number)));
		}
		Account account = null;
		for (Account each : accounts.values())
			if (each.devices.contains(device))
				account = each;
		if (account == null) {
			for (Account each : accounts.values())
				if (each.codes.containsKey(device))
					return xml(error(a, "Accaunt INACTIVE"));
			return xml(error(a, "Bad Auth"));
		}
		if (account.month != month()) {
			account.month = month();
			account.smsLeft = Math.max(account.smsLeft, FREE_SMS);
			account.smsLeftSng = Math.max(account.smsLeftSng, FREE_SMS_SNG);
			account.smsLeftFlash = Math.max(account.smsLeftFlash, FREE_SMS_FLASH);
		}
		if (account.blocked)
			return xml(state(account, error(a, "Accaunt BLOCKED")));
		if ("settoken".equals(operation)) {
			ok(a, "usernumber", account.number);
			a.put("inforevision", "0");
			a.put("maskrevision", "1");
			return xml(state(account, a));
		}
		if ("send".equals(operation))
			return xml(send(account, q, state(account, a)));
		if ("check".equals(operation)) {
			ok(a, "info", "");
			for (String id : q.get("posts").split(","))
				a.put(id, posts.containsKey(id) ? posts.get(id).state : "unknown IPostID");
			return xml(a);
		}
		if ("tarifandroid".equals(operation)) {
			ok(a, "Count", String.valueOf(TARIFFS.length));
			for (int i = 0; i < TARIFFS.length; i++) {
				String until = TARIFFS[i][0].equals("unlim30") ? account.activeTo : TARIFFS[i][0].equals("noad30") ? account.noAdTo : "";
				a.put("description_" + (i + 1), TARIFFS[i][1]);
				a.put("price_" + (i + 1), TARIFFS[i][2]);
				// a period is renewed only in its last five days
				a.put("buyaccess_" + (i + 1), daysLeft(until) > 5 ? "NO" : "YES");
				a.put("productID_" + (i + 1), TARIFFS[i][0]);
			}
			return xml(a);
		}
		if ("androidpay".equals(operation)) {
			String order = q.get("orderid"), product = q.get("productid");
			if (account.orders.contains(order))
				return xml(error(a, "Already activated"));
			if (!"0".equals(q.get("purchasestate")))
				return xml(error(a, "Not purchased"));
			account.orders.add(order);
			if (product.equals("sms100"))
				account.smsLeft += 100;
			else if (product.equals("unlim30"))
				account.activeTo = extend(account.activeTo);
			else
				account.noAdTo = extend(account.noAdTo);
			return xml(state(account, ok(a, "info", order)));
		}
		if ("device.del".equals(operation)) {
			account.devices.remove(device);
			return xml(ok(a, "info", ""));
		}
		return xml(error(a, "Bad operation"));
	}

	/** Spends the quota of each number's region; numbers outside the regions or the quota are refused. */
	private Map<String, String> send(Account account, Map<String, String> q, Map<String, String> a)
			throws UnsupportedEncodingException {
		String key = q.get("string");
		String text = URLDecoder.decode(unXor(q.get("msg"), key), "UTF-8");
		boolean flash = "7".equals(q.get("kind"));
		List<String> accepted = new ArrayList<String>();
		for (String number : unXor(q.get("unums"), key).split("[;,]")) {
			String region = region(number);
			boolean ru = "ru".equals(region), sng = "sng".equals(region);
			if (ru && daysLeft(account.activeTo) >= 0)
				accepted.add(number);
			else if (ru && flash && account.smsLeftFlash > 0) {
				account.smsLeftFlash--;
				accepted.add(number);
			} else if (ru && !flash && account.smsLeft > 0) {
				account.smsLeft--;
				accepted.add(number);
			} else if (sng && account.smsLeftSng > 0) {
				account.smsLeftSng--;
				accepted.add(number);
			}
		}
		if (accepted.isEmpty())
			return error(a, "No SMS left");
		ok(a, "info", "");
		for (String number : accepted) {
			Post post = new Post();
			post.id = String.valueOf(++lastPost);
			post.number = number;
			post.text = text;
			post.flash = flash;
			posts.put(post.id, post);
			a.put(number, post.id);
		}
		return a;
	}

	private static String region(String number) {
		for (String[] mask : MASKS)
			if (number.replaceAll("[^0-9]", "").matches(mask[0]))
				return mask[1];
		return null;
	}

	/** base64, then XOR with the request's key: the app's transport encoding. */
	private static String unXor(String base64, String key) {
		byte[] bytes = java.util.Base64.getDecoder().decode(base64);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
			text.append((char) ((bytes[i] ^ key.charAt(i % key.length())) & 0xff));
		return text.toString();
	}

	private static Map<String, String> state(Account account, Map<String, String> a) {
		a.put("activeto", daysLeft(account.activeTo) >= 0 ? account.activeTo : "");
		a.put("smsleft", String.valueOf(account.smsLeft));
		a.put("smsleftsng", String.valueOf(account.smsLeftSng));
		a.put("smsleftflash", String.valueOf(account.smsLeftFlash));
		a.put("noadto", daysLeft(account.noAdTo) >= 0 ? account.noAdTo : "");
		return a;
	}

	private static Map<String, String> ok(Map<String, String> a, String key, String value) {
		a.put("status", "OK");
		a.put(key, value);
		return a;
	}

	private static Map<String, String> error(Map<String, String> a, String info) {
		a.put("status", "ERROR");
		a.put("info", info);
		return a;
	}

	private static String xml(Map<String, String> a) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist><dict>");
		for (Map.Entry<String, String> e : a.entrySet())
			xml.append("<key>").append(e.getKey()).append("</key><string>").append(e.getValue()).append("</string>");
		return xml.append("</dict></plist>").toString();
	}

	private static int month() {
		return Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
	}

	/** Whole days from today to a dd.MM.yyyy date; -1 for none or a past one. */
	private static long daysLeft(String day) {
		try {
			return Math.max(-1, (DAY.parse(day).getTime() - DAY.parse(DAY.format(new Date())).getTime()) / 86400000L);
		} catch (ParseException e) {
			return -1;
		}
	}

	/** 30 days more, from the period's end or from today when it has ended. */
	private static String extend(String until) {
		Calendar end = Calendar.getInstance();
		if (daysLeft(until) >= 0)
			end.add(Calendar.DAY_OF_MONTH, (int) daysLeft(until));
		end.add(Calendar.DAY_OF_MONTH, 30);
		return DAY.format(end.getTime());
	}
}
