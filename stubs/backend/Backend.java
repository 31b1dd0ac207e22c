// Stand-in backend for the app's own servers (hosts under .example; the /xfapi, /mobile, /v1 and /aliapi
// families), which cannot be reached here. It keeps records in memory, loaded from a JSON data file, and
// routes.tsv (beside this file) maps each endpoint to one of the generic operations described at its top.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Backend {

	/** A failed request: answered with the route's error envelope. */
	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static class Route {
		String[] path;
		String method, op, set, env;
		/** The envelopes of the routes file this row stands in; the shared ones come from routes.tsv. */
		Map<String, String[]> fileEnvelopes;
		Map<String, String> args = new HashMap<>();

		String arg(String name, String def) {
			String v = args.get(name);
			return v == null ? def : v;
		}
	}

	/**
	 * One HTTP request and its answer. A plain socket server is used, not the JDK's HttpServer, because the
	 * app compares header names case-sensitively ("ACCESS-TOKEN") and HttpServer rewrites their case.
	 */
	private static class Exchange {
		String method;
		URI uri;
		final Map<String, String> headers = new HashMap<>();
		byte[] body = new byte[0];
		final Map<String, String> responseHeaders = new LinkedHashMap<>();
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private final JSONObject data;
	private final List<Route> routes = new ArrayList<>();
	private final Map<String, String[]> envelopes = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	/** The highest id each record set has held, so that the id of a record deleted from it is never issued again. */
	private final Map<String, Integer> lastIds = new HashMap<>();
	private final Random random = new Random();
	/** Uploaded files by path (/files/n/name), and the URLs of the request being answered (also by param, for urls=). */
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final List<String> uploaded = new ArrayList<>();
	private final Map<String, String> uploadedBy = new HashMap<>();
	private ServerSocket server;

	private Backend(JSONObject data, String table) {
		this.data = data;
		Map<String, String[]> fileEnvelopes = envelopes;
		for (String line : table.split("\n")) {
			String[] c = line.replace("\r", "").split("\t");
			if (line.startsWith("#file ")) {
				fileEnvelopes = line.trim().equals("#file routes.tsv") ? envelopes : new HashMap<String, String[]>();
				continue;
			}
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (c[0].startsWith("@")) {
				fileEnvelopes.put(c[0].substring(1), new String[]{c[1], c[2]});
				continue;
			}
			Route r = new Route();
			r.fileEnvelopes = fileEnvelopes;
			r.path = trimSlash(c[0]).split("/");
			r.method = c[1];
			r.op = c[2];
			r.set = c[3];
			r.env = c[4];
			if (c.length > 5) {
				for (String a : c[5].trim().split(" +")) {
					int eq = a.indexOf('=');
					if (eq > 0) {
						r.args.put(a.substring(0, eq), a.substring(eq + 1));
					}
				}
			}
			routes.add(r);
		}
	}

	public static Backend start(File dataFile) throws IOException {
		return start(new String(readAll(new FileInputStream(dataFile)), "UTF-8"));
	}

	public static Backend start(String json) throws IOException {
		return start(json, 0);
	}

	private static Backend start(String json, int port) throws IOException {
		Backend b = new Backend(JSON.parseObject(json, Feature.OrderedField), loadTable());
		b.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final Backend backend = b;
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!backend.server.isClosed()) {
					try {
						final Socket socket = backend.server.accept();
						new Thread(new Runnable() {
							public void run() {
								backend.serve(socket);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}, "stand-in backend");
		accept.setDaemon(true);
		accept.start();
		return b;
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args[0].isEmpty() ? "{}" : new String(readAll(new FileInputStream(args[0])), "UTF-8"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("stand-in backend listening on " + b.url());
		try {
			Thread.currentThread().join(); // serves until the process is stopped
		} catch (InterruptedException e) {
			b.stop();
		}
	}

	public int port() {
		return server.getLocalPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The records it holds now (record sets by name), for a test to read or change. */
	public JSONObject data() {
		return data;
	}

	/** The SMS code last issued to a phone number, as the gateway would have delivered it. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/**
	 * The endpoint table: the file named by the system property backend.routes, else every routes*.tsv in
	 * stubs/backend/ under the working dir (each area of the app keeps its rows, and envelopes of its own, in a file of its own).
	 */
	private static String loadTable() throws IOException {
		String prop = System.getProperty("backend.routes");
		if (prop != null) {
			return new String(readAll(new FileInputStream(prop)), "UTF-8");
		}
		File[] files = new File("stubs/backend").listFiles();
		List<String> names = new ArrayList<>();
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().startsWith("routes") && f.getName().endsWith(".tsv")) {
				names.add(f.getName());
			}
		}
		Collections.sort(names);
		StringBuilder table = new StringBuilder();
		for (String name : names) {
			table.append("#file ").append(name).append('\n');
			table.append(new String(readAll(new FileInputStream(new File("stubs/backend", name))), "UTF-8")).append('\n');
		}
		return table.toString();
	}

	/** Reads one request from the connection, answers it and closes the connection. */
	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			Exchange ex = new Exchange();
			String[] line = readLine(in).split(" ");
			ex.method = line[0];
			ex.uri = new URI(line[1]);
			for (String h; !(h = readLine(in)).isEmpty(); ) {
				int colon = h.indexOf(':');
				ex.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			String length = ex.headers.get("content-length");
			if (length != null) {
				ex.body = new byte[Integer.parseInt(length)];
				for (int off = 0, n; off < ex.body.length && (n = in.read(ex.body, off, ex.body.length - off)) > 0; ) {
					off += n;
				}
			}
			handle(ex, socket.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// gone
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n'; ) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return new String(line.toByteArray(), "ISO-8859-1");
	}

	private synchronized void handle(Exchange ex, OutputStream out) throws IOException {
		if (uploads.containsKey(ex.uri.getRawPath())) {
			sendBytes(out, uploads.get(ex.uri.getRawPath()));
			return;
		}
		uploaded.clear();
		uploadedBy.clear();
		Map<String, String> p = new LinkedHashMap<>();
		parseQuery(ex.uri.getRawQuery(), p);
		byte[] body = ex.body;
		String type = String.valueOf(ex.headers.get("content-type"));
		if (type.contains("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
		} else if (type.contains("json") && body.length > 0) {
			for (Map.Entry<String, Object> e : JSON.parseObject(new String(body, "UTF-8")).entrySet()) {
				p.put(e.getKey(), String.valueOf(e.getValue()));
			}
		} else {
			parseQuery(new String(body, "ISO-8859-1"), p);
		}
		for (Map.Entry<String, String> h : ex.headers.entrySet()) {
			p.put("header." + h.getKey(), h.getValue()); // e.g. header.access-token, the device's token
		}
		JSONObject me = asker(p);
		for (Map.Entry<String, Object> e : me == null ? Collections.<String, Object>emptyMap().entrySet() : me.entrySet()) {
			p.put("me." + e.getKey(), String.valueOf(e.getValue()));
		}
		String path = trimSlash(ex.uri.getPath());
		if (path.endsWith("index.php") && p.containsKey("act")) {
			path += "?act=" + p.get("act") + (p.containsKey("op") ? "&op=" + p.get("op") : "");
		}
		Route r = match(path, ex.method, p);
		if (r == null) {
			System.out.println("[backend] no route for " + ex.method + " " + path);
			send(ex, out, 404, "{\"message\":\"no route\"}");
			return;
		}
		String[] env = r.fileEnvelopes.containsKey(r.env) ? r.fileEnvelopes.get(r.env) : envelopes.get(r.env);
		Object reply;
		try {
			urls(r, p);
			plain(r, p);
			lookup(r, p);
			qr(r, p);
			for (String need : r.arg("need", "").split(",")) {
				if (!need.isEmpty() && isEmpty(p.get(need))) {
					throw new Fail(400, "缺少参数 " + need);
				}
			}
			reply = fill(JSON.parse(env[0]), run(r, p, ex), "", 0);
		} catch (Fail f) {
			reply = fill(JSON.parse(env[1]), null, f.getMessage(), f.code);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = fill(JSON.parse(env[1]), null, "服务器错误", 500);
		}
		send(ex, out, 200, JSON.toJSONString(reply));
	}

	private Route match(String path, String method, Map<String, String> p) {
		String[] segs = path.split("/");
		for (Route r : routes) {
			if (r.path.length != segs.length || !("*".equals(r.method) || r.method.equalsIgnoreCase(method))) {
				continue;
			}
			Map<String, String> captured = new HashMap<>();
			boolean ok = true;
			for (int i = 0; i < segs.length && ok; i++) {
				if (r.path[i].startsWith("{") && r.path[i].endsWith("}")) {
					captured.put(r.path[i].substring(1, r.path[i].length() - 1), decode(segs[i]));
				} else {
					ok = r.path[i].equals(segs[i]);
				}
			}
			Map<String, String> all = new HashMap<>(p);
			all.putAll(captured);
			for (String w : r.arg("when", "").split(",")) {
				int colon = w.indexOf(':');
				ok &= colon < 0 ? w.isEmpty() || all.containsKey(w) : ("|" + w.substring(colon + 1) + "|").contains("|" + (all.get(w.substring(0, colon)) == null ? "" : all.get(w.substring(0, colon))) + "|");
			}
			for (String e : ok ? r.arg("exists", "").split(";") : new String[0]) {
				String[] set = e.split(":", 2);
				ok &= set.length < 2 || !related(set[0], set[1], new JSONObject(), all).isEmpty();
			}
			if (ok) {
				p.putAll(captured);
				return r;
			}
		}
		return null;
	}

	private Object run(Route r, Map<String, String> p, Exchange ex) {
		String op = r.op;
		if ("get".equals(op)) {
			Object o = data.get(r.set);
			if (o == null) {
				throw new Fail(404, "暂无数据");
			}
			return o;
		}
		if ("token".equals(op)) {
			JSONObject dev = findOrAdd(r, "deviceid", p.get("deviceid"));
			dev.put("platform", p.get("platform"));
			dev.put("token", UUID.randomUUID().toString().replace("-", ""));
			ex.responseHeaders.put("ACCESS-TOKEN", dev.getString("token"));
			return dev;
		}
		if ("sms".equals(op)) {
			String phone = p.get(r.arg("phone", "mobile"));
			String code = String.valueOf(100000 + random.nextInt(900000));
			smsCodes.put(phone, code);
			System.out.println("[backend sms] to " + phone + ": code " + code);
			JSONObject o = new JSONObject(true);
			o.put("is_success", 1);
			if (r.args.containsKey("echo")) {
				o.put(r.args.get("echo"), code);
			}
			return o;
		}
		if ("login".equals(op)) {
			String phone = p.get(r.arg("phone", "mobile"));
			String code = p.get(r.arg("code", "captcha"));
			if (isEmpty(code) || !code.equals(smsCodes.get(phone))) {
				throw new Fail(401, "验证码错误");
			}
			smsCodes.remove(phone);
			String field = r.arg("field", r.arg("phone", "mobile"));
			if ("no".equals(r.arg("add", "yes")) && find(records(r.set), field, phone) == null) {
				JSONObject o = new JSONObject(true);
				o.put(field, phone);
				return reply(r, p, o);
			}
			JSONObject user = findOrAdd(r, field, phone);
			fix(r, user, p);
			return reply(r, p, issue(r, user));
		}
		if ("match".equals(op)) {
			String[] alt = null;
			for (String a : r.arg("filter", "").split("\\|")) {
				boolean all = true;
				for (String f : a.split(",")) {
					all &= !isEmpty(p.get(spec(f)[0]));
				}
				if (all) {
					alt = a.split(",");
					break;
				}
			}
			if (alt == null) {
				throw new Fail(400, "缺少参数");
			}
			for (JSONObject rec : records(r.set)) {
				if (matches(rec, alt, p)) {
					return reply(r, p, issue(r, rec));
				}
			}
			if ("yes".equals(r.arg("add", "no"))) {
				JSONObject rec = new JSONObject(true);
				copyParams(r, p, rec);
				rec.put(idSpec(r)[1], nextId(r.set, idSpec(r)[1]));
				fix(r, rec, p);
				set(r.set).add(rec);
				return reply(r, p, issue(r, rec));
			}
			throw new Fail(401, "账号或密码错误");
		}
		if ("create".equals(op)) {
			checkCode(r, p);
			JSONObject rec = new JSONObject(true);
			copyParams(r, p, rec);
			gather(r, p, rec);
			copyMember(r, p, rec);
			if (r.args.containsKey("owner")) {
				rec.put(r.args.get("owner"), p.get("key"));
			}
			rec.put(idSpec(r)[1], nextId(r.set, idSpec(r)[1]));
			price(r, p, rec);
			times(r, p, rec);
			tail(r, p, rec);
			unix(r, p, rec);
			debit(r, p, rec);
			limit(r, p, rec);
			fix(r, rec, p);
			files(r, rec);
			encode(r, rec);
			stamp(r, rec);
			set(r.set).add(rec);
			return reply(r, p, rec);
		}
		if ("toggle".equals(op)) {
			String[] fields = r.arg("filter", "").split(",");
			JSONObject rel = new JSONObject(true);
			for (String f : fields) {
				String[] s = spec(f);
				if (isEmpty(p.get(s[0]))) {
					throw new Fail(400, "缺少参数 " + s[0]);
				}
				rel.put(s[1], p.get(s[0]));
			}
			JSONArray set = set(r.set);
			int state = 1;
			for (int i = set.size() - 1; i >= 0; i--) {
				if (matches(set.getJSONObject(i), fields, p)) {
					set.remove(i);
					state = 0;
				}
			}
			if (state == 1) {
				stamp(r, rel);
				set.add(rel);
			}
			JSONObject o = new JSONObject(true);
			o.put(r.arg("state", "state"), state);
			if (r.args.containsKey("counter")) {
				String[] c = r.args.get("counter").split("\\.");
				JSONObject target = find(records(c[0]), "id", p.get(spec(fields[0])[0]));
				if (target != null) {
					target.put(c[1], target.getIntValue(c[1]) + (state == 1 ? 1 : -1));
					o.put("count", target.get(c[1]));
				}
			}
			return reply(r, p, o);
		}
		if ("list".equals(op) || "nearby".equals(op)) {
			return list(r, p);
		}
		// detail, update, delete, comment and pay act on one record found by its id
		// by its id param, or by the filter alone when the row names a filter and no id
		String[] id = idSpec(r);
		boolean byId = r.args.containsKey("id") || !r.args.containsKey("filter");
		JSONObject rec = null;
		List<JSONObject> all = records(r.set);
		sort(all, r.arg("sort", ""));
		for (JSONObject x : all) {
			if (rec == null && (!byId || String.valueOf(p.get(id[0])).equals(x.getString(id[1])))
					&& matches(x, r.arg("filter", "").split(","), p)) {
				rec = x;
			}
		}
		if (rec == null) {
			throw new Fail(404, "记录不存在");
		}
		if ("update".equals(op)) {
			checkCode(r, p);
			Object idValue = rec.get(id[1]);
			copyParams(r, p, rec);
			gather(r, p, rec);
			rec.put(id[1], idValue);
			price(r, p, rec);
			times(r, p, rec);
			tail(r, p, rec);
			unix(r, p, rec);
			debit(r, p, rec);
			fix(r, rec, p);
			files(r, rec);
			encode(r, rec);
		} else if ("delete".equals(op)) {
			held(r.set, id[1]);
			set(r.set).remove(rec);
		} else if ("comment".equals(op)) {
			JSONArray sub = rec.getJSONArray(r.arg("sub", "comments"));
			if (sub == null) {
				sub = new JSONArray();
			}
			rec.put(r.arg("sub", "comments"), sub); // a list kept as text (fix=sub:[]) is stored as the list it reads as
			JSONObject c = new JSONObject(true);
			copyParams(r, p, c);
			copyMember(r, p, c);
			c.remove(id[0]);
			fix(r, c, p);
			c.put("id", nextId(records(sub), "id"));
			stamp(r, c);
			sub.add(c);
			if (r.args.containsKey("counter")) {
				rec.put(r.args.get("counter"), rec.getIntValue(r.args.get("counter")) + 1);
			}
			return reply(r, p, c);
		} else if ("pay".equals(op)) {
			// billing stand-in: the order is answered as it is, unpaid; only a test may mark it paid
			JSONObject o = new JSONObject(true);
			o.putAll(rec);
			fix(r, o, p);
			return reply(r, p, o);
		} else if ("detail".equals(op)) {
			bump(r, rec);
		}
		purge(r, p, rec);
		return reply(r, p, rec);
	}

	private Object list(Route r, Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<>(), rest = new ArrayList<>();
		String[] filter = r.arg("filter", "").split(",");
		String[] at = null;
		for (String a : r.arg("at", "").split("\\|")) {
			String[] xy = a.split(",");
			if (at == null && xy.length == 2 && !isEmpty(p.get(xy[0])) && !isEmpty(p.get(xy[1]))) {
				at = xy;
			}
		}
		String[] search = r.arg("search", "").split(":");
		String text = search.length > 1 ? p.get(search[0]) : null;
		for (JSONObject rec : records(r.set)) {
			if (!matches(rec, loosen(r, rec, filter), p) || excluded(r, rec) || !having(r, rec, p)) {
				rest.add(rec);
				continue;
			}
			boolean found = isEmpty(text);
			for (String f : search.length > 1 ? search[1].split(",") : new String[0]) {
				found |= String.valueOf(rec.get(f)).toLowerCase().contains(String.valueOf(text).toLowerCase());
			}
			if (!found) {
				continue;
			}
			if (at != null) {
				String[] pos = r.arg("pos", "olng,olat").split(",");
				JSONArray arr = pos.length == 1 ? rec.getJSONArray(pos[0]) : null;
				double lng = arr != null ? arr.getDoubleValue(0) : rec.getDoubleValue(pos[0]);
				double lat = arr != null ? arr.getDoubleValue(1) : rec.getDoubleValue(pos[1]);
				long d = Math.round(meters(Double.parseDouble(p.get(at[0])), Double.parseDouble(p.get(at[1])), lng, lat));
				String radius = p.get(r.arg("radius", "distance"));
				if (!isEmpty(radius) && d > Double.parseDouble(radius)) {
					continue;
				}
				rec = new JSONObject(new LinkedHashMap<>(rec));
				rec.put("distance", d);
			}
			rows.add(rec);
		}
		String sortBy = r.arg("sort", "");
		String[] order = r.arg("order", ":").split(":");
		for (String o : order.length > 1 ? order[1].split("\\|") : new String[0]) {
			if (o.startsWith(p.get(order[0]) + "=")) {
				sortBy = o.substring(o.indexOf('=') + 1);
			}
		}
		sort(rows, at != null ? "distance" : sortBy);
		seq(r, p, rows);
		int total = rows.size();
		Map<String, java.math.BigDecimal> sums = new LinkedHashMap<>();
		for (String item : r.arg("sum", "").split(";")) {
			String[] sumSpec = item.split(":");
			java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
			for (JSONObject rec : sumSpec.length > 1 ? rows : Collections.<JSONObject>emptyList()) {
				sum = sum.add(number(rec.getString(sumSpec[1])));
			}
			if (sumSpec.length > 1) {
				sums.put(sumSpec[0], sum);
			}
		}
		JSONArray groups = group(r, rows);
		int size = parseInt(p.get(r.arg("size", "pagesize")), parseInt(r.args.get("per"), 10));
		int page = Math.max(1, parseInt(p.get(r.arg("page", "page")), 1));
		if (size > 0) {
			rows = rows.subList(Math.min(total, (page - 1) * size), Math.min(total, page * size));
		}
		JSONArray list = new JSONArray();
		for (JSONObject rec : rows) {
			list.add(derive(r, rec, p));
		}
		if (!r.args.containsKey("key")) {
			return groups != null ? groups : list; // group= without key: the rows are the payload
		}
		JSONObject o = new JSONObject(true);
		if (r.args.containsKey("with") && data.getJSONObject(r.args.get("with")) != null) {
			o.putAll(data.getJSONObject(r.args.get("with")));
		}
		o.put(r.args.get("key"), list);
		if (r.args.containsKey("rest")) {
			o.put(r.args.get("rest"), rest);
		}
		o.put(r.arg("total", "count"), total);
		for (Map.Entry<String, java.math.BigDecimal> e : sums.entrySet()) {
			o.put(e.getKey(), e.getValue().stripTrailingZeros().toPlainString());
		}
		if (groups != null) {
			o.put(r.args.get("group").split(":")[0], groups);
		}
		return derive(r, o, p, "head.");
	}

	/**
	 * group=out:by:sum:count: (list) rows over the matches, one per value of the by field (by=f/day, f/month: per date
	 * yyyy-MM-dd or month yyyy-MM of a unix time or date text; f=name: kept as name), one row for all when by is empty; the
	 * sum field summed (f=name: as name), count the number of matches (count/f: an object of the number per value of field
	 * f); put as out in the payload object, or without key= the payload itself.
	 */
	private static JSONArray group(Route r, List<JSONObject> rows) {
		String[] g = r.arg("group", "").split(":", -1);
		if (g.length < 4) {
			return null;
		}
		String[] by = spec(g[1]), count = g[3].split("/"), sum = spec(g[2]);
		String field = by[0].replaceAll("/(day|month)$", "");
		Map<String, JSONObject> out = new LinkedHashMap<>();
		for (JSONObject rec : rows) {
			String v = String.valueOf(rec.get(field)), date = by[0].endsWith("/day") ? "yyyy-MM-dd" : "yyyy-MM";
			String key = field.isEmpty() ? "" : field.equals(by[0]) ? rec.getString(field) // f/day, f/month: of a unix time or a date text
					: !v.matches("\\d+") ? v.substring(0, Math.min(v.length(), date.length()))
					: new java.text.SimpleDateFormat(date).format(new java.util.Date(rec.getLongValue(field) * 1000));
			JSONObject row = out.get(key);
			if (row == null) {
				out.put(key, row = new JSONObject(true));
				if (!field.isEmpty()) {
					row.put(by[1].replaceAll("/(day|month)$", ""), key);
				}
				row.put(count[0], count.length > 1 ? new JSONObject(true) : (Object) 0);
			}
			if (!g[2].isEmpty()) {
				row.put(sum[1], number(row.getString(sum[1])).add(number(rec.getString(sum[0]))).stripTrailingZeros().toPlainString());
			}
			JSONObject per = count.length > 1 ? row.getJSONObject(count[0]) : row;
			String name = count.length > 1 ? rec.getString(count[1]) : count[0];
			per.put(name, per.getIntValue(name) + (count.length > 2 ? rec.getIntValue(count[2]) : 1)); // count/f/n: adds up field n
		}
		return new JSONArray(new ArrayList<Object>(out.values()));
	}

	/** Sorts the records by sort=[-]field (- for descending; numbers compare as numbers); an empty sort keeps them. */
	private static void sort(List<JSONObject> rows, final String sort) {
		if (!sort.isEmpty()) {
			final String f = sort.replace("-", "");
			final int dir = sort.startsWith("-") ? -1 : 1;
			Collections.sort(rows, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					String x = String.valueOf(a.get(f)), y = String.valueOf(b.get(f));
					if (x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?")) {
						return dir * Double.compare(Double.parseDouble(x), Double.parseDouble(y));
					}
					return dir * x.compareTo(y);
				}
			});
		}
	}

	/** seq=field:SET:cond:list: (list) records in the order their field has in the list field of the first SET record meeting cond (others after). */
	private void seq(Route r, Map<String, String> p, List<JSONObject> rows) {
		final String[] s = r.arg("seq", "").split(":", 4);
		List<JSONObject> by = s.length == 4 ? related(s[1], s[2], new JSONObject(), p) : Collections.<JSONObject>emptyList();
		if (by.isEmpty()) {
			return;
		}
		final List<String> order = new ArrayList<>();
		for (Object x : by.get(0).getJSONArray(s[3])) {
			order.add(String.valueOf(x));
		}
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int x = order.indexOf(a.getString(s[0])), y = order.indexOf(b.getString(s[0]));
				return Integer.compare(x < 0 ? order.size() : x, y < 0 ? order.size() : y);
			}
		});
	}

	/** A filter item is param[=field][:any]: the param must equal the field (or be in it, for an array); an empty param or the any-value matches all. */
	private static String[] spec(String item) {
		String[] s = new String[3];
		int colon = item.indexOf(':');
		s[2] = colon < 0 ? null : item.substring(colon + 1);
		String pf = colon < 0 ? item : item.substring(0, colon);
		int eq = pf.indexOf('=');
		s[0] = eq < 0 ? pf : pf.substring(0, eq);
		s[1] = eq < 0 ? pf : pf.substring(eq + 1);
		return s;
	}

	private static boolean matches(JSONObject rec, String[] filter, Map<String, String> p) {
		for (String item : filter) {
			if (item.isEmpty()) {
				continue;
			}
			String[] s = spec(item);
			String v = p.get(s[0]);
			if (isEmpty(v) || v.equals(s[2])) {
				continue;
			}
			Object field = rec.get(s[1]);
			boolean in = false;
			for (Object x : field instanceof JSONArray ? (JSONArray) field : Collections.singletonList(field)) {
				in |= v.equals(String.valueOf(x));
			}
			if (!in) {
				return false;
			}
		}
		return true;
	}

	/** The asking member: the members record whose key, unionid or member_id (in that order) equals the request's param of that name. */
	private JSONObject asker(Map<String, String> p) {
		for (String name : new String[]{"key", "unionid", "member_id"}) {
			JSONObject m = isEmpty(p.get(name)) ? null : find(records("members"), name, p.get(name));
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/**
	 * The records of a set that meet a condition relField=source,...: a source @f is the field f of the record
	 * being answered, ~f the seconds from now until the unix time in its field f, #v the literal v, anything else a
	 * request param (me.f: the asking member's field f); lngField+latField~metres=lngSource+latSource: the record's
	 * position is within that distance of the point. A relField a.b is field b of the object (or JSON text) in field a,
	 * a part @g of it the value of the answered record's field g. A set @f: the entries of the answered record's list field f.
	 */
	private List<JSONObject> related(String set, String cond, JSONObject rec, Map<String, String> p) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject rel : set.startsWith("@") ? records(rec.get(set.substring(1)) instanceof JSONArray
				? rec.getJSONArray(set.substring(1)) : new JSONArray()) : records(set)) {
			boolean all = true;
			for (String c : cond.isEmpty() ? new String[0] : cond.split(",")) { // an empty cond: every record
				String[] kv = c.split("=", 2);
				String src = kv[1].split("\\+")[0];
				boolean each = src.endsWith("[]"); // src[]: one of the comma-separated items of the source
				String v = source(each ? src.substring(0, src.length() - 2) : src, rec, p);
				if (kv[0].contains("~")) {
					all &= !isEmpty(v) && near(kv[0], rel, v, source(kv[1].split("\\+")[1], rec, p));
					continue;
				}
				// relField>=source, relField<=source: compared as numbers; relField!=source: the field is set and differs;
				// relField^=source: the source begins with the field (a number's prefix); relField*=source: the field begins with the source
				boolean atLeast = kv[0].endsWith(">"), atMost = kv[0].endsWith("<"), differs = kv[0].endsWith("!"), begins = kv[0].endsWith("^");
				boolean starts = kv[0].endsWith("*");
				String f = atLeast || atMost || differs || begins || starts ? kv[0].substring(0, kv[0].length() - 1) : kv[0];
				Object field = rel;
				for (String k : f.split("\\.")) { // a.b: field b of the object (or JSON text) in field a; @g: the answered record's field g
					field = field instanceof JSONObject ? ((JSONObject) field).get(k.startsWith("@") ? rec.getString(k.substring(1)) : k) : null;
					field = field instanceof String && f.contains(".") && ((String) field).startsWith("{") ? JSON.parseObject((String) field) : field;
				}
				String have = field == null ? null : String.valueOf(field);
				if (f.contains("+") && (atLeast || atMost)) {
					have = plusDays(rel, f);
				}
				all &= !isEmpty(v) && (atLeast || atMost ? number(have).compareTo(number(v)) * (atLeast ? 1 : -1) >= 0
						: differs ? !isEmpty(have) && !v.equals(have) : begins ? !isEmpty(have) && v.startsWith(have)
						: starts ? !isEmpty(have) && have.startsWith(v)
						: each ? java.util.Arrays.asList(v.split(",")).contains(have) : holds(field, v));
			}
			if (all) {
				found.add(rel);
			}
		}
		return found;
	}

	/** time+days: the unix time in field time plus days days (a number, or a field's leading one); null when either is missing. */
	private static String plusDays(JSONObject rel, String f) {
		String[] t = f.split("\\+", 2);
		String days = t[1].matches("\\d+") ? t[1] : rel.getString(t[1]) == null ? "" : rel.getString(t[1]).replaceAll("^(\\d*).*$", "$1");
		return isEmpty(rel.getString(t[0])) || days.isEmpty() ? null : String.valueOf(rel.getLongValue(t[0]) + Long.parseLong(days) * 86400);
	}

	/** A cond source: @f the record's field f, ~f the seconds from now until the unix time in its field f, #v the literal v, else a param. */
	private String source(String src, JSONObject rec, Map<String, String> p) {
		return src.startsWith("@") ? rec.getString(src.substring(1))
				: src.startsWith("~") ? String.valueOf(rec.getLongValue(src.substring(1)) - System.currentTimeMillis() / 1000)
				: src.startsWith("#") ? expand(src.substring(1), rec, p) : p.get(src);
	}

	/** lngField+latField~metres=lng+lat: the record's position is within that many metres of the point. */
	private static boolean near(String rel, JSONObject r, String lng, String lat) {
		String[] f = rel.split("[+~]");
		return !isEmpty(lat) && r.get(f[0]) != null && r.get(f[1]) != null && meters(number(lng).doubleValue(),
				number(lat).doubleValue(), r.getDoubleValue(f[0]), r.getDoubleValue(f[1])) <= Double.parseDouble(f[2]);
	}

	/** relField=source on a list field: one of its items equals the source. */
	private static boolean holds(Object field, String v) {
		for (Object x : field instanceof JSONArray ? (JSONArray) field : Collections.singletonList(field)) {
			if (x != null && v.equals(String.valueOf(x))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A copy of the record with the fields worked out from other sets: flag=out:SET:cond (1 when SET holds a record
	 * meeting cond, else 0), tally=out:SET:cond (how many it holds), join=SET:cond:a,b=c (fields a, b of the first
	 * one, b put as c; #v=c: the literal v as c; f[]=c: the f of every one, joined by commas); several of a kind are
	 * separated by ;. each=list: the args named each. are worked out on every entry of the record's list field (@f:
	 * the entry's field f).
	 */
	private JSONObject derive(Route r, JSONObject rec, Map<String, String> p) {
		return derive(r, rec, p, "");
	}

	/** As derive, from the args named with the prefix (head.: the list payload object). */
	private JSONObject derive(Route r, JSONObject rec, Map<String, String> p, String prefix) {
		boolean any = prefix.isEmpty() && r.args.containsKey("each");
		for (String a : new String[]{"flag", "tally", "join", "amount", "rank", "div", "of", "kind", "date", "left", "text", "words", "nest", "joined"}) {
			any |= r.args.containsKey(prefix + a);
		}
		if (!any) {
			return rec;
		}
		JSONObject o = new JSONObject(true);
		o.putAll(rec);
		kind(r, rec, o, prefix);
		amounts(r.arg(prefix + "amount", ""), rec, p, o);
		rank(r.arg(prefix + "rank", ""), rec, o);
		of(r.arg(prefix + "of", ""), o);
		for (String d : r.arg(prefix + "div", "").split(";")) {
			String[] s = d.split(":");
			if (s.length == 3) {
				o.put(s[0], number(rec.getString(s[1])).divide(number(s[2]), 2, java.math.RoundingMode.HALF_UP).toPlainString());
			}
		}
		for (String f : r.arg(prefix + "flag", "").split(";")) {
			String[] s = f.split(":", 3);
			if (s.length == 3) {
				o.put(s[0], related(s[1], s[2], rec, p).isEmpty() ? 0 : 1);
			}
		}
		for (String f : r.arg(prefix + "tally", "").split(";")) {
			String[] s = f.split(":", 3);
			if (s.length == 3) {
				o.put(s[0], related(s[1], s[2], rec, p).size());
			}
		}
		for (String f : r.arg(prefix + "join", "").split(";")) {
			String[] s = f.split(":", 3);
			boolean last = s[0].startsWith("-"); // -SET: the last record meeting cond (the newest made)
			List<JSONObject> rel = s.length == 3 ? related(s[0].substring(last ? 1 : 0), s[1], rec, p)
					: Collections.<JSONObject>emptyList();
			for (String field : s.length == 3 ? s[2].split(",") : new String[0]) {
				String[] it = spec(field);
				if (it[0].endsWith("[]")) { // f[]=c: the field of every record found, joined by commas (none: empty)
					List<String> all = new ArrayList<>();
					for (JSONObject x : rel) {
						all.add(x.getString(it[0].substring(0, it[0].length() - 2)));
					}
					o.put(it[1].equals(it[0]) ? it[0].substring(0, it[0].length() - 2) : it[1], String.join(",", all));
				} else if (!rel.isEmpty()) {
					o.put(it[1], field.startsWith("#") ? it[0].substring(1) : rel.get(last ? rel.size() - 1 : 0).get(it[0]));
				}
			}
		}
		for (String n : r.arg(prefix + "nest", "").split(";")) { // nest=out[]:SET:cond: the records as a list; out: the first one
			String[] s = n.split(":", 3);
			List<JSONObject> rel = s.length == 3 ? related(s[1], s[2], rec, p) : Collections.<JSONObject>emptyList();
			if (s[0].endsWith("[]") && s.length == 3) {
				o.put(s[0].substring(0, s[0].length() - 2), new JSONArray(new ArrayList<Object>(rel)));
			} else if (!rel.isEmpty()) {
				o.put(s[0], rel.get(0));
			}
		}
		for (String j : r.arg(prefix + "joined", "").split(";")) { // joined=out:list:sep: the list's entries with sep between
			String[] s = j.split(":", 3);
			if (s.length == 3 && o.get(s[1]) instanceof JSONArray) {
				StringBuilder text = new StringBuilder();
				for (Object x : o.getJSONArray(s[1])) {
					text.append(text.length() > 0 ? s[2] : "").append(x);
				}
				o.put(s[0], text.toString());
			}
		}
		if (prefix.isEmpty() && o.get(r.arg("each", "")) instanceof JSONArray) { // each=list: each.flag= etc. on every entry of the list
			JSONArray items = new JSONArray();
			for (Object x : o.getJSONArray(r.args.get("each"))) {
				items.add(x instanceof JSONObject ? derive(r, (JSONObject) x, p, "each.") : x);
			}
			o.put(r.args.get("each"), items);
		}
		for (String d : r.arg(prefix + "left", "").split(";")) { // left=out:t+d: the whole days from now until t plus d days, rounded up, not below 0
			String[] s = d.split(":", 2);
			String end = s.length == 2 && s[1].contains("+") ? plusDays(o, s[1]) : null;
			if (end != null) {
				o.put(s[0], Math.max(0, -Math.floorDiv(System.currentTimeMillis() / 1000 - Long.parseLong(end), 86400)));
			}
		}
		for (String d : r.arg(prefix + "date", "").split(";")) { // date=out:field[:pattern]: the unix time in field, readable
			String[] s = d.split(":", 3);
			if (s.length > 1 && String.valueOf(o.get(s[1])).matches("\\d+")) {
				o.put(s[0], new java.text.SimpleDateFormat(s.length > 2 ? s[2] : "yyyy-MM-dd HH:mm").format(new java.util.Date(o.getLongValue(s[1]) * 1000)));
			}
		}
		for (String t : r.arg(prefix + "words", "").split(";")) { // words=out:a,b: the fields with a space between, empty ones left out
			String[] s = t.split(":", 2);
			StringBuilder text = new StringBuilder();
			for (String f : s.length == 2 ? s[1].split(",") : new String[0]) {
				String v = o.getString(f);
				text.append(isEmpty(v) ? "" : (text.length() > 0 ? " " : "") + v);
			}
			if (s.length == 2) {
				o.put(s[0], text.toString());
			}
		}
		for (String t : r.arg(prefix + "text", "").split(";")) { // text=out:template: ${f} filled from the answer (paths a.b, list.0)
			String[] s = t.split(":", 2);
			if (s.length == 2) {
				o.put(s[0], expand(s[1], o, p));
			}
		}
		return o;
	}

	/** amount=out:SET:cond:field;...: out is the sum of field over the SET records meeting cond; items of one out add up. */
	private void amounts(String spec, JSONObject rec, Map<String, String> p, JSONObject o) {
		Map<String, java.math.BigDecimal> sums = new LinkedHashMap<>();
		for (String a : spec.split(";")) {
			String[] s = a.split(":", 4);
			java.math.BigDecimal sum = s.length == 4 && sums.containsKey(s[0]) ? sums.get(s[0]) : java.math.BigDecimal.ZERO;
			for (JSONObject rel : s.length == 4 ? related(s[1], s[2], rec, p) : Collections.<JSONObject>emptyList()) {
				sum = s[3].startsWith("-") ? sum.subtract(number(rel.getString(s[3].substring(1)))) : sum.add(number(rel.getString(s[3])));
			}
			if (s.length == 4) {
				sums.put(s[0], sum);
				o.put(s[0], sum.stripTrailingZeros().toPlainString());
			}
		}
	}

	/** rank=out:SET:field: out is 1 + the number of SET records whose field is greater than the answered record's. */
	private void rank(String spec, JSONObject rec, JSONObject o) {
		String[] s = spec.split(":");
		if (s.length == 3) {
			int above = 0;
			for (JSONObject other : records(s[1])) {
				above += number(other.getString(s[2])).compareTo(number(rec.getString(s[2]))) > 0 ? 1 : 0;
			}
			o.put(s[0], above + 1);
		}
	}

	/** of=out:list[:field];...: out is the number of entries in the record's list, or the sum of their field (paths a.b). */
	private static void of(String spec, JSONObject o) {
		for (String c : spec.split(";")) {
			String[] s = c.split(":");
			Object list = s.length < 2 ? null : o;
			for (String k : s.length < 2 ? new String[0] : s[1].split("\\.")) {
				list = list instanceof JSONObject ? ((JSONObject) list).get(k) : null;
			}
			if (list instanceof JSONArray) {
				java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
				for (int i = 0; s.length > 2 && i < ((JSONArray) list).size(); i++) {
					sum = sum.add(number(((JSONArray) list).getJSONObject(i).getString(s[2])));
				}
				String[] out = s[0].split("\\.");
				JSONObject into = o;
				for (int i = 0; i < out.length - 1; i++) { // copies of the objects on the path: the record stays as it is
					JSONObject copy = new JSONObject(true);
					copy.putAll(into.getJSONObject(out[i]) == null ? new JSONObject() : into.getJSONObject(out[i]));
					into.put(out[i], copy);
					into = copy;
				}
				into.put(out[out.length - 1], s.length > 2 ? sum.toPlainString() : String.valueOf(((JSONArray) list).size()));
			}
		}
	}

	/** mark=SET:cond:field=source,...;...: the SET records meeting cond get the fields, from sources as in cond (# alone: empty). */
	private void mark(Route r, JSONObject rec, Map<String, String> p) {
		for (String m : r.arg("mark", "").split(";")) {
			String[] s = m.split(":", 3);
			for (JSONObject rel : s.length == 3 ? related(s[0], s[1], rec, p) : Collections.<JSONObject>emptyList()) {
				for (String f : s[2].split(",")) {
					String[] kv = f.split("=", 2);
					Object v = kv[1].startsWith("@") ? rec.get(kv[1].substring(1)) : kv[1].startsWith("#") ? kv[1].substring(1) : p.get(kv[1]);
					String f0 = kv[0].replaceFirst("^[-+]", ""); // -field, +field: the field goes down, up by the number in the source
					java.math.BigDecimal by = number(String.valueOf(v));
					rel.put(f0, f0.equals(kv[0]) ? v : number(rel.getString(f0)).add(kv[0].startsWith("-") ? by.negate() : by).stripTrailingZeros().toPlainString());
				}
			}
		}
	}

	/** kind=out:v1|v2: (a set named a+b) out is v1 on a record of a, v2 on one of b. */
	private void kind(Route r, JSONObject rec, JSONObject o, String prefix) {
		String[] k = r.arg(prefix + "kind", "").split(":", 2);
		String[] sets = r.set.split("\\+"), values = k[k.length - 1].split("\\|");
		for (int i = 0; k.length == 2 && i < sets.length && i < values.length; i++) {
			for (JSONObject x : records(sets[i])) {
				if (x == rec) {
					o.put(k[0], values[i]);
					return;
				}
			}
		}
	}

	/** lookup=param:SET:cond:field;...: the param is set to the field of the first SET record meeting cond (params only). */
	private void lookup(Route r, Map<String, String> p) {
		for (String l : r.arg("lookup", "").split(";")) {
			String[] s = l.split(":", 4);
			List<JSONObject> found = s.length == 4 ? related(s[1], s[2], new JSONObject(), p) : Collections.<JSONObject>emptyList();
			if (s.length == 4 && s[3].endsWith("[]")) { // field[]: the field of every record found, joined by commas
				List<String> all = new ArrayList<>();
				for (JSONObject x : found) {
					all.add(x.getString(s[3].substring(0, s[3].length() - 2)));
				}
				p.put(s[0], String.join(",", all));
			} else if (!found.isEmpty()) {
				p.put(s[0], found.get(0).getString(s[3]));
			}
		}
	}

	/** having=SET:cond;...|...: (list) keeps records for which, in one |-alternative, each SET holds a record meeting cond (!SET:cond: holds none). */
	private boolean having(Route r, JSONObject rec, Map<String, String> p) {
		for (String alt : r.arg("having", "").split("\\|")) {
			boolean all = true;
			for (String h : alt.split(";")) {
				String[] s = h.replaceFirst("^!", "").split(":", 2);
				all &= s.length < 2 || h.startsWith("!") == related(s[0], s[1], rec, p).isEmpty();
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** times=field:source:n;...: (create/update) the record's field is the number in source (a param; @f: the record's field f) times n. */
	private void times(Route r, Map<String, String> p, JSONObject rec) {
		for (String t : r.arg("times", "").split(";")) {
			String[] s = t.split(":");
			String v = s.length < 3 ? null : s[1].startsWith("@") ? rec.getString(s[1].substring(1)) : p.get(s[1]);
			if (!isEmpty(v)) {
				rec.put(s[0], number(v).multiply(number(s[2])).stripTrailingZeros().toPlainString());
			}
		}
	}

	/** tail=field:param:n;...: (create/update) the record's field is the last n characters of the param (e.g. the time of a date-time). */
	private void tail(Route r, Map<String, String> p, JSONObject rec) {
		for (String t : r.arg("tail", "").split(";")) {
			String[] s = t.split(":");
			String v = s.length < 3 ? null : p.get(s[1]);
			if (!isEmpty(v)) {
				rec.put(s[0], v.substring(Math.max(0, v.length() - Integer.parseInt(s[2]))));
			}
		}
	}

	/** unix=field:param[:pattern];...: (create/update) the record's field is the unix time of the date text in the param. */
	private static void unix(Route r, Map<String, String> p, JSONObject rec) {
		for (String t : r.arg("unix", "").split(";")) {
			String[] s = t.split(":", 3);
			String v = s.length < 2 ? null : p.get(s[1]);
			if (isEmpty(v)) {
				continue;
			} else if (v.matches("\\d+")) {
				rec.put(s[0], v);
				continue;
			}
			// the pattern (_ for a space), else the date alone; a text that fits neither leaves the field as it was
			for (String pattern : new String[]{s.length > 2 ? s[2].replace('_', ' ') : "yyyy-MM-dd H:mm", "yyyy-MM-dd"}) {
				try {
					rec.put(s[0], String.valueOf(new java.text.SimpleDateFormat(pattern).parse(v).getTime() / 1000));
					break;
				} catch (java.text.ParseException e) {
					continue;
				}
			}
		}
	}

	/** urls=prefix,...: a param holding a file uploaded under a name that begins with a prefix holds the file's URL instead of its name. */
	private void urls(Route r, Map<String, String> p) {
		for (Map.Entry<String, String> f : uploadedBy.entrySet()) {
			for (String prefix : r.arg("urls", "").split(",")) {
				if (!prefix.isEmpty() && f.getKey().startsWith(prefix)) {
					p.put(f.getKey(), f.getValue());
				}
			}
		}
	}

	/** qr=out:template: the param out is the address of a PNG of the QR code of the template's text (filled as fix=), made and served under /files/. */
	private void qr(Route r, Map<String, String> p) throws IOException {
		String[] s = r.arg("qr", "").split(":", 2);
		if (s.length == 2) {
			com.google.zxing.common.BitMatrix m;
			try {
				m = new com.google.zxing.qrcode.QRCodeWriter().encode(expand(s[1], new JSONObject(), p), com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
			} catch (com.google.zxing.WriterException e) {
				throw new Fail(400, e.getMessage());
			}
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth(), m.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(img, "png", png);
			String path = "/files/" + (uploads.size() + 1) + "/qrcode.png";
			uploads.put(path, png.toByteArray());
			p.put(s[0], url() + path);
		}
	}

	/** plain=out:param;...: the param out is the param's text without its HTML markup (the words of a styled text). */
	private static void plain(Route r, Map<String, String> p) {
		for (String t : r.arg("plain", "").split(";")) {
			String[] s = t.split(":", 2);
			if (s.length == 2 && p.containsKey(s[1])) { // tags left out (a line break as a new line), entities read, &amp; last
				p.put(s[0], p.get(s[1]).replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
						.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"));
			}
		}
	}

	/** bump=field: (detail) the record's field (e.g. its view count) goes up by one each time it is opened. */
	private static void bump(Route r, JSONObject rec) {
		if (r.args.containsKey("bump")) {
			rec.put(r.args.get("bump"), String.valueOf(rec.getIntValue(r.args.get("bump")) + 1));
		}
	}

	/** files=field: (create/update) the URLs of the request's uploaded files (kept, served under /files/), as the list field. */
	private void files(Route r, JSONObject rec) {
		if (r.args.containsKey("files") && !uploaded.isEmpty()) {
			rec.put(r.args.get("files"), new JSONArray(new ArrayList<Object>(uploaded)));
		}
	}

	/** encode=out:a,b=c: (create/update) out is the Base64 of the JSON object of the record's fields a, b (b as c), e.g. an upload address. */
	private static void encode(Route r, JSONObject rec) {
		String[] s = r.arg("encode", "").split(":", 2);
		if (s.length == 2) {
			JSONObject o = new JSONObject(true);
			for (String f : s[1].split(",")) {
				o.put(spec(f)[1], rec.get(spec(f)[0]));
			}
			rec.put(s[0], java.util.Base64.getEncoder().encodeToString(o.toJSONString().getBytes(UTF8)));
		}
	}

	/** or=field:v,...: (list) the filter= items on a field the record holds v in (empty: absent) are met (e.g. area 0: all areas). */
	private static String[] loosen(Route r, JSONObject rec, String[] filter) {
		List<String> kept = new ArrayList<>();
		for (String item : filter) {
			boolean met = false;
			for (String o : r.arg("or", "").split(",")) {
				String[] s = o.split(":", 2);
				met |= s.length == 2 && !item.isEmpty() && spec(item)[1].equals(s[0]) && s[1].equals(rec.get(s[0]) == null ? "" : rec.getString(s[0]));
			}
			if (!met) {
				kept.add(item);
			}
		}
		return kept.toArray(new String[0]);
	}

	/** except=field:v1|v2,...: (list) leaves out records whose field has one of the values. */
	private static boolean excluded(Route r, JSONObject rec) {
		for (String e : r.arg("except", "").split(",")) {
			int colon = e.indexOf(':');
			if (colon > 0 && ("|" + e.substring(colon + 1) + "|").contains("|" + rec.getString(e.substring(0, colon)) + "|")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * price=out:SET:cond:field[*param];...: (create/update) out is the field of the first SET record meeting cond
	 * (@f: the new record's field), times the number in param (@f: in the record's field f); several items add up. No such record: 400.
	 */
	private void price(Route r, Map<String, String> p, JSONObject rec) {
		if (!r.args.containsKey("price")) {
			return;
		}
		java.math.BigDecimal total = java.math.BigDecimal.ZERO;
		String out = null;
		for (String item : r.args.get("price").split(";")) {
			String[] s = item.split(":");
			out = s[0];
			List<JSONObject> found = related(s[1], s[2], rec, p);
			if (found.isEmpty()) {
				throw new Fail(400, "没有这个价格");
			}
			String[] times = s[3].split("\\*");
			java.math.BigDecimal v = number(found.get(0).getString(times[0]));
			String by = times.length < 2 ? null : times[1].startsWith("@") ? rec.getString(times[1].substring(1)) : p.get(times[1]);
			total = total.add(times.length > 1 ? v.multiply(number(by)) : v);
		}
		rec.put(out, total.stripTrailingZeros().toPlainString());
	}

	/**
	 * debit=field:source;...: (create/update) the asking member's field (a balance) is reduced by the amount in the
	 * source (a param, or @f the new record's field), refused (400) when it holds less; +field:source raises it
	 * instead (e.g. a total withdrawn). The new values are put on the record too.
	 */
	private void debit(Route r, Map<String, String> p, JSONObject rec) {
		if (!r.args.containsKey("debit")) {
			return;
		}
		JSONObject me = asker(p);
		if (me == null) {
			throw new Fail(401, "请先登录");
		}
		Map<String, java.math.BigDecimal> after = new LinkedHashMap<>();
		for (String item : r.args.get("debit").split(";")) {
			String[] s = item.split(":");
			boolean raise = s[0].startsWith("+");
			String field = s[0].replace("+", "");
			java.math.BigDecimal amount = number(s[1].startsWith("@") ? rec.getString(s[1].substring(1)) : p.get(s[1]));
			java.math.BigDecimal balance = number(me.getString(field));
			if (!raise && (amount.signum() <= 0 || amount.compareTo(balance) > 0)) {
				throw new Fail(400, "余额不足");
			}
			after.put(field, raise ? balance.add(amount) : balance.subtract(amount));
		}
		for (Map.Entry<String, java.math.BigDecimal> e : after.entrySet()) {
			me.put(e.getKey(), e.getValue().toPlainString());
			rec.put(e.getKey(), me.get(e.getKey()));
		}
	}

	/**
	 * limit=source:SET:cond:field;...: (create) refused (400) when the amount in the source (a param, or @f the new
	 * record's field) is not above 0 or is more than the sum of field over the SET records meeting cond (as amount=:
	 * the items of one source add up, -field subtracts), e.g. a balance worked out from earnings less withdrawals.
	 */
	private void limit(Route r, Map<String, String> p, JSONObject rec) {
		JSONObject sums = new JSONObject(true);
		amounts(r.arg("limit", ""), rec, p, sums);
		for (String source : sums.keySet()) {
			java.math.BigDecimal amount = number(source.startsWith("@") ? rec.getString(source.substring(1)) : p.get(source));
			if (amount.signum() <= 0 || amount.compareTo(number(sums.getString(source))) > 0) {
				throw new Fail(400, "余额不足");
			}
		}
	}

	/** purge=SET:cond;...: (detail/update/delete) also removes every record of SET meeting cond (as flag=; @f: the record found). */
	private void purge(Route r, Map<String, String> p, JSONObject rec) {
		for (String item : r.arg("purge", "").split(";")) {
			String[] s = item.split(":", 2);
			for (JSONObject gone : s.length == 2 ? related(s[0], s[1], rec, p) : Collections.<JSONObject>emptyList()) {
				for (String one : s[0].split("\\+")) {
					held(one, "id");
					set(one).remove(gone);
				}
			}
		}
	}

	private static java.math.BigDecimal number(String s) {
		try {
			return new java.math.BigDecimal(s.trim());
		} catch (Exception e) {
			return java.math.BigDecimal.ZERO;
		}
	}

	private int serial;

	/**
	 * Fills ${name} in a fix value, reply literal or #literal of a cond: ${serial} a new order number, ${now} the unix time,
	 * ${today}, ${yesterday}, ${month} the unix time today, yesterday, this month began, otherwise the
	 * record's field name, else the request param name (me.f: the asking member's field f); unknown names become "".
	 */
	private String expand(String t, JSONObject rec, Map<String, String> p) {
		StringBuilder out = new StringBuilder();
		int at = 0;
		for (int i; (i = t.indexOf("${", at)) >= 0 && t.indexOf('}', i) > 0; at = t.indexOf('}', i) + 1) {
			String name = t.substring(i + 2, t.indexOf('}', i));
			Object v = "serial".equals(name) ? new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
					+ String.format("%04d", ++serial % 10000)
					: "now".equals(name) ? System.currentTimeMillis() / 1000
					: "datetime".equals(name) ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())
					: "today".equals(name) ? java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()
					: "yesterday".equals(name) ? java.time.LocalDate.now().minusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()
					: "month".equals(name) ? java.time.LocalDate.now().withDayOfMonth(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()
					: rec.containsKey(name) ? rec.get(name) : path(rec, name) != null ? path(rec, name) : p.get(name);
			out.append(t, at, i).append(v == null ? "" : v);
		}
		return out.append(t.substring(at)).toString();
	}

	/** A path a.b.0 in a record: fields of objects, entries of lists by number; null when it leads nowhere. */
	private static Object path(Object o, String name) {
		for (String k : name.split("\\.")) {
			o = o instanceof JSONObject ? ((JSONObject) o).get(k) : o instanceof JSONArray && k.matches("\\d+")
					&& Integer.parseInt(k) < ((JSONArray) o).size() ? ((JSONArray) o).get(Integer.parseInt(k)) : null;
		}
		return o;
	}

	private Object expandAll(Object t, JSONObject rec, Map<String, String> p) {
		if (t instanceof String && ((String) t).matches("\\$\\{[\\w.]+\\}") && rec.get(((String) t).replaceAll("[${}]", "")) instanceof JSON) {
			return rec.get(((String) t).replaceAll("[${}]", "")); // "${f}" alone: the record's list or object f as it is
		}
		if (t instanceof String) {
			return expand((String) t, rec, p);
		}
		if (t instanceof JSONObject) {
			JSONObject o = (JSONObject) t;
			for (String k : new ArrayList<>(o.keySet())) {
				o.put(k, expandAll(o.get(k), rec, p));
			}
		}
		if (t instanceof JSONArray) {
			JSONArray a = (JSONArray) t;
			for (int i = 0; i < a.size(); i++) {
				a.set(i, expandAll(a.get(i), rec, p));
			}
		}
		return t;
	}

	private String[] idSpec(Route r) {
		return spec(r.arg("id", "id"));
	}

	/** fields=a,b=c copies the params named (b stored as field c), or all params but act, op and key (also when the list starts with *). */
	private void copyParams(Route r, Map<String, String> p, JSONObject rec) {
		if (!r.args.containsKey("fields") || r.args.get("fields").startsWith("*")) {
			for (Map.Entry<String, String> e : p.entrySet()) {
				String k = e.getKey();
				if (!k.equals("act") && !k.equals("op") && !k.equals("key") && !k.startsWith("me.") && !k.startsWith("header.")) {
					rec.put(k, e.getValue());
				}
			}
		}
		for (String f : r.arg("fields", "").split(",")) {
			String[] s = spec(f);
			if (!f.equals("*") && p.containsKey(s[0])) {
				JSONObject into = rec;
				String[] path = s[1].split("\\.");
				for (int i = 0; i < path.length - 1; i++) {
					if (into.getJSONObject(path[i]) == null) {
						into.put(path[i], new JSONObject(true));
					}
					into = into.getJSONObject(path[i]);
				}
				into.put(path[path.length - 1], p.get(s[0]));
			}
		}
	}

	/** lists=a,b: the numbered params a[0], a[1], ... become the record's list a, in their order (empty when none is sent). */
	private static void gather(Route r, Map<String, String> p, JSONObject rec) {
		for (String name : r.arg("lists", "").split(",")) {
			Map<Integer, String> items = new java.util.TreeMap<>();
			for (Map.Entry<String, String> e : p.entrySet()) {
				String k = e.getKey();
				if (!name.isEmpty() && k.startsWith(name + "[") && k.endsWith("]")) {
					items.put(parseInt(k.substring(name.length() + 1, k.length() - 1), -1 - items.size()), e.getValue());
					rec.remove(k);
				}
			}
			if (!name.isEmpty()) {
				rec.put(name, new JSONArray(new ArrayList<Object>(items.values())));
			}
		}
		String[] blocks = r.arg("blocks", "").split(":", 2); // blocks=field:prefix=kind,...: numbered params as typed blocks
		Map<Integer, JSONObject> kept = new java.util.TreeMap<>();
		for (String b : blocks.length == 2 ? blocks[1].split(",") : new String[0]) {
			String[] pk = b.split("=", 2);
			for (Map.Entry<String, String> e : p.entrySet()) {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(pk[0]) + "(\\d+)(?:\\[(\\d+)\\])?").matcher(e.getKey());
				if (m.matches()) {
					JSONObject block = kept.computeIfAbsent(Integer.parseInt(m.group(1)), n -> new JSONObject(true));
					block.put("type", pk[1]);
					if (m.group(2) == null) {
						block.put("value", e.getValue());
					} else {
						block.put("value", block.get("value") instanceof java.util.TreeMap ? block.get("value") : new java.util.TreeMap<Integer, String>());
						((java.util.TreeMap<Integer, String>) block.get("value")).put(Integer.parseInt(m.group(2)), e.getValue());
					}
					rec.remove(e.getKey());
				}
			}
		}
		if (!kept.isEmpty()) {
			JSONObject field = new JSONObject(true);
			for (Map.Entry<Integer, JSONObject> e : kept.entrySet()) {
				Object v = e.getValue().get("value");
				e.getValue().put("value", v instanceof Map ? new JSONArray(new ArrayList<Object>(((Map<?, ?>) v).values())) : v);
				field.put(String.valueOf(e.getKey()), e.getValue());
			}
			rec.put(blocks[0], field);
		}
	}

	/** member=param[=field]:a,b copies fields a, b of the members record whose field equals the param (the caller). */
	private void copyMember(Route r, Map<String, String> p, JSONObject rec) {
		if (!r.args.containsKey("member")) {
			return;
		}
		String[] m = r.args.get("member").split(":");
		String[] who = spec(m[0]);
		JSONObject member = isEmpty(p.get(who[0])) ? null : find(records("members"), who[1], p.get(who[0]));
		if (member != null) {
			for (String f : m[1].split(",")) {
				rec.put(f, member.get(f));
			}
		}
	}

	/** code=param phone=param on create/update: the SMS code must be the one issued to that phone; it is used up. */
	private void checkCode(Route r, Map<String, String> p) {
		if (!r.args.containsKey("code")) {
			return;
		}
		String phone = p.get(r.arg("phone", "mobile"));
		String code = p.get(r.args.get("code"));
		if (isEmpty(code) || !code.equals(smsCodes.get(phone))) {
			throw new Fail(401, "验证码错误");
		}
		smsCodes.remove(phone);
	}

	/** fix=field:value,... sets fixed values on the record; ${name} in a value is filled in (see expand). */
	private void fix(Route r, JSONObject rec, Map<String, String> p) {
		for (String f : r.arg("fix", "").split(",")) {
			int colon = f.indexOf(':');
			if (colon > 0) {
				rec.put(f.substring(0, colon), expand(f.substring(colon + 1), rec, p));
			}
		}
	}

	private void stamp(Route r, JSONObject rec) {
		if (r.args.containsKey("stamp")) {
			rec.put(r.args.get("stamp"), String.valueOf(System.currentTimeMillis() / 1000));
		}
	}

	private JSONObject issue(Route r, JSONObject rec) {
		if (r.args.containsKey("issue")) {
			rec.put(r.args.get("issue"), UUID.randomUUID().toString().replace("-", ""));
		}
		return rec;
	}

	/**
	 * reply=JSON literal answers that literal; reply=id answers {idField: id}; reply=idvalue the bare id; reply=field:f
	 * answers the value of the record's field f; otherwise the record less its hide= fields.
	 */
	private Object reply(Route r, Map<String, String> p, JSONObject rec) {
		mark(r, rec, p);
		rec = derive(r, rec, p);
		String reply = r.arg("reply", "record");
		if (reply.startsWith("field:")) {
			return rec.get(reply.substring(6));
		}
		if ("idvalue".equals(reply)) {
			return rec.get(idSpec(r)[1]);
		}
		if ("id".equals(reply)) {
			JSONObject o = new JSONObject(true);
			o.put(idSpec(r)[1], rec.get(idSpec(r)[1]));
			return o;
		}
		if (!"record".equals(reply)) {
			return expandAll(JSON.parse(reply), rec, p);
		}
		JSONObject o = new JSONObject(true);
		o.putAll(rec);
		for (String h : r.arg("hide", "").split(",")) {
			o.remove(h);
		}
		return o;
	}

	private JSONObject findOrAdd(Route r, String field, String value) {
		JSONObject rec = find(records(r.set), field, value);
		if (rec == null) {
			rec = new JSONObject(true);
			rec.put(idSpec(r)[1], nextId(r.set, idSpec(r)[1]));
			rec.put(field, value);
			set(r.set).add(rec);
		}
		return rec;
	}

	private static JSONObject find(List<JSONObject> recs, String field, String value) {
		for (JSONObject rec : recs) {
			if (value != null && value.equals(rec.getString(field))) {
				return rec;
			}
		}
		return null;
	}

	/** The next id of a set: past every id it holds or has held. */
	private int nextId(String set, String field) {
		int id = held(set, field) + 1;
		lastIds.put(set, id);
		return id;
	}

	/** The highest id the set holds or has held (kept before a record leaves it). */
	private int held(String set, String field) {
		int max = Math.max(lastIds.getOrDefault(set, 0), nextId(records(set), field) - 1);
		lastIds.put(set, max);
		return max;
	}

	private static int nextId(List<JSONObject> recs, String field) {
		int max = 0;
		for (JSONObject rec : recs) {
			max = Math.max(max, parseInt(rec.getString(field), 0));
		}
		return max + 1;
	}

	private JSONArray set(String name) {
		JSONArray set = data.getJSONArray(name);
		if (set == null) {
			set = new JSONArray();
			data.put(name, set);
		}
		return set;
	}

	/** The records of a set, or of several sets named a+b (in that order). */
	private List<JSONObject> records(String name) {
		List<JSONObject> all = new ArrayList<>();
		for (String one : name.split("\\+")) {
			String[] path = one.split("\\.");
			Object top = data.get(path[0]); // a.b of a data file's object a: its list b
			List<JSONObject> level = top instanceof JSONObject && path.length > 1 ? Collections.singletonList((JSONObject) top)
					: records(top instanceof JSONArray ? set(path[0]) : new JSONArray());
			for (int i = 1; i < path.length; i++) { // SET.list: the items of each record's list field list
				List<JSONObject> items = new ArrayList<>();
				for (JSONObject x : level) {
					items.addAll(records(x.get(path[i]) instanceof JSONArray ? x.getJSONArray(path[i]) : new JSONArray()));
				}
				level = items;
			}
			all.addAll(level);
		}
		return all;
	}

	private static List<JSONObject> records(JSONArray set) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < set.size(); i++) {
			list.add(set.getJSONObject(i));
		}
		return list;
	}

	/** Puts the payload, message and code into an envelope template in place of "$data", "$msg" and "$code". */
	private static Object fill(Object t, Object payload, String msg, int code) {
		if ("$data".equals(t)) {
			return payload;
		} else if ("$msg".equals(t)) {
			return msg;
		} else if ("$code".equals(t)) {
			return code;
		} else if (t instanceof JSONObject) {
			JSONObject o = (JSONObject) t;
			for (String k : new ArrayList<>(o.keySet())) {
				o.put(k, fill(o.get(k), payload, msg, code));
			}
		}
		return t;
	}

	private static double meters(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static void parseQuery(String q, Map<String, String> p) {
		if (q == null) {
			return;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	/** Multipart fields; a file part is kept as its file name, its bytes under /files/ (see files=). */
	private void parseMultipart(byte[] body, String boundary, Map<String, String> p) throws IOException {
		String all = new String(body, "ISO-8859-1");
		for (String part : all.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String head = part.substring(0, split);
			String key = head.substring(name + 6, head.indexOf('"', name + 6));
			int file = head.indexOf("filename=\"");
			String value = file >= 0 ? head.substring(file + 10, head.indexOf('"', file + 10))
					: part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			p.put(key, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			if (file >= 0) {
				String path = "/files/" + (uploads.size() + 1) + "/" + encode(p.get(key));
				uploads.put(path, part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes("ISO-8859-1"));
				uploaded.add(url() + path);
				uploadedBy.put(key, url() + path);
			}
		}
	}

	private static String encode(String s) throws IOException {
		return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	/** Percent-decodes as UTF-8; raw non-ASCII bytes (read as ISO-8859-1 characters) are kept as they were sent. */
	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				out.write(c == '+' ? ' ' : c);
			} else {
				byte[] b = String.valueOf(c).getBytes(UTF8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), UTF8);
	}

	private static String trimSlash(String path) {
		return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void sendBytes(OutputStream out, byte[] bytes) throws IOException {
		out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		out.flush();
	}

	private static void send(Exchange ex, OutputStream out, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n");
		head.append("Content-Type: application/json; charset=utf-8\r\n");
		for (Map.Entry<String, String> h : ex.responseHeaders.entrySet()) {
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		}
		head.append("Content-Length: ").append(bytes.length).append("\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes("UTF-8"));
		out.write(bytes);
		out.flush();
	}
}
