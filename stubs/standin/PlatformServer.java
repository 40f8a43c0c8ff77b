/*
 * A stand-in for the game platform's API server: sign-in, profile, push, billing verification, logs and the
 * customer-center page. Tests and the example program start it in-process and reach it through the SDK's DEV
 * settings (server 127.0.0.1:<port>, URL prefix "/api"). It follows the platform API contract and keeps all
 * state in memory. It is not the real server.
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlatformServer {
	private static final String PREFIX = "/api";
	private static final String HELP_PATH = "/matrix/www/mobile/help";
	private static final String APP = "app", TOKEN = "token", ANY = "any";
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final long THIRTY_DAYS = 30L * 24 * 60 * 60 * 1000;
	private static final Set<String> HELP_NATIONS = Set.of("KR", "JP", "TH", "TW", "CN", "ES", "DE", "FR", "US");
	private static final Map<String, String> AREA_NAMES = Map.of("EN", "Global", "KO", "Korea", "JA", "Japan",
			"ZH", "China", "TH", "Thailand", "ES", "Spain", "DE", "Germany", "FR", "France");
	private static final Map<String, String> MESSAGES = Map.of("9999", "unknown error",
			"1001", "invalid access token", "1003", "member authentication failed",
			"5001", "payment canceled by the user", "5002", "payment verification failed");

	/** One request as received. */
	public static final class Recorded {
		public final String method, path, query, body;
		public final Map<String, String> headers;
		public final Map<String, String> params;

		private Recorded(String method, String path, String query, String body, Map<String, String> headers,
				Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
			this.headers = Collections.unmodifiableMap(headers);
			this.params = Collections.unmodifiableMap(params);
		}

		private String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private interface Handler {
		Object handle(Recorded r, String[] seg, Member member);
	}

	/** An API path pattern ('*' one segment, '**' one or more trailing segments), its method (null: any) and auth. */
	private record Route(String method, String pattern, String auth, Handler handler) {
		boolean matches(String[] seg) {
			String[] p = pattern.split("/");
			if (p[p.length - 1].equals("**")) {
				if (seg.length < p.length) return false;
			} else if (seg.length != p.length) {
				return false;
			}
			for (int i = 0; i < p.length; i++) {
				if (!p[i].equals("*") && !p[i].equals("**") && !p[i].equals(seg[i])) return false;
			}
			return true;
		}
	}

	private static final class Fail extends RuntimeException {
		final String code;

		Fail(String code) {
			this.code = code;
		}
	}

	private static final class Member {
		final long id;
		String nickname, regPath, profileImgUrl, gender = "U", areaCode, areaName, pushToken;
		boolean active = true, pushAllow;
		int invites;
		final Map<String, Boolean> topics = new HashMap<>();

		Member(long id) {
			this.id = id;
		}
	}

	private record Credential(Member member, String provider) {}

	private record Banner(long id, String type, String title, String message, String linkUrl) {}

	/** A ONE store payment (its tid, or a "P" id) or a registered Google order ("G" ids, no tid). */
	private static final class Payment {
		String payId, appId, inappId, userPayload, tid, payDt, payload, state, txid, receipt, purchaseToken;
		Member member;
		long time;

		Payment(String payId, String appId, Member member, String inappId, String state) {
			this.payId = payId;
			this.appId = appId;
			this.member = member;
			this.inappId = inappId;
			this.state = state;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final SecureRandom random = new SecureRandom();
	private final List<Route> routes = List.of(
			new Route("POST", "member/*/login", APP, this::login),
			new Route("POST", "member/logout", TOKEN, this::logout),
			new Route("POST", "member/unregister", TOKEN, this::unregister),
			new Route("POST", "member/revoke", TOKEN, this::revoke),
			new Route("POST", "member/*/check", APP, this::check),
			new Route("POST", "member/connect", TOKEN, this::connect),
			new Route("GET", "profile/*", TOKEN, this::profile),
			new Route("GET", "invitation/message", TOKEN, this::invitationMessage),
			new Route("POST", "invitation/contact", TOKEN, this::invitationContact),
			new Route("POST", "eula/*/agree", TOKEN, this::eulaAgree),
			new Route("GET", "banner/*", TOKEN, this::banners),
			new Route("POST", "gcm/*/register/2", TOKEN, this::pushRegister),
			new Route("GET", "gcm/*/topics", TOKEN, this::topics),
			new Route("POST", "gcm/*/topic", TOKEN, this::topic),
			new Route("POST", "onestore/*/payload", TOKEN, this::oneStorePayload),
			new Route("POST", "onestore/*/verify", TOKEN, this::oneStoreVerify),
			new Route("GET", "onestore/*/payment/*", TOKEN, this::oneStorePayment),
			new Route("POST", "payment/*/finish", TOKEN, this::finish),
			new Route("POST", "googleplay/*/register/3", TOKEN, this::googleRegister),
			new Route("POST", "log/elk", APP, this::log),
			new Route("POST", "log/graylog", APP, this::log),
			new Route(null, "custom/**", ANY, this::custom));

	// State, guarded by synchronized (this).
	private final List<Recorded> recorded = new ArrayList<>();
	private final Map<Long, Member> members = new HashMap<>();
	private final Map<String, Credential> credentials = new LinkedHashMap<>(); // held by active members only
	private final Map<String, Member> tokens = new HashMap<>();
	private final Map<String, Payment> payments = new HashMap<>();      // by pay_id
	private final Map<String, Payment> googleOrders = new HashMap<>();  // by order_id
	private final Map<String, Set<String>> addedTopics = new HashMap<>(); // by app_id
	private final List<Banner> bannerList = new ArrayList<>();
	private final List<Map<String, String>> logList = new ArrayList<>();
	private long nextMemberId = 10001, nextPayment = 1, nextGoogleOrder = 1, nextBanner = 1;
	private int failing;

	private PlatformServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		pool = Executors.newFixedThreadPool(4, task -> {
			Thread thread = new Thread(task, "platform-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	public static PlatformServer start() throws IOException {
		return new PlatformServer();
	}

	public String getHost() {
		return "127.0.0.1";
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized void failNextRequests(int n) {
		failing = n;
	}

	public synchronized long addBanner(String type, String title, String message, String linkUrl) {
		Banner banner = new Banner(nextBanner++, type, title, message, linkUrl);
		bannerList.add(banner);
		return banner.id();
	}

	public synchronized List<Map<String, String>> logs() {
		return new ArrayList<>(logList);
	}

	public synchronized List<Recorded> requests() {
		return new ArrayList<>(recorded);
	}

	// ---- transport ----

	private void serve(HttpExchange exchange) throws IOException {
		try (exchange) {
			Recorded r = read(exchange);
			synchronized (this) {
				recorded.add(r);
			}
			if (r.path.equals(HELP_PATH)) {
				if (r.method.equals("GET")) send(exchange, 200, "text/html", helpPage(r));
				else send(exchange, 405, "text/plain", "method not allowed");
			} else if (r.path.startsWith(PREFIX + "/")) {
				api(exchange, r);
			} else {
				send(exchange, 404, "text/plain", "not found");
			}
		}
	}

	private void api(HttpExchange exchange, Recorded r) throws IOException {
		boolean fail;
		synchronized (this) {
			fail = failing > 0;
			if (fail) failing--;
		}
		if (fail) {
			send(exchange, 503, "text/plain", "service unavailable");
			return;
		}
		String[] seg = r.path.substring(PREFIX.length() + 1).split("/", -1);
		Route route = null;
		boolean pathKnown = false;
		for (Route candidate : routes) {
			if (candidate.matches(seg)) {
				pathKnown = true;
				if (candidate.method() == null || candidate.method().equals(r.method)) route = candidate;
			}
		}
		if (route == null) {
			if (pathKnown) send(exchange, 405, "text/plain", "method not allowed");
			else send(exchange, 404, "text/plain", "not found");
			return;
		}
		if (route.auth().equals(APP) && (r.headers.getOrDefault("app_id", "").isEmpty()
				|| r.headers.getOrDefault("app_secret", "").isEmpty())) {
			send(exchange, 401, "text/plain", "unauthorized");
			return;
		}
		Map<String, Object> envelope = new LinkedHashMap<>();
		synchronized (this) {
			try {
				Member member = tokens.get(r.headers.get("access_token"));
				if (route.auth().equals(TOKEN) && member == null) throw new Fail("1001");
				Object data = route.handler().handle(r, seg, member);
				envelope.put("result_code", "0");
				envelope.put("result_msg", "OK");
				envelope.put("data", data);
			} catch (RuntimeException e) {
				String code = e instanceof Fail ? ((Fail) e).code : "9999";
				envelope.put("result_code", code);
				envelope.put("result_msg", MESSAGES.get(code));
			}
		}
		send(exchange, 200, "application/json", GSON.toJson(envelope));
	}

	private static Recorded read(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> headers = new LinkedHashMap<>();
		exchange.getRequestHeaders().forEach((name, values) -> {
			if (!values.isEmpty()) headers.put(name.toLowerCase(Locale.ROOT), values.get(0));
		});
		Map<String, String> params = new LinkedHashMap<>();
		if (!method.equals("GET") && !body.isBlank()) {
			try {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
					if (!e.getValue().isJsonNull()) params.put(stripPlus(e.getKey()), text(e.getValue()));
				}
			} catch (RuntimeException e) {
				params.clear(); // not a JSON object: no parameters
			}
		} else if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) continue;
				String[] kv = pair.split("=", 2);
				params.put(stripPlus(URLDecoder.decode(kv[0], StandardCharsets.UTF_8)),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return new Recorded(method, exchange.getRequestURI().getPath(), query, body, headers, params);
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---- member ----

	private Object login(Recorded r, String[] seg, Member ignored) {
		String type = r.param("login_type"), credential = r.param("credential"), provider = r.param("provider");
		if (type.isEmpty() || credential.isEmpty()) throw new Fail("9999");
		Member member;
		switch (type) {
			case "token" -> {
				member = tokens.remove(credential);
				if (member == null) throw new Fail("1001");
			}
			case "choice" -> {
				try {
					member = members.get(Long.parseLong(credential));
				} catch (NumberFormatException e) {
					member = null;
				}
				if (member == null || !member.active) throw new Fail("1003");
			}
			case "guest", "sns", "extern", "gameplay" -> {
				String key = provider.isEmpty() ? type + ":" + credential : type + ":" + provider + ":" + credential;
				Credential held = credentials.get(key);
				if (held != null) {
					member = held.member();
				} else {
					member = new Member(nextMemberId++);
					member.nickname = r.param("nickname").isEmpty() ? "Guest" + member.id : r.param("nickname");
					member.regPath = provider.isEmpty() ? type : provider;
					member.areaCode = r.params.get("local_cd");
					member.areaName = member.areaCode == null ? null : AREA_NAMES.get(member.areaCode);
					members.put(member.id, member);
					credentials.put(key, new Credential(member, provider));
				}
			}
			default -> throw new Fail("9999");
		}
		if (!r.param("profile_img_url").isEmpty()) member.profileImgUrl = r.param("profile_img_url");
		String token = randomHex(16) + "|" + member.id + "|" + seg[1] + "|KR";
		tokens.put(token, member);
		return map("access_token", token, "member", map("member_id", member.id, "nickname", member.nickname,
				"email", null, "reg_path", member.regPath, "profile_img_url", member.profileImgUrl));
	}

	private Object logout(Recorded r, String[] seg, Member member) {
		tokens.remove(r.headers.get("access_token"));
		return true;
	}

	private Object unregister(Recorded r, String[] seg, Member member) {
		member.active = false;
		credentials.values().removeIf(c -> c.member() == member);
		tokens.values().removeIf(m -> m == member);
		return true;
	}

	private Object revoke(Recorded r, String[] seg, Member member) {
		String provider = r.param("provider");
		return !provider.isEmpty()
				&& credentials.values().removeIf(c -> c.member() == member && provider.equals(c.provider()));
	}

	private Object check(Recorded r, String[] seg, Member ignored) {
		String token1 = r.param("token1"), token2 = r.param("token2");
		for (Map.Entry<String, Credential> e : credentials.entrySet()) {
			String last = e.getKey().substring(e.getKey().lastIndexOf(':') + 1);
			if ((!token1.isEmpty() && last.equals(token1)) || (!token2.isEmpty() && last.equals(token2))) {
				return map("exists", true, "member_id", e.getValue().member().id);
			}
		}
		return map("exists", false, "member_id", 0L);
	}

	private Object connect(Recorded r, String[] seg, Member member) {
		String provider = r.param("provider"), credential = r.param("credential");
		if (provider.isEmpty() || credential.isEmpty()) throw new Fail("9999");
		String key = "sns:" + provider + ":" + credential;
		Credential held = credentials.get(key);
		if (held != null && held.member() != member && !r.param("force").equals("Y")) {
			return map("connected", false, "member_id", held.member().id);
		}
		credentials.put(key, new Credential(member, provider));
		return map("connected", true, "member_id", member.id);
	}

	private Object profile(Recorded r, String[] seg, Member m) {
		Map<String, Object> area = map("area_code", m.areaCode, "area_name", m.areaName);
		return switch (seg[1]) {
			case "all" -> map("member_id", m.id, "nickname", m.nickname, "gender", m.gender,
					"profile_img_url", m.profileImgUrl, "area", area);
			case "nickname" -> map("nickname", m.nickname);
			case "gender" -> map("gender", m.gender);
			case "area" -> area;
			default -> throw new Fail("9999");
		};
	}

	// ---- invitation, EULA, banners ----

	private Object invitationMessage(Recorded r, String[] seg, Member m) {
		String code = "INV" + Long.toString(m.id, 36).toUpperCase(Locale.ROOT);
		String message = r.param("is_local_sms").equals("Y")
				? m.nickname + " invites you! Code: " + code
				: m.nickname + " invites you to play together! Install the game and enter the invite code "
						+ code + " to get your reward.";
		return map("message", message);
	}

	private Object invitationContact(Recorded r, String[] seg, Member m) {
		m.invites++;
		return map("target", r.params.get("sns_user_srl"), "reward_id", r.params.get("reward_id"),
				"invite_count", m.invites);
	}

	private Object eulaAgree(Recorded r, String[] seg, Member m) {
		boolean advertise = r.param("advertise").equals("Y");
		boolean night = advertise && r.param("advertise_night").equals("Y");
		return map("agree_dt", System.currentTimeMillis(), "advertise", yn(advertise), "advertise_night", yn(night));
	}

	private Object banners(Recorded r, String[] seg, Member m) {
		List<Object> list = new ArrayList<>();
		for (Banner b : bannerList) {
			if (b.type().equals(r.param("banner_type"))) {
				list.add(map("banner_id", b.id(), "title", b.title(), "message", b.message(), "link_url", b.linkUrl()));
			}
		}
		return list;
	}

	// ---- push ----

	private Set<String> appTopics(String appId) {
		Set<String> topics = new LinkedHashSet<>(List.of("notice_" + appId, "promotion_" + appId));
		topics.addAll(addedTopics.getOrDefault(appId, Set.of()));
		return topics;
	}

	private Object pushRegister(Recorded r, String[] seg, Member m) {
		m.pushToken = r.param("push_token");
		m.pushAllow = r.param("push_allow").equals("Y");
		List<String> on = new ArrayList<>(), off = new ArrayList<>();
		for (String topic : appTopics(seg[1])) {
			(m.pushAllow && m.topics.getOrDefault(topic, true) ? on : off).add(topic);
		}
		return map("register", true, "c2dm_notification_yn", yn(m.pushAllow), "subscription", on,
				"unsubscription", off);
	}

	private Object topics(Recorded r, String[] seg, Member m) {
		List<Object> list = new ArrayList<>();
		for (String topic : appTopics(seg[1])) {
			list.add(map("topic_name", topic, "subscribed", m.topics.getOrDefault(topic, true)));
		}
		return list;
	}

	private Object topic(Recorded r, String[] seg, Member m) {
		String name = r.param("topic_name");
		if (name.isEmpty()) throw new Fail("9999");
		addedTopics.computeIfAbsent(seg[1], k -> new LinkedHashSet<>()).add(name);
		m.topics.put(name, r.param("subscribe").equals("Y"));
		return true;
	}

	// ---- billing ----

	private Object oneStorePayload(Recorded r, String[] seg, Member m) {
		if (r.param("inapp_id").isEmpty()) throw new Fail("9999");
		// The SDK's transaction id becomes the pay id, so its saved transaction is keyed by both.
		String tid = r.param("tid");
		Payment p = new Payment(tid.isEmpty() || payments.containsKey(tid) ? "P" + nextPayment++ : tid, seg[1], m,
				r.param("inapp_id"), "REQUESTED");
		p.userPayload = r.params.get("user_payload");
		p.tid = tid;
		p.payDt = formatMillis(System.currentTimeMillis());
		p.payload = randomHex(16);
		payments.put(p.payId, p);
		return map("pay_id", p.payId, "pay_dt", p.payDt, "payload", p.payload, "use_type", "INAPP",
				"inapp_id", p.inappId);
	}

	/** The payment with this id made by this member for this app, or 5002. */
	private Payment ownPayment(String payId, String appId, Member m, boolean oneStore) {
		Payment p = payments.get(payId);
		if (p == null || p.member != m || !p.appId.equals(appId) || (oneStore && p.tid == null)) {
			throw new Fail("5002");
		}
		return p;
	}

	private Object oneStoreVerify(Recorded r, String[] seg, Member m) {
		Payment p = ownPayment(r.param("pay_id"), seg[1], m, true);
		String txid = r.param("txid"), receipt = r.param("receipt");
		if (txid.isEmpty() || receipt.isEmpty()) throw new Fail("5002");
		if (p.state.equals("REQUESTED")) {
			p.state = "PAID";
			p.txid = txid;
			p.receipt = receipt;
			p.purchaseToken = hash("SHA-1", txid + receipt);
			p.time = System.currentTimeMillis();
		}
		return iapResult(p);
	}

	private Object oneStorePayment(Recorded r, String[] seg, Member m) {
		Payment p = ownPayment(seg[3], seg[1], m, true);
		if (p.state.equals("REQUESTED")) throw new Fail("5001");
		return iapResult(p);
	}

	private static Map<String, Object> iapResult(Payment p) {
		return map("pay_id", p.payId, "inapp_id", p.inappId, "order_id", p.txid, "product_type", "inapp",
				"developer_payload", p.payload, "user_payload", p.userPayload, "purchase_token", p.purchaseToken,
				"time", p.time);
	}

	private Object finish(Recorded r, String[] seg, Member m) {
		ownPayment(r.param("pay_id"), seg[1], m, false).state = "FINISHED";
		return true;
	}

	private Object googleRegister(Recorded r, String[] seg, Member m) {
		JsonArray orders;
		try {
			orders = JsonParser.parseString(r.param("orders")).getAsJsonObject().getAsJsonArray("orders");
		} catch (RuntimeException e) {
			throw new Fail("9999");
		}
		if (orders == null) throw new Fail("9999");
		List<Object> results = new ArrayList<>();
		for (JsonElement element : orders) {
			JsonObject order = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
			String signedData = field(order, "signedData"), signature = field(order, "signature");
			JsonObject data;
			try {
				data = JsonParser.parseString(signedData).getAsJsonObject();
			} catch (RuntimeException e) {
				data = new JsonObject();
			}
			String productId = field(data, "productId"), orderId = field(data, "orderId");
			boolean ok = signature != null && signature.equals(hash("SHA-256", signedData))
					&& productId != null && orderId != null;
			Long time = field(data, "purchaseTime") == null ? null : Long.valueOf(field(data, "purchaseTime"));
			boolean subs = data.has("autoRenewing");
			String payId = null;
			if (ok) {
				Payment p = googleOrders.get(orderId);
				if (p == null) {
					p = new Payment("G" + nextGoogleOrder++, seg[1], m, productId, "PAID");
					p.txid = orderId;
					p.payload = field(data, "developerPayload");
					p.purchaseToken = field(data, "purchaseToken");
					p.time = time == null ? 0 : time;
					googleOrders.put(orderId, p);
					payments.put(p.payId, p);
				}
				payId = p.payId;
			}
			results.add(map("result", ok, "product_id", productId, "order_id", orderId,
					"product_type", subs ? "subs" : "inapp", "pay_id", payId,
					"developer_payload", field(data, "developerPayload"), "user_payload", null,
					"purchase_token", field(data, "purchaseToken"), "time", time,
					"subs_auto_renewing_yn", subs ? yn("true".equals(field(data, "autoRenewing"))) : null,
					"subs_start_datetime", subs && time != null ? formatMillis(time) : null,
					"subs_expire_datetime", subs && time != null ? formatMillis(time + THIRTY_DAYS) : null));
		}
		return results;
	}

	// ---- logs, custom calls, help page ----

	private Object log(Recorded r, String[] seg, Member ignored) {
		Map<String, String> entry = new LinkedHashMap<>(r.params);
		entry.put("kind", seg[1]);
		logList.add(Collections.unmodifiableMap(entry));
		return true;
	}

	private Object custom(Recorded r, String[] seg, Member member) {
		return map("method", r.method, "path", r.path.substring(PREFIX.length()), "params", r.params,
				"member_id", member == null ? 0L : member.id);
	}

	private synchronized String helpPage(Recorded r) {
		String appId = r.param("app_id"), nation = r.param("nation_cd"), memberId = r.param("member_id");
		String reason = null;
		if (appId.isEmpty()) {
			reason = "app_id is missing";
		} else if (!nation.isEmpty() && !HELP_NATIONS.contains(nation)) {
			reason = "customer center is not available for nation " + nation;
		} else if (!r.param("login_yn").equals("N")) {
			Member member = null;
			try {
				member = members.get(Long.parseLong(memberId));
			} catch (NumberFormatException e) {
				// no such member
			}
			if (member == null || !member.active) reason = "member " + memberId + " is not signed in";
		}
		String body = reason != null ? "<p id=\"status\">PPSDK_ERROR</p>\n<p>" + escape(reason) + "</p>\n"
				: "<p id=\"status\">PPSDK_SUCCESS</p>\n<h1>Customer Center</h1>\n<p>app_id: " + escape(appId)
						+ "</p>\n<p>member_id: " + escape(memberId) + "</p>\n<p>user_name: "
						+ escape(r.param("user_name")) + "</p>\n";
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Customer Center</title></head><body>\n"
				+ body + "</body></html>\n";
	}

	// ---- helpers ----

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static String text(JsonElement value) {
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	private static String field(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : text(value);
	}

	private static String stripPlus(String key) {
		return key.startsWith("+") ? key.substring(1) : key;
	}

	private static String yn(boolean value) {
		return value ? "Y" : "N";
	}

	private static String formatMillis(long millis) {
		return DATE_TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hash(String algorithm, String text) {
		if (text == null) return null;
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
