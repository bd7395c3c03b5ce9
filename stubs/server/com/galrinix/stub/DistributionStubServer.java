/*
 * A small working replacement of the distribution server, for development and tests: the API at
 * /aft_api/com/api/v1/<servlet>?method=<m>, the stock page /aft_api/listProductStock.jsp, and the
 * pictures the data names (drawn at run time). Data comes from a JSON file (stubs/data/sample.json by
 * default); logins, applications and password changes live in memory only. Binds 127.0.0.1.
 *
 * Run:   mvn -q test-compile exec:java [-Dexec.args="PORT DATAFILE"]   (default 8190 stubs/data/sample.json)
 * Tests: DistributionStubServer s = DistributionStubServer.start(0, file); s.getPort(); s.getBaseUrl(); s.stop();
 *
 * Requests are {"header":{"verifyCode":..},"body":{..}}; replies {"code":..,"message":..,"value":..}.
 * Codes: 10000 success; -10003 verifyCode not live; -20001 request is not JSON; -20002 no such customer;
 * -20003 login failed; -20004 old password wrong; -20005 new password empty; -20006 no such merchant;
 * -20007 already applied to that merchant; -20008 no such system category (for that merchant);
 * 90301 no such servlet/method.
 * Merchant list, for the given customer: userConfirm 0 not applied / 1 applied; confirmStatus 0 not
 * applied / 1 applied, waiting for the merchant / 2 confirmed; confirmInfo "未申请" / "待审核" / "已认证".
 */
package com.galrinix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Collator;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DistributionStubServer {

	public static final int OK = 10000, NOT_LIVE = -10003, BAD_REQUEST = -20001, NO_CUSTOMER = -20002,
			LOGIN_FAILED = -20003, WRONG_PASSWORD = -20004, EMPTY_PASSWORD = -20005, NO_MERCHANT = -20006,
			APPLIED = -20007, NO_CATEGORY = -20008, NO_METHOD = 90301;
	private static final String API = "/aft_api/com/api/v1/", PICS = "/aft_api/images/";
	private static final Set<String> METHODS = Set.of("userServlet?method=modifyPwd",
			"salerServlet?method=listSalerByCustomer", "salerServlet?method=applyForDistribute",
			"salerServlet?method=getSalerInfoAndListProduct", "salerServlet?method=listProductStock",
			"productServlet?method=listSysCategory", "productServlet?method=listProductCategory");

	private final JSONObject data;
	private final Map<String, String> passwords = new HashMap<>(); // customerId -> md5 hex
	private final Map<String, Boolean> applications = new HashMap<>(); // customerId/salerId -> confirmed
	private final Map<String, JSONObject> sessions = new HashMap<>(); // verifyCode -> customer
	private final Set<String> pictures = new HashSet<>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	private static final class Refusal extends Exception {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private interface Handler {
		void handle(HttpExchange ex) throws Exception;
	}

	private DistributionStubServer(int port, File dataFile) throws Exception {
		data = new JSONObject(Files.readString(dataFile.toPath(), StandardCharsets.UTF_8));
		for (JSONObject c : list("customers"))
			passwords.put(c.getString("customerId"), md5(c.getString("password")));
		for (JSONObject a : list("applications"))
			applications.put(a.getString("customerId") + "/" + a.getString("salerId"), a.optBoolean("confirmed"));
		for (JSONObject m : list("merchants"))
			pictures.add(m.optString("icon"));
		for (JSONObject p : list("products"))
			for (JSONObject c : list(p.getJSONArray("colors")))
				pictures.add(c.optString("image"));
		pictures.remove("");
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		context(API, this::api);
		context("/aft_api/listProductStock.jsp", this::stockPage);
		context(PICS, this::picture);
		context("/shop/", this::shop);
		http.start();
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) with the data of the given JSON file. */
	public static DistributionStubServer start(int port, File dataFile) throws IOException {
		try {
			return new DistributionStubServer(port, dataFile);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad data file " + dataFile, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT", the scheme://host:port the app's distribution.api.host / .web.host take. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8190"));
		File file = new File(args.length > 1 ? args[1] : System.getProperty("stub.data", "stubs/data/sample.json"));
		DistributionStubServer server = start(port, file);
		System.out.println("Distribution stub server at " + server.getBaseUrl() + " with " + file);
		Thread.currentThread().join();
	}

	private void context(String path, Handler handler) {
		http.createContext(path, ex -> {
			try {
				handler.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			ex.getResponseBody().write(bytes);
	}

	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
	}

	// ---- the API ----

	private void api(HttpExchange ex) throws Exception {
		String name = ex.getRequestURI().getPath().substring(API.length()) + "?method="
				+ query(ex).getOrDefault("method", "");
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject reply = new JSONObject();
		try {
			JSONObject req;
			try {
				req = new JSONObject(text.isBlank() ? "{}" : text);
			} catch (Exception e) {
				throw new Refusal(BAD_REQUEST, "请求格式错误");
			}
			JSONObject header = req.optJSONObject("header"), body = req.optJSONObject("body");
			Object value = call(name, header == null ? new JSONObject() : header,
					body == null ? new JSONObject() : body, base(ex));
			reply.put("code", OK).put("message", "成功").put("value", value);
		} catch (Refusal r) {
			reply.put("code", r.code).put("message", r.getMessage()).put("value", "");
		}
		send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized Object call(String name, JSONObject header, JSONObject body, String base) throws Exception {
		if (name.equals("loginServlet?method=loginByCustomer"))
			return login(body);
		if (!METHODS.contains(name))
			throw new Refusal(NO_METHOD, "接口不存在：" + name);
		JSONObject me = sessions.get(header.optString("verifyCode", ""));
		if (me == null)
			throw new Refusal(NOT_LIVE, "验证码已失效，请重新登录");
		switch (name) {
		case "userServlet?method=modifyPwd":
			return modifyPwd(me, body);
		case "salerServlet?method=listSalerByCustomer":
			return listSalers(customerId(body, me), body, base);
		case "salerServlet?method=applyForDistribute":
			return apply(customerId(body, me), body);
		case "salerServlet?method=getSalerInfoAndListProduct":
			return salerInfo(body, base);
		case "salerServlet?method=listProductStock":
			List<JSONObject> rows = stock(k -> body.optString(k, ""), base);
			int size = Math.max(1, number(body.optString("pageSize"), 20));
			int index = Math.max(1, number(body.optString("pageIndex"), 1));
			int from = Math.min(rows.size(), (index - 1) * size);
			return new JSONArray(rows.subList(from, Math.min(rows.size(), from + size)));
		case "productServlet?method=listSysCategory":
			merchant(body.optString("salerId"));
			return idNames(where("sysCategories", "salerId", body.optString("salerId")));
		default: // listProductCategory
			JSONObject sys = sysCategory(body.optString("sysCategoryId"), body.optString("salerId", ""));
			return idNames(where("categories", "sysCategoryId", sys.getString("id")));
		}
	}

	private JSONObject login(JSONObject body) throws Exception {
		for (JSONObject c : list("customers")) {
			if (c.getString("loginId").equals(body.optString("loginId"))
					&& passwords.get(c.getString("customerId")).equalsIgnoreCase(body.optString("password"))) {
				String code = UUID.randomUUID().toString().replace("-", "");
				sessions.put(code, c);
				return new JSONObject().put("verifyCode", code).put("customerId", c.getString("customerId"))
						.put("userId", c.getString("userId")).put("userName", c.getString("userName"));
			}
		}
		throw new Refusal(LOGIN_FAILED, "用户名或密码错误");
	}

	private String modifyPwd(JSONObject me, JSONObject body) throws Refusal {
		String id = me.optString("customerId"), newPassword = body.optString("new_password", "");
		if (!passwords.get(id).equalsIgnoreCase(body.optString("old_password")))
			throw new Refusal(WRONG_PASSWORD, "原密码错误");
		if (newPassword.isEmpty())
			throw new Refusal(EMPTY_PASSWORD, "新密码不能为空");
		passwords.put(id, newPassword.toLowerCase());
		return "";
	}

	private String customerId(JSONObject body, JSONObject me) throws Exception {
		String id = body.optString("customerId", "");
		if (id.isEmpty())
			return me.optString("customerId");
		if (find("customers", "customerId", id) == null)
			throw new Refusal(NO_CUSTOMER, "客户不存在");
		return id;
	}

	private JSONArray listSalers(String customerId, JSONObject body, String base) throws Exception {
		int flag = number(body.optString("flag"), 0);
		String search = body.optString("searchInfo", "").trim();
		JSONArray out = new JSONArray();
		for (JSONObject m : list("merchants")) {
			Boolean confirmed = applications.get(customerId + "/" + m.getString("salerId"));
			if (!m.getString("name").contains(search) || flag == 1 && confirmed != null || flag == 2 && confirmed == null)
				continue;
			out.put(merchantJson(m, base).put("userConfirm", confirmed == null ? 0 : 1)
					.put("confirmStatus", confirmed == null ? 0 : confirmed ? 2 : 1)
					.put("confirmInfo", confirmed == null ? "未申请" : confirmed ? "已认证" : "待审核"));
		}
		return out;
	}

	private String apply(String customerId, JSONObject body) throws Exception {
		String key = customerId + "/" + merchant(body.optString("salerId")).getString("salerId");
		Boolean confirmed = applications.get(key);
		if (confirmed != null)
			throw new Refusal(APPLIED, confirmed ? "您已是该商家的认证经销商" : "已申请，请等待商家审核");
		applications.put(key, false);
		return "";
	}

	private JSONObject salerInfo(JSONObject body, String base) throws Exception {
		JSONObject m = merchant(body.optString("salerId"));
		int count = number(body.optString("productCount"), -1); // none or negative: all
		List<JSONObject> products = new ArrayList<>();
		for (JSONObject p : list("products"))
			if (sysCategoryOf(p).getString("salerId").equals(m.getString("salerId")))
				products.add(p);
		products.sort(Comparator.comparing(p -> p.optString("productNo")));
		JSONArray out = new JSONArray();
		for (JSONObject p : products.subList(0, count < 0 ? products.size() : Math.min(products.size(), count))) {
			String image = "";
			for (JSONObject c : list(p.getJSONArray("colors")))
				image = image.isEmpty() ? c.optString("image") : image;
			out.put(new JSONObject().put("productId", p.getString("productId"))
					.put("productCode", p.getString("productNo")).put("productName", p.getString("productName"))
					.put("imageUrl", picture(base, image, false)).put("bigImageUrl", picture(base, image, true)));
		}
		return new JSONObject().put("salerInfo", merchantJson(m, base)).put("productList", out);
	}

	/** All stock rows (one per product colour) of a system category, filtered, searched and ordered. */
	private List<JSONObject> stock(Function<String, String> param, String base) throws Exception {
		JSONObject sys = sysCategory(param.apply("sysCategoryId"), param.apply("salerId"));
		String categoryId = param.apply("categoryId"), search = param.apply("searchInfo").trim().toLowerCase();
		String searchField = "1".equals(param.apply("searchFlag")) ? "productName" : "productNo";
		String orderField = "1".equals(param.apply("orderFlag")) ? "productName" : "productNo";
		List<JSONObject> products = new ArrayList<>();
		for (JSONObject p : list("products"))
			if (sysCategoryOf(p).getString("id").equals(sys.getString("id")) && (categoryId.isEmpty() || categoryId.equals("0")
					|| categoryId.equals(p.getString("categoryId")))
					&& p.getString(searchField).toLowerCase().contains(search))
				products.add(p);
		Comparator<Object> order = orderField.equals("productName") ? Collator.getInstance(Locale.CHINA)
				: Comparator.comparing(String::valueOf);
		products.sort(Comparator.comparing((JSONObject p) -> p.optString(orderField), order)
				.thenComparing(p -> p.optString("productNo")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : products) {
			JSONArray sizeIds = p.getJSONArray("sizes");
			List<JSONObject> colorRows = new ArrayList<>();
			for (JSONObject c : list(p.getJSONArray("colors"))) {
				JSONObject color = find("colors", "colorId", c.getString("colorId"));
				JSONArray qty = c.getJSONArray("qty"), sizes = new JSONArray();
				int total = 0;
				for (int i = 0; i < sizeIds.length(); i++) {
					JSONObject size = find("sizes", "id", sizeIds.getString(i));
					sizes.put(new JSONObject().put("id", size.getString("id")).put("name", size.getString("name"))
							.put("quality", qty.getInt(i)));
					total += qty.getInt(i);
				}
				String image = c.optString("image");
				colorRows.add(new JSONObject().put("productId", p.getString("productId"))
						.put("productNo", p.getString("productNo")).put("productName", p.getString("productName"))
						.put("model", p.optString("model")).put("singlePrice", p.optString("singlePrice"))
						.put("colorId", color.getString("colorId")).put("colorNo", color.getString("colorNo"))
						.put("colorName", color.getString("colorName")).put("imageUrl", picture(base, image, false))
						.put("bigImageUrl", picture(base, image, true)).put("totalQuality", total)
						.put("sizeList", sizes));
			}
			colorRows.sort(Comparator.comparing(r -> r.optString("colorNo")));
			rows.addAll(colorRows);
		}
		return rows;
	}

	// ---- data helpers ----

	private static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			out.add(array.getJSONObject(i));
		return out;
	}

	private List<JSONObject> list(String key) throws Exception {
		return list(data.getJSONArray(key));
	}

	private List<JSONObject> where(String key, String field, String value) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list(key))
			if (o.optString(field).equals(value))
				out.add(o);
		return out;
	}

	private JSONObject find(String key, String field, String value) throws Exception {
		List<JSONObject> found = where(key, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private JSONObject merchant(String salerId) throws Exception {
		JSONObject m = find("merchants", "salerId", salerId);
		if (m == null)
			throw new Refusal(NO_MERCHANT, "商家不存在");
		return m;
	}

	/** The system category with that id, of that merchant when salerId is not empty. */
	private JSONObject sysCategory(String id, String salerId) throws Exception {
		JSONObject sys = find("sysCategories", "id", id);
		if (sys == null || !salerId.isEmpty() && !salerId.equals(sys.getString("salerId")))
			throw new Refusal(NO_CATEGORY, "分类不存在");
		return sys;
	}

	private JSONObject sysCategoryOf(JSONObject product) throws Exception {
		JSONObject category = find("categories", "id", product.getString("categoryId"));
		return find("sysCategories", "id", category.getString("sysCategoryId"));
	}

	private static JSONArray idNames(List<JSONObject> items) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject o : items)
			out.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")));
		return out;
	}

	private JSONObject merchantJson(JSONObject m, String base) throws Exception {
		String site = m.optString("photoUrl");
		JSONObject out = new JSONObject().put("iconUrl", picture(base, m.optString("icon"), false))
				.put("photoUrl", site.startsWith("/") ? base + site : site);
		for (String k : new String[] { "salerId", "name", "qq", "linkName", "linkPhone", "buyerKnow", "salerNotice" })
			out.put(k, m.optString(k));
		return out;
	}

	private static String picture(String base, String name, boolean big) {
		return name.isEmpty() ? "" : base + PICS + (big ? "big/" : "") + name;
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	// ---- pages and pictures ----

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> out = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return out;
	}

	private static String esc(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void page(HttpExchange ex, int status, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
		send(ex, status, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private void stockPage(HttpExchange ex) throws Exception {
		Map<String, String> q = query(ex);
		List<JSONObject> rows;
		synchronized (this) {
			if (!sessions.containsKey(q.getOrDefault("verifyCode", ""))) {
				page(ex, 200, "库存查询", "<p>验证码无效或已过期，请重新登录。</p>");
				return;
			}
			try {
				rows = stock(k -> q.getOrDefault(k, ""), base(ex));
			} catch (Refusal r) {
				page(ex, 200, "库存查询", "<p>" + esc(r.getMessage()) + "</p>");
				return;
			}
		}
		StringBuilder b = new StringBuilder("<p>共 " + rows.size() + " 条</p><table border=\"1\" cellspacing=\"0\" "
				+ "cellpadding=\"4\"><tr><th>图片</th><th>货号</th><th>名称</th><th>颜色</th><th>型号</th><th>单价</th>"
				+ "<th>尺码:数量</th><th>合计</th></tr>");
		for (JSONObject r : rows) {
			StringBuilder sizes = new StringBuilder();
			for (JSONObject s : list(r.getJSONArray("sizeList")))
				sizes.append(esc(s.getString("name"))).append(':').append(s.getInt("quality")).append(' ');
			String img = r.getString("imageUrl");
			b.append("<tr><td>").append(img.isEmpty() ? "" : "<img src=\"" + esc(img) + "\" width=\"60\">");
			for (String k : new String[] { "productNo", "productName", "colorName", "model", "singlePrice" })
				b.append("</td><td>").append(esc(r.getString(k)));
			b.append("</td><td>").append(sizes.toString().trim()).append("</td><td>").append(r.getInt("totalQuality"))
					.append("</td></tr>");
		}
		page(ex, 200, "库存查询", b.append("</table>").toString());
	}

	/** The merchant's site that photoUrl "/shop/<salerId>" names: a small page about the merchant. */
	private void shop(HttpExchange ex) throws Exception {
		JSONObject m = find("merchants", "salerId", ex.getRequestURI().getPath().substring("/shop/".length()));
		if (m == null) {
			page(ex, 404, "商家", "<p>商家不存在</p>");
			return;
		}
		page(ex, 200, m.getString("name"), "<h2>" + esc(m.getString("name")) + "</h2><p>联系：" + esc(m.optString("linkName"))
				+ "　电话：" + esc(m.optString("linkPhone")) + "　QQ：" + esc(m.optString("qq")) + "</p><p>"
				+ esc(m.optString("buyerKnow")) + "</p><p>" + esc(m.optString("salerNotice")) + "</p>");
	}

	/** A picture the data names, drawn in a colour of its own: small (120 px) or big (480 px). */
	private void picture(HttpExchange ex) throws Exception {
		String name = ex.getRequestURI().getPath().substring(PICS.length());
		boolean big = name.startsWith("big/");
		name = big ? name.substring(4) : name;
		if (!pictures.contains(name)) {
			send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int size = big ? 480 : 120;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f));
		g.fillRect(0, 0, size, size);
		g.setColor(Color.WHITE);
		g.fillOval(size / 4, size / 4, size / 2, size / 2);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}
}
