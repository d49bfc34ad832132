// Stand-in for the app's server: every action of /pub/webservice.php, computed from Data and the request.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Data.Ad;
import stubserver.Data.Brand;
import stubserver.Data.Category;
import stubserver.Data.Comment;
import stubserver.Data.Event;
import stubserver.Data.Garage;
import stubserver.Data.Msg;
import stubserver.Data.Order;
import stubserver.Data.Picture;
import stubserver.Data.Series;
import stubserver.Data.Session;
import stubserver.Data.User;
import stubserver.Data.Word;
import stubserver.StubServer.Req;
import stubserver.StubServer.Upload;

/**
 * Dispatches each request by its "action" field to a handler that reads and changes the shared
 * Data and returns a Gson JsonObject whose errorCode is 0 on success or 1 on failure. The
 * errorMessage field carries plain text, except for GetCityStat and Version, which nest an object
 * or an array there. Handlers that need a signed-in user call auth. auth accepts a request only
 * when sessionId names a stored session whose key equals encryptKey; SignIn creates such sessions
 * and SignOut removes them. Several list actions filter the data, order it and cut it to offset
 * and fetchCount through page. The order is newest first by reversing insertion order, by distance
 * when the position parses as "lng,lat", or, for garages without one, by descending score. Stored
 * relative paths are prefixed with the request's base by abs. Follows, garage changes and comments
 * also append an event through Data.event, which later feeds the event lists.
 */
class Actions {

	private final Data d;

	Actions(Data d) {
		this.d = d;
	}

	JsonObject handle(Req r) {
		switch (r.get("action")) {
		case "GetAds": return getAds(r);
		case "GetCityStat": return getCityStat(r);
		case "SignIn": return signIn(r);
		case "Version": return version(r);
		case "SignUp": return signUp(r);
		case "GetProfile": return getProfile(r);
		case "UpdateProfile": return updateProfile(r);
		case "SignOut": return signOut(r);
		case "ApplyProUser": return applyProUser(r);
		case "LeaveWord": return leaveWord(r);
		case "GetBrands": return getBrands();
		case "getBrandCarTypes": return getBrandCarTypes(r);
		case "GetAdCategories": return getAdCategories();
		case "QueryGarages": return queryGarages(r);
		case "AddGarage": return addGarage(r);
		case "GetGarage": return getGarage(r);
		case "GetRepairPrices": return getRepairPrices(r);
		case "GetGarageEvents": return getGarageEvents(r);
		case "GetGaragePictures": return getGaragePictures(r);
		case "FollowGarage": return followGarage(r, true);
		case "UnFollowGarage": return followGarage(r, false);
		case "Comment": return comment(r);
		case "Repair": return repair(r);
		case "ApplyGarageOwner": return applyGarageOwner(r);
		case "AddGaragePicture": return addGaragePicture(r);
		case "OrderAd": return orderAd(r);
		case "GetRepairReplies": return getRepairReplies(r);
		case "GetUserEvents": return userEvents(r, false);
		case "GetMyFollowingEvents": return userEvents(r, true);
		case "GetMyOrders": return getMyOrders(r);
		case "CancelOrder": return changeOrder(r, "已取消");
		case "FinishOrder": return changeOrder(r, "已完成");
		case "GetMyGarages": return getMyGarages(r);
		case "GetMyFriends": return getMyFriends(r);
		case "Follow": return follow(r);
		case "GetMyMsgs": return msgs(r, false);
		case "DeleteMsg": return deleteMsg(r);
		case "GetMyComments": return getMyComments(r);
		case "DeleteComment": return deleteComment(r);
		case "GetNewMsgs": return msgs(r, true);
		case "SendMsg": return sendMsg(r);
		default: return fail("未知的操作：" + r.get("action"));
		}
	}

	// ---- 通用 ----

	static JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 0);
		o.addProperty("errorMessage", msg);
		return o;
	}

	/** 失败回复；列表键照样给出空列表 */
	static JsonObject fail(String msg, String... lists) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 1);
		o.addProperty("errorMessage", msg);
		for (String k : lists) o.add(k, new JsonArray());
		return o;
	}

	static JsonObject ok(String msg, String listKey, JsonArray list) {
		JsonObject o = ok(msg);
		o.add(listKey, list);
		return o;
	}

	/** 会话用户 */
	private User auth(Req r) {
		Session s = d.sessions.get(r.get("sessionId"));
		if (s == null || !s.key.equals(r.get("encryptKey"))) return null;
		return d.users.get(s.userId);
	}

	private static final String LOGIN = "请先登录";

	private static String abs(Req r, String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
		return r.base + path;
	}

	private static String km(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String num(double v) {
		return String.format(Locale.US, "%.1f", v);
	}

	private static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static double dbl(String s, double def) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 分页：[offset, offset+fetchCount) */
	private static <T> List<T> page(List<T> all, Req r, int defCount) {
		int off = Math.max(0, intOf(r.get("offset"), 0));
		int n = Math.max(0, intOf(r.get("fetchCount"), defCount));
		if (off >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList(off, Math.min(all.size(), off + n)));
	}

	private static <T> List<T> newestFirst(Iterable<T> items) {
		List<T> l = new ArrayList<>();
		for (T t : items) l.add(0, t);
		return l;
	}

	private String saveUpload(Upload u, String prefix) {
		String ext = ".jpg";
		int dot = u.fileName == null ? -1 : u.fileName.lastIndexOf('.');
		if (dot >= 0 && u.fileName.length() - dot <= 5) ext = u.fileName.substring(dot).toLowerCase();
		String path = "/pub/upload/" + prefix + "_" + d.nextId("upload") + ext;
		Upload s = new Upload();
		s.fileName = u.fileName;
		s.data = u.data;
		s.type = StubServer.typeOf(ext);
		d.uploads.put(path, s);
		return path;
	}

	private Picture addPicture(Garage g, Upload f) {
		Picture p = new Picture();
		p.garageId = g.id;
		p.path = saveUpload(f, "garage" + g.id);
		d.pictures.add(p);
		return p;
	}

	private String name(String userId) {
		User u = d.users.get(userId);
		return u == null ? "null" : d.displayName(u);
	}

	private String avatar(Req r, String userId) {
		User u = d.users.get(userId);
		return u == null ? "" : abs(r, u.avatar);
	}

	/** 车型 logo，相对 /pub/ 的父目录（即 MyUrl.com1） */
	private String carLogo(String carTypeId) {
		Series s = d.series.get(carTypeId);
		return s == null ? "" : s.brand.img;
	}

	// ---- 优惠、统计、版本 ----

	private JsonObject getAds(Req r) {
		String area = r.get("area"), city = r.get("city").trim(), pos = r.get("position"), cat = r.get("category").trim();
		boolean fix = Data.lngLat(pos) != null && city.isEmpty();
		List<Ad> list = new ArrayList<>();
		for (Ad a : d.ads.values()) {
			if (!a.area.equals(area)) continue;
			if (!city.isEmpty() && !a.city.isEmpty() && !a.city.equals(city)) continue;
			if (!cat.isEmpty() && !cat.equals(a.category) && !cat.equals(a.subCategory)) continue;
			list.add(a);
		}
		if (fix) list.sort(Comparator.comparingDouble(a -> Data.km(pos, garagePos(a))));
		JsonArray arr = new JsonArray();
		for (Ad a : page(list, r, 20)) {
			JsonObject o = new JsonObject();
			o.addProperty("image", abs(r, a.image));
			o.addProperty("title", a.title);
			o.addProperty("oriPrice", a.oriPrice);
			o.addProperty("currPrice", a.currPrice);
			Garage g = d.garages.get(a.garageId);
			if (g != null) {
				o.addProperty("garageId", g.id);
				o.addProperty("garageName", g.name);
				o.addProperty("garageScore", num(d.score(g)));
				if (fix) o.addProperty("distance", km(Data.km(pos, g.position)));
			}
			arr.add(o);
		}
		return ok("", "adList", arr);
	}

	private String garagePos(Ad a) {
		Garage g = d.garages.get(a.garageId);
		return g == null ? "" : g.position;
	}

	private JsonObject getCityStat(Req r) {
		String province = r.get("province").trim(), city = r.get("city").trim();
		if (city.isEmpty() && province.isEmpty()) return fail("未获取到您所在的城市");
		int garages = 0, ads = 0, owned = 0;
		for (Garage g : d.garages.values()) {
			if (!(city.isEmpty() ? g.province.equals(province) : g.city.equals(city))) continue;
			garages++;
			if (!"0".equals(g.ownerId)) owned++;
			for (Ad a : d.ads.values()) if (a.garageId.equals(g.id) && "position".equals(a.area)) ads++;
		}
		JsonObject data = new JsonObject();
		data.addProperty("garageCount", garages);
		data.addProperty("adCount", ads);
		data.addProperty("ownedGarageCount", owned);
		JsonObject msg = new JsonObject();
		msg.add("data", data);
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 0);
		o.add("errorMessage", msg);
		return o;
	}

	private JsonObject version(Req r) {
		JsonObject v = new JsonObject();
		v.addProperty("version", d.version);
		java.io.File apk = new java.io.File(d.pubDir, d.versionUrl.replaceFirst("^/pub/", ""));
		v.addProperty("size", String.format(Locale.US, "%.2fKB", apk.length() / 1024.0));
		v.addProperty("description", d.versionDescription);
		v.addProperty("url", abs(r, d.versionUrl));
		JsonArray arr = new JsonArray();
		arr.add(v);
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 0);
		o.add("errorMessage", arr);
		return o;
	}

	// ---- 用户 ----

	private JsonObject signIn(Req r) {
		String name = r.get("userName").trim(), pw = r.get("password").trim();
		for (User u : d.users.values()) {
			if (u.userName.equals(name) && u.password.equals(pw)) {
				Session s = new Session();
				s.id = UUID.randomUUID().toString().replace("-", "");
				s.key = UUID.randomUUID().toString().replace("-", "");
				s.userId = u.id;
				d.sessions.put(s.id, s);
				JsonObject o = ok("登录成功");
				o.addProperty("userId", u.id);
				o.addProperty("sessionId", s.id);
				o.addProperty("encryptKey", s.key);
				return o;
			}
		}
		return fail("用户名或密码错误");
	}

	private JsonObject signUp(Req r) {
		String name = r.get("userName").trim(), pw = r.get("password").trim();
		if (name.isEmpty() || pw.isEmpty()) return fail("用户名和密码不能为空");
		for (User u : d.users.values()) if (u.userName.equals(name)) return fail("用户名已存在");
		User u = new User();
		u.id = d.nextId("user");
		u.userName = name;
		u.password = pw;
		u.nickname = name;
		u.carTypeId = r.get("carTypeId").trim();
		Upload f = r.files.get("avatar");
		if (f != null && f.data.length > 0) u.avatar = saveUpload(f, "avatar" + u.id);
		d.users.put(u.id, u);
		return ok("注册成功");
	}

	private JsonObject getProfile(Req r) {
		User u = d.users.get(r.get("userId").trim());
		if (u == null) return fail("用户不存在");
		int unread = 0, comments = 0, garages = 0, following = 0;
		for (Msg m : d.msgs.values()) if (m.to.equals(u.id) && !m.read) unread++;
		for (Comment c : d.comments.values()) if (c.userId.equals(u.id)) comments++;
		for (String k : d.garageFollows) if (k.startsWith(u.id + "|")) garages++;
		for (String k : d.userFollows) if (k.startsWith(u.id + "|")) following++;
		Series s = d.series.get(u.carTypeId);
		JsonObject data = new JsonObject();
		data.addProperty("userId", u.id);
		data.addProperty("nickname", d.displayName(u));
		data.addProperty("signature", u.signature);
		data.addProperty("avatar", abs(r, u.avatar));
		data.addProperty("myCarTypes", u.carTypeId);
		data.addProperty("myCarTypeName", s == null ? "" : s.brand.name + " " + s.name);
		data.addProperty("myCarLogo", s == null ? "" : s.brand.img.replaceFirst("^/pub/", ""));
		data.addProperty("adress", u.adress);
		data.addProperty("isPro", u.isPro);
		data.addProperty("newMessageCount", unread);
		data.addProperty("commentCount", comments);
		data.addProperty("followingGarageCount", garages);
		data.addProperty("followingUserCount", following);
		JsonObject o = ok("");
		o.add("data", data);
		return o;
	}

	private JsonObject updateProfile(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		// 空值保留原值
		if (!r.get("nickName").trim().isEmpty()) u.nickname = r.get("nickName").trim();
		if (!r.get("signature").trim().isEmpty()) u.signature = r.get("signature").trim();
		if (!r.get("adress").trim().isEmpty()) u.adress = r.get("adress").trim();
		if (!r.get("carTypes").trim().isEmpty()) u.carTypeId = r.get("carTypes").trim();
		Upload f = r.files.get("avatar");
		if (f != null && f.data.length > 0) u.avatar = saveUpload(f, "avatar" + u.id);
		return ok("修改成功");
	}

	private JsonObject signOut(Req r) {
		if (auth(r) == null) return fail(LOGIN);
		d.sessions.remove(r.get("sessionId"));
		return ok("已退出登录");
	}

	private JsonObject applyProUser(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		if (r.get("applyReason").trim().isEmpty()) return fail("手机号不能为空");
		if (u.isPro == 1) return fail("您已是专业用户");
		// 申请即时通过
		u.isPro = 1;
		return ok("申请成功，您已成为专业用户");
	}

	private JsonObject leaveWord(Req r) {
		if (r.get("content").trim().isEmpty()) return fail("内容不能为空");
		User u = auth(r);
		Word w = new Word();
		w.title = r.get("title");
		w.content = r.get("content");
		w.userId = u == null ? "" : u.id;
		d.words.add(w);
		return ok("感谢您的反馈");
	}

	private JsonObject follow(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		User t = d.users.get(r.get("userId").trim());
		if (t == null) return fail("用户不存在");
		if (t.id.equals(u.id)) return fail("不能关注自己");
		if (!d.userFollows.add(u.id + "|" + t.id)) return ok("已关注过该用户");
		d.event("follow", u.id, null, "关注了" + d.displayName(t));
		return ok("关注成功");
	}

	private JsonObject getMyFriends(Req r) {
		String id = r.get("userId").trim();
		int type = intOf(r.get("type"), 1);
		JsonArray arr = new JsonArray();
		for (User u : d.users.values()) {
			boolean iFollow = d.userFollows.contains(id + "|" + u.id), followsMe = d.userFollows.contains(u.id + "|" + id);
			if (type == 1 ? iFollow : type == 2 ? followsMe : iFollow && followsMe) {
				JsonObject o = new JsonObject();
				o.addProperty("userId", u.id);
				o.addProperty("userName", u.userName);
				o.addProperty("nickname", d.displayName(u));
				o.addProperty("avatar", abs(r, u.avatar));
				arr.add(o);
			}
		}
		return ok("", "friendList", arr);
	}

	// ---- 品牌、车系、分类 ----

	private JsonObject getBrands() {
		TreeMap<String, JsonArray> byLetter = new TreeMap<>();
		List<Brand> sorted = new ArrayList<>(d.brands);
		sorted.sort(Comparator.comparing(b -> b.letter));
		for (Brand b : sorted) {
			JsonObject o = new JsonObject();
			o.addProperty("Name", b.name);
			o.addProperty("ImgUrl", b.img);
			byLetter.computeIfAbsent(b.letter, k -> new JsonArray()).add(o);
		}
		JsonArray list = new JsonArray();
		byLetter.forEach((letter, items) -> {
			JsonObject o = new JsonObject();
			o.add("Item", items);
			list.add(o);
		});
		JsonObject body = new JsonObject();
		body.add("brandlist", list);
		JsonObject o = ok("");
		o.add("body", body);
		return o;
	}

	private JsonObject getBrandCarTypes(Req r) {
		String name = r.get("brand").trim();
		for (Brand b : d.brands) {
			if (!b.name.equals(name)) continue;
			java.util.LinkedHashMap<String, JsonArray> byFct = new java.util.LinkedHashMap<>();
			for (Series s : b.series) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", s.id);
				o.addProperty("Name", s.name);
				byFct.computeIfAbsent(s.fct, k -> new JsonArray()).add(o);
			}
			JsonArray fcts = new JsonArray();
			byFct.forEach((fct, items) -> {
				JsonObject o = new JsonObject();
				o.add("SeriesItems", items);
				fcts.add(o);
			});
			JsonObject body = new JsonObject();
			body.add("FctItems", fcts);
			JsonObject o = ok("");
			o.add("body", body);
			return o;
		}
		JsonObject o = fail("没有该品牌：" + name);
		JsonObject body = new JsonObject();
		body.add("FctItems", new JsonArray());
		o.add("body", body);
		return o;
	}

	private JsonObject getAdCategories() {
		JsonArray arr = new JsonArray();
		for (Category c : d.categories) {
			JsonArray subs = new JsonArray();
			for (String s : c.sub) {
				JsonObject so = new JsonObject();
				so.addProperty("categoryName", s);
				subs.add(so);
			}
			JsonObject o = new JsonObject();
			o.addProperty("categoryName", c.name);
			o.add("subCategory", subs);
			arr.add(o);
		}
		return ok("", "categoryList", arr);
	}

	// ---- 店铺 ----

	private JsonObject garageJson(Req r, Garage g, String pos) {
		JsonObject o = new JsonObject();
		double dist = Data.km(pos, g.position);
		o.addProperty("garageId", g.id);
		o.addProperty("garageName", g.name);
		o.addProperty("description", g.description);
		o.addProperty("address", g.address);
		String score = num(d.score(g));
		o.addProperty("score", score);
		o.addProperty("distance", km(Math.max(dist, 0)));
		o.addProperty("position", g.position);
		o.addProperty("tel", g.tel);
		o.addProperty("emergencyTel", g.emergencyTel);
		o.addProperty("ownerUserId", g.ownerId);
		User owner = d.users.get(g.ownerId);
		o.addProperty("ownerName", owner == null ? "" : d.displayName(owner));
		o.addProperty("ownerAvatar", owner == null ? "" : abs(r, owner.avatar));
		List<String> names = new ArrayList<>();
		for (String id : g.carTypes) {
			Series s = d.series.get(id);
			if (s != null) names.add(s.brand.name + s.name);
		}
		if (!names.isEmpty()) o.addProperty("carTypeNames", String.join(",", names));
		JsonArray ads = new JsonArray();
		for (Ad a : d.ads.values()) {
			if (!a.garageId.equals(g.id) || !"position".equals(a.area)) continue;
			JsonObject ao = new JsonObject();
			ao.addProperty("id", a.id);
			ao.addProperty("title", a.title);
			ao.addProperty("oriPrice", a.oriPrice);
			ao.addProperty("currPrice", a.currPrice);
			ao.addProperty("text", a.text);
			ao.addProperty("garageScore", score);
			ads.add(ao);
		}
		o.add("adList", ads);
		return o;
	}

	private JsonObject queryGarages(Req r) {
		String pos = r.get("position"), name = r.get("garageName").trim(), city = r.get("city").trim();
		double max = dbl(r.get("maxDistance"), -1);
		String carType = "";
		if ("carType".equals(r.get("orderBy"))) {
			if (r.has("sessionId")) {
				User u = auth(r);
				if (u == null) return fail(LOGIN, "garageList");
				carType = u.carTypeId;
			} else {
				carType = r.get("cartype").trim();
			}
		}
		boolean fix = Data.lngLat(pos) != null;
		List<Garage> list = new ArrayList<>();
		for (Garage g : d.garages.values()) {
			if (!name.isEmpty() && !g.name.contains(name)) continue;
			if (!city.isEmpty() && !g.city.equals(city)) continue;
			double dist = Data.km(pos, g.position);
			if (fix && max > 0 && !(dist >= 0 && dist <= max)) continue; // 无坐标的店铺不在任何范围内
			if (!carType.isEmpty() && !g.carTypes.contains(carType)) continue;
			list.add(g);
		}
		if (fix) list.sort(Comparator.comparingDouble(g -> Data.km(pos, g.position)));
		else list.sort(Comparator.comparingDouble(g -> -d.score(g)));
		JsonArray arr = new JsonArray();
		for (Garage g : page(list, r, 20)) arr.add(garageJson(r, g, pos));
		return ok("", "garageList", arr);
	}

	private JsonObject addGarage(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		String name = r.get("garageName").trim();
		if (name.isEmpty()) return fail("店铺名称不能为空");
		Garage g = new Garage();
		g.id = d.nextId("garage");
		g.name = name;
		g.address = r.get("address").trim();
		g.position = r.get("position").trim();
		g.city = r.get("city").trim();
		String province = r.get("province").trim();
		g.province = province.isEmpty() || "null".equals(province) ? g.city : province;
		g.tel = r.get("tel").trim();
		String desc = r.get("description").trim();
		g.description = "null".equals(desc) ? "" : desc;
		g.emergencyTel = r.get("emergency_tel").trim();
		d.garages.put(g.id, g);
		for (String part : new String[] { "avatar", "picture1", "picture2", "picture3" }) {
			Upload f = r.files.get(part);
			if (f != null && f.data.length > 0) addPicture(g, f);
		}
		d.event("newGarage", u.id, g.id, "添加店铺：" + g.name);
		JsonObject o = ok("添加成功");
		o.addProperty("garageId", g.id);
		return o;
	}

	private JsonObject getGarage(Req r) {
		Garage g = d.garages.get(r.get("garageId").trim());
		if (g == null) return fail("店铺不存在");
		JsonObject o = ok("");
		o.add("data", garageJson(r, g, r.get("position")));
		return o;
	}

	private JsonObject getGarageEvents(Req r) {
		String gid = r.get("garageId").trim();
		boolean noComment = "noComment".equals(r.get("eventType"));
		List<Event> list = new ArrayList<>();
		for (Event e : newestFirst(d.events)) {
			if (gid.equals(e.garageId) && !(noComment && "comment".equals(e.type))) list.add(e);
		}
		JsonArray arr = new JsonArray();
		for (Event e : page(list, r, 10)) arr.add(eventJson(r, e));
		return ok("", "eventList", arr);
	}

	private JsonObject eventJson(Req r, Event e) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", e.userId);
		o.addProperty("nickName", name(e.userId));
		o.addProperty("avatar", avatar(r, e.userId));
		o.addProperty("content", e.content);
		o.addProperty("updateTime", String.valueOf(e.time));
		return o;
	}

	private JsonObject getGaragePictures(Req r) {
		String gid = r.get("garageId").trim();
		List<Picture> list = new ArrayList<>();
		for (Picture p : newestFirst(d.pictures)) if (p.garageId.equals(gid)) list.add(p);
		JsonArray arr = new JsonArray();
		for (Picture p : page(list, r, 10)) {
			JsonObject o = new JsonObject();
			o.addProperty("picture", abs(r, p.path));
			arr.add(o);
		}
		return ok("", "pictureList", arr);
	}

	private JsonObject followGarage(Req r, boolean follow) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		Garage g = d.garages.get(r.get("garageId").trim());
		if (g == null) return fail("店铺不存在");
		String key = u.id + "|" + g.id;
		if (follow) {
			if (!d.garageFollows.add(key)) return ok("已收藏该店铺");
			d.event("followGarage", u.id, g.id, "收藏了店铺：" + g.name);
			return ok("收藏成功");
		}
		return ok(d.garageFollows.remove(key) ? "已取消收藏" : "未收藏该店铺");
	}

	private JsonObject getMyGarages(Req r) {
		String uid = r.get("userId").trim(), pos = r.get("position");
		JsonArray arr = new JsonArray();
		for (String k : d.garageFollows) {
			if (!k.startsWith(uid + "|")) continue;
			Garage g = d.garages.get(k.substring(uid.length() + 1));
			if (g != null) arr.add(garageJson(r, g, pos));
		}
		return ok("", "data", arr);
	}

	private JsonObject repair(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		Garage g = d.garages.get(r.get("garageId").trim());
		if (g == null) return fail("店铺不存在");
		Series s = d.series.get(r.get("carTypeId").trim());
		d.event("checkin", u.id, g.id, "签到：" + g.name + (s == null ? "" : "（" + s.brand.name + s.name + "）"));
		return ok("签到成功");
	}

	private JsonObject applyGarageOwner(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		Garage g = d.garages.get(r.get("garageId").trim());
		if (g == null) return fail("店铺不存在");
		if (r.get("mobile").trim().isEmpty()) return fail("手机号不能为空");
		if (!"0".equals(g.ownerId)) return fail(g.ownerId.equals(u.id) ? "您已是该店掌柜" : "该店铺已被认领");
		g.ownerId = u.id;
		d.event("claim", u.id, g.id, "认领了店铺：" + g.name);
		return ok("认领成功");
	}

	private JsonObject addGaragePicture(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		Garage g = d.garages.get(r.get("garageId").trim());
		if (g == null) return fail("店铺不存在");
		Upload f = r.files.get("picture");
		if (f == null || f.data.length == 0) return fail("请选择图片");
		addPicture(g, f);
		d.event("picture", u.id, g.id, "上传图片：" + g.name);
		return ok("上传成功");
	}

	// ---- 点评 ----

	private JsonObject comment(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		String type = r.get("belongType"), bid = r.get("belongId").trim();
		if (r.get("content").trim().isEmpty()) return fail("内容不能为空");
		Comment c = new Comment();
		c.belongType = type;
		c.belongId = bid;
		c.userId = u.id;
		c.content = r.get("content").trim();
		c.time = Data.now();
		String gid;
		if ("garage".equals(type)) {
			Garage g = d.garages.get(bid);
			if (g == null) return fail("店铺不存在");
			gid = g.id;
			c.carTypeId = r.get("carTypeId").trim().isEmpty() ? u.carTypeId : r.get("carTypeId").trim();
			c.score = (float) dbl(r.get("score"), 0);
			c.repairSubject = r.get("repairSubject").trim();
			c.repairPrice = r.get("repairPrice").trim();
			c.repairHours = r.get("repairHours").trim();
		} else if ("comment".equals(type)) {
			Comment parent = d.comments.get(bid);
			if (parent == null) return fail("点评不存在");
			gid = parent.belongId;
			c.carTypeId = u.carTypeId;
		} else {
			return fail("belongType 无效");
		}
		c.id = d.nextId("comment");
		d.comments.put(c.id, c);
		Garage g = d.garages.get(gid);
		d.event("comment", u.id, gid, ("garage".equals(type) ? "点评了店铺：" : "回复了点评：") + (g == null ? "" : g.name));
		return ok("发布成功");
	}

	private String garageIdOf(Comment c) {
		if ("garage".equals(c.belongType)) return c.belongId;
		Comment p = d.comments.get(c.belongId);
		return p == null ? "" : p.belongId;
	}

	/** 价格高于同项目平均价为"贵"（"0"），否则"值"（"1"） */
	private String worth(Comment c) {
		double price = dbl(c.repairPrice, -1), sum = 0;
		int n = 0;
		for (Comment o : d.comments.values()) {
			double p = dbl(o.repairPrice, -1);
			if ("garage".equals(o.belongType) && p >= 0 && o.repairSubject.equals(c.repairSubject)) {
				sum += p;
				n++;
			}
		}
		return price >= 0 && n > 0 && price > sum / n ? "0" : "1";
	}

	private JsonObject commentJson(Req r, Comment c) {
		JsonObject o = new JsonObject();
		Garage g = d.garages.get(garageIdOf(c));
		int pro = 0, normal = 0;
		for (Comment x : d.comments.values()) {
			if ("comment".equals(x.belongType) && x.belongId.equals(c.id)) {
				User xu = d.users.get(x.userId);
				if (xu != null && xu.isPro == 1) pro++;
				else normal++;
			}
		}
		o.addProperty("commentId", c.id);
		o.addProperty("avatar", avatar(r, c.userId));
		o.addProperty("sendUserId", c.userId);
		o.addProperty("sendUserName", name(c.userId));
		o.addProperty("sendTime", String.valueOf(c.time));
		o.addProperty("belongId", "garage".equals(c.belongType) ? c.belongId : (g == null ? "" : g.id));
		o.addProperty("belongName", g == null ? "" : g.name);
		o.addProperty("carTypeImg", carLogo(c.carTypeId));
		o.addProperty("repairSubject", c.repairSubject);
		o.addProperty("repairHours", c.repairHours);
		o.addProperty("repairPrice", c.repairPrice);
		o.addProperty("content", c.content);
		o.addProperty("repairWorthStatus", worth(c));
		o.addProperty("proReplyCount", pro);
		o.addProperty("normalReplyCount", normal);
		return o;
	}

	private JsonObject getRepairPrices(Req r) {
		String gid = r.get("garageId").trim();
		List<Comment> list = new ArrayList<>();
		for (Comment c : newestFirst(d.comments.values())) {
			if ("garage".equals(c.belongType) && (gid.isEmpty() || gid.equals(c.belongId))) list.add(c);
		}
		JsonArray arr = new JsonArray();
		for (Comment c : page(list, r, 10)) arr.add(commentJson(r, c));
		return ok("", "commentList", arr);
	}

	private JsonObject getRepairReplies(Req r) {
		String cid = r.get("commentId").trim();
		int isPro = intOf(r.get("isPro"), 0);
		List<Comment> list = new ArrayList<>();
		for (Comment c : newestFirst(d.comments.values())) {
			User u = d.users.get(c.userId);
			if ("comment".equals(c.belongType) && cid.equals(c.belongId) && u != null && (u.isPro == 1) == (isPro == 1)) list.add(c);
		}
		JsonArray arr = new JsonArray();
		for (Comment c : page(list, r, 100)) arr.add(commentJson(r, c));
		return ok("", "commentList", arr);
	}

	private JsonObject getMyComments(Req r) {
		String uid = r.get("userId").trim();
		List<Comment> list = new ArrayList<>();
		for (Comment c : newestFirst(d.comments.values())) if (c.userId.equals(uid)) list.add(c);
		JsonArray arr = new JsonArray();
		for (Comment c : page(list, r, 100)) arr.add(commentJson(r, c));
		return ok("", "commentList", arr);
	}

	private JsonObject deleteComment(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		Comment c = d.comments.get(r.get("commentId").trim());
		if (c == null) return fail("点评不存在");
		if (!c.userId.equals(u.id)) return fail("只能删除自己的点评");
		d.comments.remove(c.id);
		d.comments.values().removeIf(x -> "comment".equals(x.belongType) && x.belongId.equals(c.id));
		return ok("删除成功");
	}

	// ---- 订单 ----

	private JsonObject orderAd(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		Ad a = d.ads.get(r.get("adId").trim());
		if (a == null) return fail("优惠不存在");
		if (r.get("mobile").trim().isEmpty()) return fail("手机号不能为空");
		Order o = new Order();
		o.time = Data.now();
		o.number = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(o.time * 1000))
				+ String.format("%04d", Integer.parseInt(d.nextId("order")));
		o.userId = u.id;
		o.adId = a.id;
		o.status = "已下单";
		d.orders.put(o.number, o);
		return ok("预约成功，订单号 " + o.number);
	}

	private JsonObject getMyOrders(Req r) {
		String uid;
		if (r.has("sessionId")) {
			User u = auth(r);
			if (u == null) return fail(LOGIN, "orderList");
			uid = u.id;
		} else {
			uid = r.get("userId").trim();
		}
		List<Order> list = new ArrayList<>();
		for (Order o : newestFirst(d.orders.values())) if (o.userId.equals(uid)) list.add(o);
		JsonArray arr = new JsonArray();
		for (Order o : page(list, r, 10)) {
			Ad a = d.ads.get(o.adId);
			Garage g = d.garages.get(a.garageId);
			JsonObject j = new JsonObject();
			j.addProperty("orderNumber", o.number);
			j.addProperty("orderTime", String.valueOf(o.time));
			j.addProperty("garageId", a.garageId);
			j.addProperty("garageName", g == null ? "" : g.name);
			j.addProperty("adTitle", a.title);
			j.addProperty("currPrice", a.currPrice);
			j.addProperty("status", o.status);
			arr.add(j);
		}
		return ok("", "orderList", arr);
	}

	private JsonObject changeOrder(Req r, String status) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		Order o = d.orders.get(r.get("orderNumber").trim());
		if (o == null || !o.userId.equals(u.id)) return fail("订单不存在");
		if (!"已下单".equals(o.status)) return fail("订单" + o.status);
		o.status = status;
		return ok("已完成".equals(status) ? "订单已完成，欢迎点评" : "订单已取消");
	}

	// ---- 动态 ----

	private JsonObject userEvents(Req r, boolean following) {
		String uid = r.get("userId").trim();
		List<Event> list = new ArrayList<>();
		for (Event e : newestFirst(d.events)) {
			boolean mine = e.userId.equals(uid);
			boolean followed = d.userFollows.contains(uid + "|" + e.userId)
					|| e.garageId != null && d.garageFollows.contains(uid + "|" + e.garageId);
			if (following ? !mine && followed : mine) list.add(e);
		}
		JsonArray arr = new JsonArray();
		for (Event e : page(list, r, 10)) arr.add(eventJson(r, e));
		return ok("", "eventList", arr);
	}

	// ---- 消息 ----

	private JsonObject msgs(Req r, boolean unreadOnly) {
		User u = auth(r);
		if (u == null) return fail(LOGIN, "msgList");
		String from = r.get("targetUserId").trim();
		boolean unread = unreadOnly && "1".equals(r.get("isUnread").trim());
		List<Msg> list = new ArrayList<>();
		for (Msg m : unreadOnly ? d.msgs.values() : newestFirst(d.msgs.values())) {
			if (!m.to.equals(u.id) || unread && m.read || !from.isEmpty() && !m.from.equals(from)) continue;
			list.add(m);
		}
		JsonArray arr = new JsonArray();
		for (Msg m : page(list, r, unreadOnly ? 100 : 10)) {
			if (unreadOnly && !from.isEmpty()) m.read = true;
			JsonObject o = new JsonObject();
			o.addProperty("msgId", m.id);
			o.addProperty("sendUserId", m.from);
			o.addProperty("avatar", avatar(r, m.from));
			o.addProperty("content", m.content);
			o.addProperty("sendTime", String.valueOf(m.time));
			arr.add(o);
		}
		return ok("", "msgList", arr);
	}

	private JsonObject sendMsg(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		User to = d.users.get(r.get("toUserId").trim());
		if (to == null) return fail("用户不存在");
		if (r.get("content").trim().isEmpty()) return fail("内容不能为空");
		Msg m = new Msg();
		m.id = d.nextId("msg");
		m.from = u.id;
		m.to = to.id;
		m.content = r.get("content");
		m.time = Data.now();
		d.msgs.put(m.id, m);
		return ok("发送成功");
	}

	private JsonObject deleteMsg(Req r) {
		User u = auth(r);
		if (u == null) return fail(LOGIN);
		Msg m = d.msgs.get(r.get("msgId").trim());
		if (m == null || !m.to.equals(u.id)) return fail("消息不存在");
		d.msgs.remove(m.id);
		return ok("删除成功");
	}
}
