// Stands in for the app's backend: what its endpoint groups share (reply envelopes, refusals, views).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import java.util.Map;

import static stubserver.Store.*;

abstract class Api {
    final Store st;

    Api(Store st) {
        this.st = st;
    }

    /** Puts this group's endpoints into the table, keyed by the path after the API base. */
    abstract void register(Map<String, Endpoint> table);

    static JsonObject ok(Object data) {
        return ok("操作成功", data);
    }

    static JsonObject ok(String msg, Object data) {
        return o("code", 200, "msg", msg, "data", data);
    }

    /** Refuses the request with the app's ordinary failure code and this message, unless cond holds. */
    static void need(boolean cond, String msg) {
        if (!cond) throw new Refusal(201, msg);
    }

    static <T> T found(T o, String msg) {
        need(o != null, msg);
        return o;
    }

    boolean footprint(JsonObject user, int type, int otherId) {
        return user != null && !st.where("footprints", f -> is(f, "uid", i(user, "id")) && is(f, "type", type) && is(f, "other_id", otherId)).isEmpty();
    }

    void checkSms(String mobile, String yzm) {
        need(!yzm.isEmpty(), "请输入验证码");
        need(yzm.equals(st.smsSent.get(mobile)), "验证码错误");
        st.smsSent.remove(mobile);
    }

    /** Province, city and area names of these ids (empty list when the province or city is unknown). */
    List<String> regionNames(int province, int city, int area) {
        List<String> names = new ArrayList<>();
        for (JsonElement p : st.list("regions"))
            if (is(p.getAsJsonObject(), "id", province))
                for (JsonElement ct : p.getAsJsonObject().getAsJsonArray("two_list"))
                    if (is(ct.getAsJsonObject(), "id", city)) {
                        names.add(s(p.getAsJsonObject(), "name"));
                        names.add(s(ct.getAsJsonObject(), "name"));
                        JsonArray areas = ct.getAsJsonObject().getAsJsonArray("three_list");
                        for (JsonElement a : areas) if (is(a.getAsJsonObject(), "id", area)) names.add(s(a.getAsJsonObject(), "name"));
                        if (names.size() == 2 && areas.size() > 0) names.clear();
                    }
        return names;
    }

    String typeName(String type, int id) {
        JsonObject t = null;
        for (JsonElement e : st.db.getAsJsonObject("types").getAsJsonArray(type)) if (is(e.getAsJsonObject(), "id", id)) t = e.getAsJsonObject();
        return t == null ? null : s(t, "name");
    }
}
