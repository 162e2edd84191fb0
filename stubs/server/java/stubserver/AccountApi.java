// Stands in for the app's backend: sign-in, the user centre, wallet, cars, bank cards, coupons, messages and feedback.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.Store.Call;

import static stubserver.Store.*;

class AccountApi extends Api {
    AccountApi(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Endpoint> t) {
        t.put("Account/yzm", this::yzm);
        t.put("Account/mobile_login", this::mobileLogin);
        t.put("Account/get_mobile", this::getMobile);
        t.put("Account/account_login", this::accountLogin);
        t.put("Account/wx_login", this::wxLogin);
        t.put("Account/three_mobile", this::threeMobile);
        t.put("Account/three_unbound", c -> {
            JsonObject u = c.user();
            need(!s(u, "unionid").isEmpty(), "未绑定微信");
            u.addProperty("unionid", "");
            return ok("解绑成功", null);
        });
        t.put("Account/auth_info", c -> {
            JsonObject pages = st.db.getAsJsonObject("pages");
            return ok(pages.has(c.s("type")) ? o("content", pages.get(c.s("type"))) : null);
        });
        t.put("Account/get_type", c -> ok(st.db.getAsJsonObject("types").has(c.s("type"))
                ? st.db.getAsJsonObject("types").get(c.s("type")).deepCopy() : new JsonArray()));
        // Reads no file from the request and stores no image; each upload just receives the next
        // numbered image URL under st.base.
        t.put("Common/upload", c -> {
            JsonObject up = st.add("uploads", o("url", st.base + "/img/upload-" + (st.list("uploads").size() + 1) + ".png"));
            return o("code", 1, "msg", "上传成功", "data", up.deepCopy());
        });
        t.put("Member/index", this::memberIndex);
        t.put("Member/edit_user", this::editUser);
        t.put("Member/car_list", c -> ok(arr(cars(c.user()))));
        t.put("Member/car_details", c -> ok(car(c)));
        t.put("Member/add_car", this::addCar);
        t.put("Member/del_car", c -> {
            st.list("cars").remove(car(c));
            return ok("删除成功", null);
        });
        t.put("Member/add_online_order", this::addTopup);
        t.put("Member/online_order_pay_status", this::payStatus);
        t.put("Pay/topup_pay", this::topupPay);
        t.put("Member/flowater_list", c -> ok(c.page(newest(st.where("bills", "uid", i(c.user(), "id"))))));
        t.put("Member/bank_list", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : st.where("banks", "uid", i(c.user(), "id"))) rows.add(bankView(b));
            return ok(arr(rows));
        });
        t.put("Member/bank_type", c -> ok(st.list("bank_types").deepCopy()));
        t.put("Member/add_bank", this::addBank);
        t.put("Member/bank_details", c -> {
            JsonObject b = bank(c), v = bankView(b);
            v.addProperty("card_number", s(b, "card_number")); // the edit form sends it back
            return ok(v);
        });
        t.put("Member/del_bank", c -> {
            st.list("banks").remove(bank(c));
            return ok("删除成功", null);
        });
        t.put("Member/apply_refund", this::applyRefund);
        t.put("member/coupon_list", c -> ok(c.page(coupons(c.user(), c.i("status")))));
        t.put("member/order_coupon_list", c -> {
            JsonObject u = c.user();
            List<JsonObject> usable = coupons(u, 1), other = new ArrayList<>(coupons(u, 2));
            other.addAll(coupons(u, 3));
            JsonObject r = ok(c.page(c.i("type") == 1 ? usable : other));
            r.add("use_num", o("in_use_num", usable.size(), "no_use_num", other.size()));
            return r;
        });
        t.put("member/help", c -> ok(arr(st.where("help", "category_id", c.i("category_id")))));
        t.put("Member/message_list", this::messages);
        t.put("Member/edit_message", c -> {
            JsonObject u = c.user();
            JsonObject m = found(st.find("messages", "id", c.i("id")), "消息不存在");
            if (!m.has("read_by")) m.add("read_by", new JsonArray());
            m.getAsJsonArray("read_by").add(i(u, "id"));
            return ok(null);
        });
        t.put("Member/score_list", c -> ok(st.list("score_levels").deepCopy()));
        t.put("Member/score_record", c -> ok(c.page(newest(st.where("score_records", "uid", i(c.user(), "id"))))));
        t.put("Member/add_feedback", c -> {
            JsonObject u = c.user();
            need(!c.s("content").trim().isEmpty(), "请输入反馈内容");
            need(typeName("3", c.i("category_id")) != null, "请选择反馈类型");
            st.add("feedbacks", o("uid", i(u, "id"), "category_id", c.i("category_id"), "content", c.s("content"),
                    "create_time", now(), "replies", new JsonArray()));
            return ok("提交成功", null);
        });
        t.put("Member/feedback_list", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : newest(st.where("feedbacks", "uid", i(c.user(), "id"))))
                rows.add(o("id", i(f, "id"), "category_id", typeName("3", i(f, "category_id")), "content", s(f, "content"),
                        "create_time", s(f, "create_time")));
            return ok(c.page(rows));
        });
        t.put("Member/feedback_info", this::feedbackInfo);
        t.put("Member/reply_feedback", c -> {
            JsonObject u = c.user();
            JsonObject f = found(feedback(c, u), "反馈不存在");
            need(!c.s("content").trim().isEmpty(), "请输入回复内容");
            f.getAsJsonArray("replies").add(o("uid", i(u, "id"), "content", c.s("content"), "create_time", now()));
            return ok("回复成功", null);
        });
    }

    // ---- sign-in ----

    JsonObject yzm(Call c) {
        String mobile = c.s("mobile");
        need(mobile.matches("1\\d{10}"), "请输入正确的手机号");
        if (c.i("type") == 2) need(st.userByMobile(mobile) == null, "该手机号已注册");
        // Only records the code in smsSent for checkSms to compare against; no text message is
        // sent, whereas a real sign-in service delivers the code to the phone.
        st.smsSent.put(mobile, String.format("%06d", new java.util.Random().nextInt(1000000)));
        return ok("验证码已发送", null);
    }

    JsonObject mobileLogin(Call c) {
        String mobile = c.s("mobile");
        need(mobile.matches("1\\d{10}"), "请输入正确的手机号");
        if (c.i("type") == 2) need(st.oneTap.contains(mobile), "本机号码校验失败，请使用验证码登录");
        else checkSms(mobile, c.s("yzm"));
        JsonObject u = st.userByMobile(mobile);
        if (u == null) u = st.add("users", o("mobile", mobile, "password", "", "nickname", "用户" + mobile.substring(7),
                "head_icon", "", "user_type", 1, "balance", "0.00", "unionid", "", "wx_openid", "", "status", 1, "remark", ""));
        need(i(u, "status") == 1, "账号已被停用，请联系管理员");
        return ok("登录成功", st.session(u, st.signIn(u)));
    }

    JsonObject getMobile(Call c) {
        String token = c.s("mobile_token");
        need(!token.isEmpty(), "本机号码获取失败");
        // No carrier lookup takes place: the number is the first run of 1 followed by ten digits
        // found in the token, or the stored sim_mobile when there is none. That number is then
        // accepted by mobile_login type 2 and by three_mobile.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("1\\d{10}").matcher(token);
        String mobile = m.find() ? m.group() : s(st.db, "sim_mobile");
        st.oneTap.add(mobile);
        return ok(mobile);
    }

    JsonObject accountLogin(Call c) {
        JsonObject u = st.userByMobile(c.s("account"));
        need(u != null, "账号不存在");
        need(!s(u, "password").isEmpty() && s(u, "password").equals(c.s("password")), "账号或密码错误");
        // a stopped account: the app offers to call its administrator, whose number is data
        if (i(u, "status") != 1) throw new Refusal(299, "账号已被停用，请联系管理员", s(u.getAsJsonObject("company_info"), "mobile"));
        return ok("登录成功", st.session(u, st.signIn(u)));
    }

    JsonObject wxLogin(Call c) {
        String unionid = c.s("unionid");
        need(!unionid.isEmpty(), "微信授权失败");
        JsonObject u = st.find("users", "unionid", unionid);
        if (u == null) u = st.add("users", o("mobile", "", "password", "", "nickname", c.s("nickname"), "head_icon", c.s("wx_headimg"),
                "user_type", 1, "balance", "0.00", "unionid", unionid, "wx_openid", c.s("wx_openid"), "status", 1, "remark", ""));
        need(i(u, "status") == 1, "账号已被停用，请联系管理员");
        JsonObject data = st.session(u, st.signIn(u));
        data.addProperty("is_bang", s(u, "mobile").isEmpty() ? 2 : 1);
        return ok("登录成功", data);
    }

    /** Binds a phone to the WeChat account signed in by wx_login; an existing phone account takes over the WeChat binding. */
    JsonObject threeMobile(Call c) {
        JsonObject wx = c.user();
        String mobile = c.s("mobile");
        need(mobile.matches("1\\d{10}"), "请输入正确的手机号");
        if (c.in.has("yzm")) checkSms(mobile, c.s("yzm"));
        else need(st.oneTap.contains(mobile), "本机号码校验失败");
        JsonObject u = st.userByMobile(mobile);
        if (u == null) {
            u = wx;
            u.addProperty("mobile", mobile);
        } else if (u != wx) {
            need(s(u, "unionid").isEmpty(), "该手机号已绑定其他微信");
            u.addProperty("unionid", s(wx, "unionid"));
            u.addProperty("wx_openid", s(wx, "wx_openid"));
            st.list("users").remove(wx);
            st.sessions.values().removeIf(id -> id == i(wx, "id"));
        }
        return ok("绑定成功", st.session(u, st.signIn(u)));
    }

    // ---- user centre ----

    JsonObject memberIndex(Call c) {
        JsonObject u = c.user();
        JsonObject info = pick(u, "id", "nickname", "mobile", "head_icon", "balance", "unionid", "wx_openid", "user_type", "remark");
        info.addProperty("password", s(u, "password").isEmpty() ? "" : "******");
        JsonObject data = st.db.getAsJsonObject("service").deepCopy();
        data.addProperty("is_car", cars(u).isEmpty() ? 0 : 1);
        data.addProperty("coupon_num", coupons(u, 1).size());
        data.add("userinfo", info);
        if (u.has("score_info")) data.add("score_info", u.get("score_info").deepCopy());
        if (u.has("company_info")) data.add("company_info", u.get("company_info").deepCopy());
        return ok(data);
    }

    JsonObject editUser(Call c) {
        JsonObject u = c.user();
        switch (c.i("type")) {
            case 1:
                if (c.in.has("head_icon")) {
                    u.addProperty("head_icon", s(found(st.find("uploads", "id", c.i("head_icon")), "图片不存在"), "url"));
                } else if (c.in.has("unionid")) {
                    need(!c.s("unionid").isEmpty(), "微信授权失败");
                    JsonObject other = st.find("users", "unionid", c.s("unionid"));
                    need(other == null || other == u, "该微信已绑定其他账号");
                    u.addProperty("unionid", c.s("unionid"));
                    if (s(u, "head_icon").isEmpty()) u.addProperty("head_icon", c.s("wx_headimg"));
                } else {
                    need(!c.s("nickname").trim().isEmpty(), "请输入昵称");
                    u.addProperty("nickname", c.s("nickname").trim());
                }
                break;
            case 2:
                need(c.s("mobile").matches("1\\d{10}"), "请输入正确的手机号");
                need(st.userByMobile(c.s("mobile")) == null, "该手机号已注册");
                checkSms(c.s("mobile"), c.s("yzm"));
                u.addProperty("mobile", c.s("mobile"));
                break;
            case 3:
                need(c.s("password").length() >= 6, "密码至少6位");
                need(c.s("password").equals(c.s("con_password")), "两次输入的密码不一致");
                checkSms(s(u, "mobile"), c.s("yzm"));
                u.addProperty("password", c.s("password"));
                break;
            default:
                need(false, "参数错误");
        }
        return ok("修改成功", null);
    }

    List<JsonObject> cars(JsonObject u) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject car : st.where("cars", "uid", i(u, "id")))
            rows.add(pick(car, "id", "car_number", "car_brand", "car_model", "is_default"));
        return rows;
    }

    JsonObject car(Call c) {
        JsonObject u = c.user();
        JsonObject car = st.find("cars", "id", c.i("car_id"));
        need(car != null && is(car, "uid", i(u, "id")), "车辆不存在");
        return car;
    }

    JsonObject addCar(Call c) {
        JsonObject u = c.user();
        need(i(u, "user_type") == 1, "企业账号不能添加车辆");
        String number = c.s("car_number").trim().toUpperCase(Locale.ROOT);
        need(number.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}"), "请输入正确的车牌号");
        JsonObject car = c.has("id") ? st.find("cars", "id", c.i("id")) : null;
        need(!c.has("id") || (car != null && is(car, "uid", i(u, "id"))), "车辆不存在");
        JsonObject same = st.find("cars", "car_number", number);
        need(same == null || same == car, "该车牌已被绑定");
        if (car == null) car = st.add("cars", o("uid", i(u, "id"), "car_brand", "", "car_model", ""));
        if (c.i("is_default") == 2)
            for (JsonObject other : st.where("cars", "uid", i(u, "id"))) other.addProperty("is_default", 1);
        car.addProperty("car_number", number);
        car.addProperty("is_default", c.i("is_default") == 2 ? 2 : 1);
        return ok("保存成功", o("id", i(car, "id")));
    }

    // ---- wallet ----

    JsonObject addTopup(Call c) {
        JsonObject u = c.user();
        need(i(u, "user_type") == 1, "企业账户请联系管理员充值");
        need(c.d("price") > 0, "请输入正确的充值金额");
        need(c.i("mallbook_type") == 1 || c.i("mallbook_type") == 2, "请选择支付方式");
        int id = st.list("topups").size() + 1;
        String number = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + id;
        JsonObject order = o("order_id", String.valueOf(id), "order_number", number, "uid", i(u, "id"), "price", money(c.d("price")),
                "mallbook_type", c.i("mallbook_type"), "pay_status", 0, "credited", false, "create_time", now());
        st.list("topups").add(order);
        JsonObject r = ok(o("order_number", number, "order_id", id));
        JsonObject mb = st.db.getAsJsonObject("mallbook").deepCopy();
        mb.addProperty("merOrderId", number);
        mb.addProperty("date", number.substring(2, 16));
        mb.addProperty("params", o("amount", money(c.d("price")), "subject", "余额充值").toString());
        mb.addProperty("sign", sign(mb));
        r.add("mallbook", mb);
        return r;
    }

    /** The gateway's check value over the order fields (StubServer's gateway refuses a request whose sign differs). */
    static String sign(JsonObject mb) {
        return Integer.toHexString((s(mb, "merOrderId") + s(mb, "merchantNo") + s(mb, "date") + s(mb, "params")).hashCode());
    }

    JsonObject payStatus(Call c) {
        JsonObject order = found(st.find("topups", "order_id", c.s("order_id")), "订单不存在");
        settle();
        if (i(order, "pay_status") == 0) c.delay = 1000; // the app asks again at once while unpaid
        return ok(i(order, "pay_status"));
    }

    JsonObject topupPay(Call c) {
        JsonObject u = c.user();
        JsonObject order = found(st.find("topups", "order_number", c.s("order_number")), "订单不存在");
        need(is(order, "uid", i(u, "id")) && i(order, "pay_status") == 0, "订单状态错误");
        String pay = "order_number=" + s(order, "order_number") + "&total_amount=" + s(order, "price");
        return ok(c.i("pay_type") == 1 ? o("data", pay) : pay);
    }

    /** Credits top-ups whose pay_status was set to 1 (by a test; this server never sets it). */
    void settle() {
        for (JsonObject t : st.where("topups", o -> i(o, "pay_status") == 1 && !o.get("credited").getAsBoolean())) {
            t.addProperty("credited", true);
            JsonObject u = st.find("users", "id", i(t, "uid"));
            u.addProperty("balance", money(d(u, "balance") + d(t, "price")));
            st.add("bills", o("uid", i(u, "id"), "title", "余额充值", "remark", i(t, "mallbook_type") == 1 ? "微信充值" : "支付宝充值",
                    "type", 1, "pay_price", s(t, "price"), "create_time", now()));
        }
    }

    JsonObject bank(Call c) {
        JsonObject u = c.user();
        JsonObject b = st.find("banks", "id", c.i(c.in.has("bank_id") ? "bank_id" : "id"));
        need(b != null && is(b, "uid", i(u, "id")), "银行卡不存在");
        return b;
    }

    JsonObject bankView(JsonObject b) {
        JsonObject v = pick(b, "id", "bank_id", "cardholder", "branch_name", "province_id", "city_id", "area_id", "is_default");
        JsonObject type = st.find("bank_types", "id", i(b, "bank_id"));
        String n = s(b, "card_number");
        v.addProperty("card_number", "**** **** **** " + n.substring(n.length() - 4));
        v.addProperty("bank_name", s(type, "title"));
        v.addProperty("icon", s(type, "icon"));
        v.addProperty("open_address", String.join(" ", regionNames(i(b, "province_id"), i(b, "city_id"), i(b, "area_id"))));
        return v;
    }

    JsonObject addBank(Call c) {
        JsonObject u = c.user();
        JsonObject card = c.has("id") ? st.find("banks", "id", c.i("id")) : null; // "bank_id" here is the bank type
        need(!c.has("id") || (card != null && is(card, "uid", i(u, "id"))), "银行卡不存在");
        if (card == null || c.in.has("card_number")) {
            need(st.find("bank_types", "id", c.i("bank_id")) != null, "请选择银行");
            need(!c.s("cardholder").trim().isEmpty(), "请输入持卡人姓名");
            need(c.s("card_number").replace(" ", "").matches("\\d{16,19}"), "请输入正确的银行卡号");
            need(!regionNames(c.i("province_id"), c.i("city_id"), c.i("area_id")).isEmpty(), "请选择开户地区");
            need(!c.s("branch_name").trim().isEmpty(), "请输入开户支行");
            if (card == null) card = st.add("banks", o("uid", i(u, "id")));
            for (String k : new String[]{"bank_id", "province_id", "city_id", "area_id"}) card.addProperty(k, c.i(k));
            card.addProperty("cardholder", c.s("cardholder").trim());
            card.addProperty("card_number", c.s("card_number").replace(" ", ""));
            card.addProperty("branch_name", c.s("branch_name").trim());
        }
        if (c.i("is_default") == 2)
            for (JsonObject other : st.where("banks", "uid", i(u, "id"))) other.addProperty("is_default", 1);
        card.addProperty("is_default", c.i("is_default") == 2 ? 2 : 1);
        return ok("保存成功", null);
    }

    JsonObject applyRefund(Call c) {
        JsonObject u = c.user();
        JsonObject card = bank(c);
        double amount = c.d("tk_price");
        need(amount > 0, "请输入退款金额");
        need(amount <= d(u, "balance") + 1e-9, "退款金额不能大于余额");
        need(st.where("orders", o -> is(o, "uid", i(u, "id")) && i(o, "order_status") <= 3).isEmpty(), "您有未完成的订单，暂不能退款");
        u.addProperty("balance", money(d(u, "balance") - amount));
        st.add("bills", o("uid", i(u, "id"), "title", "余额退款", "remark", s(st.find("bank_types", "id", i(card, "bank_id")), "title"),
                "type", 2, "pay_price", money(amount), "create_time", now()));
        return ok("退款申请已提交，预计1-3个工作日到账", null);
    }

    /** The user's coupons with this status (1 unused, 2 used, 3 expired); an unused coupon past its end date counts as expired. */
    List<JsonObject> coupons(JsonObject u, int status) {
        String today = now().substring(0, 10);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject cp : st.where("coupons", "uid", i(u, "id"))) {
            JsonObject v = pick(cp, "id", "name", "end_time", "discount_price", "status");
            if (i(cp, "status") == 1 && s(cp, "end_time").compareTo(today) < 0) v.addProperty("status", 3);
            if (i(v, "status") == status) rows.add(v);
        }
        return rows;
    }

    JsonObject messages(Call c) {
        int uid = i(c.user(), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : newest(st.where("messages", o -> is(o, "uid", 0) || is(o, "uid", uid)))) {
            JsonObject v = pick(m, "id", "title", "content", "create_time");
            v.addProperty("look", m.has("read_by") && m.getAsJsonArray("read_by").contains(el(uid)) ? 1 : 0);
            v.addProperty("status", 0);
            rows.add(v);
        }
        return ok(c.page(rows));
    }

    JsonObject feedback(Call c, JsonObject u) {
        JsonObject f = st.find("feedbacks", "id", c.i("id"));
        return f != null && is(f, "uid", i(u, "id")) ? f : null;
    }

    JsonObject feedbackInfo(Call c) {
        JsonObject u = c.user();
        JsonObject f = found(feedback(c, u), "反馈不存在");
        Map<String, JsonArray> byDay = new LinkedHashMap<>();
        for (JsonElement e : f.getAsJsonArray("replies")) {
            JsonObject r = e.getAsJsonObject();
            boolean mine = i(r, "uid") != 0;
            byDay.computeIfAbsent(s(r, "create_time").substring(0, 10), k -> new JsonArray())
                    .add(o("uid", i(r, "uid"), "content", s(r, "content"), "head_icon", mine ? s(u, "head_icon") : s(st.db, "admin_head")));
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonArray> e : byDay.entrySet()) list.add(o("show_time", e.getKey(), "son_list", e.getValue()));
        return ok(o("info", o("create_time", s(f, "create_time"), "content", s(f, "content"), "head_icon", s(u, "head_icon")), "list", arr(list)));
    }

    /** Copies of the rows, newest (highest id) first. */
    static List<JsonObject> newest(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) out.add(r.deepCopy());
        out.sort((a, b) -> i(b, "id") - i(a, "id"));
        return out;
    }
}
