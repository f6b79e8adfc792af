/*
 * Part of the stand-in for the app's backend server, which can't be had (see ReplacementServer).
 * JSON helpers: the client sends the same value as "12" or 12, so every read coerces.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;

final class Js {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private Js() {
	}

	/** One reply envelope: resultCode, resultMessage and data (already JSON text, or a plain string). */
	static final class Reply {
		final int code;
		final String msg;
		final String data;

		Reply(int code, String msg, String data) {
			this.code = code;
			this.msg = msg;
			this.data = data;
		}
	}

	static Reply ok(JsonElement e) {
		return new Reply(0, "ok", GSON.toJson(e));
	}

	static Reply ok(JsonElement e, String msg) {
		return new Reply(0, msg, GSON.toJson(e));
	}

	static Reply okRaw(String data) {
		return new Reply(0, "ok", data);
	}

	static Reply ok(String msg) {
		return new Reply(0, msg, null);
	}

	static Reply err(int code, String msg) {
		return new Reply(code, msg, null);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JsonObject put(JsonObject o, String k, Object v) {
		if (v == null) {
			o.remove(k);
		} else if (v instanceof JsonElement) {
			o.add(k, (JsonElement) v);
		} else if (v instanceof Number) {
			o.addProperty(k, (Number) v);
		} else if (v instanceof Boolean) {
			o.addProperty(k, (Boolean) v);
		} else {
			o.addProperty(k, v.toString());
		}
		return o;
	}

	static JsonArray arr(Collection<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	static JsonArray ints(int... v) {
		JsonArray a = new JsonArray();
		for (int i : v) {
			a.add(i);
		}
		return a;
	}

	/** The value as a long: numbers, numeric text ("12", "12.0") and booleans; 0 when absent. */
	static long l(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || !e.isJsonPrimitive()) {
			return 0;
		}
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean() ? 1 : 0;
		}
		String s = p.getAsString().trim();
		if (s.isEmpty()) {
			return 0;
		}
		try {
			return new BigDecimal(s).longValue();
		} catch (NumberFormatException x) {
			return 0;
		}
	}

	static int i(JsonObject o, String k) {
		return (int) l(o, k);
	}

	/** The value as text (numbers as their text); null when absent or null. */
	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static String s(JsonObject o, String k, String def) {
		String v = s(o, k);
		return v == null ? def : v;
	}

	static boolean has(JsonObject o, String k) {
		String v = s(o, k);
		return v != null && !v.isEmpty();
	}

	/** The given fields of src copied into a new object. */
	static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			JsonElement e = src.get(k);
			if (e != null && !e.isJsonNull()) {
				o.add(k, e.deepCopy());
			}
		}
		return o;
	}

	static long dayStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The last millisecond of the day holding t. */
	static long dayEnd(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(t));
		c.add(Calendar.DATE, 1);
		return c.getTimeInMillis() - 1;
	}

	/** Monday 00:00 of the week holding t, as the client's week screens count it. */
	static long weekStart(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart(t));
		int dow = c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DATE, -(dow == Calendar.SUNDAY ? 6 : dow - Calendar.MONDAY));
		return c.getTimeInMillis();
	}

	static long addDays(long t, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.add(Calendar.DATE, days);
		return c.getTimeInMillis();
	}
}
