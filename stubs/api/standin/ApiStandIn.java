// Stand-in for the TU.TV JSON API (api.tu.tv / api.videoportal.example / api.videosite.example), which can't be reached here.
package standin;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.Normalizer;
import java.util.*;
import org.json.*;

public class ApiStandIn {
	static class User { int id; String nick, password, email, code; boolean confirmed;
		List<Integer> follows = new ArrayList<>(), favorites = new ArrayList<>(); Map<String, String> social = new HashMap<>(); }
	static class Video { int id, idUser, idCategory, views, priv, status = 2; long uploadDate;
		String title, description, length, password = ""; List<String> tags = new ArrayList<>(); byte[] file; }

	private HttpServer server;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<Integer, Video> videos = new LinkedHashMap<>();
	private final JSONArray categories = new JSONArray();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Random rnd = new Random();
	private int nextUser, nextVideo;
	/**
	 * Served for every video that has no uploaded file, so all such videos give the same fixed
	 * bytes, unlike the real service, which serves each video's own file.
	 */
	private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

	public static ApiStandIn start(int port) throws Exception {
		ApiStandIn api = new ApiStandIn();
		// All data, tokens and uploads included, lives only in memory and starts again from
		// seed.json on each start.
		api.load(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/seed.json")), StandardCharsets.UTF_8)));
		api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		api.server.createContext("/", api::handle);
		api.server.start();
		return api;
	}

	public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	public synchronized String lastCode(String email) { return codes.get(email.toLowerCase()); }

	public static void main(String[] a) throws Exception {
		System.out.println("API stand-in: " + start(a.length > 0 ? Integer.parseInt(a[0]) : 0).url());
	}

	private void load(JSONObject seed) throws JSONException {
		JSONArray c = seed.getJSONArray("categories"), us = seed.getJSONArray("users"), vs = seed.getJSONArray("videos");
		for (int i = 0; i < c.length(); i++) categories.put(c.getJSONObject(i));
		for (int i = 0; i < us.length(); i++) {
			JSONObject j = us.getJSONObject(i); User u = new User();
			u.id = j.getInt("id"); u.nick = j.getString("nick"); u.password = j.getString("password"); u.email = j.getString("email");
			u.confirmed = j.getBoolean("confirmed"); u.code = j.optString("code", null);
			if (u.code != null) codes.put(u.email.toLowerCase(), u.code);
			ints(j.getJSONArray("follows"), u.follows); ints(j.getJSONArray("favorites"), u.favorites);
			JSONObject s = j.getJSONObject("social");
			for (Iterator<String> k = s.keys(); k.hasNext(); ) { String n = k.next(); u.social.put(n, s.getString(n)); }
			users.put(u.id, u); nextUser = Math.max(nextUser, u.id);
		}
		for (int i = 0; i < vs.length(); i++) {
			JSONObject j = vs.getJSONObject(i); Video v = new Video();
			v.id = j.getInt("id"); v.title = j.getString("title"); v.description = j.getString("description"); v.idUser = j.getInt("idUser");
			v.idCategory = j.getInt("idCategory"); v.views = j.getInt("views"); v.uploadDate = j.getLong("uploadDate");
			v.length = j.getString("length"); v.priv = j.optInt("private"); v.password = j.optString("password"); v.status = j.optInt("status", 2);
			JSONArray t = j.getJSONArray("tags");
			for (int k = 0; k < t.length(); k++) v.tags.add(t.getString(k));
			videos.put(v.id, v); nextVideo = Math.max(nextVideo, v.id);
		}
	}

	private static void ints(JSONArray a, List<Integer> l) throws JSONException { for (int i = 0; i < a.length(); i++) l.add(a.getInt(i)); }

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath(), type = "application/json; charset=utf-8";
		byte[] body = ex.getRequestBody().readAllBytes(), out = null;
		int status = 200;
		try {
			if (path.startsWith("/img/")) { // a solid colour a video (0-4) or a user (5-7), so that neighbours differ
				int id = num(path.replaceAll(".*/|\\.png$", ""));
				out = Files.readAllBytes(Paths.get("stubs/api/img/" + (path.startsWith("/img/user/") ? 5 + Math.floorMod(id, 3) : Math.floorMod(id, 5)) + ".png"));
				type = "image/png";
			} else if (path.matches("/media/\\d+\\.mp4")) {
				Video v = videos.get(num(path.substring(7, path.length() - 4)));
				if (v != null) { out = v.file != null ? v.file : MP4; type = "video/mp4"; }
			} else if (path.equals("/player/tutvMovil.php")) {
				String q = ex.getRequestURI().getRawQuery();
				Video v = q == null ? null : videos.get(num(q.replaceAll(".*(^|&)id=(\\d+).*", "$2")));
				JSONObject r = v == null ? res(-3) : o("URL", url() + "/media/" + v.id + ".mp4");
				if (v != null) v.views++;
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/rest/json/")) {
				String[] s = path.substring(11).split("/", -1);
				for (int i = 0; i < s.length; i++) s[i] = dec(s[i]);
				String token = ex.getRequestHeaders().getFirst("TUTV_TOKEN");
				JSONObject b;
				try { b = new JSONObject(new String(body, StandardCharsets.UTF_8)); } catch (JSONException e) { b = new JSONObject(); }
				Integer uid = token == null ? null : tokens.get(token);
				JSONObject r = api(s, b, uid == null ? null : users.get(uid), token, body, ex.getRequestHeaders().getFirst("Content-Type"));
				if (r != null) out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (out == null) { status = 404; out = "{\"RESULT\":-1}".getBytes(StandardCharsets.UTF_8); }
		} catch (Exception e) {
			e.printStackTrace();
			status = 500; out = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	private JSONObject api(String[] s, JSONObject b, User me, String token, byte[] body, String ctype) throws Exception {
		User u; Video v; String n = s[0];
		switch (n) {
		case "login":
			if (b.has("socialNetworkUserId")) u = bySocial(b.optString("socialNetwork"), b.optString("socialNetworkUserId"));
			else { u = byNick(b.optString("nick")); if (u != null && (u.password.isEmpty() || !u.password.equals(b.optString("password")))) u = null; }
			return u == null ? res(-10) : session(u.confirmed ? 1 : 2, u);
		case "getUserDataByNick":
			u = byNick(s[1]);
			return u == null ? res(-11) : o("RESULT", 1, "USER", uj(u, me));
		case "checkEmailExists":
			return o("RESULT", 1, "EXISTS", byEmail(s[1]) != null ? 1 : 0);
		case "linkSocialNetwork":
			if ((u = byEmail(s[4])) == null) return res(-12);
			u.social.put(s[1], s[2]); u.confirmed = true;
			return session(1, u);
		case "registerUser": return register(b);
		case "confirmUser":
			if ((u = target(b, me)) == null) return res(b.has("idUser") ? -11 : -1);
			if (u.code == null || !u.code.equals(b.optString("confirmation").trim())) return res(-8);
			u.confirmed = true; u.code = null;
			return session(1, u);
		case "getConfirmationKey":
			if ((u = target(b, me)) == null) return res(b.has("idUser") ? -11 : -1);
			mail(u);
			return res(1);
		case "passwordRecovery":
			if ((u = byNick(s[1])) == null) return res(-11);
			// The recovery key is only printed and never stored, so no later call here can check
			// it.
			System.out.println("MAIL to " + u.email + ": recuperación de contraseña de " + u.nick + ", clave " + (100000 + rnd.nextInt(900000)));
			return res(1);
		case "logout":
			if (me == null) return res(-2);
			tokens.remove(token);
			return res(1);
		case "getUserData":
			return (u = users.get(num(s[1]))) == null ? res(-11) : o("RESULT", 1, "USER", uj(u, me));
		case "getUserUploadedVideosNumber":
			return (u = users.get(num(s[2]))) == null ? res(-11) : o("RESULT", 1, "TOTALVIDEOS", uploaded(u, me, 2).size());
		case "getCategories":
			return o("RESULT", 1, "CATEGORIES", categories);
		case "getCategoryVideosByCategoryUrlName": {
			List<Video> l = new ArrayList<>();
			int cat = -1;
			for (int i = 0; i < categories.length(); i++) if (categories.getJSONObject(i).getString("url").equals(s[2])) cat = categories.getJSONObject(i).getInt("id");
			for (Video x : videos.values()) if (isPublic(x) && (s[2].equals("index") || x.idCategory == cat)) l.add(x);
			if (s[2].equals("index")) l.sort((x, y) -> y.views - x.views); else newest(l);
			return page(l, s, 3, "VIDEOS", "TOTALVIDEOS");
		}
		case "getSearchVideos": {
			List<Video> l = new ArrayList<>();
			for (Video x : videos.values()) if (isPublic(x) && plain(x.title).contains(plain(s[2]).trim())) l.add(x);
			return page(newest(l), s, 3, "VIDEOS", "TOTALVIDEOS");
		}
		case "getRelatedVideos": {
			if ((v = videos.get(num(s[2]))) == null) return res(-3);
			List<Video> l = new ArrayList<>();
			for (Video x : videos.values()) if (isPublic(x) && x.idCategory == v.idCategory && x != v) l.add(x);
			return page(newest(l), s, 3, "VIDEOS", "TOTALVIDEOS");
		}
		case "getUserUploadedVideos":
			if ((u = users.get(num(s[2]))) == null) return res(-11);
			return page(uploaded(u, me, s.length > 5 ? num(s[5]) : 2), s, 3, "VIDEOS", "TOTALVIDEOS");
		case "getUserCodificationPendingVideos":
			if (me == null) return res(-2);
			return page(uploaded(me, me, 0), s, 1, "PENDINGVIDEOS", "TOTALPENDINGVIDEOS");
		case "getUserFavoriteVideos": {
			if (me == null) return res(-2);
			if ((u = users.get(num(s[2]))) == null) return res(-11);
			List<Video> l = new ArrayList<>();
			for (int id : u.favorites) if (videos.containsKey(id)) l.add(0, videos.get(id));
			return page(l, s, 3, "VIDEOS", "TOTALVIDEOS");
		}
		case "getUserFavoriteUsers": {
			if (me == null) return res(-2);
			if ((u = users.get(num(s[2]))) == null) return res(-11);
			JSONArray a = new JSONArray();
			int off = num(s[3]), cnt = num(s[4]);
			for (int i = off; i < u.follows.size() && i < off + cnt; i++) {
				User f = users.get(u.follows.get(i));
				a.put(o("id", "" + f.id, "nick", f.nick));
			}
			return o("RESULT", 1, "USERS", a, "TOTALUSERS", u.follows.size());
		}
		case "addFavoriteUser": case "deleteFavoriteUser":
			if (me == null) return res(-2);
			if ((u = users.get(num(s[1]))) == null) return res(-11);
			me.follows.remove((Integer) u.id);
			if (n.startsWith("add")) me.follows.add(u.id);
			return res(1);
		case "getVideo": {
			v = videos.get(num(s[2]));
			if (v == null || (v.status != 2 && !owns(me, v))) return res(-3);
			JSONObject j = vj(v);
			JSONArray t = new JSONArray();
			for (String tag : v.tags) t.put(o("TAG", tag));
			j.put("tags", t).put("favorite", me != null && me.favorites.contains(v.id) ? "1" : "0").put("password", owns(me, v) ? v.password : "");
			return o("RESULT", 1, "VIDEO", j);
		}
		case "addFavoriteVideo": case "deleteFavoriteVideo":
			if (me == null) return res(-2);
			if ((v = videos.get(num(s[1]))) == null) return res(-3);
			me.favorites.remove((Integer) v.id);
			if (n.startsWith("add")) me.favorites.add(v.id);
			return res(1);
		case "videoEdit": return edit(me, videos.get(num(b.optString("idVideo"))), b);
		case "deleteVideo":
			if (me == null) return res(-2);
			if ((v = videos.get(num(b.optString("idVideo")))) == null) return res(-3);
			if (!owns(me, v)) return res(-4);
			videos.remove(v.id);
			for (User x : users.values()) x.favorites.remove((Integer) v.id);
			return res(1);
		case "changeEmail": {
			if (me == null) return res(-2);
			String e = b.optString("email").trim();
			if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return res(-5);
			if (byEmail(e) != null) return res(-6);
			me.email = e; me.confirmed = false;
			mail(me);
			return res(1);
		}
		case "videoUpload":
			if (s.length < 2) return null;
			if (s[1].equals("videoIdUpload")) {
				if (me == null) return res(-2);
				v = new Video(); v.id = ++nextVideo; v.idUser = me.id; v.status = 0; v.title = ""; v.description = ""; v.length = "00:00";
				v.uploadDate = System.currentTimeMillis() / 1000;
				videos.put(v.id, v);
				return o("RESULT", 1, "idVideo", "" + v.id);
			}
			if (s.length < 3) return null;
			v = videos.get(num(s[2]));
			if (s[1].equals("videoDataUpload")) {
				JSONObject r = edit(me, v, b);
				if (r.getInt("RESULT") == 1 && v.status == 0) v.status = 1;
				return r;
			}
			if (!s[1].equals("videoFileUpload")) return null;
			if (me == null) return res(-2);
			if (v == null) return res(-3);
			if (!owns(me, v)) return res(-4);
			byte[] f = part(body, ctype);
			if (f == null || f.length == 0) return res(-14);
			v.file = f;
			System.out.println("UPLOAD video " + v.id + ": " + f.length + " bytes");
			return res(1);
		}
		return null;
	}

	private JSONObject register(JSONObject b) throws JSONException {
		String email = b.optString("email").trim(), nick = b.optString("nick").trim(), pass = b.optString("password");
		int sn = b.optInt("socialNetwork");
		Object ee = email.isEmpty() ? -1 : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? -5 : byEmail(email) != null ? -6 : JSONObject.NULL;
		Object ne = nick.isEmpty() ? -1 : byNick(nick) != null ? -7 : JSONObject.NULL;
		Object pe = sn != 0 ? JSONObject.NULL : pass.isEmpty() ? -1 : pass.length() < 6 ? -9 : JSONObject.NULL;
		if (ee != JSONObject.NULL || ne != JSONObject.NULL || pe != JSONObject.NULL) return o("RESULT", 0, "error", o("email", ee, "nick", ne, "password", pe));
		User u = new User();
		u.id = ++nextUser; u.nick = nick; u.email = email; u.password = pass;
		users.put(u.id, u);
		if (sn != 0) { u.social.put("" + sn, b.optString("socialNetworkId")); u.confirmed = true; return session(1, u); }
		mail(u);
		return session(2, u);
	}

	private JSONObject edit(User me, Video v, JSONObject b) throws JSONException {
		if (me == null) return o("RESULT", -2, "error", o("token", -2));
		if (v == null) return o("RESULT", -3, "error", o("idVideo", -3));
		if (!owns(me, v)) return o("RESULT", -4, "error", o("idVideo", -4));
		String title = b.optString("title").trim(), desc = b.optString("description").trim(), tags = b.optString("tags");
		int cat = b.optInt("category");
		JSONObject op = b.optJSONObject("options");
		int priv = op == null ? 0 : op.optInt("private");
		String pw = op == null ? "" : op.optString("password");
		boolean known = false;
		for (int i = 0; i < categories.length(); i++) known |= categories.getJSONObject(i).getInt("id") == cat;
		List<String> tl = new ArrayList<>();
		for (String t : tags.split(",")) if (!t.trim().isEmpty()) tl.add(t.trim());
		JSONObject err = o("title", title.isEmpty() ? -1 : JSONObject.NULL, "description", desc.isEmpty() ? -1 : JSONObject.NULL,
				"tags", tl.isEmpty() ? -1 : JSONObject.NULL, "category", known ? JSONObject.NULL : -1, "password", priv == 1 && pw.isEmpty() ? -1 : JSONObject.NULL);
		for (Iterator<String> k = err.keys(); k.hasNext(); ) if (!err.isNull(k.next())) return o("RESULT", 0, "error", err);
		v.title = title; v.description = desc; v.tags = tl; v.idCategory = cat; v.priv = priv == 1 ? 1 : 0; v.password = v.priv == 1 ? pw : "";
		return res(1);
	}

	private static byte[] part(byte[] body, String ctype) {
		if (ctype == null || !ctype.contains("boundary=")) return null;
		String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").trim();
		int start = find(body, "\r\n\r\n".getBytes(), 0, false), end = find(body, ("\r\n--" + boundary).getBytes(), 0, true);
		return start < 0 || end < start + 4 ? null : Arrays.copyOfRange(body, start + 4, end);
	}

	private static int find(byte[] h, byte[] n, int from, boolean last) {
		int found = -1;
		outer: for (int i = from; i <= h.length - n.length; i++) {
			for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
			found = i;
			if (!last) return i;
		}
		return found;
	}

	private JSONObject session(int result, User u) throws JSONException {
		String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
		tokens.put(t, u.id);
		return o("RESULT", result, "USER", uj(u, null).put("token", t));
	}

	/**
	 * Nothing is mailed here: the code is printed and kept in codes under the lower-cased email,
	 * where lastCode reads the newest one.
	 */
	private void mail(User u) {
		u.code = "" + (100000 + rnd.nextInt(900000));
		codes.put(u.email.toLowerCase(), u.code);
		System.out.println("MAIL to " + u.email + ": código de confirmación " + u.code);
	}

	private User target(JSONObject b, User me) { return b.has("idUser") ? users.get(num(b.optString("idUser"))) : me; }

	private JSONObject uj(User u, User me) throws JSONException {
		int followers = 0;
		for (User x : users.values()) if (x.follows.contains(u.id)) followers++;
		return o("id", "" + u.id, "nick", u.nick, "urlThumb", img("user", u.id),
				"followers", "" + followers, "favoriteUsers", "" + u.follows.size(), "isFavorite", me != null && me.follows.contains(u.id) ? "1" : "0");
	}

	private JSONObject vj(Video v) throws JSONException {
		User u = users.get(v.idUser);
		return o("id", "" + v.id, "title", v.title, "urlTitle", slug(v.title) + "-" + v.id, "length", v.length, "views", "" + v.views,
				"private", "" + v.priv, "idUser", "" + v.idUser, "uploadDate", "" + v.uploadDate, "nick", u.nick, "userImageThumb", img("user", u.id),
				"urlThumb", img("thumb", v.id), "urlImage", img("video", v.id), "idCategory", "" + v.idCategory, "description", v.description,
				"censored", "0", "miniUrl", "v" + v.id);
	}

	private List<Video> uploaded(User u, User me, int status) {
		List<Video> l = new ArrayList<>();
		for (Video x : videos.values()) if (x.idUser == u.id && x.status == status && (u == me || (status == 2 && x.priv == 0))) l.add(x);
		return newest(l);
	}

	private JSONObject page(List<Video> l, String[] s, int i, String key, String total) throws JSONException {
		JSONArray a = new JSONArray();
		int off = s.length > i ? num(s[i]) : 0, cnt = s.length > i + 1 ? num(s[i + 1]) : 10;
		for (int k = Math.max(off, 0); k < l.size() && k < off + cnt; k++) a.put(vj(l.get(k)));
		return o("RESULT", 1, key, a, total, l.size());
	}

	private static List<Video> newest(List<Video> l) { l.sort((x, y) -> Long.compare(y.uploadDate, x.uploadDate)); return l; }
	private static boolean isPublic(Video v) { return v.status == 2 && v.priv == 0; }
	private static boolean owns(User me, Video v) { return me != null && v.idUser == me.id; }
	private String img(String kind, int id) { return url() + "/img/" + kind + "/" + id + ".png"; }

	private User byNick(String nick) { for (User u : users.values()) if (u.nick.equalsIgnoreCase(nick.trim())) return u; return null; }
	private User byEmail(String e) { for (User u : users.values()) if (u.email.equalsIgnoreCase(e.trim())) return u; return null; }
	private User bySocial(String sn, String id) { for (User u : users.values()) if (id.equals(u.social.get(sn))) return u; return null; }

	private static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }
	private static String dec(String s) { try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; } }
	private static String plain(String s) { return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(); }
	private static String slug(String s) { return plain(s).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", ""); }
	private static JSONObject res(int r) throws JSONException { return o("RESULT", r); }

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		return j;
	}
}
