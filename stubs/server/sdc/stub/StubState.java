/*
 * Stand-in for the app's community and user-centre servers, for tests and the start: the
 * in-memory accounts, posts, comments, praises, pushes, apps and uploaded files, and the answers
 * computed from them. Every method is synchronized; StubServer calls it from its worker threads.
 */
package sdc.stub;

import java.awt.Color;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StubState {
	private static final int PAGE = 10;
	/** 010111: praise (index 1 of the 6-digit binary string), video, text and picture. */
	private static final int ALL_PERMISSIONS = 23;
	private static final int PRAISE_BIT = 16;
	private static final Object[][] CATEGORIES = { { 1, "图论区", 3 }, { 3, "DIY视频区", 6 },
			{ 5, "游戏视频区", 6 }, { 4, "资讯区", 3 } };
	private static final String[][] APPS = {
			{ "便签助手", "随手记下想法和待办事项", "sdc.demo.notes" },
			{ "天气速查", "查看所在城市未来七天的天气", "sdc.demo.weather" },
			{ "计步达人", "记录每天走过的步数，和朋友比一比", "sdc.demo.steps" } };
	private static final Color[] APP_COLORS = { new Color(0xE5, 0x39, 0x35),
			new Color(0x43, 0xA0, 0x47), new Color(0x1E, 0x88, 0xE5) };

	private static class Item {
		int id;
		String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static class Account {
		int uId;
		String username, password, nickname, gender = "1";
		Map<Integer, Integer> permissions = new LinkedHashMap<Integer, Integer>();
	}

	private static class Post extends Item {
		int cId;
		Account author;
		String content;
		List<Comment> comments = new ArrayList<Comment>();
		Set<Integer> praisedBy = new HashSet<Integer>();
		List<String> images = new ArrayList<String>();
		List<String[]> videos = new ArrayList<String[]>();
	}

	private static class Comment extends Item {
		Account author;
		String content;
	}

	private static class Push extends Item {
		boolean comment, read;
		Account to;
		int mId;
		String nickname, message;
	}

	private final String base;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, byte[]> seedFiles = new HashMap<String, byte[]>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final Map<String, Account> ucenterTokens = new HashMap<String, Account>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Push> pushes = new ArrayList<Push>();
	private final Map<Integer, Integer> clicks = new HashMap<Integer, Integer>();
	private int latest, lowest, nextUid, nextPostId, nextCommentId, nextPushId;

	StubState(String base) {
		this.base = base;
		for (int i = 1; i <= APPS.length; i++) {
			seedFiles.put("app" + i + ".png", StubPages.png(APP_COLORS[i - 1], 96, 96));
			seedFiles.put("app" + i + ".html", StubPages.appPage(APPS[i - 1][0], APPS[i - 1][1]));
		}
		reset();
	}

	synchronized void setVersions(int latest, int lowest) {
		this.latest = latest;
		this.lowest = lowest;
	}

	/** Back to the seed: no accounts, posts or pushes, versions 1000/1000, only seed files. */
	synchronized void reset() {
		latest = lowest = 1000;
		nextUid = nextPostId = nextCommentId = nextPushId = 1;
		accounts.clear();
		tokens.clear();
		ucenterTokens.clear();
		posts.clear();
		pushes.clear();
		clicks.clear();
		files.clear();
		files.putAll(seedFiles);
	}

	synchronized byte[] file(String name) {
		return name.equals("sdc-" + latest + ".apk") ? StubPages.apk(latest) : files.get(name);
	}

	synchronized JSONObject versionCheck(Map<String, String> p) {
		Integer version = num(p.get("version"));
		if (version == null) {
			return code(101);
		}
		return code(200, "version", obj("id", latest, "url", base + "files/sdc-" + latest + ".apk",
				"required", version < lowest));
	}

	/** Plain-text answer: "-1", "2", "3", "5" or the new account as JSON text. */
	synchronized String register(Map<String, String> p) {
		String username = p.get("username"), password = p.get("password");
		if (empty(p.get("platformId")) || empty(username) || empty(password)) {
			return "-1";
		}
		if (!username.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "3";
		}
		if (!password.matches("[0-9a-f]{32}")) {
			return "5";
		}
		if (account(username) != null) {
			return "2";
		}
		Account a = new Account();
		a.uId = nextUid++;
		a.username = username;
		a.password = password;
		a.nickname = username.substring(0, username.indexOf('@'));
		for (Object[] c : CATEGORIES) {
			a.permissions.put((Integer) c[0], ALL_PERMISSIONS);
		}
		accounts.put(a.uId, a);
		return obj("uId", a.uId, "username", username).toString();
	}

	/** 0 when username and password name an account, else why not: 101, 103 or 102. */
	private int refusal(Map<String, String> p) {
		String username = p.get("username"), password = p.get("password");
		if (empty(username) || empty(password)) {
			return 101;
		}
		Account a = account(username);
		if (a == null) {
			return 103;
		}
		return a.password.equalsIgnoreCase(password) ? 0 : 102;
	}

	synchronized JSONObject login(Map<String, String> p) {
		int refused = refusal(p);
		if (refused != 0) {
			return code(refused);
		}
		Account a = account(p.get("username"));
		String token = newToken();
		tokens.put(token, a);
		JSONArray permissions = new JSONArray();
		for (Map.Entry<Integer, Integer> e : a.permissions.entrySet()) {
			permissions.put(obj("cId", e.getKey(), "permission", e.getValue()));
		}
		return code(200, "token", token, "user", user(a), "permissions", permissions);
	}

	synchronized JSONObject categories(Map<String, String> p) {
		if (caller(p) == null) {
			return code(104);
		}
		JSONArray list = new JSONArray();
		for (Object[] c : CATEGORIES) {
			list.put(obj("id", c[0], "name", c[1], "type", c[2]));
		}
		return code(200, "categories", list);
	}

	synchronized JSONObject categoryPosts(Map<String, String> p) {
		Account caller = caller(p);
		if (caller == null) {
			return code(104);
		}
		Integer cId = num(p.get("cId")), lastId = num(p.get("lastId"));
		if (cId == null || lastId == null || !caller.permissions.containsKey(cId)) {
			return code(101);
		}
		List<Post> list = new ArrayList<Post>();
		for (Post m : posts) {
			if (m.cId == cId) {
				list.add(m);
			}
		}
		return postPage(list, lastId, caller);
	}

	synchronized JSONObject allPosts(Map<String, String> p) {
		Integer lastId = num(p.get("lastId"));
		return lastId == null ? code(101) : postPage(posts, lastId, null);
	}

	synchronized JSONObject ownPosts(Map<String, String> p) {
		Account caller = caller(p);
		if (caller == null) {
			return code(104);
		}
		Integer lastId = num(p.get("lastId"));
		if (lastId == null) {
			return code(101);
		}
		List<Post> list = new ArrayList<Post>();
		for (Post m : posts) {
			if (m.author == caller) {
				list.add(m);
			}
		}
		return postPage(list, lastId, caller);
	}

	synchronized JSONObject postById(Map<String, String> p) {
		Account caller = caller(p);
		if (caller == null) {
			return code(104);
		}
		Integer id = num(p.get("id"));
		if (id == null) {
			return code(101);
		}
		Post m = post(id);
		if (m == null) {
			return code(102);
		}
		return code(200, "message", json(m, caller), "comments", commentPage(m, 0));
	}

	synchronized JSONObject comments(Map<String, String> p) {
		if (caller(p) == null) {
			return code(104);
		}
		Integer mid = num(p.get("mid")), lastId = num(p.get("lastId"));
		if (mid == null || lastId == null) {
			return code(101);
		}
		Post m = post(mid);
		if (m == null) {
			return code(102);
		}
		return code(200, "comments", commentPage(m, lastId));
	}

	/** Answers an HTTP status: 200 stored, 401 unknown token, 400 bad parameters, 404 no post. */
	synchronized int comment(Map<String, String> p) {
		Account caller = caller(p);
		if (caller == null) {
			return 401;
		}
		Integer mid = num(p.get("mid"));
		String content = p.get("content");
		if (mid == null || content == null || content.trim().isEmpty()) {
			return 400;
		}
		Post m = post(mid);
		if (m == null) {
			return 404;
		}
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.author = caller;
		c.content = content;
		m.comments.add(c);
		push(true, caller, m, content);
		return 200;
	}

	synchronized JSONObject praise(Map<String, String> p) {
		Account caller = caller(p);
		if (caller == null) {
			return code(104);
		}
		Integer mid = num(p.get("mid"));
		if (mid == null) {
			return code(101);
		}
		Post m = post(mid);
		if (m == null) {
			return code(102);
		}
		Integer permission = caller.permissions.get(m.cId);
		if (permission == null || (permission & PRAISE_BIT) == 0) {
			return code(107);
		}
		if (!m.praisedBy.add(caller.uId)) {
			return code(106);
		}
		push(false, caller, m, m.content);
		return code(200);
	}

	synchronized JSONObject delete(Map<String, String> p) {
		Account caller = caller(p);
		if (caller == null) {
			return code(104);
		}
		Integer id = num(p.get("id"));
		if (id == null) {
			return code(101);
		}
		Post m = post(id);
		if (m == null) {
			return code(102);
		}
		if (m.author != caller) {
			return code(105);
		}
		posts.remove(m);
		return code(200);
	}

	synchronized JSONObject exists(Map<String, String> p) {
		Integer id = num(p.get("id"));
		return id == null ? code(101) : code(200, "exists", post(id) != null);
	}

	synchronized JSONObject pushStatus(Map<String, String> p) {
		Account caller = caller(p);
		if (caller == null) {
			return code(104);
		}
		int comments = 0, praises = 0;
		for (Push n : pushes) {
			if (n.to == caller && !n.read) {
				if (n.comment) {
					comments++;
				} else {
					praises++;
				}
			}
		}
		return code(200, "commentStatus", comments, "praiseStatus", praises);
	}

	/** A page of the caller's comment (or praise) pushes; marks that kind as read. */
	synchronized JSONObject pushPull(Map<String, String> p, boolean comment) {
		Account caller = caller(p);
		if (caller == null) {
			return code(104);
		}
		Integer lastId = num(p.get("lastId"));
		if (lastId == null) {
			return code(101);
		}
		List<Push> mine = new ArrayList<Push>();
		for (Push n : pushes) {
			if (n.to == caller && n.comment == comment) {
				n.read = true;
				mine.add(n);
			}
		}
		JSONArray list = new JSONArray();
		for (Push n : page(mine, lastId)) {
			list.put(obj("id", n.id, "mId", n.mId, "nickname", n.nickname, "createTime",
					n.createTime, "message", n.message));
		}
		return code(200, "pushNews", list);
	}

	synchronized JSONObject userInfo(Map<String, String> p) {
		Account caller = caller(p);
		return caller == null ? code(104) : code(200, "user", user(caller));
	}

	synchronized JSONObject apps() {
		JSONArray list = new JSONArray();
		for (int i = 1; i <= APPS.length; i++) {
			list.put(obj("id", i, "icon", "files/app" + i + ".png", "name", APPS[i - 1][0],
					"description", APPS[i - 1][1], "url", base + "files/app" + i + ".html",
					"version", "1.0." + i, "updateTime", "2024-05-0" + i, "androidPackage",
					APPS[i - 1][2]));
		}
		return code(200, "apps", list);
	}

	synchronized JSONObject click(Map<String, String> p) {
		Integer appId = num(p.get("appId"));
		if (appId == null || appId < 1 || appId > APPS.length) {
			return code(101);
		}
		Integer count = clicks.get(appId);
		clicks.put(appId, count == null ? 1 : count + 1);
		return code(200);
	}

	/** Answers an HTTP status: 200 stored, 401 unknown token, 400 bad cId or empty post. */
	synchronized int publish(Map<String, String> p, List<StubServer.Part> parts) {
		Account caller = caller(p);
		if (caller == null) {
			return 401;
		}
		Integer cId = num(p.get("cId"));
		String content = p.get("content") == null ? "" : p.get("content");
		boolean media = false;
		for (StubServer.Part part : parts) {
			media |= part.name.equals("image") || part.name.equals("video");
		}
		if (cId == null || !caller.permissions.containsKey(cId)
				|| (content.trim().isEmpty() && !media)) {
			return 400;
		}
		Post m = new Post();
		m.id = nextPostId++;
		m.cId = cId;
		m.author = caller;
		m.content = content;
		for (StubServer.Part part : parts) {
			boolean video = part.name.equals("video");
			if (!video && !part.name.equals("image")) {
				continue;
			}
			String ext = extension(part.filename, video ? ".mp4" : ".jpg");
			String name = "m" + m.id + (video ? "_v" + m.videos.size() : "_" + m.images.size());
			files.put(name + ext, part.data);
			if (video) {
				files.put(name + ".png", StubPages.png(Color.DARK_GRAY, 160, 120));
				m.videos.add(new String[] { base + "files/" + name + ext, base + "files/" + name + ".png" });
			} else {
				m.images.add(base + "files/" + name + ext);
			}
		}
		posts.add(m);
		return 200;
	}

	synchronized JSONObject ucenterVerify(Map<String, String> p) {
		int refused = refusal(p);
		if (refused != 0) {
			return code(refused);
		}
		Account a = account(p.get("username"));
		String token = newToken();
		ucenterTokens.put(token, a);
		return code(200, "token", token);
	}

	synchronized String personalPage(String ucenterToken) {
		Account a = ucenterToken == null ? null : ucenterTokens.get(ucenterToken);
		return a == null ? StubPages.pleaseLogIn() : StubPages.personal(a.nickname, a.username);
	}

	private JSONObject postPage(List<Post> list, int lastId, Account viewer) {
		JSONArray messages = new JSONArray();
		for (Post m : page(list, lastId)) {
			messages.put(json(m, viewer));
		}
		return code(200, "messages", messages);
	}

	private JSONArray commentPage(Post m, int lastId) {
		JSONArray list = new JSONArray();
		for (Comment c : page(m.comments, lastId)) {
			list.put(obj("id", c.id, "content", c.content, "nickname", c.author.nickname,
					"createTime", c.createTime, "gender", c.author.gender, "isDelete", 0));
		}
		return list;
	}

	/** Up to PAGE items with id below lastId (any id when lastId <= 0), newest first. */
	private static <T extends Item> List<T> page(List<T> ascending, int lastId) {
		List<T> out = new ArrayList<T>();
		for (int i = ascending.size() - 1; i >= 0 && out.size() < PAGE; i--) {
			if (lastId <= 0 || ascending.get(i).id < lastId) {
				out.add(ascending.get(i));
			}
		}
		return out;
	}

	private JSONObject json(Post m, Account viewer) {
		JSONArray images = new JSONArray(), videos = new JSONArray();
		for (String url : m.images) {
			images.put(obj("url", url, "cUrl", url));
		}
		for (String[] v : m.videos) {
			videos.put(obj("url", v[0], "img", v[1]));
		}
		return obj("id", m.id, "cId", m.cId, "uId", m.author.uId, "content", m.content,
				"createTime", m.createTime, "top", 0, "elite", 0, "inform", 0,
				"comCount", m.comments.size(), "praiCount", m.praisedBy.size(),
				"gender", m.author.gender, "nickname", m.author.nickname,
				"praise", viewer != null && m.praisedBy.contains(viewer.uId) ? 1 : 0,
				"shareCount", 0, "images", images, "videos", videos);
	}

	private void push(boolean comment, Account from, Post m, String message) {
		if (from == m.author) {
			return;
		}
		Push n = new Push();
		n.id = nextPushId++;
		n.comment = comment;
		n.to = m.author;
		n.mId = m.id;
		n.nickname = from.nickname;
		n.message = message;
		pushes.add(n);
	}

	private static JSONObject user(Account a) {
		return obj("uId", a.uId, "nickname", a.nickname, "email", a.username, "gender", a.gender);
	}

	private Account caller(Map<String, String> p) {
		String token = p.get("token");
		return token == null ? null : tokens.get(token);
	}

	private Account account(String username) {
		for (Account a : accounts.values()) {
			if (a.username.equals(username)) {
				return a;
			}
		}
		return null;
	}

	private Post post(int id) {
		for (Post m : posts) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	private String newToken() {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			token.append(String.format("%02x", random.nextInt(256)));
		}
		return token.toString();
	}

	private static String extension(String filename, String fallback) {
		int dot = filename == null ? -1 : filename.lastIndexOf('.');
		String ext = dot < 0 ? "" : filename.substring(dot).toLowerCase();
		return ext.matches("\\.[a-z0-9]{1,5}") ? ext : fallback;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Integer num(String s) {
		try {
			return Integer.valueOf(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static JSONObject code(int code, Object... more) {
		Object[] kv = new Object[more.length + 2];
		kv[0] = "code";
		kv[1] = code;
		System.arraycopy(more, 0, kv, 2, more.length);
		return obj(kv);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
