/*
 * Part of the stand-in for the app's backend server, which can't be had (see ReplacementServer).
 * The small seed a fresh login shows everywhere; dates are computed from today. Pictures are plain
 * solid-colour images made here.
 */
package stub.server;

import static stub.server.Js.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.imageio.ImageIO;

final class Seed {
	static final long SCHOOL = 1, CLASS = 101, STAFF_GROUP = 100, ACTIVITY_GROUP = 201;
	static final long T1 = 1001, T2 = 1002, PRINCIPAL = 1003;
	static final String PASSWORD = "123456";
	static final String TOPIC_PICTURE = "seed-topic-1.jpg";

	private static Map<String, byte[]> pictures;

	private Seed() {
	}

	static void fill(Backend b) {
		long now = System.currentTimeMillis(), today = dayStart(now), week = weekStart(now);
		for (Map.Entry<String, byte[]> e : pictures().entrySet()) {
			b.storeFile(e.getKey(), e.getValue());
		}

		JsonObject school = obj("schoolId", SCHOOL, "schoolName", "Demo Kindergarten", "schoolType", 0,
				"schoolModules", ints(0, 1, 2, 3, 4, 5, 6, 7));
		group(b, school, CLASS, "Sunflower Class", 1, T1, PRINCIPAL, "The big class");
		group(b, school, STAFF_GROUP, "Teachers", 3, PRINCIPAL, PRINCIPAL, "All teachers");
		JsonObject activity = group(b, school, ACTIVITY_GROUP, "Spring Outing", 2, T1, T1, "A day in the park");
		put(activity, "startDate", addDays(today, 7));

		user(b, T1, 1, "13800000001", "Wang Fang", "Ms Wang", 2, "Class teacher");
		user(b, T2, 1, "13800000002", "Zhao Min", "Ms Zhao", 2, "Teacher");
		user(b, PRINCIPAL, 1, "13800000003", "Chen Jing", "Principal Chen", 2, "Principal");
		b.users.get(PRINCIPAL).add("roleList", ints(Backend.ROLE_LEADER));
		user(b, 3001, 0, "13900000001", "Liu Qiang", "Tom's dad", 1, "Engineer");
		user(b, 3002, 0, "13900000002", "Sun Li", "Lily's mum", 2, "Doctor");
		user(b, 3003, 0, "13900000003", "Zhou Hao", "Max's dad", 1, "Driver");
		put(b.users.get(3002L), "relation", 1);
		Backend.set(b.staffOf, CLASS).addAll(Arrays.asList(T1, T2));
		Backend.set(b.staffOf, STAFF_GROUP).addAll(Arrays.asList(T1, T2, PRINCIPAL));
		Backend.set(b.staffOf, ACTIVITY_GROUP).add(T1);

		kid(b, 2001, "Tom", 1, 3001, now - 4L * 365 * 86400000L);
		kid(b, 2002, "Lily", 2, 3002, now - 5L * 365 * 86400000L);
		kid(b, 2003, "Max", 1, 3003, now - 4L * 365 * 86400000L - 90L * 86400000L);

		b.setFriend(3001, T1, 0);
		b.setFriend(T1, 3001, 0);
		b.setFriend(3002, T1, 1);
		b.setFriend(T1, 3002, 2);

		b.attendances.put(1L, obj("id", 1, "mark", 1, "userId", 2001, "createrId", T1, "userType", 0, "recordTime",
				Math.min(now, today + 8 * 3600000L), "groups_id", CLASS, "groupsName", "Sunflower Class", "userName",
				"Tom"));
		service(b, 1, 2002, 2, "Family trip", addDays(today, -1), addDays(today, 2) - 1, 0);
		service(b, 2, 2003, 3, "Bus line 2, stop at the east gate", today, dayEnd(now), 0);
		service(b, 3, 2001, 1, "Allergic to peanuts, please watch lunch", today, dayEnd(now), 0);
		service(b, 4, 2001, 4, "Picked up at 18:30 by grandma", today, dayEnd(now), 0);

		JsonArray plan = new JsonArray(), recipe = new JsonArray();
		String[] courses = {"Painting", "Music", "Numbers", "Stories", "Outdoor games", "Free play", "Rest"};
		String[] breakfasts = {"Milk and bread", "Porridge and egg", "Noodles", "Soy milk and buns", "Rice porridge",
				"Pancakes", "Yoghurt and fruit"};
		for (int d = 0; d < 7; d++) {
			JsonArray c = new JsonArray();
			c.add(obj("courseName", courses[d]));
			plan.add(obj("week", d + 1, "courses", c));
			JsonArray bf = new JsonArray();
			bf.add(breakfasts[d]);
			recipe.add(obj("week", d + 1, "breakfast", bf));
		}
		b.weekContents.put(1L, obj("id", 1, "groupId", CLASS, "type", 0, "startTime", week, "endTime",
				addDays(week, 7) - 1, "content", GSON.toJson(plan)));
		b.weekContents.put(2L, obj("id", 2, "groupId", CLASS, "type", 1, "startTime", week, "endTime",
				addDays(week, 7) - 1, "content", GSON.toJson(recipe)));

		b.enrolls.put(1L, obj("id", 1, "groupId", ACTIVITY_GROUP, "status", 1, "schoolId", SCHOOL, "createTime",
				now - 86400000L, "title", "Spring Outing", "content", "A day in the park with the parents",
				"creatorName", "Wang Fang"));
		b.enrollCreator.put(1L, T1);

		b.notifications.put(1L, obj("id", 1, "title", "Parents' meeting", "content",
				"The parents' meeting is on Friday at 17:00 in the hall.", "createTime", now - 2 * 3600000L,
				"createrId", PRINCIPAL, "type", 1, "receiverId", CLASS, "schoolId", SCHOOL, "senderName",
				"Chen Jing", "notificationType", 0));
		b.notificationTo.put(1L, b.groupAudience(CLASS));
		b.notificationTo.get(1L).remove(PRINCIPAL);
		b.push(b.notificationTo.get(1L), Backend.PUSH_NOTIFICATION, 1, CLASS, PRINCIPAL); // kept until a device logs in

		b.homeContacts.put(1L, obj("id", 1, "content", "Tom ate well and slept two hours today.", "resource", "",
				"length", 0, "createrId", T1, "createTime", now - 3 * 3600000L));
		b.homeContactKids.put(1L, Arrays.asList(2001L));

		JsonObject group = obj("id", 1, "contentType", 0, "type", 1, "content", "Don't forget the outing forms.",
				"group_id", CLASS, "senderId", T2, "typeSender", 1, "senderName", "Zhao Min", "senderAvatar",
				"avatar-1002.png", "createTime", now - 40 * 60000L, "status", 0);
		b.messages.put(1L, group);
		b.messageTo.put(1L, new LinkedHashSet<Long>(Arrays.asList(T1, 3001L, 3002L, 3003L)));
		JsonObject pri = obj("id", 2, "contentType", 0, "type", 0, "content", "Tom has a cough, please watch him.",
				"prigroup_id", "seed-3001-1001", "receiverIds", "[[1001,1],[3001,0]]", "senderId", 3001, "typeSender", 0,
				"senderName", "Liu Qiang", "senderAvatar", "avatar-3001.png", "kidId", 2001, "createTime",
				now - 30 * 60000L, "status", 0);
		b.messages.put(2L, pri);
		b.messageTo.put(2L, new LinkedHashSet<Long>(Arrays.asList(T1)));

		JsonObject t1 = b.newTopic(3001, "Tom's drawing from class today!", TOPIC_PICTURE);
		put(t1, "createtime", now - 2 * 3600000L);
		b.newPraise(t1, T2);
		b.newReply(t1, T1, "He worked hard on it.");
		JsonObject t2 = b.newTopic(T2, "Lovely weather for the outdoor games.", "");
		put(t2, "createtime", now - 3600000L);
	}

	static JsonObject group(Backend b, JsonObject school, long id, String name, int type, long mainTeacher,
			long creator, String des) {
		JsonObject g = school.deepCopy();
		put(g, "id", id);
		put(g, "name", name);
		put(g, "type", type);
		put(g, "mainTeacherId", mainTeacher);
		put(g, "createrId", creator);
		put(g, "createrType", 1);
		put(g, "createTime", System.currentTimeMillis() - 90L * 86400000L);
		put(g, "status", 0);
		put(g, "des", des);
		b.groups.put(id, g);
		return g;
	}

	static void user(Backend b, long id, int roleType, String phone, String name, String nick, int gender,
			String jobTitle) {
		String account = (roleType == 1 ? "t" : "p") + id;
		b.users.put(id, obj("id", id, "roleType", roleType, "name", name, "nickName", nick, "phoneNumber", phone,
				"avatar", "avatar-" + id + ".png", "gender", gender, "role", 0, "status", 1, "jobTitle", jobTitle,
				"easemobA", account, "easemobP", "x", "roleList", new JsonArray()));
		b.passwords.put(id, PASSWORD);
	}

	static void kid(Backend b, long id, String name, int gender, long parent, long birth) {
		b.kids.put(id, obj("id", id, "name", name, "nickName", name, "gender", gender, "mainParentId", parent,
				"avatar", "avatar-" + id + ".png", "birthDate", birth, "createTime", birth, "enrollTime",
				System.currentTimeMillis() - 200L * 86400000L, "contactPhone", b.users.get(parent).get("phoneNumber")
						.getAsString(), "mark", -1));
		Backend.set(b.kidsOf, CLASS).add(id);
		Backend.set(b.parentsOf, id).add(parent);
	}

	static void service(Backend b, long id, long kid, int type, String content, long start, long end,
			int vacationType) {
		b.services.put(id, obj("id", id, "type", type, "content", content, "starttime", start, "endtime", end,
				"vacationType", vacationType, "status", 0));
		b.serviceKid.put(id, kid);
	}

	/** Seed pictures: the topic picture and one avatar per seeded user and kid. */
	static synchronized Map<String, byte[]> pictures() {
		if (pictures == null) {
			pictures = new LinkedHashMap<String, byte[]>();
			pictures.put(TOPIC_PICTURE, image(0x7fb77e, "jpg", 320, 240));
			long[] ids = {T1, T2, PRINCIPAL, 3001, 3002, 3003, 2001, 2002, 2003};
			int[] colours = {0xe57373, 0x64b5f6, 0x9575cd, 0x4db6ac, 0xf06292, 0xffb74d, 0x81c784, 0xba68c8, 0x4fc3f7};
			for (int k = 0; k < ids.length; k++) {
				pictures.put("avatar-" + ids[k] + ".png", image(colours[k], "png", 96, 96));
			}
		}
		return pictures;
	}

	static byte[] image(int rgb, String format, int w, int h) {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				im.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
