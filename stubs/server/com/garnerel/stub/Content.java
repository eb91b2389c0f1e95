// Stand-in for the content server's reading side (media.example/wxapp/get.ashx content types and
// showpdf.aspx): books, units, lines, dictation items, words and the daily page, answered from
// stubs/data/content.json and stubs/data/words.json in the language the request names.
package com.garnerel.stub;

import static com.garnerel.stub.StubServer.err;
import static com.garnerel.stub.StubServer.intOf;
import static com.garnerel.stub.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;

final class Content {
    static final String[] FIELDS = {"id", "class", "name", "ename", "image", "info", "price", "tag", "app",
            "units", "times", "dict", "date", "flag", "mins"};
    private static volatile JSONObject data;
    private static volatile JSONObject dicts;

    private Content() {}

    static void load() {
        data = StubServer.readData("content.json");
        dicts = StubServer.readData("words.json").getJSONObject("dicts");
    }

    /** lang 1, 2, 3 (Global.myLang) = simplified, traditional, English. */
    static String langOf(int lang) {
        return lang == 2 ? "tw" : lang == 3 ? "en" : "cn";
    }

    /** func 10, 11, 12 (iUrls.MyBundleAppId) name the same languages. */
    private static String langOfFunc(Map<String, String> q) {
        return langOf(intOf(q, "func") - 9);
    }

    static JSONArray books() {
        return data.getJSONArray("books");
    }

    static JSONObject book(int id) {
        for (int i = 0; i < books().size(); i++)
            if (books().getJSONObject(i).getIntValue("id") == id) return books().getJSONObject(i);
        return null;
    }

    private static JSONObject unit(Map<String, String> q) {
        JSONObject book = book(intOf(q, "bundle"));
        if (book == null) return null;
        JSONArray units = book.getJSONArray("units");
        for (int i = 0; i < units.size(); i++)
            if (units.getJSONObject(i).getIntValue("cid") == intOf(q, "class")) return units.getJSONObject(i);
        return null;
    }

    /** A copy of o with the per-language object under field replaced by its text in lang. */
    private static JSONObject local(JSONObject o, String field, String lang) {
        JSONObject c = new JSONObject(true);
        c.putAll(o);
        c.put(field, o.getJSONObject(field).getString(lang));
        return c;
    }

    private static JSONArray local(JSONArray a, String field, String lang) {
        JSONArray r = new JSONArray();
        for (int i = 0; i < a.size(); i++) r.add(local(a.getJSONObject(i), field, lang));
        return r;
    }

    private static float seconds(JSONObject unit) {
        JSONArray lines = unit.getJSONArray("lines");
        return lines.getJSONObject(lines.size() - 1).getFloatValue("end");
    }

    private static int minutes(JSONObject book) {
        float s = 0;
        for (int i = 0; i < book.getJSONArray("units").size(); i++) s += seconds(book.getJSONArray("units").getJSONObject(i));
        return (int) Math.ceil(s / 60);
    }

    /** Bundles: rows of FIELDS; a class row (id < 500, class 0) holds the books whose class is its id. */
    static JSONObject bundles(Map<String, String> q) {
        String l = langOfFunc(q);
        JSONArray rows = new JSONArray();
        JSONArray classes = data.getJSONArray("classes");
        for (int i = 0; i < classes.size(); i++) {
            JSONObject c = classes.getJSONObject(i);
            int n = 0, times = 0, mins = 0;
            for (int j = 0; j < books().size(); j++) {
                JSONObject b = books().getJSONObject(j);
                if (b.getIntValue("class") != c.getIntValue("id")) continue;
                n++;
                times += b.getIntValue("times");
                mins += minutes(b);
            }
            rows.add(row(c, 0, l, 0, 0, c.getIntValue("id"), n, times, 30, 0, mins));
        }
        for (int j = 0; j < books().size(); j++) {
            JSONObject b = books().getJSONObject(j);
            rows.add(row(b, b.getIntValue("class"), l, b.getIntValue("price"), b.getIntValue("tag"), b.getIntValue("class"),
                    b.getJSONArray("units").size(), b.getIntValue("times"), b.getIntValue("dict"), b.getIntValue("flag"), minutes(b)));
        }
        JSONObject para = new JSONObject(true);
        para.put("MainLink", local(data.getJSONObject("para").getJSONArray("MainLink"), "name", l));
        para.put("Sales", Users.sales(l));
        para.put("pageAds", data.getJSONObject("para").getJSONArray("pageAds"));
        JSONObject d = new JSONObject(true).fluentPut("fields", FIELDS).fluentPut("data", rows);
        return ok().fluentPut("version", data.getIntValue("version")).fluentPut("data", d).fluentPut("para", para);
    }

    private static JSONArray row(JSONObject o, int cls, String l, int price, int tag, int app, int units, int times,
                                 int dict, int flag, int mins) {
        JSONArray r = new JSONArray();
        r.add(o.getIntValue("id"));
        r.add(cls);
        r.add(o.getJSONObject("name").getString(l));
        r.add(o.getJSONObject("name").getString("en"));
        r.add(o.getString("image"));
        r.add(o.getJSONObject("info").getString(l));
        r.add(price);
        r.add(tag);
        r.add(app);
        r.add(units);
        r.add(times);
        r.add(dict);
        r.add(o.getString("date"));
        r.add(flag);
        r.add(mins);
        return r;
    }

    /** The units of a book: cid, name, tag (0 = free to try), lines, txt, time (s), words, vht. */
    static JSONObject bundleClass(Map<String, String> q) {
        JSONObject book = book(intOf(q, "bundle"));
        if (book == null) return err(2, "no such book");
        String l = langOfFunc(q);
        JSONArray list = new JSONArray();
        JSONArray units = book.getJSONArray("units");
        for (int i = 0; i < units.size(); i++) {
            JSONObject u = units.getJSONObject(i);
            JSONObject c = new JSONObject(true);
            c.put("cid", u.getIntValue("cid"));
            c.put("name", u.getJSONObject("name").getString(l));
            c.put("tag", u.getIntValue("tag"));
            c.put("lines", lines(u, l).stream().filter(x -> ((JSONObject) x).getIntValue("tag") < 10).count());
            c.put("txt", 1);
            c.put("time", Math.round(seconds(u)));
            c.put("words", u.getString("words"));
            c.put("vht", book.getIntValue("vht"));
            list.add(c);
        }
        return ok().fluentPut("version", data.getIntValue("version")).fluentPut("bundle", book.getIntValue("id")).fluentPut("data", list);
    }

    /** Lines: cnt (0 = the title, tag 10), start and end in seconds, en, cn (translation in lang). */
    private static JSONArray lines(JSONObject unit, String lang) {
        JSONArray r = new JSONArray();
        JSONArray lines = unit.getJSONArray("lines");
        for (int i = 0; i < lines.size(); i++) {
            JSONObject s = lines.getJSONObject(i);
            JSONObject line = new JSONObject(true);
            line.put("cnt", i);
            line.put("start", s.getFloatValue("start"));
            line.put("end", s.getFloatValue("end"));
            line.put("en", s.getString("en"));
            line.put("cn", s.getString(lang.equals("tw") ? "tw" : "cn"));
            line.put("tag", s.getIntValue("tag"));
            r.add(line);
        }
        return r;
    }

    static JSONObject lrc(Map<String, String> q) {
        JSONObject u = unit(q);
        if (u == null) return err(2, "no such unit");
        return ok().fluentPut("data", lines(u, langOf(intOf(q, "lang"))));
    }

    /** The unit's text: its lines and the English text, one "<p>" line each. */
    static JSONObject txt(Map<String, String> q) {
        JSONObject u = unit(q);
        if (u == null) return err(2, "no such unit");
        JSONArray lines = lines(u, langOf(intOf(q, "lang")));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) text.append(i > 0 ? "\n" : "").append("<p>").append(lines.getJSONObject(i).getString("en"));
        JSONObject d = new JSONObject(true).fluentPut("lrc", lines).fluentPut("content", text.toString());
        return ok().fluentPut("data", d);
    }

    /** Dictation items: id, cnt (the line), q with "()" blanks, a (answers, ';'), tag = 20 + blanks. */
    static JSONObject exam(Map<String, String> q) {
        JSONObject u = unit(q);
        if (u == null) return err(2, "no such unit");
        JSONArray items = new JSONArray();
        JSONArray exam = u.getJSONArray("exam");
        for (int i = 0; i < exam.size(); i++) {
            JSONObject e = exam.getJSONObject(i);
            String text = e.getString("q");
            JSONObject item = new JSONObject(true);
            item.put("id", u.getIntValue("cid") * 10 + i + 1);
            item.put("cnt", e.getIntValue("cnt"));
            item.put("q", text);
            item.put("a", e.getString("a"));
            item.put("tag", 20 + (text.length() - text.replace("()", "").length()) / 2);
            items.add(item);
        }
        return ok().fluentPut("data", items);
    }

    /** A dictionary (bundle = its id): data.data rows [word, phonetic, meanings in lang, ';']. */
    static JSONObject words(Map<String, String> q) {
        JSONObject dict = dicts.getJSONObject(String.valueOf(intOf(q, "bundle")));
        if (dict == null) return err(2, "no such dictionary");
        int col = 2 + (intOf(q, "lang") == 2 ? 1 : intOf(q, "lang") == 3 ? 2 : 0);
        JSONArray rows = new JSONArray();
        JSONArray words = dict.getJSONArray("words");
        for (int i = 0; i < words.size(); i++) {
            JSONArray w = words.getJSONArray(i);
            JSONArray r = new JSONArray();
            r.add(w.getString(0));
            r.add(entities(w.getString(1)));
            r.add(w.getString(col));
            rows.add(r);
        }
        JSONObject d = new JSONObject(true).fluentPut("fields", new String[]{"word", "phonetic", "desc"}).fluentPut("data", rows);
        return ok().fluentPut("version", dict.getIntValue("version")).fluentPut("data", d);
    }

    /** Phonetics travel with non-ASCII letters as decimal references (mwd.HtmlDecode reads them). */
    private static String entities(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 128) b.append(c); else b.append("&#").append((int) c).append(';');
        }
        return b.toString();
    }

    /** The daily page: banners (data), the latest daily sentence up to today (drama), news, newest first. */
    static JSONObject daily(Map<String, String> q) {
        String l = langOf(intOf(q, "lang"));
        JSONObject daily = data.getJSONObject("daily");
        String today = LocalDate.now().toString();
        JSONObject drama = null;
        JSONArray dramas = daily.getJSONArray("drama");
        for (int i = 0; i < dramas.size(); i++) {
            JSONObject d = dramas.getJSONObject(i);
            if (d.getString("date").compareTo(today) <= 0 && (drama == null || d.getString("date").compareTo(drama.getString("date")) > 0)) drama = d;
        }
        JSONObject one = null;
        if (drama != null) {
            one = new JSONObject(true);
            for (String k : new String[]{"id", "date", "image", "en", "url"}) one.put(k, drama.get(k));
            one.put("cn", drama.getString(l.equals("tw") ? "tw" : "cn"));
        }
        JSONArray news = local(daily.getJSONArray("news"), "title", l);
        news.sort((a, b) -> ((JSONObject) b).getString("date").compareTo(((JSONObject) a).getString("date")));
        return ok().fluentPut("data", local(daily.getJSONArray("banners"), "title", l)).fluentPut("drama", one).fluentPut("news", news);
    }

    /** showpdf.aspx?id=book&sub=unit (0 = every unit): the text as a printable HTML page. */
    static StubServer.Reply pdfPage(Map<String, String> q) {
        JSONObject book = book(intOf(q, "id"));
        int sub = intOf(q, "sub");
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        if (book == null) return new StubServer.Reply(404, "text/html; charset=utf-8", "<html><body>no such book</body></html>".getBytes(StandardCharsets.UTF_8));
        String name = book.getJSONObject("name").getString("cn");
        h.append(html(name)).append("</title></head><body><h1>").append(html(name)).append("</h1>");
        JSONArray units = book.getJSONArray("units");
        int shown = 0;
        for (int i = 0; i < units.size(); i++) {
            JSONObject u = units.getJSONObject(i);
            if (sub != 0 && u.getIntValue("cid") != sub) continue;
            shown++;
            h.append("<h2>").append(html(u.getJSONObject("name").getString("cn"))).append("</h2>");
            JSONArray lines = u.getJSONArray("lines");
            for (int j = 1; j < lines.size(); j++)
                h.append("<p>").append(html(lines.getJSONObject(j).getString("en"))).append("<br>")
                        .append(html(lines.getJSONObject(j).getString("cn"))).append("</p>");
        }
        h.append("</body></html>");
        if (shown == 0) return new StubServer.Reply(404, "text/html; charset=utf-8", "<html><body>no such unit</body></html>".getBytes(StandardCharsets.UTF_8));
        return new StubServer.Reply(200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Every image name the data refers to (covers and banners). */
    static boolean hasImage(String name) {
        return hasImage(data, name);
    }

    private static boolean hasImage(Object o, String name) {
        if (o instanceof JSONObject) {
            if (name.equals(((JSONObject) o).get("image"))) return true;
            for (Object v : ((JSONObject) o).values()) if (hasImage(v, name)) return true;
        } else if (o instanceof JSONArray) {
            for (Object v : (JSONArray) o) if (hasImage(v, name)) return true;
        }
        return false;
    }
}
