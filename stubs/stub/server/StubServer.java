/*
 * Stand-in for the app's server (http://203.0.113.10/mobile/...), for tests and local runs; it is not part of the app.
 * It answers the calls the app's vo classes make from an in-memory store seeded from stubs/seed.json (one array per
 * record kind, ids as strings, times in Unix seconds; reset() reads it again) and serves the files under /upload/...
 * from stubs/upload and from a temporary folder that keeps the uploads. start() listens on 127.0.0.1 and points the
 * JVM's http.proxyHost/http.proxyPort at itself, so the app keeps its URLs and nothing leaves the machine; a request
 * for any host other than 203.0.113.10 gets 404. The stubs folder is the system property stub.dir, else ./stubs.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
	private static final String HOST = "203.0.113.10";
	/** Records per page of every list. */
	private static final int PAGE = 5;
	private static final Charset UTF8 = Charset.forName("UTF-8"), ISO = Charset.forName("ISO-8859-1");
	private static final File DIR = new File(System.getProperty("stub.dir", "stubs"));
	/** The id field of each record kind. */
	private static final Map<String, String> IDS = new HashMap<String, String>();
	private static final Map<String, Route> ROUTES = new HashMap<String, Route>();
	/** The calls the app makes without a token. */
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("login", "Update", "News/newsList", "Index/help"));
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static HttpServer server;
	private static JSONObject db;
	private static File uploads;
	private static int files;

	private interface Route {
		Object run(Req q) throws Exception;
	}

	/** Starts the server once and returns its port; the JVM's HTTP proxy points at it from then on. */
	public static synchronized int start() {
		if (server == null) {
			try {
				reset();
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", StubServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(uploads)));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	/** Puts the store back to the seed: seeded records only, no sessions, no uploaded files. */
	public static synchronized void reset() {
		try {
			db = JSON.parseObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), UTF8));
			tokens.clear();
			if (uploads != null) {
				delete(uploads);
			}
			uploads = Files.createTempDirectory("stub-upload").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the version number of the release that Update offers (the seed's is 1, the app's own versionCode). */
	public static synchronized void release(String version) {
		db.getJSONObject("release").put("version", version);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/"), host = ex.getRequestHeaders().getFirst("Host");
			String call = path.startsWith("/mobile/") ? path.substring(8) : "";
			if (!HOST.equals(host) && !(HOST + ":80").equals(host)) {
				send(ex, 404, "text/plain", "unknown host".getBytes(ISO));
			} else if (path.startsWith("/upload/") && !path.contains("..")) {
				File f = new File(uploads, path);
				f = f.isFile() ? f : new File(DIR, path);
				String type = URLConnection.guessContentTypeFromName(f.getName());
				send(ex, f.isFile() ? 200 : 404, type == null ? "application/octet-stream" : type,
						f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
			} else if (!ROUTES.containsKey(call)) {
				send(ex, 404, "text/plain", "no such call".getBytes(ISO));
			} else {
				Req q = new Req(ex);
				Object out;
				synchronized (StubServer.class) {
					q.me = get("teacher", tokens.get(q.get("token")));
					out = q.me == null && !OPEN.contains(call) ? res(401, "登录已失效,请重新登录") : ROUTES.get(call).run(q);
				}
				boolean html = out instanceof String;
				send(ex, 200, html ? "text/html; charset=UTF-8" : "application/json; charset=UTF-8",
						(html ? (String) out : JSON.toJSONString(out)).getBytes(UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** One call: its fields (query, form or multipart text parts), its file parts and the teacher its token names. */
	private static final class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		final Map<String, String> names = new HashMap<String, String>();
		JSONObject me;

		Req(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), ISO);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (!type.startsWith("multipart/") || !b.find()) {
				form(body);
				return;
			}
			for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				String head = h < 0 ? "" : part.substring(0, h), name = attr(head, "[; ]name"), file = attr(head, "filename");
				if (name == null) {
					continue;
				}
				byte[] value = part.substring(h + 4, Math.max(h + 4, part.lastIndexOf("\r\n"))).getBytes(ISO);
				if (file == null) {
					p.put(name, new String(value, UTF8));
				} else {
					files.put(name, value);
					names.put(name, file);
				}
			}
		}

		private static String attr(String head, String key) {
			Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private void form(String s) throws IOException {
			for (String kv : s == null ? new String[0] : s.split("&")) {
				int i = kv.indexOf('=');
				if (kv.length() > 0) {
					p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}
	}

	// ---------------------------------------------------------------- the store

	private static JSONArray t(String kind) {
		return db.getJSONArray(kind);
	}

	private static JSONObject get(String kind, String id) {
		for (Object o : t(kind)) {
			if (((JSONObject) o).getString(IDS.get(kind)).equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The records whose fields hold the given values (field, value, ...), newest first. */
	private static List<JSONObject> where(String kind, String... fieldValues) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : t(kind)) {
			boolean match = true;
			for (int i = 0; i < fieldValues.length; i += 2) {
				match &= fieldValues[i + 1].equals(((JSONObject) o).getString(fieldValues[i]));
			}
			if (match) {
				list.add((JSONObject) o);
			}
		}
		return newest(kind, list);
	}

	private static List<JSONObject> newest(String kind, List<JSONObject> list) {
		String id = IDS.get(kind);
		Collections.sort(list, (a, b) -> Long.compare(b.getLongValue(id), a.getLongValue(id)));
		return list;
	}

	private static JSONObject insert(String kind, JSONObject r) {
		long max = 0;
		for (Object o : t(kind)) {
			max = Math.max(max, ((JSONObject) o).getLongValue(IDS.get(kind)));
		}
		r.put(IDS.get(kind), String.valueOf(max + 1));
		t(kind).add(r);
		return r;
	}

	private static JSONObject person(String type, String id) {
		return get("teacher".equals(type) ? "teacher" : "patriarch", id);
	}

	private static String field(JSONObject r, String name) {
		return r == null ? "" : r.getString(name);
	}

	private static String pic(JSONObject person) {
		return field(person, person != null && person.containsKey("teacher_id") ? "teacher_pic" : "patriarch_pic");
	}

	private static String me(Req q) {
		return q.me.getString("teacher_id");
	}

	private static String school(Req q) {
		return q.me.getString("school_id");
	}

	private static String cls(Req q) {
		return q.me.getString("class_id");
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	// ---------------------------------------------------------------- answers

	private static JSONObject res(int code, String msg) {
		return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("login", code == 401 ? "0" : "1");
	}

	private static JSONObject ok(Object datas) {
		return res(200, "操作成功").fluentPut("datas", datas);
	}

	private static JSONObject fail(String msg) {
		return res(400, msg);
	}

	/** Page p (from 1) of the list, PAGE records each, with hasmore and page_total. */
	private static JSONObject page(Req q, String kind, List<JSONObject> list) {
		int p = 1, total = (list.size() + PAGE - 1) / PAGE;
		try {
			p = Math.max(1, Integer.parseInt(q.get("p")));
		} catch (NumberFormatException e) {
		}
		JSONArray a = new JSONArray();
		for (int i = (p - 1) * PAGE; i < Math.min(p * PAGE, list.size()); i++) {
			a.add(out(q, kind, list.get(i)));
		}
		return ok(a).fluentPut("hasmore", p < total).fluentPut("page_total", total);
	}

	/** One record; a view counts as a hit. */
	private static JSONObject info(Req q, String kind, String id) {
		JSONObject r = get(kind, id);
		if (r == null) {
			return fail("记录不存在");
		}
		if (r.containsKey("hit")) {
			r.put("hit", String.valueOf(r.getIntValue("hit") + 1));
		}
		return ok(out(q, kind, r));
	}

	/** A record as the app reads it: images spelled out, names looked up, per-reader flags, no passwords. */
	private static JSONObject out(Req q, String kind, JSONObject r) {
		JSONObject o = (JSONObject) r.clone();
		String me = q.me == null ? "" : me(q);
		o.remove("password");
		o.remove("read");
		o.remove("good");
		if (r.containsKey("images")) {
			JSONArray images = new JSONArray();
			for (Object id : r.getJSONArray("images")) {
				images.add(get("image", String.valueOf(id)));
			}
			o.put("images", images);
		}
		if (kind.equals("teacher") || kind.equals("patriarch")) {
			o.put("class_name", field(get("class", r.getString("class_id")), "name"));
		} else if (kind.equals("class")) {
			o.put("manager_name", field(get("teacher", r.getString("manager_id")), "true_name"));
		} else if (kind.equals("teacher_notice")) {
			o.put("unread", r.getJSONArray("read").contains(me) ? "0" : "1");
		} else if (kind.equals("message")) {
			o.put("re_message", reversed(where("message", "message_re_id", r.getString("message_id"))));
		} else if (kind.equals("circle")) {
			JSONObject joiner = person(r.getString("circle_joiner_type"), r.getString("circle_joiner_id"));
			o.put("circle_joiner_true_name", field(joiner, "true_name"));
			o.put("circle_joiner_nick_name", field(joiner, "nick_name"));
			o.put("joiner", new JSONObject().fluentPut("pic", pic(joiner)));
			JSONArray evals = new JSONArray(), goods = new JSONArray();
			for (JSONObject e : reversed(where("circle_eval", "circle_id", r.getString("circle_id")))) {
				evals.add(((JSONObject) e.clone())
						.fluentPut("from", field(person(e.getString("circle_eval_joiner_type"), e.getString("circle_eval_joiner_id")), "true_name"))
						.fluentPut("to", field(person(e.getString("circle_eval_to_joiner_type"), e.getString("circle_eval_to_joiner_id")), "true_name")));
			}
			for (Object g : r.getJSONArray("good")) {
				String[] k = String.valueOf(g).split(":");
				JSONObject p = person(k[0], k[1]);
				goods.add(new JSONObject().fluentPut("accountType", k[0]).fluentPut(k[0] + "_id", k[1])
						.fluentPut("nick_name", field(p, "nick_name")).fluentPut("true_name", field(p, "true_name")));
			}
			o.fluentPut("eval", evals).fluentPut("circle_eval_value", evals.size()).fluentPut("good_eval", goods)
					.fluentPut("circle_good_value", goods.size()).fluentPut("good_eval_value", r.getJSONArray("good").contains("teacher:" + me) ? "1" : "0");
		}
		return o;
	}

	private static List<JSONObject> reversed(List<JSONObject> list) {
		Collections.reverse(list);
		return list;
	}

	/**
	 * Adds (id null) or edits a record: each field of spec ("param" or "param>field") that the call sends is stored,
	 * the images param ("12,15,") as the list of known image ids; a new record also gets the extra field, value pairs.
	 */
	private static JSONObject save(Req q, String kind, String id, String spec, Object... extra) {
		JSONObject r = id == null ? new JSONObject() : get(kind, id);
		if (r == null) {
			return fail("记录不存在");
		}
		for (int i = 0; id == null && i < extra.length; i += 2) {
			r.put((String) extra[i], extra[i + 1]);
		}
		for (String s : spec.split(",")) {
			String[] pf = s.split(">");
			String f = pf[pf.length - 1];
			if (q.p.containsKey(pf[0]) && f.equals("images")) {
				JSONArray images = new JSONArray();
				for (String image : q.get("images").split(",")) {
					if (get("image", image.trim()) != null && !images.contains(image.trim())) {
						images.add(image.trim());
					}
				}
				r.put(f, images);
			} else if (q.p.containsKey(pf[0])) {
				r.put(f, q.get(pf[0]));
			}
		}
		if (id == null) {
			insert(kind, r);
		}
		return ok(null);
	}

	private static JSONObject del(String kind, String id) {
		JSONObject r = get(kind, id);
		if (r == null) {
			return fail("记录不存在");
		}
		t(kind).remove(r);
		return ok(null);
	}

	/** Whether a login name is empty or held by another record than id. */
	private static boolean taken(String kind, String field, String name, String id) {
		for (JSONObject r : where(kind, field, name)) {
			if (!r.getString(IDS.get(kind)).equals(id)) {
				return true;
			}
		}
		return name.isEmpty();
	}

	/** Writes a file part under upload/folder/date/ and returns its path. */
	private static String keep(Req q, String folder, String part) throws IOException {
		String name = q.names.get(part);
		String path = "upload/" + folder + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" + (++files)
				+ (name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : ".jpg");
		File f = new File(uploads, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), q.files.get(part));
		return path;
	}

	/** Keeps each file part as an image and answers {part: {images_id, filepath}}. */
	private static JSONObject upload(Req q, String folder) throws IOException {
		JSONObject datas = new JSONObject();
		for (String part : q.files.keySet()) {
			JSONObject image = insert("image", new JSONObject().fluentPut("title", q.names.get(part)).fluentPut("add_time", now()));
			image.put("file_path", keep(q, folder, part));
			datas.put(part, new JSONObject().fluentPut("images_id", image.getString("image_id")).fluentPut("filepath", image.getString("file_path")));
		}
		return datas.isEmpty() ? fail("请选择图片") : ok(datas);
	}

	/** Takes image id off the record named by param and deletes it. */
	private static JSONObject imageDel(Req q, String kind, String param) {
		JSONObject r = get(kind, q.get(param)), image = get("image", q.get("id"));
		if (r == null || image == null || !r.getJSONArray("images").remove(q.get("id"))) {
			return fail("图片不存在");
		}
		t("image").remove(image);
		new File(uploads, image.getString("file_path")).delete();
		return ok(null);
	}

	private static List<JSONObject> unreadTalk(Req q) {
		return where("talk", "to_joiner_id", me(q), "to_joiner_type", "teacher", "read_state", "0");
	}

	private static List<JSONObject> unreadTalk(Req q, String id, String type) {
		List<JSONObject> list = unreadTalk(q);
		list.retainAll(where("talk", "joiner_id", id, "joiner_type", type));
		return list;
	}

	private static List<JSONObject> unreadEval(Req q) {
		return where("circle_eval", "circle_eval_to_joiner_id", me(q), "circle_eval_to_joiner_type", "teacher", "circle_eval_read_state", "0");
	}

	private static List<JSONObject> unreadNotice(Req q) {
		List<JSONObject> list = where("teacher_notice", "school_id", school(q));
		list.removeIf(n -> n.getJSONArray("read").contains(me(q)));
		return list;
	}

	private static void markRead(List<JSONObject> list, String field) {
		for (JSONObject r : list) {
			r.put(field, "1");
		}
	}

	private static JSONObject praise(Req q, boolean on) {
		JSONObject circle = get("circle", q.get("c_id"));
		if (circle == null) {
			return fail("记录不存在");
		}
		circle.getJSONArray("good").remove("teacher:" + me(q));
		if (on) {
			circle.getJSONArray("good").add("teacher:" + me(q));
		}
		return ok(null);
	}

	private static void r(String call, Route route) {
		ROUTES.put(call, route);
	}

	// ---------------------------------------------------------------- the calls

	static {
		for (String s : ("school:school_id teacher:teacher_id class:class_id patriarch:patriarch_id news:id class_notice:class_notice_id "
				+ "teacher_notice:class_notice_id foods:foods_id syllabus:syllabus_id message:message_id talk:talk_id circle:circle_id "
				+ "circle_eval:circle_eval_id opus:opus_id image:image_id").split(" ")) {
			IDS.put(s.split(":")[0], s.split(":")[1]);
		}
		final String tc = "title,content,images", course = "title>syllabus_title,content>syllabus_content,"
				+ "start_date>syllabus_start_date,end_date>syllabus_end_date,images";
		final String teacher = "name>teacher_name,pass>password,mail>email,s_id>school_id,c_id>class_id,phone,nick_name,true_name,"
				+ "birthday_m,birthday_d,description>teacher_description,images";
		final String parent = "username>patriarch_name,pass>password,real_name>true_name";

		r("login", q -> {
			for (JSONObject t : where("teacher", "teacher_name", q.get("username"), "password", q.get("password"))) {
				if (!"1".equals(t.getString("status"))) {
					return fail("账号已停用");
				}
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, t.getString("teacher_id"));
				JSONObject info = (JSONObject) t.clone();
				info.remove("images");
				info.put("school_name", field(get("school", t.getString("school_id")), "name"));
				t.put("login_count", String.valueOf(t.getIntValue("login_count") + 1));
				t.put("last_login_time", now());
				return ok(new JSONObject().fluentPut("token", token).fluentPut("teacher_info", info));
			}
			return fail("用户名或密码错误").fluentPut("error", 1);
		});
		r("Update", q -> ok(db.getJSONObject("release")));
		r("Index/help", q -> db.getString("help"));

		r("school/schoolInfo", q -> info(q, "school", q.get("id")));
		r("school/editSchoolInfo", q -> save(q, "school", q.get("id"), "name,owner,manager,manager_phone,address,description,images"));
		r("school/upload", q -> upload(q, "school"));
		r("school/ImageDel", q -> imageDel(q, "school", "s_id"));

		r("News/newsList", q -> page(q, "news", where("news", "school_id", q.get("s_id"))));
		r("News/newsInfo", q -> info(q, "news", q.get("id")));
		r("News/addNewsInfo", q -> save(q, "news", null, tc + ",s_id>school_id", "addTime", now()));
		r("News/editNewsInfo", q -> save(q, "news", q.get("id"), tc));
		r("Teacher/delNews", q -> del("news", q.get("id")));
		r("News/upload", q -> upload(q, "news"));
		r("News/ImageDel", q -> imageDel(q, "news", "n_id"));

		r("ClassNotice/classNoticeList", q -> page(q, "class_notice", where("class_notice", "class_id", cls(q))));
		r("ClassNotice/classNoticeInfo", q -> info(q, "class_notice", q.get("id")));
		r("ClassNotice/addClassNotice", q -> save(q, "class_notice", null, tc, "school_id", school(q), "class_id", cls(q),
				"publicer", q.me.getString("true_name"), "hit", "0", "type", "1", "add_time", now()));
		r("ClassNotice/editClassNotice", q -> save(q, "class_notice", q.get("id"), tc));
		r("Teacher/delClassNotice", q -> del("class_notice", q.get("id")));
		r("ClassNotice/upload", q -> upload(q, "notice"));
		r("ClassNotice/ImageDel", q -> imageDel(q, "class_notice", "c_n_id"));

		r("TeacherNotice/teacherNoticeList", q -> page(q, "teacher_notice", where("teacher_notice", "school_id", school(q))));
		r("TeacherNotice/getUnreadNotice", q -> page(q, "teacher_notice", unreadNotice(q)));
		r("TeacherNotice/teacherNoticeInfo", q -> info(q, "teacher_notice", q.get("id")));
		r("TeacherNotice/addTeacherNotice", q -> save(q, "teacher_notice", null, tc, "school_id", school(q), "class_id", cls(q),
				"teacher_id", me(q), "hit", "0", "type", "1", "add_time", now(), "read", new JSONArray().fluentAdd(me(q))));
		r("TeacherNotice/editTeacherNotice", q -> save(q, "teacher_notice", q.get("id"), tc));
		r("TeacherNotice/delTeacherNotice", q -> del("teacher_notice", q.get("id")));
		r("TeacherNotice/setRead", q -> {
			JSONObject n = get("teacher_notice", q.get("id"));
			if (n == null) {
				return fail("记录不存在");
			}
			n.getJSONArray("read").remove(me(q));
			n.getJSONArray("read").add(me(q));
			return ok(null);
		});
		r("TeacherNotice/upload", q -> upload(q, "notice"));
		r("TeacherNotice/imageDel", q -> imageDel(q, "teacher_notice", "t_n_id"));

		r("foods/foodsList", q -> page(q, "foods", where("foods", "class_id", cls(q))));
		r("foods/foodsInfo", q -> info(q, "foods", q.get("id")));
		r("PatriarchFoods/lastFoodsInfo", q -> {
			List<JSONObject> list = where("foods", "class_id", cls(q));
			return list.isEmpty() ? fail("暂无食谱") : ok(out(q, "foods", list.get(0)));
		});
		r("foods/foodsAdd", q -> save(q, "foods", null, tc, "school_id", school(q), "class_id", cls(q), "status", "1", "add_time", now()));
		r("foods/foodsEdit", q -> save(q, "foods", q.get("f_id"), tc));
		r("Teacher/delFoods", q -> del("foods", q.get("id")));
		r("foods/upload", q -> upload(q, "foods"));
		r("foods/ImageDel", q -> imageDel(q, "foods", "f_id"));

		r("Syllabus/syllabusList", q -> page(q, "syllabus", where("syllabus", "class_id", cls(q))));
		r("Syllabus/syllabusInfo", q -> info(q, "syllabus", q.get("id")));
		r("Syllabus/addSyllabusInfo", q -> save(q, "syllabus", null, course, "school_id", school(q), "class_id", cls(q), "syllabus_add_time", now()));
		r("Syllabus/editsyllabusInfo", q -> save(q, "syllabus", q.get("id"), course));
		r("Teacher/delSyllabus", q -> del("syllabus", q.get("id")));
		r("Syllabus/upload", q -> upload(q, "syllabus"));
		r("Syllabus/ImageDel", q -> imageDel(q, "syllabus", "s_id"));

		// Dean mailbox: letters have message_re_id "0", replies the id of their letter.
		Route letter = q -> info(q, "message", q.get("id"));
		Route write = q -> {
			boolean reply = "1".equals(q.get("is_remsg"));
			if (reply && get("message", q.get("id")) == null) {
				return fail("信件不存在");
			}
			return save(q, "message", null, "title>message_title,content>message_content,hidden>message_user_hidden", "school_id", school(q),
					"message_re_id", reply ? q.get("id") : "0", "message_user_id", me(q), "message_user_type", "teacher",
					"message_user_name", q.me.getString("true_name"), "message_add_time", now());
		};
		r("Message/messageList", q -> page(q, "message", where("message", "school_id", school(q), "message_re_id", "0")));
		r("Teacher/messageList", q -> page(q, "message", where("message", "message_re_id", "0", "message_user_type", "teacher", "message_user_id", me(q))));
		r("Message/messageInfo", letter);
		r("Teacher/messageInfo", letter);
		r("Message/addMessageInfo", write);
		r("Teacher/addMessageInfo", write);
		r("Message/delMessageInfo", q -> {
			t("message").removeIf(m -> q.get("m_id").equals(((JSONObject) m).getString("message_re_id")));
			return del("message", q.get("m_id"));
		});

		r("Teacher/teacherList", q -> page(q, "teacher", where("teacher", "school_id", school(q))));
		r("Teacher/teacherInfo", q -> info(q, "teacher", q.get("id")));
		r("Teacher/addTeacherInfo", q -> taken("teacher", "teacher_name", q.get("name"), null) || q.get("pass").isEmpty() ? fail("用户名或密码不可用")
				: save(q, "teacher", null, teacher, "status", "1", "teacher_type", "0", "authority", "0", "teacher_pic", "", "login_count", "0",
						"last_login_time", "", "last_login_ip", "", "create_time", now(), "update_time", now()));
		r("Teacher/editTeacherInfo", q -> {
			if (q.get("pass").isEmpty()) {
				q.p.remove("pass");
			}
			return taken("teacher", "teacher_name", q.get("name"), q.get("id")) ? fail("用户名不可用") : save(q, "teacher", q.get("id"), teacher + ",state>status");
		});
		r("Teacher/delTeacher", q -> del("teacher", q.get("id")));
		r("Teacher/updatePass", q -> {
			if (!q.get("o_p").equals(q.me.getString("password"))) {
				return fail("原密码错误");
			}
			if (q.get("n_p").isEmpty() || !q.get("n_p").equals(q.get("c_p"))) {
				return fail("两次输入的新密码不一致");
			}
			q.me.put("password", q.get("n_p"));
			return ok(null);
		});
		r("Teacher/upload", q -> upload(q, "teacher"));
		r("Teacher/uploadPic", q -> {
			JSONObject o = upload(q, "teacher"), datas = o.getJSONObject("datas");
			for (String part : datas == null ? Collections.<String>emptySet() : datas.keySet()) {
				q.me.put("teacher_pic", datas.getJSONObject(part).getString("filepath"));
			}
			return o;
		});
		r("Teacher/ImageDel", q -> imageDel(q, "teacher", "t_id"));

		r("class/classList", q -> page(q, "class", where("class", "school_id", school(q))));
		r("class/classInfo", q -> info(q, "class", q.get("id")));
		r("class/addClassInfo", q -> save(q, "class", null, "name,s_id>school_id,m_id>manager_id,description,images", "add_time", now()));
		r("class/editClassInfo", q -> save(q, "class", q.get("id"), "name,m_id>manager_id,description,images"));
		r("Teacher/delClass", q -> {
			for (JSONObject t : where("teacher", "class_id", q.get("id"))) {
				t.put("class_id", "0");
			}
			return del("class", q.get("id"));
		});
		r("class/upload", q -> upload(q, "class"));
		r("class/ImageDel", q -> imageDel(q, "class", "c_id"));

		r("Teacher/listClassPatriarch", q -> page(q, "patriarch", where("patriarch", "class_id", q.get("c_id"))));
		r("Teacher/patriarchInfo", q -> info(q, "patriarch", q.get("id")));
		r("Teacher/addPatriarch", q -> taken("patriarch", "patriarch_name", q.get("username"), null) || q.get("pass").isEmpty() ? fail("用户名或密码不可用")
				: save(q, "patriarch", null, parent + ",nick_name", "school_id", school(q), "class_id", cls(q), "status", "1", "phone", "", "email", "",
						"patriarch_pic", "", "last_login_time", "", "dependents", new JSONArray(), "images", new JSONArray()));
		r("Teacher/updatePatriarch", q -> taken("patriarch", "patriarch_name", q.get("username"), q.get("id")) ? fail("用户名不可用")
				: save(q, "patriarch", q.get("id"), parent));
		r("Teacher/delPatriarch", q -> del("patriarch", q.get("id")));

		// Chat between the teacher and a contact (joiner id and type): talks go from joiner_* to to_joiner_*.
		r("TeacherTalk/classMember", q -> {
			List<JSONObject> members = where("teacher", "school_id", school(q));
			members.remove(q.me);
			members.addAll(where("patriarch", "class_id", cls(q)));
			JSONArray a = new JSONArray();
			for (JSONObject m : members) {
				String type = m.containsKey("teacher_id") ? "teacher" : "patriarch", id = m.getString(type + "_id");
				a.add(new JSONObject().fluentPut("joiner_id", id).fluentPut("joiner_type", type).fluentPut("pic", pic(m))
						.fluentPut("true_name", m.getString("true_name")).fluentPut("phone", m.getString("phone"))
						.fluentPut("unread", String.valueOf(unreadTalk(q, id, type).size())));
			}
			return ok(a);
		});
		r("TeacherTalk/getTalkInfoList", q -> {
			List<JSONObject> talks = where("talk", "joiner_id", me(q), "joiner_type", "teacher", "to_joiner_id", q.get("id"), "to_joiner_type", q.get("type"));
			talks.addAll(where("talk", "joiner_id", q.get("id"), "joiner_type", q.get("type"), "to_joiner_id", me(q), "to_joiner_type", "teacher"));
			JSONObject o = page(q, "talk", newest("talk", talks));
			markRead(unreadTalk(q, q.get("id"), q.get("type")), "read_state");
			return o;
		});
		r("TeacherTalk/addTalk", q -> person(q.get("type"), q.get("id")) == null || q.get("message").trim().isEmpty() ? fail("发送失败")
				: save(q, "talk", null, "message", "joiner_id", me(q), "joiner_type", "teacher", "to_joiner_id", q.get("id"),
						"to_joiner_type", q.get("type"), "read_state", "0", "add_time", now()));
		r("TeacherTalk/getUnreadList", q -> ok(new JSONObject().fluentPut("talk", String.valueOf(unreadTalk(q).size()))
				.fluentPut("circle", String.valueOf(unreadEval(q).size())).fluentPut("notice", String.valueOf(unreadNotice(q).size()))));
		r("TeacherTalk/getUnreadCount", q -> ok(new JSONObject().fluentPut("unread", String.valueOf(unreadTalk(q).size()))));
		r("TeacherTalk/getUnread", q -> {
			List<JSONObject> talks = reversed(unreadTalk(q, q.get("id"), q.get("type")));
			JSONArray a = new JSONArray();
			for (JSONObject talk : talks) {
				a.add(talk.clone());
			}
			markRead(talks, "read_state");
			return ok(a);
		});

		// Class circle: posts of the teacher's class by type (class_pic, opus); good holds "type:id" of who praised.
		r("Circle/circleList", q -> page(q, "circle", where("circle", "circle_class_id", cls(q), "circle_type", q.get("type"))));
		r("Circle/circleInfo", q -> {
			JSONObject o = info(q, "circle", q.get("id"));
			List<JSONObject> unread = unreadEval(q);
			unread.retainAll(where("circle_eval", "circle_id", q.get("id")));
			markRead(unread, "circle_eval_read_state");
			return o;
		});
		r("Circle/addCircleInfo", q -> save(q, "circle", null, "type>circle_type,content>circle_content,images", "circle_school_id", school(q),
				"circle_class_id", cls(q), "circle_joiner_id", me(q), "circle_joiner_type", "teacher", "circle_add_time", now(), "good", new JSONArray()));
		r("Circle/delCircleInfo", q -> {
			t("circle_eval").removeIf(e -> q.get("c_id").equals(((JSONObject) e).getString("circle_id")));
			return del("circle", q.get("c_id"));
		});
		r("Circle/goodEval", q -> praise(q, true));
		r("Circle/goodEvalCancle", q -> praise(q, false));
		r("Circle/circleEval", q -> {
			JSONObject to = person(q.get("t_j_type"), q.get("t_j_id"));
			return get("circle", q.get("c_id")) == null || to == null ? fail("评论失败")
					: save(q, "circle_eval", null, "c_id>circle_id,content>circle_eval_content,t_j_id>circle_eval_to_joiner_id,t_j_type>circle_eval_to_joiner_type",
							"circle_eval_joiner_id", me(q), "circle_eval_joiner_type", "teacher", "circle_eval_read_state", to == q.me ? "1" : "0",
							"circle_eval_add_time", now());
		});
		r("Circle/delCircleEval", q -> del("circle_eval", q.get("c_e_id")));
		r("Circle/unreadCircleEval", q -> {
			JSONArray a = new JSONArray();
			for (JSONObject e : unreadEval(q)) {
				a.add(((JSONObject) e.clone()).fluentPut("from", new JSONObject().fluentPut("pic",
						pic(person(e.getString("circle_eval_joiner_type"), e.getString("circle_eval_joiner_id"))))));
			}
			return ok(a);
		});
		r("Circle/unreadCircleEvalQuantity", q -> ok(unreadEval(q).size()));
		r("Circle/upload", q -> upload(q, "circle"));

		r("opus/opusList", q -> page(q, "opus", where("opus", "class_id", cls(q))));
		r("opus/opusInfo", q -> info(q, "opus", q.get("id")));
		r("opus/opusImages", q -> !q.files.containsKey("file") ? fail("请选择图片") : save(q, "opus", null, "title,content", "school_id", school(q),
				"class_id", cls(q), "teacher_id", me(q), "opus_file_path", keep(q, "opus", "file"), "opus_add_time", now()));
		r("opus/opusDel", q -> del("opus", q.get("id")));
	}
}
