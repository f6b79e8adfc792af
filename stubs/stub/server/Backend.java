/*
 * Part of the stand-in for the app's backend server, which can't be had (see ReplacementServer).
 * The in-memory state and the behaviour of every path the client posts to (below its path prefix),
 * written from the client's request builders and the code that reads the replies.
 */
package stub.server;

import static stub.server.Js.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Backend {
	/** PayLoad.type values the client's chat service dispatches on. */
	static final int PUSH_CHAT = 1, PUSH_NOTIFICATION = 2, PUSH_HOME_CONTACT = 3, PUSH_COMMAND = 4,
			PUSH_ATTENDANCE = 5;
	/** roleList entry of a school leader (receives the leader chat [[schoolId,-1]]). */
	static final int ROLE_LEADER = 1;
	static final int PAGE = 20;
	static final int WEEK_CONTENT_MAX = 8000;

	interface Route {
		Reply run(JsonObject o, JsonElement body, String base);
	}

	private final Map<String, Route> routes = new HashMap<String, Route>();

	final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, String> passwords = new HashMap<Long, String>();
	final Map<Long, JsonObject> groups = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, Set<Long>> staffOf = new HashMap<Long, Set<Long>>(); // group -> staff ids
	final Map<Long, Set<Long>> kidsOf = new HashMap<Long, Set<Long>>(); // group -> kid ids
	final Map<Long, JsonObject> kids = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, Set<Long>> parentsOf = new HashMap<Long, Set<Long>>(); // kid -> parent ids
	/** me -> other -> {status from my side, time of the change}. */
	final Map<Long, Map<Long, long[]>> friends = new HashMap<Long, Map<Long, long[]>>();
	final Map<Long, JsonObject> messages = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, Set<Long>> messageTo = new HashMap<Long, Set<Long>>();
	final Map<Long, JsonObject> notifications = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, Set<Long>> notificationTo = new HashMap<Long, Set<Long>>();
	final Map<Long, JsonObject> homeContacts = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, List<Long>> homeContactKids = new HashMap<Long, List<Long>>();
	final Map<Long, JsonObject> attendances = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, JsonObject> services = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, Long> serviceKid = new HashMap<Long, Long>();
	final Map<Long, JsonObject> enrolls = new LinkedHashMap<Long, JsonObject>();
	final Map<Long, Long> enrollCreator = new HashMap<Long, Long>();
	final Map<Long, JsonObject> weekContents = new LinkedHashMap<Long, JsonObject>();
	final Map<String, JsonObject> topics = new LinkedHashMap<String, JsonObject>();
	final Set<String> shields = new HashSet<String>(); // "topicId:shielderId"
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	final Map<String, String> verificationCodes = new HashMap<String, String>();
	final Map<String, Integer> uploadTokens = new HashMap<String, Integer>();
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	final Map<String, String> chatPasswords = new HashMap<String, String>();
	final Map<String, String> chatSessionOf = new HashMap<String, String>(); // account -> current session
	final Map<String, String> chatAccountOf = new HashMap<String, String>(); // session -> account
	final Map<String, List<JsonObject>> chatQueues = new HashMap<String, List<JsonObject>>();
	JsonObject version;
	long seq = 10000;
	private long lastTopicTime;

	Backend() {
		Seed.fill(this);
		r("/user/login", (o, b, base) -> login(o));
		r("/user/logout", (o, b, base) -> ok("logged out"));
		r("/user/getVCode", (o, b, base) -> getVCode(o));
		r("/user/forgotPwd", (o, b, base) -> forgotPwd(o));
		r("/user/updatePhoneNumber", (o, b, base) -> updatePhoneNumber(o));
		r("/user/updatePwd", (o, b, base) -> updatePwd(o));
		r("/user/checkPwd", (o, b, base) -> checkPwd(o));
		r("/user/updateUserInfo", (o, b, base) -> updateUserInfo(o));
		r("/user/getAllParents", (o, b, base) -> getAllParents(o));
		r("/user/getUserInfoListByUserIds", (o, b, base) -> getUsersByIds(o));
		r("/user/getUserInfoByPhoneNumber", (o, b, base) -> getUsersByPhone(o));
		r("/user/getUserInfoByUserId", (o, b, base) -> getKid(o));
		r("/user/getUserKidsInfos", (o, b, base) -> getUserKids(o));
		r("/user/getStaffGroupsByStaffId", (o, b, base) -> getStaffGroups(o));
		r("/user/registEasemob", (o, b, base) -> registChat(o));
		r("/group/getGroupInfoByGroupIdAndDateNew", (o, b, base) -> getKidsOfDay(o));
		r("/group/getUsersByGroupId", (o, b, base) -> getGroupMembers(o));
		r("/group/deleteGroup", (o, b, base) -> deleteGroup(o));
		r("/friend/addFriend", (o, b, base) -> addFriend(o));
		r("/friend/agreeFriend", (o, b, base) -> agreeFriend(o));
		r("/friend/deleteFriend", (o, b, base) -> deleteFriend(o));
		r("/friend/getFriends", (o, b, base) -> getFriends(o));
		r("/message/sendMessage", (o, b, base) -> sendMessage(o));
		r("/message/getMessagesByGroupId", (o, b, base) -> getConversation(o));
		r("/message/getNewMessagesByAccountId", (o, b, base) -> getNewMessages(o));
		r("/message/getMessageByMessageId", (o, b, base) -> getMessageById(o));
		r("/circle/topic/list", (o, b, base) -> topicList(o));
		r("/circle/topic/create", (o, b, base) -> topicCreate(o));
		r("/circle/topic/remove", (o, b, base) -> topicRemove(o));
		r("/circle/praise/create", (o, b, base) -> praiseCreate(o));
		r("/circle/praise/remove", (o, b, base) -> removeFromTopic(o, "praises", "praiseid"));
		r("/circle/reply/create", (o, b, base) -> replyCreate(o));
		r("/circle/reply/remove", (o, b, base) -> removeFromTopic(o, "replys", "replyid"));
		r("/circle/shield/create", (o, b, base) -> shield(o, true));
		r("/circle/shield/remove", (o, b, base) -> shield(o, false));
		r("/notify/createNotificationMsg", (o, b, base) -> createNotification(o));
		r("/notify/getNotificationsByUserIdPage", (o, b, base) -> getNotifications(o));
		r("/homeContact/createHomeContact", (o, b, base) -> createHomeContact(o));
		r("/homeContact/getHomeContactById", (o, b, base) -> byId(homeContacts, l(o, "homeContactId")));
		r("/homeContact/getHomeContactsByKidIdPage", (o, b, base) -> getHomeContacts(o));
		r("/attendance/createAttendanceRecord", (o, b, base) -> createAttendance(b));
		r("/attendance/getAttendanceDesById", (o, b, base) -> byId(attendances, l(o, "attendanceId")));
		r("/enroll/getEnrollInfosByCreaterId", (o, b, base) -> getEnrolls(o));
		r("/enroll/createEnrollInfo", (o, b, base) -> createEnroll(o));
		r("/enroll/updateEnrollInfo", (o, b, base) -> updateEnroll(o));
		r("/service/day/list", (o, b, base) -> getServicesOfDay(o));
		r("/service/getWeekContent", (o, b, base) -> getWeekContent(o));
		r("/service/createWeekContent", (o, b, base) -> createWeekContent(o));
		r("/settings/sendFeedback", (o, b, base) -> sendFeedback(o));
		r("/settings/checkVersionUpdate", (o, b, base) -> checkVersion(o, base));
		r("/thirdJar/getUploadToken", (o, b, base) -> getUploadToken(o));
		r("/thirdJar/getDownloadToken", (o, b, base) -> fileUrl(o, base));
		r("/thirdJar/copyFile", (o, b, base) -> fileUrl(o, base));
	}

	private void r(String path, Route route) {
		routes.put(path, route);
	}

	/** Runs a route (the path below the client's prefix); null when there is no such route. */
	synchronized Reply call(String path, JsonElement body, String base) {
		Route route = routes.get(path);
		if (route == null) {
			return null;
		}
		JsonObject o = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
		return route.run(o, body, base);
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static <K> Set<Long> set(Map<K, Set<Long>> m, K k) {
		Set<Long> s = m.get(k);
		if (s == null) {
			s = new LinkedHashSet<Long>();
			m.put(k, s);
		}
		return s;
	}

	// ---------------------------------------------------------------- people and groups

	/** Client type 4 or 2 is a staff app (roleType 1); anything else the parent app (0). */
	static int clientRole(JsonObject o) {
		long t = l(o, "type");
		return t == 4 || t == 2 ? 1 : 0;
	}

	Long userByPhone(String phone, int roleType) {
		for (JsonObject u : users.values()) {
			if (phone != null && phone.equals(s(u, "phoneNumber")) && i(u, "roleType") == roleType) {
				return l(u, "id");
			}
		}
		return null;
	}

	boolean isStaff(long uid) {
		JsonObject u = users.get(uid);
		return u != null && i(u, "roleType") == 1;
	}

	boolean isLeader(long uid) {
		JsonObject u = users.get(uid);
		JsonArray roles = u == null || !u.has("roleList") ? null : u.getAsJsonArray("roleList");
		if (roles != null) {
			for (JsonElement e : roles) {
				if (e.getAsInt() == ROLE_LEADER) {
					return true;
				}
			}
		}
		return false;
	}

	/** A user as sent on the wire (never with its password), with its groups if asked. */
	JsonObject userOut(long id, boolean withGroups) {
		JsonObject u = users.get(id).deepCopy();
		if (withGroups) {
			u.add("groupList", groupsOut(groupsOf(id)));
		}
		return u;
	}

	JsonArray groupsOut(List<Long> ids) {
		JsonArray a = new JsonArray();
		for (long g : ids) {
			a.add(groups.get(g).deepCopy());
		}
		return a;
	}

	/** Groups a staff member works in, or the groups of a parent's kids. */
	List<Long> groupsOf(long uid) {
		List<Long> r = new ArrayList<Long>();
		for (long g : groups.keySet()) {
			if (set(staffOf, g).contains(uid)) {
				r.add(g);
				continue;
			}
			for (long k : set(kidsOf, g)) {
				if (set(parentsOf, k).contains(uid)) {
					r.add(g);
					break;
				}
			}
		}
		return r;
	}

	List<Long> groupsOfKid(long kid) {
		List<Long> r = new ArrayList<Long>();
		for (long g : groups.keySet()) {
			if (set(kidsOf, g).contains(kid)) {
				r.add(g);
			}
		}
		return r;
	}

	JsonObject kidOut(long id, boolean withGroups) {
		JsonObject k = kids.get(id).deepCopy();
		if (withGroups) {
			k.add("groups", groupsOut(groupsOfKid(id)));
		}
		return k;
	}

	/** Staff of a group and the parents of its kids. */
	Set<Long> groupAudience(long g) {
		Set<Long> to = new LinkedHashSet<Long>(set(staffOf, g));
		for (long k : set(kidsOf, g)) {
			to.addAll(set(parentsOf, k));
		}
		return to;
	}

	/** Parents of the kids and the staff of the kids' groups. */
	Set<Long> kidAudience(Collection<Long> kidIds) {
		Set<Long> to = new LinkedHashSet<Long>();
		for (long k : kidIds) {
			to.addAll(set(parentsOf, k));
			for (long g : groupsOfKid(k)) {
				to.addAll(set(staffOf, g));
			}
		}
		return to;
	}

	/** School leaders: staff with the leader role working in a group of that school. */
	Set<Long> leaders(long schoolId) {
		Set<Long> r = new LinkedHashSet<Long>();
		for (long g : groups.keySet()) {
			if (l(groups.get(g), "schoolId") == schoolId) {
				for (long u : set(staffOf, g)) {
					if (isLeader(u)) {
						r.add(u);
					}
				}
			}
		}
		return r;
	}

	Reply login(JsonObject o) {
		Long id = userByPhone(s(o, "phoneNumber"), clientRole(o));
		String pwd = s(o, "password");
		if (id == null || pwd == null || !pwd.equals(passwords.get(id))) {
			return err(1015, "wrong phone number or password");
		}
		return ok(userOut(id, true));
	}

	Reply getVCode(JsonObject o) {
		String phone = s(o, "phoneNumber");
		if (phone == null || phone.isEmpty()) {
			return err(1400, "no phone number");
		}
		boolean known = userByPhone(phone, clientRole(o)) != null;
		long purpose = l(o, "messageType");
		if (purpose == 2 && !known) {
			return err(1018, "phone number not registered");
		}
		if (purpose == 3 && known) {
			return err(1017, "phone number already registered");
		}
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		verificationCodes.put(phone, code);
		return okRaw(code);
	}

	boolean codeMatches(String phone, String code) {
		return phone != null && code != null && code.equals(verificationCodes.get(phone));
	}

	Reply forgotPwd(JsonObject o) {
		String phone = s(o, "phoneNumber");
		if (!codeMatches(phone, s(o, "verificationCode"))) {
			return err(1381, "wrong verification code");
		}
		Long id = userByPhone(phone, clientRole(o));
		if (id == null) {
			return err(1018, "phone number not registered");
		}
		if (!has(o, "password")) {
			return err(1400, "no password");
		}
		passwords.put(id, s(o, "password"));
		verificationCodes.remove(phone);
		return ok("password reset");
	}

	Reply updatePhoneNumber(JsonObject o) {
		String newPhone = s(o, "newPhoneNumber");
		if (!codeMatches(newPhone, s(o, "verificationCode"))) {
			return err(1381, "wrong verification code");
		}
		JsonObject u = users.get(l(o, "accountId"));
		if (u == null || !s(u, "phoneNumber", "").equals(s(o, "phoneNumber"))) {
			return err(1404, "no such account");
		}
		if (userByPhone(newPhone, i(u, "roleType")) != null) {
			return err(1017, "phone number already registered");
		}
		put(u, "phoneNumber", newPhone);
		verificationCodes.remove(newPhone);
		return ok("phone number changed");
	}

	Reply updatePwd(JsonObject o) {
		Long id = userByPhone(s(o, "phoneNumber"), clientRole(o));
		String old = s(o, "oldPwd");
		if (id == null || old == null || !old.equals(passwords.get(id))) {
			return err(1015, "wrong old password");
		}
		if (!has(o, "newPwd")) {
			return err(1400, "no new password");
		}
		passwords.put(id, s(o, "newPwd"));
		return ok("password changed");
	}

	Reply checkPwd(JsonObject o) {
		Long id = userByPhone(s(o, "phoneNumber"), clientRole(o));
		String pwd = s(o, "password");
		return id != null && pwd != null && pwd.equals(passwords.get(id)) ? ok("ok")
				: err(1015, "wrong phone number or password");
	}

	private static final Set<String> NOT_EDITABLE = new HashSet<String>(Arrays.asList("password",
			"verificationCode", "easemobA", "easemobP", "phoneNumber"));

	/** Merges the fields a profile screen set into the stored user (or kid). */
	Reply updateUserInfo(JsonObject o) {
		long id = l(o, "accountId");
		JsonObject target = users.containsKey(id) ? users.get(id) : kids.get(id);
		if (target == null) {
			return err(1404, "no such account");
		}
		JsonObject patch;
		try {
			patch = JsonParser.parseString(s(o, "user", "{}")).getAsJsonObject();
		} catch (RuntimeException e) {
			return err(1400, "bad user");
		}
		boolean any = false;
		for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
			JsonElement v = e.getValue();
			if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && !NOT_EDITABLE.contains(e.getKey())) {
				target.add(e.getKey(), v);
				any = true;
			}
		}
		for (String k : new String[] {"birthDate", "gender"}) {
			if (l(patch, k) != 0) {
				put(target, k, l(patch, k));
				any = true;
			}
		}
		if (!any && patch.has("marital")) {
			put(target, "marital", l(patch, "marital"));
		}
		return ok("saved");
	}

	Reply getAllParents(JsonObject o) {
		JsonArray a = new JsonArray();
		for (long p : set(parentsOf, l(o, "kidId"))) {
			if (users.containsKey(p)) {
				a.add(userOut(p, false));
			}
		}
		return ok(a);
	}

	static List<long[]> pairs(String text) {
		List<long[]> r = new ArrayList<long[]>();
		try {
			for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
				JsonArray p = e.getAsJsonArray();
				r.add(new long[] {p.get(0).getAsLong(), p.get(1).getAsLong()});
			}
		} catch (RuntimeException e) {
			// not a list of pairs: nothing
		}
		return r;
	}

	Reply getUsersByIds(JsonObject o) {
		JsonArray a = new JsonArray();
		Set<Long> seen = new HashSet<Long>();
		for (long[] p : pairs(s(o, "accountIds", "[]"))) {
			JsonObject u = users.get(p[0]);
			if (u != null && i(u, "roleType") == p[1] && seen.add(p[0])) {
				a.add(userOut(p[0], false));
			}
		}
		return ok(a);
	}

	Reply getUsersByPhone(JsonObject o) {
		long t = l(o, "type");
		int role = t == 4 || t == 2 ? 1 : (int) t;
		JsonArray a = new JsonArray();
		Long id = userByPhone(s(o, "phoneNumber"), role);
		if (id != null) {
			a.add(userOut(id, false));
		}
		return ok(a);
	}

	Reply getKid(JsonObject o) {
		long id = l(o, "accountId");
		return kids.containsKey(id) ? ok(kidOut(id, true)) : err(1404, "no such kid");
	}

	Reply getUserKids(JsonObject o) {
		long parent = l(o, "accountId");
		JsonArray a = new JsonArray();
		for (long k : kids.keySet()) {
			if (set(parentsOf, k).contains(parent)) {
				a.add(kidOut(k, true));
			}
		}
		return ok(a);
	}

	Reply getStaffGroups(JsonObject o) {
		long staff = l(o, "staffId");
		if (!isStaff(staff)) {
			return err(1404, "no such staff");
		}
		return ok(groupsOut(groupsOf(staff)));
	}

	Reply registChat(JsonObject o) {
		if (!has(o, "userName") || !has(o, "password")) {
			return err(1400, "no user name or password");
		}
		chatPasswords.put(s(o, "userName"), s(o, "password"));
		return ok("registered");
	}

	/** The last attendance mark of a kid within [d0, d1], or -1 without a record. */
	int markOn(long kid, long d0, long d1) {
		JsonObject last = null;
		for (JsonObject a : attendances.values()) {
			long t = l(a, "recordTime");
			if (l(a, "userId") == kid && i(a, "userType") == 0 && t >= d0 && t <= d1
					&& (last == null || t >= l(last, "recordTime"))) {
				last = a;
			}
		}
		return last == null ? -1 : i(last, "mark");
	}

	/** Services of a kid that overlap [d0, d1], of one type (0 = all), with the kid's name and avatar. */
	JsonArray servicesOf(long kid, long d0, long d1, int type) {
		JsonArray a = new JsonArray();
		JsonObject k = kids.get(kid);
		for (Map.Entry<Long, JsonObject> e : services.entrySet()) {
			JsonObject sv = e.getValue();
			if (serviceKid.get(e.getKey()) == kid && (type == 0 || i(sv, "type") == type)
					&& l(sv, "starttime") <= d1 && l(sv, "endtime") >= d0) {
				JsonObject out = sv.deepCopy();
				put(out, "kid_name", s(k, "name"));
				put(out, "avator", s(k, "avatar"));
				put(out, "gender", i(k, "gender"));
				a.add(out);
			}
		}
		return a;
	}

	Reply getKidsOfDay(JsonObject o) {
		long g = l(o, "groupId");
		if (!groups.containsKey(g)) {
			return err(1404, "no such group");
		}
		long t = l(o, "time") > 0 ? l(o, "time") : now();
		long d0 = dayStart(t), d1 = dayEnd(t);
		JsonArray a = new JsonArray();
		for (long k : set(kidsOf, g)) {
			JsonObject kid = kidOut(k, false);
			put(kid, "mark", markOn(k, d0, d1));
			kid.add("serviceDesList", servicesOf(k, d0, d1, 0));
			a.add(kid);
		}
		return ok(a);
	}

	Reply getGroupMembers(JsonObject o) {
		long g = l(o, "groupId");
		if (!groups.containsKey(g)) {
			return err(1404, "no such group");
		}
		JsonArray kidList = new JsonArray(), staffList = new JsonArray();
		for (long k : set(kidsOf, g)) {
			kidList.add(kidOut(k, false));
		}
		for (long u : set(staffOf, g)) {
			staffList.add(userOut(u, false));
		}
		return ok(obj("groupId", g, "kidList", kidList, "staffList", staffList));
	}

	Reply deleteGroup(JsonObject o) {
		long g = l(o, "groupId"), who = l(o, "accountId");
		JsonObject group = groups.get(g);
		if (group == null) {
			return err(1404, "no such group");
		}
		if (l(group, "createrId") != who && !isLeader(who)) {
			return err(1403, "only its creator can cancel this activity");
		}
		groups.remove(g);
		staffOf.remove(g);
		kidsOf.remove(g);
		for (Iterator<JsonObject> it = enrolls.values().iterator(); it.hasNext();) {
			JsonObject e = it.next();
			if (l(e, "groupId") == g || l(e, "id") == l(o, "enrollInfoId")) {
				it.remove();
			}
		}
		return ok("activity cancelled");
	}

	// ---------------------------------------------------------------- friends

	long friendStatus(long a, long b) {
		Map<Long, long[]> m = friends.get(a);
		long[] v = m == null ? null : m.get(b);
		return v == null ? -1 : v[0];
	}

	void setFriend(long a, long b, long status) {
		Map<Long, long[]> m = friends.get(a);
		if (m == null) {
			m = new LinkedHashMap<Long, long[]>();
			friends.put(a, m);
		}
		m.put(b, new long[] {status, now()});
	}

	Reply addFriend(JsonObject o) {
		long a = l(o, "accountId"), b = l(o, "friendId");
		if (!users.containsKey(a) || !users.containsKey(b) || a == b) {
			return err(1404, "no such user");
		}
		long mine = friendStatus(a, b);
		if (mine == 0 || mine == 2) { // already friends, or b asked first: both become friends
			setFriend(a, b, 0);
			setFriend(b, a, 0);
			command(b, -2, 0);
			return okRaw("0");
		}
		setFriend(a, b, 1);
		setFriend(b, a, 2);
		command(b, -2, 0);
		return okRaw("1");
	}

	Reply agreeFriend(JsonObject o) {
		long a = l(o, "accountId"), b = l(o, "friendId");
		long mine = friendStatus(a, b);
		if (mine != 2 && mine != 0) {
			return err(1404, "no friend request");
		}
		setFriend(a, b, 0);
		setFriend(b, a, 0);
		command(b, -2, 0);
		return ok("friend added");
	}

	Reply deleteFriend(JsonObject o) {
		long a = l(o, "accountId"), b = l(o, "friendId");
		if (friends.containsKey(a)) {
			friends.get(a).remove(b);
		}
		if (friends.containsKey(b)) {
			friends.get(b).remove(a);
		}
		command(b, -2, 0);
		return ok("friend deleted");
	}

	Reply getFriends(JsonObject o) {
		long a = l(o, "accountId"), since = l(o, "lastUpdateTime");
		JsonArray r = new JsonArray();
		Map<Long, long[]> m = friends.get(a);
		if (m != null) {
			for (Map.Entry<Long, long[]> e : m.entrySet()) {
				if (e.getValue()[1] > since && users.containsKey(e.getKey())) {
					r.add(obj("friendId", e.getKey(), "status", e.getValue()[0], "typeFriend",
							i(users.get(e.getKey()), "roleType"), "friend", userOut(e.getKey(), false)));
				}
			}
		}
		return ok(r);
	}

	// ---------------------------------------------------------------- chat messages

	Reply sendMessage(JsonObject o) {
		JsonObject m = o.deepCopy();
		m.remove("_id");
		m.remove("uploadSuccess");
		m.remove("isSelf");
		long sender = l(m, "senderId");
		JsonObject su = users.get(sender);
		if (su == null) {
			return err(1404, "no such sender");
		}
		Set<Long> to = new LinkedHashSet<Long>();
		if (i(m, "type") == 1) {
			long g = l(m, "group_id");
			if (!groups.containsKey(g)) {
				return err(1404, "no such group");
			}
			to.addAll(set(staffOf, g));
			for (long k : set(kidsOf, g)) {
				to.add(l(kids.get(k), "mainParentId"));
			}
		} else {
			for (long[] p : pairs(s(m, "receiverIds", "[]"))) {
				if (p[1] == -1) {
					to.addAll(leaders(p[0]));
				} else if (users.containsKey(p[0])) {
					to.add(p[0]);
				}
			}
		}
		to.remove(sender);
		to.retainAll(users.keySet());
		if (to.isEmpty()) {
			return err(1404, "no receiver");
		}
		long id = ++seq;
		put(m, "id", id);
		put(m, "createTime", now());
		put(m, "status", 0);
		put(m, "typeSender", i(su, "roleType"));
		if (!has(m, "senderName")) {
			put(m, "senderName", s(su, "name"));
		}
		if (!has(m, "senderAvatar")) {
			put(m, "senderAvatar", s(su, "avatar"));
		}
		messages.put(id, m);
		messageTo.put(id, to);
		push(to, PUSH_CHAT, id, l(m, "group_id"), sender);
		return ok(m);
	}

	boolean canSee(long msgId, long acc) {
		return l(messages.get(msgId), "senderId") == acc || set(messageTo, msgId).contains(acc);
	}

	Reply getConversation(JsonObject o) {
		int type = i(o, "type");
		long g = l(o, "groupId"), acc = l(o, "accountId"), since = l(o, "lastUpdateTime");
		String pri = s(o, "prigroup_id");
		JsonArray a = new JsonArray();
		for (Map.Entry<Long, JsonObject> e : messages.entrySet()) {
			JsonObject m = e.getValue();
			boolean same = type == 1 ? i(m, "type") == 1 && l(m, "group_id") == g
					: pri != null && pri.equals(s(m, "prigroup_id"));
			if (same && l(m, "createTime") > since && canSee(e.getKey(), acc)) {
				a.add(m.deepCopy());
			}
		}
		return ok(a);
	}

	Reply getNewMessages(JsonObject o) {
		long acc = l(o, "accountId"), since = l(o, "lastUpdateTime");
		JsonArray a = new JsonArray();
		for (Map.Entry<Long, JsonObject> e : messages.entrySet()) {
			JsonObject m = e.getValue();
			if (l(m, "senderId") != acc && set(messageTo, e.getKey()).contains(acc) && l(m, "createTime") > since) {
				a.add(m.deepCopy());
			}
		}
		return ok(a);
	}

	Reply getMessageById(JsonObject o) {
		return byId(l(o, "type") == 1 ? notifications : messages, l(o, "messageId"));
	}

	static Reply byId(Map<Long, JsonObject> m, long id) {
		JsonObject v = m.get(id);
		return v == null ? err(1404, "not found") : ok(v);
	}

	// ---------------------------------------------------------------- circle

	/** Whose topics a viewer sees: own, friends', and those of everyone in the viewer's groups. */
	Set<Long> circleOf(long viewer) {
		Set<Long> r = new HashSet<Long>();
		r.add(viewer);
		Map<Long, long[]> m = friends.get(viewer);
		if (m != null) {
			for (Map.Entry<Long, long[]> e : m.entrySet()) {
				if (e.getValue()[0] == 0) {
					r.add(e.getKey());
				}
			}
		}
		for (long g : groupsOf(viewer)) {
			r.addAll(groupAudience(g));
		}
		return r;
	}

	boolean shieldedByAnyone(String topicId) {
		for (String s : shields) {
			if (s.startsWith(topicId + ":")) {
				return true;
			}
		}
		return false;
	}

	JsonObject topicOut(JsonObject t, long viewer) {
		JsonObject r = pick(t, "id", "content", "createtime", "picture", "praises", "replys");
		long author = l(t, "author");
		JsonObject u = users.get(author);
		r.add("account", u == null ? obj("id", author)
				: pick(u, "id", "roleType", "name", "nickName", "avatar", "gender"));
		put(r, "shield", shields.contains(s(t, "id") + ":" + viewer) ? 1 : 0);
		return r;
	}

	Reply topicList(JsonObject o) {
		long viewer = l(o, "accountid"), cursor = l(o, "createtime");
		Set<Long> circle = circleOf(viewer);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : topics.values()) {
			long author = l(t, "author");
			boolean hidden = !isStaff(viewer) && author != viewer && shieldedByAnyone(s(t, "id"));
			if (circle.contains(author) && !hidden && (cursor <= 0 || l(t, "createtime") < cursor)) {
				list.add(t);
			}
		}
		list.sort(Comparator.comparingLong((JsonObject t) -> l(t, "createtime")).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject t : list.subList(0, Math.min(PAGE, list.size()))) {
			a.add(topicOut(t, viewer));
		}
		return ok(a);
	}

	JsonObject newTopic(long author, String content, String picture) {
		long t = Math.max(now(), lastTopicTime + 1); // distinct times keep createtime paging exact
		lastTopicTime = t;
		JsonObject topic = obj("id", String.valueOf(++seq), "author", author, "content", content, "createtime", t,
				"picture", picture == null ? "" : picture, "praises", new JsonArray(), "replys", new JsonArray());
		topics.put(s(topic, "id"), topic);
		return topic;
	}

	Reply topicCreate(JsonObject o) {
		long author = l(o, "accountid");
		if (!users.containsKey(author)) {
			return err(1404, "no such user");
		}
		if (!has(o, "content") && !has(o, "picture")) {
			return err(1400, "empty topic");
		}
		newTopic(author, s(o, "content", ""), s(o, "picture", ""));
		return ok("released");
	}

	Reply topicRemove(JsonObject o) {
		return topics.remove(s(o, "topicid", "")) == null ? err(1404, "no such topic") : ok("removed");
	}

	JsonObject newPraise(JsonObject topic, long who) {
		for (JsonElement e : topic.getAsJsonArray("praises")) {
			if (l(e.getAsJsonObject(), "accountid") == who) {
				return e.getAsJsonObject();
			}
		}
		JsonObject p = obj("id", String.valueOf(++seq), "accountid", who, "createtime", now(), "roleType",
				i(users.get(who), "roleType"));
		topic.getAsJsonArray("praises").add(p);
		return p;
	}

	Reply praiseCreate(JsonObject o) {
		JsonObject t = topics.get(s(o, "topicid", ""));
		long who = l(o, "accountid");
		if (t == null || !users.containsKey(who)) {
			return err(1404, "no such topic");
		}
		return ok(newPraise(t, who));
	}

	JsonObject newReply(JsonObject topic, long who, String content) {
		JsonObject u = users.get(who);
		JsonObject r = obj("id", String.valueOf(++seq), "accountid", who, "roleType", i(u, "roleType"), "nickName",
				s(u, "nickName", s(u, "name", "")), "content", content);
		topic.getAsJsonArray("replys").add(r);
		return r;
	}

	Reply replyCreate(JsonObject o) {
		JsonObject t = topics.get(s(o, "topicid", ""));
		long who = l(o, "accountid");
		if (t == null || !users.containsKey(who)) {
			return err(1404, "no such topic");
		}
		if (!has(o, "content")) {
			return err(1400, "empty reply");
		}
		return ok(newReply(t, who, s(o, "content")));
	}

	Reply removeFromTopic(JsonObject o, String list, String idKey) {
		JsonObject t = topics.get(s(o, "topicid", ""));
		String id = s(o, idKey);
		if (t != null) {
			JsonArray a = t.getAsJsonArray(list);
			for (int k = 0; k < a.size(); k++) {
				if (s(a.get(k).getAsJsonObject(), "id", "").equals(id)) {
					a.remove(k);
					return ok("removed");
				}
			}
		}
		return err(1404, "not found");
	}

	Reply shield(JsonObject o, boolean on) {
		String topic = s(o, "topicid", "");
		if (!topics.containsKey(topic)) {
			return err(1404, "no such topic");
		}
		String key = topic + ":" + l(o, "shielder");
		if (on) {
			shields.add(key);
		} else {
			shields.remove(key);
		}
		return ok(on ? "shielded" : "unshielded");
	}

	// ---------------------------------------------------------------- notifications, home contacts, attendance

	JsonObject storeNotification(JsonObject n) {
		long id = ++seq;
		put(n, "id", id);
		put(n, "createTime", now());
		if (!n.has("notificationType")) {
			put(n, "notificationType", 0);
		}
		long g = l(n, "receiverId"), creator = l(n, "createrId");
		Set<Long> to = groupAudience(g);
		to.remove(creator);
		notifications.put(id, n);
		notificationTo.put(id, to);
		push(to, PUSH_NOTIFICATION, id, g, creator);
		return n;
	}

	Reply createNotification(JsonObject o) {
		if (!groups.containsKey(l(o, "receiverId"))) {
			return err(1404, "no such class");
		}
		if (!has(o, "content") && !has(o, "title")) {
			return err(1400, "empty notification");
		}
		return ok(storeNotification(pick(o, "content", "imageResource", "createrId", "type", "receiverId", "schoolId",
				"senderName", "title", "enroll_id", "notificationType")));
	}

	/** Paging by id: cursor 0 = the newest page; freshType 0 = newer than the cursor, 1 = older. */
	static JsonArray page(List<JsonObject> items, long cursor, long freshType) {
		List<JsonObject> sel = new ArrayList<JsonObject>();
		for (JsonObject x : items) {
			long id = l(x, "id");
			if (cursor <= 0 || (freshType == 0 ? id > cursor : id < cursor)) {
				sel.add(x);
			}
		}
		// newest first; newer-than-cursor pages take the ones next to the cursor
		sel.sort(Comparator.comparingLong((JsonObject x) -> l(x, "id")).reversed());
		int from = cursor > 0 && freshType == 0 ? Math.max(0, sel.size() - PAGE) : 0;
		JsonArray a = new JsonArray();
		for (JsonObject x : sel.subList(from, Math.min(sel.size(), from + PAGE))) {
			a.add(x.deepCopy());
		}
		return a;
	}

	Reply getNotifications(JsonObject o) {
		long acc = l(o, "accountId");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (Map.Entry<Long, JsonObject> e : notifications.entrySet()) {
			if (l(e.getValue(), "createrId") == acc || set(notificationTo, e.getKey()).contains(acc)) {
				mine.add(e.getValue());
			}
		}
		return ok(page(mine, l(o, "id"), l(o, "freshType")));
	}

	JsonObject storeHomeContact(long creator, List<Long> kidIds, String content, String resource, int length) {
		long id = ++seq;
		JsonObject h = obj("id", id, "content", content, "resource", resource, "length", length, "createrId", creator,
				"createTime", now());
		homeContacts.put(id, h);
		homeContactKids.put(id, kidIds);
		Set<Long> to = kidAudience(kidIds);
		to.remove(creator);
		push(to, PUSH_HOME_CONTACT, id, 0, creator);
		return h;
	}

	Reply createHomeContact(JsonObject o) {
		List<Long> ks = new ArrayList<Long>();
		for (String part : s(o, "kid_id", "").split(",")) {
			try {
				long k = Long.parseLong(part.trim());
				if (kids.containsKey(k) && !ks.contains(k)) {
					ks.add(k);
				}
			} catch (NumberFormatException e) {
				// empty piece after the trailing comma
			}
		}
		if (ks.isEmpty()) {
			return err(1404, "no such kid");
		}
		if (!has(o, "content") && !has(o, "resource")) {
			return err(1400, "empty home contact");
		}
		return ok(storeHomeContact(l(o, "createrId"), ks, s(o, "content", ""), s(o, "resource", ""),
				i(o, "length")));
	}

	Reply getHomeContacts(JsonObject o) {
		long kid = l(o, "kidId");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Map.Entry<Long, JsonObject> e : homeContacts.entrySet()) {
			if (homeContactKids.get(e.getKey()).contains(kid)) {
				list.add(e.getValue());
			}
		}
		return ok(page(list, l(o, "id"), l(o, "freshType")));
	}

	JsonObject storeAttendance(JsonObject x) {
		JsonObject a = pick(x, "mark", "userId", "createrId", "userType", "recordTime", "groups_id", "groupsName",
				"userName");
		long id = ++seq;
		put(a, "id", id);
		if (l(a, "recordTime") <= 0) {
			put(a, "recordTime", now());
		}
		attendances.put(id, a);
		long kid = l(a, "userId"), creator = l(a, "createrId");
		if (i(a, "userType") == 0 && kids.containsKey(kid)) {
			Set<Long> to = kidAudience(Arrays.asList(kid));
			to.addAll(set(staffOf, l(a, "groups_id")));
			to.remove(creator);
			push(to, PUSH_ATTENDANCE, id, l(a, "groups_id"), creator);
		}
		return a;
	}

	Reply createAttendance(JsonElement body) {
		JsonArray in = new JsonArray();
		if (body != null && body.isJsonArray()) {
			in = body.getAsJsonArray();
		} else if (body != null && body.isJsonObject()) {
			in.add(body);
		}
		JsonArray out = new JsonArray();
		for (JsonElement e : in) {
			if (e.isJsonObject() && l(e.getAsJsonObject(), "userId") > 0) {
				out.add(storeAttendance(e.getAsJsonObject()));
			}
		}
		return out.size() == 0 ? err(1400, "no attendance record") : ok(out);
	}

	// ---------------------------------------------------------------- enrolment and activities

	JsonObject enrollOut(JsonObject e) {
		JsonObject r = e.deepCopy();
		JsonObject g = groups.get(l(e, "groupId"));
		if (g != null) {
			r.add("group", g.deepCopy());
		}
		return r;
	}

	Reply getEnrolls(JsonObject o) {
		long school = l(o, "schoolId"), creator = l(o, "createrId"), since = l(o, "lastUpdateTime");
		JsonArray a = new JsonArray();
		for (Map.Entry<Long, JsonObject> e : enrolls.entrySet()) {
			JsonObject x = e.getValue();
			if (enrollCreator.get(e.getKey()) == creator && (school == 0 || l(x, "schoolId") == school)
					&& l(x, "createTime") > since && groups.containsKey(l(x, "groupId"))) {
				a.add(enrollOut(x));
			}
		}
		return ok(a);
	}

	/** A new group (its creator as staff) and its enrolment; the source class is told by a notification. */
	Reply createEnroll(JsonObject o) {
		JsonElement ge = o.get("group");
		JsonObject g0 = ge != null && ge.isJsonObject() ? ge.getAsJsonObject() : null;
		if (g0 == null || !has(g0, "name")) {
			return err(1400, "no group given");
		}
		long creator = l(g0, "createrId") > 0 ? l(g0, "createrId") : l(g0, "mainTeacherId");
		if (!isStaff(creator)) {
			return err(1404, "no such teacher");
		}
		long source = l(o, "groupId");
		JsonObject src = groups.get(source);
		long school = l(o, "schoolId") > 0 ? l(o, "schoolId") : l(g0, "schoolId");
		long gid = ++seq;
		JsonObject g = pick(g0, "name", "type", "createrType", "mainTeacherId", "startDate", "endDate", "des");
		put(g, "id", gid);
		put(g, "createrId", creator);
		put(g, "createTime", now());
		put(g, "status", 0);
		put(g, "schoolId", school);
		if (src != null) {
			for (String k : new String[] {"schoolName", "schoolType", "schoolModules"}) {
				if (src.has(k)) {
					g.add(k, src.get(k).deepCopy());
				}
			}
		}
		groups.put(gid, g);
		set(staffOf, gid).add(creator);
		long eid = ++seq;
		String creatorName = s(o, "creatorName", s(users.get(creator), "name"));
		JsonObject e = obj("id", eid, "groupId", gid, "status", l(o, "status") > 0 ? l(o, "status") : 1, "schoolId",
				school, "createTime", now(), "title", s(g, "name"), "content", s(o, "content", ""), "creatorName",
				creatorName);
		enrolls.put(eid, e);
		enrollCreator.put(eid, creator);
		if (src != null) {
			storeNotification(obj("title", s(g, "name"), "content", s(o, "content", ""), "createrId", creator,
					"senderName", creatorName, "schoolId", school, "receiverId", source, "type", 1, "enroll_id", eid,
					"notificationType", 1));
		}
		return ok(enrollOut(e), "activity created");
	}

	Reply updateEnroll(JsonObject o) {
		JsonObject e = enrolls.get(l(o, "id"));
		if (e == null) {
			return err(1404, "no such enrolment");
		}
		if (l(o, "status") > 0) {
			put(e, "status", l(o, "status"));
		}
		return ok("enrolment finished");
	}

	// ---------------------------------------------------------------- services and week contents

	Reply getServicesOfDay(JsonObject o) {
		long g = l(o, "groupid");
		if (!groups.containsKey(g)) {
			return err(1404, "no such group");
		}
		long t = l(o, "time") > 0 ? l(o, "time") : now();
		JsonArray a = new JsonArray();
		for (long k : set(kidsOf, g)) {
			a.addAll(servicesOf(k, dayStart(t), dayEnd(t), i(o, "serviceType")));
		}
		return a.size() == 0 ? err(2025, "no services on that day") : ok(a);
	}

	JsonObject weekContent(long group, int type, long time) {
		for (JsonObject w : weekContents.values()) {
			if (l(w, "groupId") == group && i(w, "type") == type && l(w, "startTime") <= time
					&& time <= l(w, "endTime")) {
				return w;
			}
		}
		return null;
	}

	Reply getWeekContent(JsonObject o) {
		JsonObject w = weekContent(l(o, "groupId"), i(o, "type"), l(o, "time"));
		return w == null ? err(2024, "not created for this week") : ok(w);
	}

	JsonObject storeWeekContent(long group, int type, long start, long end, String content) {
		long ws = weekStart(start);
		JsonObject w = weekContent(group, type, ws);
		if (w == null) {
			w = obj("id", ++seq, "groupId", group, "type", type);
			weekContents.put(l(w, "id"), w);
		}
		put(w, "startTime", ws);
		put(w, "endTime", end > ws ? end : addDays(ws, 7) - 1);
		put(w, "content", content);
		return w;
	}

	Reply createWeekContent(JsonObject o) {
		long g = l(o, "groupId");
		if (!groups.containsKey(g)) {
			return err(1404, "no such group");
		}
		String content = s(o, "content");
		if (content == null || content.isEmpty()) {
			return err(1400, "no content");
		}
		if (content.length() > WEEK_CONTENT_MAX) {
			return err(500, "content too long");
		}
		return ok(storeWeekContent(g, i(o, "type"), l(o, "startTime"), l(o, "endTime"), content));
	}

	// ---------------------------------------------------------------- settings

	Reply sendFeedback(JsonObject o) {
		if (!has(o, "content")) {
			return err(1400, "empty feedback");
		}
		feedback.add(obj("accountId", l(o, "accountId"), "phoneNumber", s(o, "phoneNumber"), "content",
				s(o, "content"), "createTime", now()));
		return ok("thank you for your feedback");
	}

	synchronized void setVersion(int versionCode, String releaseNotes, byte[] apk, int action) {
		String key = "app-" + versionCode + ".apk";
		storeFile(key, apk == null ? new byte[0] : apk);
		version = obj("versionCode", versionCode, "releaseNotes", releaseNotes, "key", key, "action", action);
	}

	Reply checkVersion(JsonObject o, String base) {
		if (version == null || l(version, "versionCode") <= l(o, "versionCode")) {
			return err(2026, "already the latest version");
		}
		return ok(obj("versionCode", l(version, "versionCode"), "releaseNotes", s(version, "releaseNotes"),
				"downloadUrl", base + "/files/" + s(version, "key"), "action", l(version, "action")));
	}

	// ---------------------------------------------------------------- files

	Reply getUploadToken(JsonObject o) {
		String token = "up" + UUID.randomUUID().toString().replace("-", "");
		uploadTokens.put(token, i(o, "type"));
		return okRaw(token);
	}

	void storeFile(String key, byte[] data) {
		files.put(key, data);
	}

	Reply fileUrl(JsonObject o, String base) {
		String key = s(o, "avatar");
		return key == null || !files.containsKey(key) ? err(1404, "no such file") : okRaw(base + "/files/" + key);
	}

	/** Stores an upload made with an issued token; null when the token is unknown. */
	synchronized String upload(String token, String name, byte[] data) {
		Integer type = token == null ? null : uploadTokens.get(token);
		if (type == null) {
			return null;
		}
		String ext = name != null && name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.'))
				: type == 1 ? ".jpg" : type == 2 ? ".amr" : type == 3 ? ".mp4" : "";
		String key = "u" + (++seq) + "-" + UUID.randomUUID().toString().substring(0, 8) + ext;
		storeFile(key, data);
		return key;
	}

	synchronized byte[] file(String key) {
		return files.get(key);
	}

	// ---------------------------------------------------------------- pushes (the chat cloud's replacement)

	/** Queues a PayLoad for each user's chat account; "from" is the sender's chat account. */
	void push(Collection<Long> to, int type, long id, long groupId, long sender) {
		JsonObject su = users.get(sender);
		String from = su == null ? "admin" : s(su, "easemobA", "admin");
		String payload = GSON.toJson(obj("messageId", id, "type", type, "groupId", groupId));
		for (long uid : to) {
			JsonObject u = users.get(uid);
			String account = u == null ? null : s(u, "easemobA");
			if (account == null) {
				continue;
			}
			List<JsonObject> q = chatQueues.get(account);
			if (q == null) {
				q = new ArrayList<JsonObject>();
				chatQueues.put(account, q);
			}
			q.add(obj("id", "p" + (++seq), "from", from, "msg", payload));
		}
	}

	/** A command PayLoad (type 4, messageId -2 ... -6) for one user. */
	synchronized void command(long userId, long command, long groupId) {
		push(Arrays.asList(userId), PUSH_COMMAND, command, groupId, 0);
	}

	synchronized JsonObject chatLogin(JsonObject o) {
		String account = s(o, "account"), pwd = s(o, "password");
		if (account == null || pwd == null || !pwd.equals(chatPasswords.get(account))) {
			return obj("code", -1005, "message", "invalid user name or password");
		}
		String session = UUID.randomUUID().toString();
		chatSessionOf.put(account, session); // an older session of the account is now stale
		chatAccountOf.put(session, account);
		for (Map.Entry<Long, JsonObject> u : users.entrySet()) {
			if (account.equals(s(u.getValue(), "easemobA"))) {
				command(u.getKey(), -2, 0); // a new device fetches its contacts
			}
		}
		return obj("code", 0, "session", session);
	}

	synchronized JsonObject chatPoll(JsonObject o) {
		String session = s(o, "session");
		String account = session == null ? null : chatAccountOf.get(session);
		if (account == null) {
			return obj("code", 2, "message", "unknown session");
		}
		if (!session.equals(chatSessionOf.get(account))) {
			return obj("code", 1, "message", "conflict");
		}
		List<JsonObject> q = chatQueues.remove(account);
		return obj("code", 0, "items", arr(q == null ? new ArrayList<JsonObject>() : q));
	}

	synchronized JsonObject chatLogout(JsonObject o) {
		String session = s(o, "session");
		String account = session == null ? null : chatAccountOf.remove(session);
		if (account != null && session.equals(chatSessionOf.get(account))) {
			chatSessionOf.remove(account);
		}
		return obj("code", 0);
	}

	synchronized JsonObject chatCommand(JsonObject o) {
		if (!users.containsKey(l(o, "userId"))) {
			return obj("code", 1404, "message", "no such user");
		}
		command(l(o, "userId"), l(o, "command"), l(o, "groupId"));
		return obj("code", 0);
	}
}
