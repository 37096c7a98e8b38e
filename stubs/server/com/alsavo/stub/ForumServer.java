package com.alsavo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A replacement of the forum server, which can't be had. It answers the paths the app calls from
 * stubs/forum-data.json (sections, members with their tokens, posts) and stubs/img, and keeps new
 * posts, likes, deletions and uploaded photos in memory. Run alone: ForumServer [port] (18090).
 */
public class ForumServer {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private final Path dir = Paths.get("stubs");
	private final HttpServer http;
	private final String base;
	private final JsonObject weather;
	private final JsonArray sections, members, posts;
	private final List<byte[]> uploads = new ArrayList<>();
	private int nextId;

	private ForumServer(int port) throws IOException {
		JsonObject data = JsonParser.parseString(Files.readString(dir.resolve("forum-data.json"))).getAsJsonObject();
		weather = data.getAsJsonObject("weather");
		sections = data.getAsJsonArray("sections");
		members = data.getAsJsonArray("members");
		posts = data.getAsJsonArray("posts");
		for (JsonElement e : posts) {
			JsonObject p = e.getAsJsonObject();
			for (String k : new String[] { "images", "likes", "comments" }) {
				if (!p.has(k)) {
					p.add(k, new JsonArray());
				}
			}
			p.addProperty("sortId", str(find(sections, "id", str(p, "sectionId")), "sortId"));
			nextId = Math.max(nextId, Integer.parseInt(str(p, "id")) + 1);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", this::handle);
		http.start();
	}

	public static ForumServer start(int port) throws IOException {
		return new ForumServer(port);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ForumServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
		System.out.println("forum server at " + s.base);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String[] p = ex.getRequestURI().getPath().substring(1).split("/");
			boolean post = "POST".equals(ex.getRequestMethod());
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if (p[0].equals("img") && p.length == 2 && p[1].matches("\\w[\\w.-]*")) {
				Path f = dir.resolve("img").resolve(p[1]);
				send(ex, Files.exists(f) ? 200 : 404, "image/png", Files.exists(f) ? Files.readAllBytes(f) : new byte[0]);
			} else if (p[0].equals("img") && p.length == 3 && p[1].equals("upload") && p[2].matches("\\d{1,6}")
					&& Integer.parseInt(p[2]) < uploads.size()) {
				byte[] u = uploads.get(Integer.parseInt(p[2]));
				send(ex, 200, u.length > 0 && u[0] == (byte) 0x89 ? "image/png" : "image/jpeg", u);
			} else if (p[0].equals("weather")) {
				json(ex, ok(weather));
			} else if (!p[0].equals("seekhelp") || p.length < 2) {
				send(ex, 404, "text/plain", new byte[0]);
			} else if (p.length == 4 && p[1].equals("section") && p[2].equals("list")) {
				JsonArray out = new JsonArray();
				for (JsonElement e : sections) {
					JsonObject s = e.getAsJsonObject();
					if (str(s, "sortId").equals(p[3])) {
						JsonObject v = new JsonObject();
						v.add("id", s.get("id"));
						v.add("name", s.get("name"));
						v.add("avatar", img(str(s, "avatar")));
						out.add(v);
					}
				}
				json(ex, ok(out));
			} else if (p.length == 4 && p[1].equals("delete")) {
				json(ex, delete(p[2], p[3]));
			} else if (post && p.length == 3 && p[1].equals("joint") && p[2].matches("create|delete")) {
				json(ex, joint(p[2].equals("create"), form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1))));
			} else if (post && p.length == 2 && p[1].equals("create")) {
				json(ex, create(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes()));
			} else if (p.length == 3 && p[2].matches("latest_comment|seekhelp")) {
				json(ex, list(p[2].equals("latest_comment"), q));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private String list(boolean byReply, Map<String, String> q) {
		String token = q.get("accessToken");
		JsonObject me = member(token);
		if (token != null && !token.isEmpty() && me == null) {
			return fail(401, "NO_ACCESS_TOKEN");
		}
		String section = q.get("section_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : posts) {
			if (section == null || section.isEmpty() || section.equals(str(e.getAsJsonObject(), "sectionId"))) {
				l.add(e.getAsJsonObject());
			}
		}
		Comparator<JsonObject> byTime = Comparator.comparing(o -> byReply ? activity(o) : str(o, "createTime"));
		l.sort(byTime.thenComparing(o -> Integer.parseInt(str(o, "id"))).reversed());
		int start = num(q.get("start"), 0), count = num(q.get("count"), 20);
		JsonArray out = new JsonArray();
		for (int i = start; i < l.size() && i < start + count; i++) {
			out.add(view(l.get(i), me));
		}
		JsonObject d = new JsonObject();
		d.add("list", out);
		return ok(d);
	}

	private String delete(String id, String token) {
		JsonObject me = member(token), p = find(posts, "id", id);
		if (me == null) {
			return fail(401, "NO_ACCESS_TOKEN");
		} else if (p == null) {
			return fail(404, "帖子不存在");
		} else if (!str(me, "memberId").equals(str(p, "memberId")) && !me.get("members_post_del").getAsBoolean()) {
			return fail(403, "没有删除权限");
		}
		posts.remove(p);
		return ok(idOf(id));
	}

	private String joint(boolean create, Map<String, String> f) {
		JsonObject me = member(f.get("accessToken")), p = find(posts, "id", f.get("contentId"));
		if (me == null) {
			return fail(401, "NO_ACCESS_TOKEN");
		} else if (p == null) {
			return fail(404, "帖子不存在");
		}
		JsonArray likes = p.getAsJsonArray("likes");
		likes.remove(me.get("memberId"));
		if (create) {
			likes.add(me.get("memberId"));
		}
		JsonObject d = new JsonObject();
		d.addProperty("jointNum", likes.size());
		return ok(d);
	}

	private String create(String type, byte[] body) {
		Matcher b = BOUNDARY.matcher(type == null ? "" : type);
		if (!b.find()) {
			return error("BAD_REQUEST", "请求格式错误");
		}
		Map<String, String> f = new HashMap<>();
		List<byte[]> photos = new ArrayList<>();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) {
				continue;
			}
			String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.substring(0, h).contains("filename=")) {
				photos.add(v.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				f.put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		JsonObject me = member(f.get("accessToken")), section = find(sections, "id", f.get("sectionId"));
		if (me == null) {
			return error("NO_ACCESS_TOKEN", "登录已过期，请重新登录");
		} else if (f.get("content") == null || f.get("content").trim().isEmpty()) {
			return error("EMPTY_CONTENT", "内容不能为空");
		} else if (section == null) {
			return error("NO_SECTION", "版块不存在");
		}
		String id = String.valueOf(nextId++);
		JsonObject p = new JsonObject();
		p.addProperty("id", id);
		p.add("memberId", me.get("memberId"));
		p.add("sectionId", section.get("id"));
		p.addProperty("sortId", f.containsKey("sortId") ? f.get("sortId") : str(section, "sortId"));
		p.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		p.addProperty("content", f.get("content"));
		p.addProperty("location", f.getOrDefault("location", ""));
		p.addProperty("baidu_latitude", f.get("baidu_latitude"));
		p.addProperty("baidu_longitude", f.get("baidu_longitude"));
		JsonArray images = new JsonArray();
		for (byte[] photo : photos) {
			uploads.add(photo);
			images.add("upload/" + (uploads.size() - 1));
		}
		p.add("images", images);
		p.add("likes", new JsonArray());
		p.add("comments", new JsonArray());
		posts.add(p);
		return ok(idOf(id));
	}

	/** A post as the app reads it, seen by member me (may be null). */
	private JsonObject view(JsonObject o, JsonObject me) {
		JsonObject v = person(o);
		for (String k : new String[] { "id", "sortId", "sectionId", "createTime", "content", "location" }) {
			v.add(k, o.get(k));
		}
		v.addProperty("sectionName", str(find(sections, "id", str(o, "sectionId")), "name"));
		JsonArray likes = o.getAsJsonArray("likes"), comments = o.getAsJsonArray("comments"), imgs = new JsonArray();
		v.addProperty("is_joint", me != null && likes.contains(me.get("memberId")));
		v.addProperty("jointNum", likes.size());
		v.addProperty("commentNum", comments.size());
		for (JsonElement n : o.getAsJsonArray("images")) {
			imgs.add(img(n.getAsString()));
		}
		v.add("contentImg", imgs);
		JsonArray cl = new JsonArray();
		for (JsonElement ce : comments) {
			JsonObject c = ce.getAsJsonObject(), cv = person(c);
			JsonArray replies = c.has("replies") ? c.getAsJsonArray("replies") : new JsonArray(), rl = new JsonArray();
			cv.add("cid", o.get("id"));
			cv.add("createTime", c.get("createTime"));
			cv.add("content", c.get("content"));
			cv.addProperty("commentNum", replies.size());
			for (JsonElement re : replies) {
				JsonObject r = person(re.getAsJsonObject());
				r.remove("memberAvatar");
				r.add("content", re.getAsJsonObject().get("content"));
				rl.add(r);
			}
			cv.add("replyList", rl);
			cl.add(cv);
		}
		v.add("commentList", cl);
		return v;
	}

	private JsonObject person(JsonObject o) {
		JsonObject m = find(members, "memberId", str(o, "memberId")), v = new JsonObject();
		v.add("memberId", o.get("memberId"));
		v.addProperty("memberName", str(m, "memberName"));
		v.add("memberAvatar", img(str(m, "avatar")));
		return v;
	}

	private String activity(JsonObject o) {
		JsonArray c = o.getAsJsonArray("comments");
		return c.isEmpty() ? str(o, "createTime") : str(c.get(c.size() - 1).getAsJsonObject(), "createTime");
	}

	private JsonObject img(String name) {
		JsonObject i = new JsonObject();
		i.addProperty("url", name.isEmpty() ? "" : base + "img/" + name);
		return i;
	}

	private JsonObject member(String token) {
		return token == null || token.isEmpty() ? null : find(members, "token", token);
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static int num(String s, int def) {
		return s != null && s.matches("\\d{1,6}") ? Integer.parseInt(s) : def;
	}

	private static JsonObject idOf(String id) {
		JsonObject d = new JsonObject();
		d.addProperty("id", id);
		return d;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		for (String kv : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("code", 200);
		r.addProperty("msg", "success");
		r.add("data", data);
		return r.toString();
	}

	private static String fail(int code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		r.addProperty("msg", msg);
		return r.toString();
	}

	private static String error(String code, String text) {
		JsonObject r = new JsonObject();
		r.addProperty("ErrorCode", code);
		r.addProperty("ErrorText", text);
		return r.toString();
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
