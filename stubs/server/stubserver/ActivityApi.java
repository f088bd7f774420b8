/*
 * Part of the backend stand-in (see ApiServer): what the app browses — city/*, index/*, adspecial/*,
 * activity/* (lists, details, tickets, comments, collections) and hotmschool/* (hot-mother classes).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.ApiServer.no;

/**
 * Routes for what the app browses, each a handler that reads the request (Req), looks up or
 * changes lists kept in r.store, and returns the object the app gets; failures leave by throwing
 * no(...) or ApiServer.Refused.
 */
class ActivityApi {

    /**
     * Called once with the server; every a.route call maps one path to a lambda, and the private
     * helpers at the bottom only shape store records into the field names the app's models read.
     */
    static void register(ApiServer a) {
        a.route("city/lists", r -> {
            // A TreeMap keeps the letter groups in key order, while cities that share a letter
            // stay in store order.
            Map<String, JSONArray> byLetter = new TreeMap<>();
            for (JSONObject c : r.store.cities) {
                JSONObject o = new JSONObject();
                o.put("id", c.getString("id"));
                o.put("area_name", c.getString("name"));
                byLetter.computeIfAbsent(c.getString("letter"), k -> new JSONArray()).add(o);
            }
            return JSON.toJSONString(byLetter); // CityListModel.result is this JSON as a string
        });
        a.route("city/getcityid", r -> {
            String name = r.need("cityname");
            for (JSONObject c : r.store.cities) {
                // The "市" suffix may be on either side, so "北京" finds a stored "北京市" and "北京市"
                // finds a stored "北京"; the first city in store order that matches wins.
                if (name.equals(c.getString("name")) || name.equals(c.getString("name") + "市") || (name + "市").equals(c.getString("name"))) {
                    JSONObject o = new JSONObject();
                    o.put("id", c.getString("id"));
                    return o;
                }
            }
            throw no("该城市暂未开通");
        });
        a.route("index/apk_version", r -> {
            JSONObject o = new JSONObject();
            // getIntValue gives 0 for a field the version record lacks.
            o.put("version", r.store.version.getIntValue("version"));
            o.put("method", r.store.version.getIntValue("method"));
            o.put("url", r.store.baseUrl + "/files/" + r.store.version.getString("file"));
            return o;
        });
        a.route("index/app_intro", r -> {
            JSONObject o = new JSONObject();
            o.put("intro_url", r.store.baseUrl + "/page/intro");
            return o;
        });
        a.route("index/index", r -> {
            String area = r.need("area_id");
            JSONObject viewer = r.viewer();
            JSONObject o = new JSONObject();
            List<JSONObject> hotm = new ArrayList<>();
            // newest returns a time-sorted copy; the loop walks all of it but keeps only the four
            // newest classes.
            for (JSONObject c : newest(r.store.classes)) {
                if (hotm.size() < 4) {
                    hotm.add(r.store.classOut(c, viewer));
                }
            }
            o.put("hotm_school", hotm);
            List<JSONObject> ads = new ArrayList<>();
            for (JSONObject ad : Store.where(r.store.ads, "area", area)) {
                // Only ads of this area placed at posi "2" go into the home-page ad list.
                if ("2".equals(ad.getString("posi"))) {
                    ads.add(ad(r.store, ad));
                }
            }
            o.put("ad", ads);
            List<JSONObject> hot = new ArrayList<>();
            // hot is already sorted by "hot" descending, so this keeps the six highest.
            for (JSONObject p : hot(r.store, area)) {
                if (hot.size() < 6) {
                    hot.add(r.store.product(p, viewer, null, null));
                }
            }
            o.put("hot_recommend", hot);
            List<JSONObject> tickets = new ArrayList<>(), packs = new ArrayList<>();
            for (JSONObject t : GrabApi.open(r.store.grabTickets, area)) {
                tickets.add(GrabApi.ticket(r.store, t));
            }
            for (JSONObject h : GrabApi.open(r.store.redpacks, area)) {
                packs.add(GrabApi.redpack(r.store, h, viewer));
            }
            o.put("q_ticket2", tickets);
            o.put("q_redpack2", packs);
            // The q_ticket and q_redpack fields carry only the first entry of each list, or null
            // when that list is empty.
            o.put("q_ticket", tickets.isEmpty() ? null : tickets.get(0));
            o.put("q_redpack", packs.isEmpty() ? null : packs.get(0));
            return o;
        });

        a.route("adspecial/show_ad", r -> {
            for (JSONObject ad : Store.where(r.store.ads, "area", r.need("area_id"))) {
                // Returns the first ad of the area at the asked position, in store order; null
                // when none matches.
                if (ad.getString("posi").equals(r.need("posi"))) {
                    return ad(r.store, ad);
                }
            }
            return null;
        });
        a.route("adspecial/show_hotsea", r -> {
            JSONObject o = new JSONObject();
            String area = r.need("area_id");
            o.put("id", area);
            o.put("area_id", area);
            JSONArray words = r.store.hotWords.getJSONArray(area);
            // Hot words are kept per area id; an area with none gets an empty array rather than
            // null.
            o.put("search_word", words == null ? new JSONArray() : words);
            return o;
        });
        a.route("adspecial/show_theme_sales", r -> {
            JSONObject ad = r.store.byId(r.store.ads, r.need("id"));
            // The ad must exist, hold an "items" list and have the asked type, or the theme page
            // is refused.
            if (ad == null || !ad.containsKey("items") || !ad.getString("type").equals(r.need("type"))) {
                throw no("专题不存在");
            }
            List<JSONObject> special = new ArrayList<>();
            for (Object id : ad.getJSONArray("items")) {
                // Each item is a product id, looked up to build one sale entry with its lowest
                // price.
                JSONObject p = r.store.byId(r.store.products, (String) id);
                JSONObject sub = new JSONObject();
                sub.put("activity_id", p.getString("id"));
                sub.put("name", p.getString("name"));
                sub.put("sales_images", r.store.img("p" + p.getString("id") + ".png"));
                sub.put("price", Store.money(r.store.minPrice(p)));
                special.add(sub);
            }
            JSONObject o = new JSONObject();
            o.put("title", ad.getString("title"));
            o.put("descrip", ad.getString("descrip"));
            // aclist repeats the first entry of special, or is null for an empty theme.
            o.put("aclist", special.isEmpty() ? null : special.get(0));
            o.put("special", special);
            return o;
        });

        // activities and venues
        a.route("activity/lists", r -> {
            // Both filters are optional: a null type or keyword lets every product of the area
            // through.
            String type = r.opt("type"), keyword = r.opt("keyword");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : Store.where(r.store.products, "area", r.need("area_id"))) {
                if ((type == null || type.equals(p.getString("type"))) && (keyword == null || matches(p, keyword))) {
                    found.add(p);
                }
            }
            Double lat = r.coord("lat"), lng = r.coord("lng");
            // Order 1, or any unknown value, keeps store order; List.sort is stable, so ties keep
            // store order too.
            switch (r.num("order_type", 1)) {
                case 2: // 距离最近
                    // Without both coordinates the distance order is skipped and store order
                    // stays.
                    if (lat != null && lng != null) {
                        found.sort(Comparator.comparingDouble(p -> Store.meters(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng"))));
                    }
                    break;
                case 3: // 价格最低
                    found.sort(Comparator.comparingDouble(r.store::minPrice));
                    break;
                case 4: // 人气最高
                    // Descending by hits: with 5 and 9 hits, the 9 comes first.
                    found.sort((x, y) -> y.getIntValue("hits") - x.getIntValue("hits"));
                    break;
                default:
                    break;
            }
            // Paging is applied after filtering and sorting, ten per page; distances in the output
            // are measured from the request's point.
            return products(r, Store.page(found, r, 10), lat, lng);
        });
        a.route("activity/hot_recommend", r -> products(r, Store.page(hot(r.store, r.need("area_id")), r, 10), r.coord("lat"), r.coord("lng")));
        a.route("activity/show_site", r -> {
            JSONObject p = product(r);
            // The request's coordinates and type win; the product's own are used only where the
            // request gives none.
            Double lat = r.coord("lat") != null ? r.coord("lat") : p.getDouble("lat");
            Double lng = r.coord("lng") != null ? r.coord("lng") : p.getDouble("lng");
            String type = r.opt("type") != null ? r.opt("type") : p.getString("type");
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject o : Store.where(r.store.products, "area", p.getString("area"))) {
                // The reference check leaves out the product itself; only same-area products of
                // the same type are kept.
                if (o != p && o.getString("type").equals(type)) {
                    near.add(o);
                }
            }
            near.sort(Comparator.comparingDouble(o -> Store.meters(lat, lng, o.getDoubleValue("lat"), o.getDoubleValue("lng"))));
            // Sorted by distance from the chosen point, so this keeps the six nearest.
            return products(r, near.subList(0, Math.min(6, near.size())), lat, lng);
        });
        a.route("activity/near2", r -> {
            Double lat = r.coord("lat"), lng = r.coord("lng");
            // lat2/lng2 fall back to lat/lng, so either pair is enough; only when neither gives a
            // value is the request refused.
            Double lat2 = r.coord("lat2") != null ? r.coord("lat2") : lat, lng2 = r.coord("lng2") != null ? r.coord("lng2") : lng;
            if (lat2 == null || lng2 == null) {
                throw no("缺少位置信息");
            }
            // The radius defaults to 8000 metres when max_ is not sent.
            int max = r.num("max_", 8000);
            JSONObject o = new JSONObject();
            // list1 is centred on lat/lng, each falling back on its own to lat2/lng2; list2 is
            // centred on lat2/lng2; both are paged 30 at a time and show distances from lat/lng.
            o.put("list1", products(r, Store.page(within(r.store, r.need("area_id"), lat == null ? lat2 : lat, lng == null ? lng2 : lng, max), r, 30), lat, lng));
            o.put("list2", products(r, Store.page(within(r.store, r.need("area_id"), lat2, lng2, max), r, 30), lat, lng));
            return o;
        });
        a.route("activity/show_intro", r -> introduce(r.store, product(r), r.viewer()));
        a.route("activity/show_images", r -> {
            JSONObject p = product(r);
            List<String> urls = new ArrayList<>();
            // The "images" count names the files: a product 7 with 3 images gives p7_0.png,
            // p7_1.png and p7_2.png.
            for (int i = 0; i < p.getIntValue("images"); i++) {
                urls.add(r.store.img("p" + p.getString("id") + "_" + i + ".png"));
            }
            return urls;
        });
        a.route("activity/collect", r -> {
            // Kind 1 marks an activity collection; introduce counts collections of this kind,
            // while classes use kind 2.
            UserApi.addCollect(r, 1, product(r).getString("id"));
            return null;
        });
        a.route("activity/show_evaluate", r -> {
            String id = product(r).getString("id");
            JSONObject viewer = r.viewer();
            List<JSONObject> list = new ArrayList<>();
            // All comments on the activity, newest first; this list is not paged.
            for (JSONObject c : newest(r.store.comments)) {
                if (c.getString("activity_id").equals(id)) {
                    JSONObject o = new JSONObject();
                    o.put("id", c.getString("id"));
                    o.put("user_id", c.getString("user_id"));
                    r.store.author(o, c.getString("user_id"));
                    o.put("star", c.getIntValue("star"));
                    o.put("content", c.getString("content"));
                    List<String> imgs = new ArrayList<>();
                    for (Object name : c.getJSONArray("imgs")) {
                        imgs.add(r.store.img((String) name));
                    }
                    o.put("img", imgs);
                    o.put("evaluate_time", Store.dayText(c.getLongValue("time")));
                    praise(o, c, viewer);
                    list.add(o);
                }
            }
            return list;
        });
        a.route("activity/add_evaluate", r -> {
            JSONObject u = r.user();
            String activityId = r.opt("activity_id");
            // With a plan_id the plan must be the user's own and have status 2, and its activity
            // then replaces any activity_id sent.
            if (r.opt("plan_id") != null) {
                JSONObject plan = r.store.byId(r.store.plans, r.opt("plan_id"));
                if (plan == null || !plan.getString("user_id").equals(u.getString("id"))) {
                    throw no("计划不存在");
                }
                if (plan.getIntValue("status") != 2) {
                    throw no("请先签到再评价");
                }
                activityId = plan.getString("activity_id");
            }
            if (activityId == null || r.store.byId(r.store.products, activityId) == null) {
                throw no("活动不存在");
            }
            // A missing star defaults to 0, so it is refused just like a value outside 1 to 5.
            int star = r.num("star", 0);
            if (star < 1 || star > 5) {
                throw no("请给活动打分");
            }
            JSONObject c = new JSONObject();
            // The id is made before the uploads because each stored file name includes it.
            c.put("id", r.store.newId());
            JSONArray imgs = new JSONArray();
            // Files are read as file0, file1 and so on until the first missing index: with file0,
            // file1 and file3 sent, file3 is never stored.
            for (int i = 0; r.files.containsKey("file" + i); i++) {
                String name = "c" + c.getString("id") + "_" + i + "_" + r.files.get("file" + i).filename;
                r.store.uploads.put(name, r.files.get("file" + i).data);
                imgs.add(name);
            }
            c.put("activity_id", activityId);
            c.put("user_id", u.getString("id"));
            c.put("star", star);
            c.put("content", r.need("content"));
            c.put("imgs", imgs);
            c.put("time", Store.now());
            // praised_by starts empty; praise and hotmschool/praise add and remove user ids in it.
            c.put("praised_by", new JSONArray());
            r.store.comments.add(c);
            return null;
        });

        // hot-mother classes
        a.route("hotmschool/lists", r -> {
            List<JSONObject> list = new ArrayList<>();
            // Classes are paged ten at a time after sorting newest first, each shaped for the
            // current viewer.
            for (JSONObject c : Store.page(newest(r.store.classes), r, 10)) {
                list.add(r.store.classOut(c, r.viewer()));
            }
            return list;
        });
        a.route("hotmschool/show", r -> r.store.classOut(hotm(r), r.viewer()));
        a.route("hotmschool/show_evaluate", r -> {
            String id = hotm(r).getString("id");
            JSONObject viewer = r.viewer();
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject c : newest(r.store.classComments)) {
                if (c.getString("class_id").equals(id)) {
                    JSONObject o = new JSONObject();
                    o.put("id", c.getString("id"));
                    o.put("hotm_school_id", id);
                    o.put("evaluate_user_id", c.getString("user_id"));
                    r.store.author(o, c.getString("user_id"));
                    o.put("evaluate_content", c.getString("content"));
                    o.put("evaluate_time", Store.dayText(c.getLongValue("time")));
                    praise(o, c, viewer);
                    // Class comments send the praise count as a string, unlike activity comments,
                    // which keep the number praise put there.
                    o.put("praise", String.valueOf(o.getIntValue("praise")));
                    all.add(o);
                }
            }
            JSONObject detail = new JSONObject();
            // is_collect is "1" when the viewer has a kind-2 collection of this class; for a null
            // viewer the result depends on Store.collect.
            detail.put("is_collect", r.store.collect(viewer, 2, id) == null ? "0" : "1");
            // Only the comment list is paged; is_collect is given on every page.
            detail.put("list", Store.page(all, r, 10));
            return detail;
        });
        a.route("hotmschool/add_evaluate", r -> {
            JSONObject c = new JSONObject();
            c.put("id", r.store.newId());
            c.put("user_id", r.user().getString("id"));
            c.put("class_id", hotm(r).getString("id"));
            c.put("content", r.need("evaluate_content"));
            c.put("time", Store.now());
            c.put("praised_by", new JSONArray());
            r.store.classComments.add(c);
            return null;
        });
        a.route("hotmschool/collect", r -> {
            UserApi.addCollect(r, 2, hotm(r).getString("id"));
            return null;
        });
        a.route("hotmschool/praise", r -> {
            // u_type "1": a comment on an activity; otherwise a comment on a class. type 1 likes, 0 takes it back.
            String userId = r.user().getString("id");
            // The same like handling serves both comment lists; the list searched depends only on
            // u_type.
            JSONObject c = r.store.byId("1".equals(r.opt("u_type")) ? r.store.comments : r.store.classComments, r.need("id"));
            if (c == null) {
                throw no("评论不存在");
            }
            JSONArray by = c.getJSONArray("praised_by");
            // A missing type counts as 1, a like.
            if (r.num("type", 1) == 1) {
                if (by.contains(userId)) {
                    throw new ApiServer.Refused(6007, "您已经赞过了"); // the app marks the comment liked on 6007
                }
                by.add(userId);
            } else if (!by.remove(userId)) {
                throw no("您还没有赞过");
            }
            return null;
        });
    }

    /** model.Introduce: an activity's or venue's detail with its tickets. */
    static JSONObject introduce(Store s, JSONObject p, JSONObject viewer) {
        // Starts from the shared product shape and adds the detail-page fields on top of it.
        JSONObject o = s.product(p, viewer, null, null);
        String id = p.getString("id");
        // A product without its own phone number uses the phone number of its city, found by the
        // product's area id.
        o.put("telphone", p.getString("tel") != null ? p.getString("tel") : s.byId(s.cities, p.getString("area")).getString("tel"));
        o.put("scenery_type", p.getString("tag"));
        // The description is HTML: the intro text followed by the product's first image,
        // p<id>_0.png.
        o.put("desc", "<p>" + p.getString("intro") + "</p><p><img src=\"" + s.img("p" + id + "_0.png") + "\"/></p>");
        o.put("desc2", "<h4>交通指南</h4><p>" + p.getString("address") + "</p>");
        o.put("price_text", "起"); // shown after "￥" + ticket_price
        // Only refund 1 gives the refundable answer; any other value, or none, says tickets are
        // not refunded.
        o.put("question_answer", p.getIntValue("refund") == 1 ? "问：可以退票吗？\n答：使用日期前可申请退票。" : "问：可以退票吗？\n答：售出后不退不换。");
        int collectNum = 0;
        for (JSONObject c : s.collects) {
            // Counts kind-1 collections of this product by all users, not just the viewer.
            collectNum += c.getIntValue("kind") == 1 && c.getString("target").equals(id) ? 1 : 0;
        }
        o.put("collect_num", String.valueOf(collectNum));
        // is_collect is 0 only when the product shape set collect_id to "0".
        o.put("is_collect", "0".equals(o.getString("collect_id")) ? 0 : 1);
        int tt = p.getIntValue("tt");
        o.put("ticket_type", tt);
        // Ticket type 3 lists recommendation links instead of tickets and returns early, so such a
        // detail has no ticket_pro.
        if (tt == 3) {
            JSONArray tui = new JSONArray();
            for (Object src : p.getJSONArray("tui")) {
                JSONObject t = new JSONObject();
                // Each stored tui entry is a two-element array of title and tag.
                t.put("title", ((JSONArray) src).getString(0));
                t.put("tag", ((JSONArray) src).getString(1));
                // tui.size() is read before the add, so the links end in -tui0, -tui1 and so on,
                // in stored order.
                t.put("url", s.baseUrl + "/page/" + id + "-tui" + tui.size());
                tui.add(t);
            }
            o.put("ticket_tui", tui);
            return o;
        }
        JSONArray groups = new JSONArray();
        for (Object g : p.getJSONArray("groups")) {
            JSONArray prices = new JSONArray();
            for (Object t : ((JSONObject) g).getJSONArray("tickets")) {
                JSONObject ticket = (JSONObject) t, d = new JSONObject();
                // Copies these six fields of the stored ticket as they are; the remaining fields
                // are built below.
                for (String k : new String[] {"id", "title", "price", "b_price", "large", "small"}) {
                    d.put(k, ticket.get(k));
                }
                // A ticket titled 成人票 with large 2 and small 1 reads 成人票（2大1小）.
                d.put("desc", ticket.getString("title") + "（" + ticket.getIntValue("large") + "大" + ticket.getIntValue("small") + "小）");
                d.put("num", ticket.getIntValue("stock"));
                d.put("orderUrl", s.baseUrl + "/page/" + id + "-buy" + ticket.getString("id"));
                prices.add(d);
            }
            JSONObject type = new JSONObject();
            type.put("type_title", ((JSONObject) g).getString("title"));
            type.put("price", prices);
            groups.add(type);
        }
        double redpack = 0;
        for (JSONObject h : s.redpacks) {
            // Keeps the highest price among type-1 red packets whose ticket_id is this product;
            // redpack_price is an empty string when there is none.
            if (h.getIntValue("type") == 1 && id.equals(h.getString("ticket_id"))) {
                redpack = Math.max(redpack, h.getDoubleValue("price"));
            }
        }
        JSONObject pro = new JSONObject();
        // The product id is sent as a number here; an id that is not a decimal integer makes
        // parseInt throw.
        pro.put("id", Integer.parseInt(id));
        pro.put("ticket_price", groups);
        pro.put("is_identity", p.getIntValue("identity"));
        pro.put("is_express", p.getString("express"));
        pro.put("express_price", p.getString("express_price"));
        pro.put("free_express", p.getString("free_express"));
        pro.put("redpack_price", redpack > 0 ? Store.money(redpack) : "");
        o.put("ticket_pro", pro);
        return o;
    }

    private static void praise(JSONObject out, JSONObject comment, JSONObject viewer) {
        JSONArray by = comment.getJSONArray("praised_by");
        // The like count is the size of praised_by; is_evaluate is 1 only for a viewer whose id is
        // in it, and 0 for a null viewer.
        out.put("praise", by.size());
        out.put("is_evaluate", viewer != null && by.contains(viewer.getString("id")) ? 1 : 0);
    }

    /**
     * Each stored product goes through Store.product with the same viewer and point, keeping the
     * input order.
     */
    private static List<JSONObject> products(Req r, List<JSONObject> list, Double lat, Double lng) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list) {
            out.add(r.store.product(p, r.viewer(), lat, lng));
        }
        return out;
    }

    private static List<JSONObject> hot(Store s, String area) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : Store.where(s.products, "area", area)) {
            // Products with hot 0, or with no hot field, are left out of the hot list.
            if (p.getIntValue("hot") > 0) {
                l.add(p);
            }
        }
        l.sort((x, y) -> y.getIntValue("hot") - x.getIntValue("hot"));
        return l;
    }

    /** Products of the area within max metres of a point, nearest first. */
    private static List<JSONObject> within(Store s, String area, double lat, double lng, int max) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : Store.where(s.products, "area", area)) {
            if (Store.meters(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng")) <= max) {
                l.add(p);
            }
        }
        l.sort(Comparator.comparingDouble(p -> Store.meters(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng"))));
        return l;
    }

    private static boolean matches(JSONObject p, String keyword) {
        for (String k : new String[] {"name", "tag", "address", "intro"}) {
            // Fields a product lacks are skipped; the match is a plain substring test, so case and
            // spacing must agree.
            if (p.getString(k) != null && p.getString(k).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** model.AdvModel: type "2" opens the activity named by url, other types the theme page of this ad's id. */
    private static JSONObject ad(Store s, JSONObject ad) {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"id", "posi", "type"}) {
            o.put(k, ad.getString(k));
        }
        // The image name comes from the ad's id, as ad<id>.png.
        o.put("img", s.img("ad" + ad.getString("id") + ".png"));
        o.put("url", "2".equals(ad.getString("type")) ? ad.getString("activity_id") : s.baseUrl + "/page/ad" + ad.getString("id"));
        return o;
    }

    /** A copy, newest "time" first. */
    private static List<JSONObject> newest(List<JSONObject> list) {
        // Sorting a copy leaves the store's list in its own order; records without time count as 0
        // and come last.
        List<JSONObject> l = new ArrayList<>(list);
        l.sort((x, y) -> Long.compare(y.getLongValue("time"), x.getLongValue("time")));
        return l;
    }

    private static JSONObject product(Req r) {
        // Every activity route that names activity_id goes through here, so an unknown id is
        // refused before any work.
        JSONObject p = r.store.byId(r.store.products, r.need("activity_id"));
        if (p == null) {
            throw no("活动不存在");
        }
        return p;
    }

    private static JSONObject hotm(Req r) {
        // Class routes use this to fetch the class named by hotm_school_id, refusing an unknown
        // id.
        JSONObject c = r.store.byId(r.store.classes, r.need("hotm_school_id"));
        if (c == null) {
            throw no("课堂不存在");
        }
        return c;
    }
}
