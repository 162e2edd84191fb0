// Stands in for the app's backend: stations, piles, charging orders, invoices, news, comments, banners and regions.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.AccountApi.newest;
import stubserver.Store.Call;

import static stubserver.Store.*;

class StationApi extends Api {
    StationApi(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Endpoint> t) {
        t.put("index/index", this::stations);
        t.put("index/info", c -> ok(stationView(found(st.find("stations", "id", c.i("id")), "电站不存在"), c)));
        t.put("power_station/index", this::piles);
        t.put("power_station/price_details", c -> {
            JsonArray prices = found(st.find("stations", "id", c.i("id")), "电站不存在").getAsJsonArray("prices");
            int now = period(prices);
            List<JsonObject> rows = new ArrayList<>();
            for (int k = 0; k < prices.size(); k++) {
                JsonObject v = pick(prices.get(k).getAsJsonObject(), "start_time", "end_time", "price", "server_price");
                v.addProperty("id", k + 1);
                v.addProperty("mark", k == now ? 1 : 0);
                v.addProperty("is_default", 0);
                rows.add(v);
            }
            return ok(arr(rows));
        });
        t.put("Recharge/get_charging", this::getCharging);
        t.put("Order/add_order", this::addOrder);
        t.put("Order/order_list", this::orders);
        t.put("Order/order_details", c -> ok(orderView(order(c, c.i("id")))));
        t.put("Order/edit_order", c -> {
            JsonObject o = order(c, c.i("order_id"));
            need(c.i("type") == 4, "不支持的操作");
            need(i(o, "order_status") == 4 && i(o, "is_comment") == 0, "该订单不能评价");
            need(!c.s("content").trim().isEmpty(), "请输入评价内容");
            o.addProperty("is_comment", 1);
            o.addProperty("comment", c.s("content"));
            return ok("评价成功", null);
        });
        t.put("Order/edit_order_car", c -> {
            JsonObject o = order(c, c.i(c.in.has("order_id") ? "order_id" : "id"));
            JsonObject car = st.find("cars", "id", c.i("car_id"));
            need(car != null && is(car, "uid", i(o, "uid")), "车辆不存在");
            o.addProperty("car_id", c.i("car_id"));
            return ok("修改成功", null);
        });
        t.put("Order/invoice_list", this::invoices);
        t.put("Order/add_invoice", this::addInvoice);
        t.put("Order/invoice_details", this::invoiceDetails);
        t.put("information/index", this::news);
        t.put("information/info", this::newsInfo);
        t.put("comment/index", c -> {
            JsonObject u = c.userOrNull();
            boolean news = c.i("comment_type") == 2;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject cm : newest(st.where("comments", o -> is(o, "comment_type", news ? 2 : 1)
                    && (news ? is(o, "information_id", c.i("information_id")) : is(o, "power_id", c.i("power_id")))))) {
                JsonObject author = st.find("users", "id", i(cm, "uid"));
                rows.add(o("id", i(cm, "id"), "content", s(cm, "content"), "create_time", s(cm, "create_time"),
                        "nickname", s(author, "nickname"), "head_icon", s(author, "head_icon"),
                        "fabulous_num", count(1, i(cm, "id")), "is_fabulous", footprint(u, 1, i(cm, "id")) ? 1 : 0));
            }
            return ok(c.page(rows));
        });
        t.put("comment/comment", c -> {
            JsonObject u = c.user();
            boolean news = c.i("comment_type") == 2;
            need(!c.s("content").trim().isEmpty(), "请输入评论内容");
            need(news ? st.find("news", "id", c.i("information_id")) != null : st.find("stations", "id", c.i("power_id")) != null, "评论对象不存在");
            st.add("comments", o("comment_type", news ? 2 : 1, "information_id", c.i("information_id"), "power_id", c.i("power_id"),
                    "uid", i(u, "id"), "content", c.s("content").trim(), "create_time", now()));
            return ok("评论成功", null);
        });
        t.put("comment/footprint", c -> {
            JsonObject u = c.user();
            int type = c.i("type"), id = c.i("other_id");
            String list = type == 1 ? "comments" : type == 4 ? "stations" : "news";
            need(type >= 1 && type <= 4 && st.find(list, "id", id) != null, "内容不存在");
            boolean had = footprint(u, type, id);
            if (had) st.list("footprints").remove(st.where("footprints", f -> is(f, "uid", i(u, "id")) && is(f, "type", type) && is(f, "other_id", id)).get(0));
            else st.list("footprints").add(o("uid", i(u, "id"), "type", type, "other_id", id));
            return ok(had ? "已取消" : "操作成功", null);
        });
        t.put("member/collection", c -> {
            JsonObject u = c.user();
            int type = c.i("type") == 3 ? 3 : 4;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : st.where("footprints", f -> is(f, "uid", i(u, "id")) && is(f, "type", type))) {
                JsonObject x = st.find(type == 4 ? "stations" : "news", "id", i(f, "other_id"));
                if (x != null) rows.add(0, type == 4 ? stationView(x, c) : newsRow(x)); // latest collected first
            }
            return ok(c.page(rows));
        });
        t.put("common/get_keywords", c -> {
            JsonObject u = c.userOrNull();
            List<JsonObject> rows = new ArrayList<>();
            if (u != null) for (JsonObject k : st.where("keywords", k -> is(k, "uid", i(u, "id")) && is(k, "type", c.i("type"))))
                rows.add(0, o("title", s(k, "title")));
            return ok(arr(rows.subList(0, Math.min(10, rows.size()))));
        });
        t.put("common/del_keywords", c -> {
            JsonObject u = c.user();
            for (JsonObject k : st.where("keywords", k -> is(k, "uid", i(u, "id")) && is(k, "type", c.i("type")))) st.list("keywords").remove(k);
            return ok("已清除", null);
        });
        t.put("common/get_banner", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : st.where("banners", "type", c.i("type"))) rows.add(pick(b, "icon", "url"));
            return ok(arr(rows));
        });
        t.put("common/get_area", c -> {
            TreeMap<String, JsonArray> byLetter = new TreeMap<>();
            JsonArray hot = new JsonArray();
            for (JsonElement e : st.list("cities")) {
                JsonObject city = pick(e.getAsJsonObject(), "name", "pinyin", "lat", "lng");
                byLetter.computeIfAbsent(s(city, "pinyin").substring(0, 1).toUpperCase(Locale.ROOT), k -> new JsonArray()).add(city);
                if (e.getAsJsonObject().get("hot").getAsBoolean()) hot.add(city);
            }
            List<JsonObject> groups = new ArrayList<>();
            for (Map.Entry<String, JsonArray> g : byLetter.entrySet()) groups.add(o("name", g.getKey(), "list", g.getValue()));
            return ok(o("list", arr(groups), "hotList", hot));
        });
        t.put("Address/all_zone_list", c -> ok(st.list("regions").deepCopy()));
    }

    // ---- stations ----

    /** Index of the price period that covers the current time (China time). */
    static int period(JsonArray prices) {
        String now = LocalTime.now(ZoneId.of("Asia/Shanghai")).toString().substring(0, 5);
        for (int k = 0; k < prices.size(); k++) {
            JsonObject p = prices.get(k).getAsJsonObject();
            if (s(p, "start_time").compareTo(now) <= 0 && now.compareTo(s(p, "end_time")) < 0) return k;
        }
        return 0;
    }

    static List<JsonObject> guns(JsonObject pile) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement g : pile.getAsJsonArray("guns")) out.add(g.getAsJsonObject());
        return out;
    }

    static List<JsonObject> piles(JsonObject station) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement p : station.getAsJsonArray("piles")) out.add(p.getAsJsonObject());
        return out;
    }

    int count(int type, int otherId) {
        return st.where("footprints", f -> is(f, "type", type) && is(f, "other_id", otherId)).size();
    }

    /** A station as the list, map, detail and pile screens read it, with its counts and current prices worked out. */
    JsonObject stationView(JsonObject station, Call c) {
        JsonObject v = station.deepCopy();
        for (String k : new String[]{"piles", "prices", "labels", "activities", "images"}) v.remove(k);
        double lat = c.d("latitude"), lon = c.d("longitude");
        v.addProperty("distance", lat == 0 && lon == 0 ? "" : String.format(Locale.ROOT, "%.1fkm",
                km(lat, lon, d(station, "pos_latitude"), d(station, "pos_longitude"))));
        JsonArray prices = station.getAsJsonArray("prices");
        int now = period(prices);
        JsonObject cur = prices.get(now).getAsJsonObject(), next = prices.get((now + 1) % prices.size()).getAsJsonObject();
        v.addProperty("price", s(cur, "price"));
        v.addProperty("server_price", s(cur, "server_price"));
        v.addProperty("new_time", s(cur, "start_time") + "-" + s(cur, "end_time"));
        v.addProperty("next_price", s(next, "price"));
        v.addProperty("next_server_price", s(next, "server_price"));
        v.addProperty("next_time", s(next, "start_time"));
        for (int type = 1; type <= 2; type++) {
            int all = 0, free = 0, max = 0;
            for (JsonObject p : piles(station))
                if (i(p, "type") == type) {
                    max = Math.max(max, i(p, "capacity"));
                    for (JsonObject g : guns(p)) {
                        all++;
                        if (i(g, "status") <= 1) free++;
                    }
                }
            String prefix = type == 1 ? "fast_charging_" : "slow_charge_";
            v.addProperty(prefix + "all_num", all);
            v.addProperty(prefix + "num", free);
            v.addProperty(prefix + "capacity", String.valueOf(max));
        }
        int max = 0;
        for (JsonObject p : piles(station)) max = Math.max(max, i(p, "capacity"));
        v.addProperty("capacity", String.valueOf(max));
        v.addProperty("station_num", String.valueOf(piles(station).size()));
        v.addProperty("comment_num", st.where("comments", o -> is(o, "comment_type", 1) && is(o, "power_id", i(station, "id"))).size());
        v.addProperty("is_collection", footprint(c.userOrNull(), 4, i(station, "id")) ? 1 : 0);
        JsonArray images = new JsonArray();
        for (JsonElement img : station.getAsJsonArray("images")) images.add(o("imgurl", img));
        v.add("power_images", images);
        return v;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    void keyword(JsonObject u, int type, String title) {
        if (u == null || title.trim().isEmpty()) return;
        for (JsonObject k : st.where("keywords", k -> is(k, "uid", i(u, "id")) && is(k, "type", type) && is(k, "title", title.trim())))
            st.list("keywords").remove(k);
        st.list("keywords").add(o("uid", i(u, "id"), "type", type, "title", title.trim()));
    }

    JsonObject stations(Call c) {
        JsonObject u = c.userOrNull();
        String title = c.s("title").trim();
        keyword(u, 2, title);
        List<String> labels = c.s("labels").isEmpty() ? new ArrayList<>() : Arrays.asList(c.s("labels").split(","));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject station : st.where("stations", x -> true)) {
            if (!title.isEmpty() && !s(station, "title").contains(title) && !s(station, "address").contains(title)) continue;
            boolean hasLabels = true;
            for (String l : labels) hasLabels &= station.getAsJsonArray("labels").contains(el(l));
            if (!hasLabels || (c.i("is_collection") == 1 && !footprint(u, 4, i(station, "id")))) continue;
            rows.add(stationView(station, c));
        }
        rows.sort(c.i("order") == 1 ? Comparator.comparingDouble(v -> d(v, "price") + d(v, "server_price"))
                : c.i("order") == 2 ? Comparator.comparingInt(v -> -(i(v, "fast_charging_num") + i(v, "slow_charge_num")))
                : Comparator.comparingDouble(v -> s(v, "distance").isEmpty() ? 0 : Double.parseDouble(s(v, "distance").replace("km", ""))));
        return ok(o("list", c.page(rows), "labels", st.db.get("labels").deepCopy(), "index_cate", st.db.get("index_cate").deepCopy(),
                "integral_title", s(st.db, "integral_title")));
    }

    JsonObject piles(Call c) {
        JsonObject station = found(st.find("stations", "id", c.i("power_id")), "电站不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : piles(station))
            if (i(p, "type") == c.i("type"))
                for (JsonObject g : guns(p)) {
                    JsonObject v = pick(p, "number", "max_electric_current", "max_voltage", "capacity");
                    v.addProperty("id", i(g, "gun_id"));
                    v.addProperty("terminal_number", s(p, "number") + s(g, "gun_number"));
                    v.addProperty("status", i(g, "status"));
                    v.addProperty("soc", s(g, "soc"));
                    rows.add(v);
                }
        return ok(arr(rows));
    }

    /** [station, pile, gun] of a terminal code (pile number + gun number), or null. */
    JsonObject[] terminal(String number) {
        for (JsonObject station : st.where("stations", x -> true))
            for (JsonObject p : piles(station))
                for (JsonObject g : guns(p))
                    if ((s(p, "number") + s(g, "gun_number")).equals(number)) return new JsonObject[]{station, p, g};
        return null;
    }

    /** [station, pile, gun] of these ids, or null. */
    JsonObject[] gun(int stationId, int pileId, int gunId) {
        JsonObject station = st.find("stations", "id", stationId);
        if (station != null) for (JsonObject p : piles(station))
            for (JsonObject g : guns(p))
                if (i(p, "id") == pileId && i(g, "gun_id") == gunId) return new JsonObject[]{station, p, g};
        return null;
    }

    JsonObject getCharging(Call c) {
        JsonObject u = c.user();
        JsonObject[] t = found(terminal(c.s("number").trim()), "未找到该充电终端，请核对编号");
        JsonObject info = pick(t[1], "number", "type", "max_electric_current", "max_voltage", "capacity", "proportion");
        info.addProperty("id", i(t[1], "id"));
        info.addProperty("power_id", i(t[0], "id"));
        info.addProperty("gun_id", i(t[2], "gun_id"));
        info.addProperty("gun_number", s(t[2], "gun_number"));
        info.addProperty("status", i(t[2], "status"));
        info.addProperty("soc", s(t[2], "soc"));
        JsonObject company = u.has("company_info") ? u.getAsJsonObject("company_info") : null;
        JsonObject user = o("user_type", i(u, "user_type"), "balance", s(u, "balance"), "start_price", s(st.db, "start_price"),
                "remark", s(u, "remark"), "company_info", o("mobile", s(company, "mobile")));
        // without activities the screen offers discountArray: the points level (for a user with one) and the user's coupons
        List<JsonObject> discounts = new ArrayList<>();
        if (!s(u, "remark").isEmpty()) discounts.add(o("type", 3, "isSelect", false, "title", "积分等级折扣（" + s(u, "remark") + "）"));
        discounts.add(o("type", 2, "isSelect", false, "title", "卡券", "num", new AccountApi(st).coupons(u, 1).size()));
        return ok(o("power_info", stationView(t[0], c), "info", info, "userinfo", user, "activity_info", t[0].get("activities").deepCopy(),
                "discountArray", arr(discounts)));
    }

    // ---- charging orders ----

    JsonObject addOrder(Call c) {
        JsonObject u = c.user();
        int uid = i(u, "id");
        JsonObject[] t = found(gun(c.i("power_id"), c.i("pole_id"), c.i("gun_id")), "充电终端不存在");
        int status = i(t[2], "status");
        need(status != 0, "请先插好充电枪");
        need(status == 1, status == 2 || status == 4 ? "该充电枪正在使用中" : "该充电终端暂不可用");
        need(st.where("orders", o -> is(o, "uid", uid) && i(o, "order_status") <= 2).isEmpty(), "您有正在充电的订单");
        if (c.i("car_id") != 0) {
            JsonObject car = st.find("cars", "id", c.i("car_id"));
            need(car != null && is(car, "uid", uid), "车辆不存在");
        }
        need(d(u, "balance") >= d(st.db, "start_price"), "余额不足，请先充值");
        if (c.i("is_full") == 2) need(c.d("recharge_price") > 0 && c.d("recharge_price") <= d(u, "balance"), "请输入正确的充电金额");
        if (c.i("discounts_type") == 1) {
            boolean known = false;
            for (JsonElement a : t[0].getAsJsonArray("activities")) known |= is(a.getAsJsonObject(), "id", c.i("discounts_id"));
            need(known, "活动不存在");
        }
        if (c.i("discounts_type") == 2) {
            JsonObject coupon = null;
            for (JsonObject cp : new AccountApi(st).coupons(u, 1)) if (is(cp, "id", c.i("discounts_id"))) coupon = st.find("coupons", "id", c.i("discounts_id"));
            found(coupon, "优惠券不可用").addProperty("status", 2);
        }
        String number = "CD" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + (st.list("orders").size() + 1);
        JsonObject order = st.add("orders", o("uid", uid, "order_number", number, "power_id", i(t[0], "id"), "pole_id", i(t[1], "id"),
                "gun_id", i(t[2], "gun_id"), "car_id", c.i("car_id"), "order_status", 1, "is_full", c.i("is_full") == 2 ? 2 : 1,
                "recharge_price", c.s("recharge_price"), "discounts_type", c.i("discounts_type"), "discounts_id", c.i("discounts_id"),
                "start_at", System.currentTimeMillis(), "start_soc", i(t[2], "soc"), "is_comment", 0, "hang_price", "0.00",
                "start_time", now(), "create_time", now(), "end_time", "", "close_time", ""));
        t[2].addProperty("status", 2);
        JsonObject r = ok("下单成功", i(order, "id"));
        r.addProperty("order_number", number);
        return r;
    }

    JsonObject order(Call c, int id) {
        JsonObject u = c.user();
        JsonObject o = st.find("orders", "id", id);
        need(o != null && is(o, "uid", i(u, "id")), "订单不存在");
        return o;
    }

    /** An order as the order list, home strip and order screen read it; a charging order's figures grow with the time charged. */
    JsonObject orderView(JsonObject order) {
        JsonObject v = order.deepCopy();
        JsonObject[] t = gun(i(order, "power_id"), i(order, "pole_id"), i(order, "gun_id"));
        if (t != null) {
            v.addProperty("power_title", s(t[0], "title"));
            v.addProperty("pole_number", s(t[1], "number"));
            v.addProperty("gun_number", s(t[2], "gun_number"));
            v.addProperty("terminal_number", s(t[1], "number") + s(t[2], "gun_number"));
            v.addProperty("pole_type", i(t[1], "type"));
        }
        JsonObject car = st.find("cars", "id", i(order, "car_id"));
        if (car != null) for (String k : new String[]{"car_number", "car_brand", "car_model"}) v.addProperty(k, s(car, k));
        if (i(order, "order_status") <= 2 && t != null) {
            long seconds = (System.currentTimeMillis() - order.get("start_at").getAsLong()) / 1000;
            double kw = i(t[1], "capacity") * 0.9, degree = kw * seconds / 3600;
            JsonObject price = t[0].getAsJsonArray("prices").get(period(t[0].getAsJsonArray("prices"))).getAsJsonObject();
            v.addProperty("long_time", String.valueOf(seconds));
            v.addProperty("degree", money(degree));
            v.addProperty("price", s(price, "price"));
            v.addProperty("total_price", money(degree * (d(price, "price") + d(price, "server_price"))));
            v.addProperty("pay_price", s(v, "total_price"));
            v.addProperty("soc", Math.min(i(t[1], "proportion"), i(order, "start_soc") + (int) (seconds / 60)));
            v.addProperty("voltage", s(t[1], "max_voltage"));
            v.addProperty("electricity", money(kw * 1000 / Math.max(1, d(t[1], "max_voltage"))));
        }
        v.remove("start_at");
        v.remove("start_soc");
        return v;
    }

    JsonObject orders(Call c) {
        JsonObject u = c.user();
        int filter = c.i("order_status");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : newest(st.where("orders", "uid", i(u, "id")))) {
            int s = i(o, "order_status");
            if (filter == 0 || filter == s || (filter == 2 && s == 1) || (filter == 10 && s <= 3)) rows.add(orderView(st.find("orders", "id", i(o, "id"))));
        }
        return ok(c.page(rows));
    }

    // ---- invoices ----

    boolean invoiced(int orderId) {
        return !st.where("invoices", inv -> inv.getAsJsonArray("order_ids").contains(el(orderId))).isEmpty();
    }

    JsonObject invoices(Call c) {
        JsonObject u = c.user();
        int type = c.i("type");
        List<JsonObject> rows = new ArrayList<>();
        if (type == 1) {
            for (JsonObject o : newest(st.where("orders", o -> is(o, "uid", i(u, "id")) && i(o, "order_status") == 4 && !invoiced(i(o, "id"))))) {
                JsonObject v = pick(orderView(o), "id", "order_number", "pay_price", "total_price", "close_time", "power_title");
                rows.add(v);
            }
        } else {
            for (JsonObject inv : newest(st.where("invoices", "uid", i(u, "id")))) {
                if ((type == 3) != (i(inv, "check_status") == 2)) continue;
                JsonObject v = pick(inv, "id", "total_price", "type_title", "create_time", "content", "check_status", "wuliu_number", "remark");
                JsonObject first = st.find("orders", "id", inv.getAsJsonArray("order_ids").get(0).getAsInt());
                v.addProperty("order_number", s(first, "order_number"));
                v.addProperty("pay_price", s(inv, "total_price"));
                rows.add(v);
            }
        }
        return ok(arr(rows));
    }

    JsonObject addInvoice(Call c) {
        JsonObject u = c.user();
        JsonObject inv = null;
        if (c.has("id")) {
            inv = st.find("invoices", "id", c.i("id"));
            need(inv != null && is(inv, "uid", i(u, "id")) && i(inv, "check_status") == 3, "发票申请不存在或不能修改");
        }
        need(!c.s("contact").trim().isEmpty(), "请输入发票抬头");
        int kind = c.i("type_invoice") == 2 ? 2 : 1;
        if (kind == 1) need(c.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "请输入正确的邮箱");
        else need(!c.s("nickname").isEmpty() && c.s("mobile").matches("1\\d{10}") && !c.s("address").isEmpty(), "请填写完整的收件信息");
        if (inv == null) {
            JsonArray ids = new JsonArray();
            double total = 0;
            for (String id : c.s("order_info").split(",")) {
                JsonObject o = st.find("orders", "id", id.trim().isEmpty() ? -1 : Integer.parseInt(id.trim()));
                need(o != null && is(o, "uid", i(u, "id")) && i(o, "order_status") == 4 && !invoiced(i(o, "id")), "订单不存在或已开票");
                ids.add(i(o, "id"));
                total += d(o, "pay_price");
            }
            inv = st.add("invoices", o("uid", i(u, "id"), "order_ids", ids, "total_price", money(total), "content", "充电服务费",
                    "wuliu_number", "", "create_time", now()));
        }
        for (String k : new String[]{"look_type", "contact", "email", "duty_paragraph", "nickname", "mobile", "address", "province_id", "city_id", "area_id"})
            if (c.in.has(k)) inv.add(k, c.in.get(k).deepCopy());
        inv.addProperty("type_invoice", kind);
        inv.addProperty("type_title", kind == 1 ? "电子发票" : "纸质发票");
        inv.addProperty("check_status", 1);
        inv.addProperty("remark", "");
        return ok("提交成功，等待审核", null);
    }

    JsonObject invoiceDetails(Call c) {
        JsonObject u = c.user();
        JsonObject inv = st.find("invoices", "id", c.i("id"));
        need(inv != null && is(inv, "uid", i(u, "id")), "发票申请不存在");
        JsonObject v = pick(inv, "nickname", "mobile", "address", "province_id", "city_id", "area_id", "email", "look_type", "contact",
                "duty_paragraph", "total_price");
        v.addProperty("type", i(inv, "type_invoice"));
        v.addProperty("area", String.join(" ", regionNames(i(inv, "province_id"), i(inv, "city_id"), i(inv, "area_id"))));
        return ok(v);
    }

    // ---- news ----

    JsonObject newsRow(JsonObject n) {
        return pick(n, "id", "title", "icon", "browse_num", "create_time", "category_id");
    }

    JsonObject news(Call c) {
        String title = c.s("title").trim();
        keyword(c.userOrNull(), 1, title);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : newest(st.where("news", x -> true)))
            if ((!c.has("category_id") || c.i("category_id") == 0 || is(n, "category_id", c.i("category_id"))) && s(n, "title").contains(title))
                rows.add(newsRow(n));
        return ok(c.page(rows));
    }

    JsonObject newsInfo(Call c) {
        JsonObject u = c.userOrNull();
        JsonObject n = found(st.find("news", "id", c.i("id")), "资讯不存在");
        n.addProperty("browse_num", i(n, "browse_num") + 1);
        JsonObject v = pick(n, "id", "title", "create_time", "content", "browse_num", "category_id", "icon");
        v.addProperty("category_name", String.valueOf(typeName("4", i(n, "category_id"))));
        v.addProperty("comment_num", st.where("comments", o -> is(o, "comment_type", 2) && is(o, "information_id", i(n, "id"))).size());
        v.addProperty("fabulous_num", count(2, i(n, "id")));
        v.addProperty("is_fabulous", footprint(u, 2, i(n, "id")) ? 1 : 0);
        v.addProperty("is_collection", footprint(u, 3, i(n, "id")) ? 1 : 0);
        return ok(v);
    }
}
