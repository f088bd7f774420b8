/*
 * Part of the backend stand-in (see ApiServer): its whole state, loaded from seed.json, plus the shapes it
 * answers in (the app's model classes). Records are fastjson JSONObjects; lists are public so tests can read
 * and change them (synchronize on the Store while the server may be answering).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public final String baseUrl;
    /** Server start, Unix seconds: the seed's relative days and times count from here. */
    public final long startTime = now();

    public final List<JSONObject> cities, users, merchants, products, classes, classComments, comments, ads,
            grabTickets, redpacks, travellers, addresses;
    /** area id -> array of hot search words. */
    public final JSONObject hotWords;
    /** index/apk_version: version (int), method (int), file (name served under /files/). */
    public final JSONObject version;
    public final List<JSONObject> orders = new ArrayList<>(), plans = new ArrayList<>(), collects = new ArrayList<>(),
            feedback = new ArrayList<>(), sms = new ArrayList<>(), userTickets = new ArrayList<>(),
            userRedpacks = new ArrayList<>(), grabTries = new ArrayList<>();
    /** ticket id -> ticket (id, title, price, b_price, stock, large, small, product); also inside each product's groups. */
    public final Map<String, JSONObject> tickets = new HashMap<>();
    /** Uploaded images by name, served at /img/<name>. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final JSONArray requests;
    private int nextId = 1000;

    Store(String baseUrl, String seedPath) throws IOException {
        this.baseUrl = baseUrl;
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        cities = list(seed, "cities");
        users = list(seed, "users");
        merchants = list(seed, "merchants");
        products = list(seed, "products");
        classes = list(seed, "classes");
        classComments = list(seed, "class_comments");
        comments = list(seed, "comments");
        ads = list(seed, "ads");
        grabTickets = list(seed, "grab_tickets");
        redpacks = list(seed, "redpacks");
        travellers = list(seed, "travellers");
        addresses = list(seed, "addresses");
        hotWords = seed.getJSONObject("hot_words");
        version = seed.getJSONObject("version");
        requests = seed.getJSONArray("requests");
        for (JSONObject p : products) {
            for (Object[] d : new Object[][] {{"tt", 2}, {"hot", 0}, {"identity", 0}, {"refund", 0}, {"images", 3},
                    {"express", "0"}, {"express_price", "0"}, {"free_express", "0"}}) {
                p.putIfAbsent((String) d[0], d[1]);
            }
            JSONObject city = byId(cities, p.getString("area"));
            JSONArray at = p.getJSONArray("at");
            p.put("lat", Math.round((city.getDoubleValue("lat") + at.getDoubleValue(0)) * 1e6) / 1e6);
            p.put("lng", Math.round((city.getDoubleValue("lng") + at.getDoubleValue(1)) * 1e6) / 1e6);
            JSONArray days = p.getJSONArray("days");
            p.put("start_date", days == null ? "" : dayText(startTime + days.getIntValue(0) * 86400L));
            p.put("end_date", days == null ? "" : dayText(startTime + days.getIntValue(1) * 86400L));
            JSONArray groups = new JSONArray();
            for (Object g : p.getJSONArray("tickets")) {
                JSONArray ga = (JSONArray) g;
                JSONArray ts = new JSONArray();
                for (Object t : ga.getJSONArray(1)) {
                    JSONArray ta = (JSONArray) t;
                    JSONObject ticket = new JSONObject();
                    ticket.put("id", ta.getString(0));
                    ticket.put("title", ta.getString(1));
                    ticket.put("price", ta.getDoubleValue(2));
                    ticket.put("b_price", ta.getDoubleValue(3));
                    ticket.put("stock", ta.getIntValue(4));
                    ticket.put("large", ta.getIntValue(5));
                    ticket.put("small", ta.getIntValue(6));
                    ticket.put("product", p.getString("id"));
                    tickets.put(ticket.getString("id"), ticket);
                    ts.add(ticket);
                }
                JSONObject group = new JSONObject();
                group.put("title", ga.getString(0));
                group.put("tickets", ts);
                groups.add(group);
            }
            p.put("groups", groups);
        }
        for (List<JSONObject> l : java.util.Arrays.asList(classes, classComments, comments)) {
            for (JSONObject o : l) {
                o.put("time", startTime + o.getIntValue("days") * 86400L);
            }
        }
        for (List<JSONObject> l : java.util.Arrays.asList(grabTickets, redpacks)) {
            for (JSONObject o : l) {
                o.put("start_time", startTime + o.getLongValue("start"));
                o.put("end_time", startTime + o.getLongValue("end"));
            }
        }
    }

    /** Runs the seed's "requests" through the endpoints, as the app would send them ("@day+N", "$id"). */
    void replaySeedRequests(ApiServer server) {
        String lastId = null;
        for (Object o : requests) {
            JSONArray call = (JSONArray) o;
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, Object> e : call.getJSONObject(1).entrySet()) {
                String v = String.valueOf(e.getValue());
                if (v.startsWith("@day")) {
                    v = String.valueOf(today().plusDays(Integer.parseInt(v.substring(4))).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
                } else if (v.equals("$id")) {
                    v = lastId;
                }
                params.put(e.getKey(), v);
            }
            JSONObject answer = server.call(call.getString(0), params);
            if (answer.getIntValue("status") != 0) {
                throw new IllegalStateException("seed request " + call + " refused: " + answer.getString("error"));
            }
            Object result = answer.get("result");
            if (result instanceof JSONObject && ((JSONObject) result).containsKey("id")) {
                lastId = ((JSONObject) result).getString("id");
            }
        }
    }

    // ---- lookups and small helpers ----

    static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    public JSONObject byId(List<JSONObject> list, String id) {
        for (JSONObject o : list) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    public JSONObject userByPhone(String phone) {
        for (JSONObject u : users) {
            if (u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public String lastSmsCode(String phone) {
        String code = null;
        for (JSONObject m : sms) {
            if (m.getString("mobile").equals(phone)) {
                code = m.getString("code");
            }
        }
        return code;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static String dayText(long seconds) {
        return day(seconds).toString();
    }

    String img(String name) {
        return baseUrl + "/img/" + name;
    }

    String pageTitle(String name) {
        JSONObject p = byId(products, name.replaceAll("\\D.*", ""));
        return p != null ? p.getString("name") : "范学";
    }

    /** The page the request's p (1-based) and len ask for. */
    static <T> List<T> page(List<T> all, Req r, int defLen) {
        int len = Math.max(1, r.num("len", defLen));
        int from = Math.max(0, (r.num("p", 1) - 1) * len);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + len, all.size())));
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    // ---- answers in the app's model shapes ----

    /** model.UserInfo */
    JSONObject userInfo(JSONObject u) {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"id", "username", "phone", "nickname", "truename"}) {
            o.put(k, u.getString(k));
        }
        o.put("face", img(u.getString("face")));
        o.put("travelers", ownedBy(travellers, u.getString("id")));
        return o;
    }

    /** The records whose key has this value, in list order. */
    public static List<JSONObject> where(List<JSONObject> list, String key, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : list) {
            if (value.equals(o.getString(key))) {
                l.add(o);
            }
        }
        return l;
    }

    public static List<JSONObject> ownedBy(List<JSONObject> list, String userId) {
        return where(list, "user_id", userId);
    }

    /** The viewer's collection (kind 1 activity, 2 class) of a target, or null. */
    JSONObject collect(JSONObject viewer, int kind, String target) {
        for (JSONObject c : collects) {
            if (viewer != null && c.getString("user_id").equals(viewer.getString("id")) && c.getIntValue("kind") == kind
                    && c.getString("target").equals(target)) {
                return c;
            }
        }
        return null;
    }

    double minPrice(JSONObject p) {
        double min = -1;
        for (Object g : p.getJSONArray("groups")) {
            for (Object t : ((JSONObject) g).getJSONArray("tickets")) {
                double price = ((JSONObject) t).getDoubleValue("price");
                min = min < 0 || price < min ? price : min;
            }
        }
        return Math.max(min, 0);
    }

    /** model.Product; distance only when the request gave a position. */
    JSONObject product(JSONObject p, JSONObject viewer, Double lat, Double lng) {
        JSONObject o = new JSONObject();
        String id = p.getString("id");
        for (String k : new String[] {"id", "name", "type", "tag", "address", "hits", "start_date", "end_date", "lat", "lng"}) {
            o.put(k, p.getString(k));
        }
        o.put("thumb_images", img("p" + id + ".png"));
        o.put("main_images", img("p" + id + ".png"));
        o.put("tui_resaon", p.getString("intro"));
        o.put("description", p.getString("intro"));
        o.put("lbs", p.getString("lng") + "," + p.getString("lat"));
        o.put("ticket_price", money(minPrice(p)));
        JSONArray hours = p.getJSONArray("hours");
        o.put("start_time", hours.getString(0) + ":00");
        o.put("end_time", hours.getString(1) + ":00");
        o.put("open_time", hours.getString(0) + "-" + hours.getString(1));
        o.put("status", "1");
        o.put("user_id", p.getString("owner"));
        JSONObject c = collect(viewer, 1, id);
        o.put("collect_id", c == null ? "0" : c.getString("id"));
        if (lat != null && lng != null) {
            double m = meters(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng"));
            o.put("distance", m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000));
        }
        return o;
    }

    /** model.ClassList (a hot-mother class) */
    JSONObject classOut(JSONObject c, JSONObject viewer) {
        JSONObject o = new JSONObject();
        String id = c.getString("id");
        for (String k : new String[] {"id", "user_id", "title", "re_title", "play_time", "type"}) {
            o.put(k, c.getString(k));
        }
        o.put("img", img("class" + id + ".png"));
        o.put("video", baseUrl + "/files/class" + id + ".mp4");
        o.put("create_time", c.getString("time"));
        o.put("status", "1");
        JSONObject col = collect(viewer, 2, id);
        o.put("is_collect", col == null ? 0 : 1);
        o.put("collect_id", col == null ? "0" : col.getString("id"));
        o.put("collect_time", col == null ? "" : col.getString("time"));
        return o;
    }

    /** Comment author fields shared by activity and class comments. */
    void author(JSONObject o, String userId) {
        JSONObject u = byId(users, userId);
        o.put("username", u.getString("username"));
        o.put("nickname", u.getString("nickname"));
        o.put("face", img(u.getString("face")));
    }
}
