// Stands in for the app's backend: its in-memory state (seeded from stubs/server/seed.json), sessions and JSON helpers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
    /** The whole state: the seed file's object, changed in place by the endpoints. */
    final JsonObject db;
    final Map<String, Integer> sessions = new HashMap<>();
    /** mobile -> SMS code sent by Account/yzm and not used yet. */
    final Map<String, String> smsSent = new HashMap<>();
    /** Mobiles the one-tap sign-in service has vouched for (Account/get_mobile). */
    final Set<String> oneTap = new HashSet<>();
    final String base;
    PileSocket pile;

    private final String seed;

    Store(String seedText, String base) {
        this.base = base;
        seed = seedText.replace("\"@/", "\"" + base + "/");
        db = JsonParser.parseString(seed).getAsJsonObject();
    }

    /** Back to the seed, as a freshly started server: each test class starts from the same state. */
    public synchronized void reset() {
        for (String k : new ArrayList<>(db.keySet())) db.remove(k);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(seed).getAsJsonObject().entrySet()) db.add(e.getKey(), e.getValue());
        sessions.clear();
        smsSent.clear();
        oneTap.clear();
    }

    /** The stored top-up order with this order_id (its "pay_status" may be set by a test: 0 unpaid, 1 paid, 2 cancelled). */
    public synchronized JsonObject topup(String orderId) {
        return find("topups", "order_id", orderId);
    }

    /** The SMS code last sent to this mobile and not used yet, or null (what the user reads on their phone). */
    public synchronized String smsCode(String mobile) {
        return smsSent.get(mobile);
    }

    /** The pile ends this charging order (the car is full): the order is settled from the balance and the pile tells the app. */
    public void endCharge(String orderNumber) throws java.io.IOException {
        String terminal;
        synchronized (this) {
            JsonObject o = find("orders", "order_number", orderNumber);
            JsonObject v = new StationApi(this).orderView(o);
            for (String k : new String[]{"degree", "total_price", "pay_price", "long_time", "soc"}) o.add(k, v.get(k));
            o.addProperty("order_status", 4);
            o.addProperty("end_time", now());
            o.addProperty("close_time", now());
            JsonObject u = find("users", "id", i(o, "uid"));
            u.addProperty("balance", money(d(u, "balance") - d(o, "pay_price")));
            new StationApi(this).gun(i(o, "power_id"), i(o, "pole_id"), i(o, "gun_id"))[2].addProperty("status", 1);
            terminal = s(v, "terminal_number");
        }
        pile.endCharge(terminal);
    }

    /** The stored user with this mobile, or null. */
    public synchronized JsonObject userByMobile(String mobile) {
        return find("users", "mobile", mobile);
    }

    // ---- lists ----

    JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    List<JsonObject> where(String name, String key, Object value) {
        return where(name, o -> is(o, key, value));
    }

    JsonObject find(String name, String key, Object value) {
        List<JsonObject> l = where(name, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Adds o to the list under a new id (one more than the highest). */
    JsonObject add(String name, JsonObject o) {
        int max = 0;
        for (JsonElement e : list(name)) max = Math.max(max, i(e.getAsJsonObject(), "id"));
        o.addProperty("id", max + 1);
        list(name).add(o);
        return o;
    }

    String signIn(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, i(user, "id"));
        return token;
    }

    JsonObject session(JsonObject user, String token) {
        return o("token", token, "uid", i(user, "id"), "user_type", i(user, "user_type"));
    }

    // ---- JSON helpers ----

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], el(kv[k + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static boolean is(JsonObject o, String k, Object v) {
        return v instanceof Number ? o.has(k) && d(o, k) == ((Number) v).doubleValue() : s(o, k).equals(String.valueOf(v));
    }

    /** A copy of o with only these keys (those it has). */
    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k).deepCopy());
        return out;
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String now() {
        return time(new Date());
    }

    static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(date);
    }

    // ---- requests ----

    /** An endpoint: builds the whole reply envelope from the request. */
    interface Endpoint {
        JsonObject call(Call c);
    }

    /** A refused request: the envelope's code and msg (and optional system_msg / data). */
    static class Refusal extends RuntimeException {
        final JsonObject reply;

        Refusal(int code, String msg) {
            this(code, msg, null);
        }

        Refusal(int code, String msg, Object data) {
            super(msg);
            reply = o("code", code, "msg", msg, "data", data);
        }
    }

    /** One request: its body and the helpers endpoints read it with. */
    class Call {
        final JsonObject in;
        /** Set by an endpoint that wants its answer held back (ms), outside the state lock. */
        long delay;

        Call(JsonObject in) {
            this.in = in;
        }

        String s(String k) { return Store.s(in, k); }
        int i(String k) { return Store.i(in, k); }
        double d(String k) { return Store.d(in, k); }
        boolean has(String k) { return in.has(k) && !Store.s(in, k).isEmpty(); }

        /** The signed-in user; refuses a missing token (the app's "missing token" reply) or an unknown one (205). */
        JsonObject user() {
            String token = s("token");
            if (token.isEmpty()) {
                Refusal r = new Refusal(201, "网络连接失败，请稍后再试");
                r.reply.addProperty("system_msg", "缺少参数token");
                throw r;
            }
            Integer uid = sessions.get(token);
            JsonObject u = uid == null ? null : find("users", "id", uid);
            if (u == null || (in.has("uid") && i("uid") != uid)) throw new Refusal(205, "登录已失效，请重新登录");
            return u;
        }

        /** The signed-in user on a public endpoint, or null. */
        JsonObject userOrNull() {
            Integer uid = sessions.get(s("token"));
            return uid == null ? null : find("users", "id", uid);
        }

        /** The rows of the page the request asks for ("page" from 1, "num" rows). */
        JsonArray page(List<JsonObject> rows) {
            int num = has("num") ? Math.max(1, i("num")) : 20, page = has("page") ? Math.max(1, i("page")) : 1;
            int from = Math.min(rows.size(), (page - 1) * num);
            return arr(rows.subList(from, Math.min(rows.size(), from + num)));
        }
    }
}
