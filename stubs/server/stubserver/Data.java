// Stand-in for the app's server: the in-memory data, seeded from seed.json.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Holds all entities in memory as nested record classes, kept in maps keyed by id (orders by order
 * number), in lists, and in "a|b" key sets for follows; load fills everything once from a seed
 * JSON file. Ids come from nextId, a separate counter per kind starting at 1, so seed records get
 * "1", "2" and so on in file order, and later records continue that sequence. Seed ads and
 * comments refer to garages and users by these generated ids. The class also supplies the
 * coordinate parsing, haversine distance, averaged garage score and event recording that Actions
 * uses.
 */
class Data {

	static class User {
		String id, userName, password, nickname, signature = "", avatar = "", adress = "", carTypeId = "";
		int isPro;
	}

	static class Session {
		String id, key, userId;
	}

	static class Brand {
		String name, letter, img;
		final List<Series> series = new ArrayList<>();
	}

	static class Series {
		String id, name, fct;
		Brand brand;
	}

	static class Category {
		String name;
		final List<String> sub = new ArrayList<>();
	}

	static class Garage {
		String id, name, description, address, position, city, province, tel, emergencyTel = "", ownerId = "0";
		final List<String> carTypes = new ArrayList<>();
		double baseScore;
		int baseCount;
	}

	static class Picture {
		String garageId, path;
	}

	static class Ad {
		String id, garageId = "0", area, category, subCategory = "", title, text = "", oriPrice = "", currPrice = "", image,
				city = "";
	}

	static class Order {
		String number, userId, adId, status;
		long time;
	}

	static class Comment {
		String id, belongType, belongId, userId, carTypeId = "", content = "", repairSubject = "",
				repairPrice = "", repairHours = "";
		float score;
		long time;
	}

	static class Event {
		String type, userId, garageId, content;
		long time;
	}

	static class Msg {
		String id, from, to, content;
		boolean read;
		long time;
	}

	/** 用户反馈（LeaveWord） */
	static class Word {
		String title, content, userId;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final List<Brand> brands = new ArrayList<>();
	final Map<String, Series> series = new HashMap<>();
	final List<Category> categories = new ArrayList<>();
	final Map<String, Garage> garages = new LinkedHashMap<>();
	final List<Picture> pictures = new ArrayList<>();
	final Map<String, Ad> ads = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Comment> comments = new LinkedHashMap<>();
	final List<Event> events = new ArrayList<>();
	final Map<String, Msg> msgs = new LinkedHashMap<>();
	final List<Word> words = new ArrayList<>();
	/** "userId|garageId" */
	final Set<String> garageFollows = new LinkedHashSet<>();
	/** "followerId|followeeId" */
	final Set<String> userFollows = new LinkedHashSet<>();
	/** 上传文件，键为 /pub/upload/... 路径 */
	final Map<String, StubServer.Upload> uploads = new HashMap<>();
	String version, versionDescription, versionUrl;
	File pubDir;
	private final Map<String, Integer> counters = new HashMap<>();

	/** 每类实体各自递增的编号 */
	String nextId(String kind) {
		int n = counters.merge(kind, 1, Integer::sum);
		return String.valueOf(n);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static Data load(File seed) throws IOException {
		Data d = new Data();
		d.pubDir = new File(seed.getAbsoluteFile().getParentFile(), "pub");
		JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))
				.getAsJsonObject();
		JsonObject v = o.getAsJsonObject("version");
		d.version = s(v, "version");
		d.versionDescription = s(v, "description");
		d.versionUrl = s(v, "url");
		for (JsonElement e : o.getAsJsonArray("categories")) {
			Category c = new Category();
			c.name = s(e.getAsJsonObject(), "name");
			for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("sub")) c.sub.add(sub.getAsString());
			d.categories.add(c);
		}
		for (JsonElement e : o.getAsJsonArray("brands")) {
			JsonObject b = e.getAsJsonObject();
			Brand br = new Brand();
			br.name = s(b, "name");
			br.letter = s(b, "letter");
			br.img = s(b, "img");
			for (JsonElement se : b.getAsJsonArray("series")) {
				Series sr = new Series();
				sr.id = s(se.getAsJsonObject(), "id");
				sr.name = s(se.getAsJsonObject(), "name");
				sr.fct = s(se.getAsJsonObject(), "fct");
				sr.brand = br;
				br.series.add(sr);
				d.series.put(sr.id, sr);
			}
			d.brands.add(br);
		}
		long t = now() - 86400 * 3;
		for (JsonElement e : o.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			User us = new User();
			us.id = d.nextId("user");
			us.userName = s(u, "userName");
			us.password = s(u, "password");
			us.nickname = s(u, "nickname");
			us.signature = s(u, "signature");
			us.avatar = s(u, "avatar");
			us.carTypeId = s(u, "carTypeId");
			us.isPro = u.has("isPro") ? u.get("isPro").getAsInt() : 0;
			d.users.put(us.id, us);
		}
		for (JsonElement e : o.getAsJsonArray("garages")) {
			JsonObject g = e.getAsJsonObject();
			Garage ga = new Garage();
			ga.id = d.nextId("garage");
			ga.name = s(g, "name");
			ga.description = s(g, "description");
			ga.address = s(g, "address");
			ga.position = s(g, "position");
			ga.city = s(g, "city");
			ga.province = s(g, "province");
			ga.tel = s(g, "tel");
			ga.emergencyTel = s(g, "emergencyTel");
			ga.baseScore = g.has("score") ? g.get("score").getAsDouble() : 0;
			ga.baseCount = g.has("scoreCount") ? g.get("scoreCount").getAsInt() : 0;
			if (g.has("owner")) ga.ownerId = s(g, "owner");
			if (g.has("carTypes")) for (JsonElement c : g.getAsJsonArray("carTypes")) ga.carTypes.add(c.getAsString());
			if (g.has("pictures")) {
				for (JsonElement p : g.getAsJsonArray("pictures")) {
					Picture pic = new Picture();
					pic.garageId = ga.id;
					pic.path = p.getAsString();
					d.pictures.add(pic);
				}
			}
			d.garages.put(ga.id, ga);
		}
		for (JsonElement e : o.getAsJsonArray("ads")) {
			JsonObject a = e.getAsJsonObject();
			Ad ad = new Ad();
			ad.id = d.nextId("ad");
			ad.area = s(a, "area");
			ad.category = s(a, "category");
			ad.subCategory = s(a, "subCategory");
			ad.title = s(a, "title");
			ad.text = s(a, "text");
			ad.oriPrice = s(a, "oriPrice");
			ad.currPrice = s(a, "currPrice");
			ad.image = s(a, "image");
			ad.city = s(a, "city");
			if (a.has("garage")) {
				ad.garageId = s(a, "garage");
				ad.city = d.garages.get(ad.garageId).city;
			}
			d.ads.put(ad.id, ad);
		}
		for (JsonElement e : o.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			Comment cm = new Comment();
			cm.id = d.nextId("comment");
			cm.belongType = "garage";
			cm.belongId = s(c, "garage");
			cm.userId = s(c, "user");
			cm.carTypeId = d.users.get(cm.userId).carTypeId;
			cm.content = s(c, "content");
			cm.score = c.get("score").getAsFloat();
			cm.repairSubject = s(c, "repairSubject");
			cm.repairPrice = s(c, "repairPrice");
			cm.repairHours = s(c, "repairHours");
			cm.time = t += 3600;
			d.comments.put(cm.id, cm);
		}
		return d;
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	// ---- 计算 ----

	/** "lng,lat" → {lng, lat}；无定位（如 ","）时为 null */
	static double[] lngLat(String pos) {
		if (pos == null) return null;
		String[] a = pos.split(",");
		if (a.length != 2) return null;
		try {
			return new double[] { Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 两个 "lng,lat" 之间的距离（公里，haversine）；任一无效时为 -1 */
	static double km(String from, String to) {
		double[] a = lngLat(from), b = lngLat(to);
		if (a == null || b == null) return -1;
		double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** 店铺评分：种子评分与所有点评评分的平均 */
	double score(Garage g) {
		double sum = g.baseScore * g.baseCount;
		int n = g.baseCount;
		for (Comment c : comments.values()) {
			if ("garage".equals(c.belongType) && g.id.equals(c.belongId) && c.score > 0) {
				sum += c.score;
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	String displayName(User u) {
		return u.nickname != null && !u.nickname.isEmpty() ? u.nickname : u.userName;
	}

	void event(String type, String userId, String garageId, String content) {
		Event e = new Event();
		e.type = type;
		e.userId = userId;
		e.garageId = garageId;
		e.content = content;
		e.time = now();
		events.add(e);
	}
}
