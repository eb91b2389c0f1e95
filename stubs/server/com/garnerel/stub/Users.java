// Stand-in for the content server's user side (media.example/wxapp/get.ashx user types): users by
// device, VIP level and expiry, redeem codes, purchase history and pay orders (made, never paid),
// kept in memory from stubs/data/users.json; StubServer.reset() reloads it.
package com.garnerel.stub;

import static com.garnerel.stub.StubServer.err;
import static com.garnerel.stub.StubServer.intOf;
import static com.garnerel.stub.StubServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

final class Users {
    private static JSONObject state;
    private static int orders;

    private Users() {}

    static synchronized void load() {
        state = StubServer.readData("users.json");
        orders = state.getJSONArray("orders").size();
    }

    /** Adds the users, codes and purchases of a JSON object shaped like users.json to the state. */
    static synchronized void add(String json) {
        JSONObject more = JSON.parseObject(json);
        for (String key : new String[]{"users", "codes", "purchases"})
            if (more.containsKey(key)) state.getJSONArray(key).addAll(more.getJSONArray(key));
    }

    private static JSONObject byKey(String key, Object value) {
        JSONArray users = state.getJSONArray("users");
        for (int i = 0; i < users.size(); i++)
            if (String.valueOf(value).equals(users.getJSONObject(i).getString(key))) return users.getJSONObject(i);
        return null;
    }

    /** The user as the app stores it (Global.PutUser reads "data"). */
    private static JSONObject answer(JSONObject u) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[]{"user_id", "level", "vip_end", "reg", "tag"}) v.put(k, JSON.parse(JSON.toJSONString(u.get(k))));
        return ok().fluentPut("data", v);
    }

    private static JSONObject noUser() {
        return err(1003, "用户不存在");
    }

    /** uid > 0: that user; uid 0 with dev: the device's user, made on first sight. */
    static synchronized JSONObject androidUser(Map<String, String> q) {
        int uid = intOf(q, "uid");
        String dev = q.getOrDefault("dev", "");
        JSONObject u = uid > 0 ? byKey("user_id", uid) : null;
        if (u == null && uid == 0 && !dev.isEmpty()) {
            u = byKey("dev", dev);
            if (u == null) {
                int id = state.getIntValue("next_id");
                state.put("next_id", id + 1);
                u = new JSONObject(true).fluentPut("user_id", id).fluentPut("dev", dev).fluentPut("level", 0)
                        .fluentPut("vip_end", "").fluentPut("reg", today()).fluentPut("tag", new JSONArray());
                state.getJSONArray("users").add(u);
            }
        }
        return u == null ? noUser() : answer(u);
    }

    /** An 8-character code, valid once: a VIP product extends VIP, a bundle code unlocks that book. */
    static synchronized JSONObject redeem(Map<String, String> q) {
        JSONObject u = byKey("user_id", intOf(q, "uid"));
        if (u == null) return noUser();
        JSONObject code = null;
        JSONArray codes = state.getJSONArray("codes");
        for (int i = 0; i < codes.size(); i++)
            if (codes.getJSONObject(i).getString("code").equals(q.get("code"))) code = codes.getJSONObject(i);
        if (code == null) return err(1001, "兑换码无效");
        if (code.containsKey("used_by")) return err(1002, "兑换码已被使用");
        if (code.containsKey("bundle")) {
            int bundle = code.getIntValue("bundle");
            JSONArray tags = u.getJSONArray("tag");
            boolean has = false;
            for (int i = 0; i < tags.size(); i++) has |= tags.getJSONObject(i).getIntValue("bundle") == bundle;
            if (!has) tags.add(new JSONObject(true).fluentPut("bundle", bundle).fluentPut("date", today()));
            history(u, "兑换码 " + code.getString("code"), 0, today(), "");
        } else {
            JSONObject p = product(code.getString("product"));
            String start = today().compareTo(u.getString("vip_end")) > 0 ? today() : u.getString("vip_end");
            String end = LocalDate.parse(start).plusDays(p.getIntValue("days")).toString();
            u.put("level", u.getIntValue("level") | 1);
            u.put("vip_end", end);
            history(u, "兑换码 " + code.getString("code"), 0, start, end);
        }
        code.put("used_by", u.getIntValue("user_id"));
        code.put("used", today());
        return answer(u);
    }

    private static void history(JSONObject u, String name, int amount, String start, String end) {
        state.getJSONArray("purchases").add(new JSONObject(true).fluentPut("uid", u.getIntValue("user_id")).fluentPut("name", name)
                .fluentPut("amount", amount).fluentPut("start", start).fluentPut("end", end).fluentPut("date", today()));
    }

    /** The user's purchases and redemptions as fields + rows (mylistActivity joins them). */
    static synchronized JSONObject purchases(Map<String, String> q) {
        int uid = intOf(q, "uid");
        if (byKey("user_id", uid) == null) return noUser();
        String[] fields = {"id", "name", "amount", "start", "end", "date"};
        JSONArray rows = new JSONArray();
        JSONArray all = state.getJSONArray("purchases");
        for (int i = 0; i < all.size(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getIntValue("uid") != uid) continue;
            JSONArray row = new JSONArray();
            row.add(i + 1);
            for (int j = 1; j < fields.length; j++) row.add(p.get(fields[j]));
            rows.add(row);
        }
        return ok().fluentPut("fields", fields).fluentPut("data", rows);
    }

    private static JSONObject product(String name) {
        JSONArray products = state.getJSONArray("products");
        for (int i = 0; i < products.size(); i++)
            if (products.getJSONObject(i).getString("name").equals(name)) return products.getJSONObject(i);
        return null;
    }

    /** The products on sale (index page "Sales"): name, title in lang, price, days. */
    static synchronized JSONArray sales(String lang) {
        JSONArray r = new JSONArray();
        JSONArray products = state.getJSONArray("products");
        for (int i = 0; i < products.size(); i++) {
            JSONObject p = products.getJSONObject(i);
            r.add(new JSONObject(true).fluentPut("name", p.getString("name")).fluentPut("title", p.getJSONObject("title").getString(lang))
                    .fluentPut("price", p.getIntValue("price")).fluentPut("days", p.getIntValue("days")));
        }
        return r;
    }

    /** type=pay: product "<prefix>.vipN" or "<prefix>.content" with bundle; makes an unpaid order. */
    static synchronized JSONObject pay(Map<String, String> q) {
        JSONObject u = byKey("user_id", intOf(q, "uid"));
        if (u == null) return noUser();
        String product = q.getOrDefault("product", "");
        product = product.substring(product.lastIndexOf('.') + 1);
        int bundle = q.containsKey("bundle") ? intOf(q, "bundle") : -1;
        int amount;
        if (product.equals("content")) {
            JSONObject book = Content.book(bundle);
            if (book == null || book.getIntValue("price") <= 0) return err(1006, "该内容无需购买");
            amount = book.getIntValue("price");
        } else {
            JSONObject p = product(product);
            if (p == null) return err(1005, "无效的商品");
            amount = p.getIntValue("price");
        }
        orders++;
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        JSONObject order = new JSONObject(true).fluentPut("order_id", "SO" + now + String.format("%04d", orders))
                .fluentPut("prepay_id", "wx" + now + String.format("%010d", orders)).fluentPut("uid", u.getIntValue("user_id"))
                .fluentPut("product", product).fluentPut("bundle", bundle).fluentPut("amount", amount).fluentPut("paid", false);
        state.getJSONArray("orders").add(order);
        return ok().fluentPut("order_id", order.get("order_id")).fluentPut("prepay_id", order.get("prepay_id"))
                .fluentPut("product", product).fluentPut("amount", amount);
    }

    private static String today() {
        return LocalDate.now().toString();
    }
}
