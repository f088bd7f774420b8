/*
 * Part of the backend stand-in (see ApiServer): time-limited grabs of free tickets and red packs —
 * ticket/show, ticket/grab, ticket/us_tqcode, redpack/show, redpack/grab, redpack/my_redpack — and the
 * grab lists of index/index.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import static stubserver.ApiServer.no;

/**
 * Each grab route finds the ticket or red-pack activity by its id param and lets check() record
 * the attempt in grabTries. check() refuses a grab that is out of time, repeated or out of quota;
 * otherwise the route appends a new holding to userTickets or userRedpacks. The show routes and
 * ticket(), redpack() and myRedpack() build their answers by counting those lists and grabTries,
 * not from stored counters. All state is the Store carried by the Req. ApiServer.answer() holds
 * the store's lock around every handler, so no other request runs between a grab's check and its
 * append.
 */
class GrabApi {

    static void register(ApiServer a) {
        a.route("ticket/show", r -> {
            JSONObject o = ticket(r.store, find(r, r.store.grabTickets, "抢票活动不存在"));
            // ticket() puts the number taken in get_num; here it is replaced by what is left, e.g.
            // num 10 with 3 holdings gives "3" and then "7".
            o.put("get_num", String.valueOf(o.getIntValue("num") - o.getIntValue("get_num"))); // RobTickDetail: 剩余数量
            return o;
        });
        a.route("ticket/grab", r -> {
            JSONObject u = r.user();
            JSONObject t = find(r, r.store.grabTickets, "抢票活动不存在");
            // A refused grab still leaves its attempt in grabTries if it got past the time checks.
            check(r.store, t, u, r.store.userTickets, "ticket_id", "抢票", "您已经抢过这张票了", "票已经被抢完了");
            JSONObject mine = new JSONObject();
            mine.put("id", Integer.parseInt(r.store.newId()));
            mine.put("user_id", u.getString("id"));
            mine.put("ticket_id", t.getString("id"));
            mine.put("name", t.getString("name"));
            mine.put("img", r.store.img("grab" + t.getString("id") + ".png"));
            // An eight-digit redemption code.
            mine.put("num", code());
            mine.put("get_time", Store.now());
            // The exchange deadline is end_time plus exc_days whole days, e.g. exc_days 3 adds
            // 259200.
            mine.put("exc_time", Store.dayText(t.getLongValue("end_time") + t.getIntValue("exc_days") * 86400L));
            for (String k : new String[] {"exc_way", "address", "telphone"}) {
                mine.put(k, t.getString(k));
            }
            r.store.userTickets.add(mine);
            // Answered as a one-element list holding the new ticket.
            List<JSONObject> result = new ArrayList<>();
            result.add(mine);
            return result;
        });
        a.route("ticket/us_tqcode", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject mine : Store.ownedBy(r.store.userTickets, r.user("uid").getString("id"))) {
                JSONObject o = mine.clone();
                // Counts every user's holdings of this ticket, not just this user's.
                o.put("get_num", String.valueOf(Store.where(r.store.userTickets, "ticket_id", mine.getString("ticket_id")).size()));
                // Inserting at the front reverses the order ownedBy gives.
                list.add(0, o);
            }
            return list;
        });
        // redpack() accepts a null viewer and then reports ordered 0.
        a.route("redpack/show", r -> redpack(r.store, find(r, r.store.redpacks, "红包活动不存在"), r.viewer()));
        a.route("redpack/grab", r -> {
            JSONObject u = r.user();
            JSONObject h = find(r, r.store.redpacks, "红包活动不存在");
            check(r.store, h, u, r.store.userRedpacks, "redpack_id", "红包活动", "您已经抢过这个红包了", "红包已经被抢完了");
            JSONObject mine = new JSONObject();
            mine.put("id", r.store.newId());
            mine.put("user_id", u.getString("id"));
            mine.put("redpack_id", h.getString("id"));
            mine.put("name", h.getString("title"));
            mine.put("img", r.store.img("hb" + h.getString("id") + ".png"));
            mine.put("get_time", Store.now());
            // The holding is usable for use_days whole days from the grab, counted from
            // Store.now() rather than from the activity's end.
            mine.put("use_end_date", Store.now() + h.getIntValue("use_days") * 86400L);
            // Type 1 packs get an empty code; every other type gets a generated one.
            mine.put("num", h.getIntValue("type") == 1 ? "" : code());
            mine.put("exc_time", Store.dayText(h.getLongValue("end_time") + h.getIntValue("use_days") * 86400L));
            // get() keeps each value's stored type, where redpack() converts them to strings.
            for (String k : new String[] {"type", "title", "rep_title", "price", "use_note", "ticket_id", "activity_id", "exc_way", "address", "telphone"}) {
                mine.put(k, h.get(k));
            }
            r.store.userRedpacks.add(mine);
            // No result, so the answer is just {"status":0}.
            return null;
        });
        a.route("redpack/my_redpack", r -> {
            // Both filters are optional; a null type lists packs of every type.
            String ticketId = r.opt("ticket_id"), type = r.opt("type");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject pack : Store.ownedBy(r.store.userRedpacks, r.user().getString("id"))) {
                // Compared as text, so type must be sent exactly as stored.
                if (type == null || type.equals(pack.getString("type"))) {
                    list.add(0, myRedpack(pack, ticketId));
                }
            }
            return list;
        });
    }

    /**
     * model.RedPack for one of the user's red packs. status 0 usable, 1 used, 2 expired; is_use 1 when it
     * may pay for ticketId (a pack without ticket_id fits every ticket; with no ticketId asked, every pack).
     */
    static JSONObject myRedpack(JSONObject pack, String ticketId) {
        // The clone takes all changes, so the stored holding keeps its string ids and has no
        // status or is_use.
        JSONObject o = pack.clone();
        o.put("id", Integer.parseInt(pack.getString("id")));
        o.put("redpack_id", Integer.parseInt(pack.getString("redpack_id")));
        // used_order wins over expiry: a used pack past its date reports 1, not 2.
        o.put("status", pack.containsKey("used_order") ? 1 : pack.getLongValue("use_end_date") < Store.now() ? 2 : 0);
        String fits = pack.getString("ticket_id");
        // Example: asking for ticket "5", a pack with ticket_id "" or "5" gives 1, and one with
        // "7" gives 0.
        o.put("is_use", ticketId == null || fits == null || fits.isEmpty() || fits.equals(ticketId) ? 1 : 0);
        return o;
    }

    /** model.GrapTicketModel and model.RobTickDetail in one (each reads its own fields). */
    static JSONObject ticket(Store s, JSONObject t) {
        JSONObject o = new JSONObject();
        String id = t.getString("id");
        for (String k : new String[] {"id", "name", "intro", "price_txt", "cx_price_txt", "num", "create_user_id", "start_time", "end_time"}) {
            o.put(k, t.getString(k));
        }
        // Counted live from the holdings, so it grows with each successful grab.
        o.put("get_num", String.valueOf(Store.where(s.userTickets, "ticket_id", id).size()));
        o.put("img", s.img("grab" + id + ".png"));
        o.put("share_img", s.img("grab" + id + ".png"));
        o.put("share_title", "免费抢：" + t.getString("name"));
        // The same for every ticket: the store's start time.
        o.put("create_time", String.valueOf(s.startTime));
        return o;
    }

    /** model.HBModel; ordered is 1 when the viewer has got one. */
    static JSONObject redpack(Store s, JSONObject h, JSONObject viewer) {
        JSONObject o = new JSONObject();
        String id = h.getString("id");
        for (String k : new String[] {"id", "title", "rep_title", "content", "ticket_id", "price"}) {
            o.put(k, h.getString(k));
        }
        o.put("type", h.getIntValue("type"));
        o.put("begin_time", h.getLongValue("start_time"));
        o.put("end_time", h.getLongValue("end_time"));
        o.put("img", s.img("hb" + id + ".png"));
        o.put("share_img", s.img("hb" + id + ".png"));
        o.put("share_title", "抢红包：" + h.getString("title"));
        // Sets keep each user once, in the order of their first attempt or holding.
        Set<String> involved = new LinkedHashSet<>(), success = new LinkedHashSet<>();
        for (JSONObject tr : s.grabTries) {
            // Only attempts recorded with kind "红包活动", the label redpack/grab passes to check(),
            // count as joins; ticket attempts use "抢票".
            if (tr.getString("kind").equals("红包活动") && tr.getString("target").equals(id)) {
                involved.add(tr.getString("user_id"));
            }
        }
        for (JSONObject pack : Store.where(s.userRedpacks, "redpack_id", id)) {
            success.add(pack.getString("user_id"));
        }
        o.put("involved_user", people(s, involved));
        o.put("success_user", people(s, success));
        o.put("join_num", involved.size());
        o.put("get_num", success.size());
        // 1 only when the viewer holds one of this pack's holdings.
        o.put("ordered", viewer != null && success.contains(viewer.getString("id")) ? 1 : 0);
        o.put("crowd_users", new ArrayList<>());
        o.put("crowd_sum", "0");
        return o;
    }

    /** Grabs of one area that have not ended, earliest first. */
    static List<JSONObject> open(List<JSONObject> grabs, String areaId) {
        List<JSONObject> l = Store.where(grabs, "area", areaId);
        // An activity whose end_time is now or earlier is dropped.
        l.removeIf(g -> g.getLongValue("end_time") <= Store.now());
        // List.sort is stable, so activities starting at the same time keep their stored order.
        l.sort((x, y) -> Long.compare(x.getLongValue("start_time"), y.getLongValue("start_time")));
        return l;
    }

    /** Refuses a grab before its start, after its end, a second time by the same user, or with no quota left. */
    private static void check(Store s, JSONObject grab, JSONObject u, List<JSONObject> taken, String key,
                              String what, String twice, String gone) {
        long now = Store.now();
        // start_time itself is allowed.
        if (now < grab.getLongValue("start_time")) {
            throw no(what + "还没有开始");
        }
        // end_time itself is still allowed; only a later time is refused.
        if (now > grab.getLongValue("end_time")) {
            throw no(what + "已经结束");
        }
        // The attempt is recorded after the time checks but before the repeat and quota checks, so
        // a repeat or a sold-out attempt still counts as a join in redpack().
        JSONObject tr = new JSONObject();
        tr.put("kind", what);
        tr.put("target", grab.getString("id"));
        tr.put("user_id", u.getString("id"));
        tr.put("time", now);
        s.grabTries.add(tr);
        List<JSONObject> got = Store.where(taken, key, grab.getString("id"));
        for (JSONObject g : got) {
            if (g.getString("user_id").equals(u.getString("id"))) {
                throw no(twice);
            }
        }
        // Example: num 5 with 5 holdings already is refused as gone.
        if (got.size() >= grab.getIntValue("num")) {
            throw no(gone);
        }
    }

    private static List<JSONObject> people(Store s, Set<String> ids) {
        List<JSONObject> l = new ArrayList<>();
        for (String id : ids) {
            JSONObject o = new JSONObject();
            // s.author fills the entry for this user id.
            s.author(o, id);
            l.add(o);
        }
        return l;
    }

    private static JSONObject find(Req r, List<JSONObject> list, String missing) {
        // The id param is required; an id that matches nothing is refused with the activity's own
        // message.
        JSONObject o = r.store.byId(list, r.need("id"));
        if (o == null) {
            throw no(missing);
        }
        return o;
    }

    private static String code() {
        // The upper bound is exclusive, so codes run from 10000000 to 99999999; they are not
        // checked for uniqueness.
        return String.valueOf(ThreadLocalRandom.current().nextInt(10000000, 100000000));
    }
}
