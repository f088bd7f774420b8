/*
 * Part of the backend stand-in (see ApiServer): accounts and the user's own things — passport/*, sms/send,
 * profile, travellers, postal addresses, plans and check-ins, collections, feedback, merchant check.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import static stubserver.ApiServer.no;

class UserApi {

    static void register(ApiServer a) {
        a.route("sms/send", UserApi::sendSms);
        a.route("passport/login", r -> {
            String phone = r.opt("phone"), password = r.opt("password");
            if (phone == null || password == null) {
                throw no("请输入手机号和密码");
            }
            JSONObject u = registered(r, phone);
            if (!u.getString("password").equals(password)) {
                throw no("密码错误");
            }
            return loggedIn(r, u);
        });
        a.route("passport/login2", r -> {
            JSONObject u = registered(r, r.need("username"));
            smsSent(r, u.getString("phone"), "sms_reg");
            return loggedIn(r, u);
        });
        a.route("passport/register", r -> {
            String phone = r.need("phone");
            if (r.store.userByPhone(phone) != null) {
                throw no("用户已经注册");
            }
            smsSent(r, phone, "sms_reg");
            JSONObject u = new JSONObject();
            u.put("id", r.store.newId());
            u.put("username", r.opt("username") == null ? phone : r.opt("username"));
            u.put("phone", phone);
            u.put("password", r.need("password"));
            u.put("nickname", "");
            u.put("truename", "");
            u.put("face", "face.png");
            r.store.users.add(u);
            return r.store.userInfo(u);
        });
        a.route("passport/up_pwd", r -> {
            JSONObject u = registered(r, r.need("phone"));
            smsSent(r, u.getString("phone"), "sms_newpwd");
            u.put("password", r.need("new_pwd"));
            return null; // the find-password screen logs in itself when the answer has no user
        });
        a.route("user/index", r -> r.store.userInfo(r.user()));
        a.route("user/up_face", r -> {
            JSONObject u = r.user();
            ApiServer.Upload f = r.files.get("file");
            if (f == null || f.data.length == 0) {
                throw no("请选择头像图片");
            }
            String name = "u" + r.store.newId() + "_" + f.filename;
            r.store.uploads.put(name, f.data);
            u.put("face", name);
            return r.store.userInfo(u);
        });
        a.route("user/up_info", r -> {
            JSONObject u = r.user();
            String nickname = r.opt("nickname"), phone = r.opt("phone");
            if (nickname == null && phone == null) {
                throw no("没有要修改的内容");
            }
            if (phone != null) {
                checkPhone(phone);
                JSONObject other = r.store.userByPhone(phone);
                if (other != null && other != u) {
                    throw no("该手机号已被使用");
                }
                u.put("phone", phone);
            }
            if (nickname != null) {
                u.put("nickname", nickname);
            }
            return null;
        });
        a.route("user/add_msg", r -> {
            JSONObject f = new JSONObject();
            f.put("id", r.store.newId());
            f.put("user_id", r.user().getString("id"));
            f.put("content", r.need("content"));
            f.put("contact", r.opt("contact"));
            f.put("time", Store.now());
            r.store.feedback.add(f);
            return null;
        });
        a.route("user/checkProvider", r -> {
            String userId = r.user().getString("id");
            for (JSONObject m : r.store.merchants) {
                if (m.getString("user_id").equals(userId)) {
                    JSONObject o = m.clone();
                    JSONObject u = r.store.byId(r.store.users, userId);
                    o.put("username", u.getString("username"));
                    o.put("nickname", u.getString("nickname"));
                    return o;
                }
            }
            throw no("不是合作商家");
        });

        // travellers (user/*_traveler) and postal addresses (user/*_express): both model.Traveller
        a.route("user/travelers", r -> Store.ownedBy(r.store.travellers, r.user().getString("id")));
        a.route("user/add_traveler", r -> {
            JSONObject t = new JSONObject();
            t.put("id", r.store.newId());
            t.put("user_id", r.user().getString("id"));
            r.store.travellers.add(traveller(r, t));
            return null;
        });
        a.route("user/up_traveler", r -> {
            traveller(r, owned(r, r.store.travellers, "出行人不存在"));
            return null;
        });
        a.route("user/del_traveler", r -> {
            removeOwned(r, r.store.travellers);
            return Store.ownedBy(r.store.travellers, r.user().getString("id"));
        });
        a.route("user/express", r -> Store.ownedBy(r.store.addresses, r.user().getString("id")));
        a.route("user/add_express", r -> {
            JSONObject e = new JSONObject();
            e.put("id", r.store.newId());
            e.put("user_id", r.user().getString("id"));
            e.put("address", r.need("address"));
            r.store.addresses.add(e);
            return null;
        });
        a.route("user/up_express", r -> {
            owned(r, r.store.addresses, "地址不存在").put("address", r.need("address"));
            return null;
        });
        a.route("user/del_express", r -> {
            removeOwned(r, r.store.addresses);
            return null;
        });

        // plans and check-ins
        a.route("user/add_plan", r -> {
            JSONObject u = r.user();
            JSONObject p = r.store.byId(r.store.products, r.need("activity_id"));
            if (p == null) {
                throw no("活动不存在");
            }
            long time = Long.parseLong(r.need("plan_time"));
            String date = Store.dayText(time);
            if (!p.getString("start_date").isEmpty()
                    && (date.compareTo(p.getString("start_date")) < 0 || date.compareTo(p.getString("end_date")) > 0)) {
                throw no("不在活动时间内");
            }
            for (JSONObject old : Store.ownedBy(r.store.plans, u.getString("id"))) {
                if (old.getString("activity_id").equals(p.getString("id")) && old.getString("plan_date").equals(date)) {
                    throw no("该日期已添加计划");
                }
            }
            JSONObject plan = new JSONObject();
            plan.put("id", r.store.newId());
            plan.put("user_id", u.getString("id"));
            plan.put("activity_id", p.getString("id"));
            plan.put("name", p.getString("name"));
            plan.put("plan_time", String.valueOf(time));
            plan.put("plan_date", date);
            plan.put("status", 1);
            r.store.plans.add(plan);
            return plan;
        });
        a.route("user/my_plan", r -> {
            String userId = r.user().getString("id"), activityId = r.opt("activity_id");
            String from = month(r.need("month_start")), to = month(r.need("month_end"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject plan : Store.ownedBy(r.store.plans, userId)) {
                String d = plan.getString("plan_date");
                if (d.compareTo(from) >= 0 && d.compareTo(to) < 0 && (activityId == null || activityId.equals(plan.getString("activity_id")))) {
                    list.add(plan);
                }
            }
            list.sort((x, y) -> x.getString("plan_time").compareTo(y.getString("plan_time")));
            JSONObject unit = new JSONObject();
            unit.put("list", list);
            JSONObject p = activityId == null ? null : r.store.byId(r.store.products, activityId);
            if (p != null) {
                // the asked month's part of the product's dates, from today on; a product without dates is open every day
                LocalDate first = LocalDate.parse(from), last = LocalDate.parse(to).minusDays(1);
                if (!p.getString("start_date").isEmpty()) {
                    first = max(first, LocalDate.parse(p.getString("start_date")));
                    last = min(last, LocalDate.parse(p.getString("end_date")));
                }
                first = max(first, Store.today());
                boolean open = !first.isAfter(last);
                JSONObject info = new JSONObject();
                info.put("start_date", open ? first.toString() : "");
                info.put("end_date", open ? last.toString() : "");
                unit.put("acti_info", info);
            }
            return unit;
        });
        a.route("user/check", r -> {
            JSONObject plan = owned(r, r.store.plans, "plan_id", "计划不存在");
            if (plan.getIntValue("status") == 2) {
                throw no("已经签到过了");
            }
            if (LocalDate.parse(plan.getString("plan_date")).isAfter(Store.today())) {
                throw no("还没到计划日期，不能签到");
            }
            plan.put("status", 2);
            return null;
        });
        a.route("user/delete_plan", r -> {
            r.store.plans.remove(owned(r, r.store.plans, "plan_id", "计划不存在"));
            return null;
        });

        // collections (kind 1 activity, 2 hot-mother class)
        a.route("user/my_collect", r -> {
            JSONObject u = r.user();
            List<JSONObject> acts = new ArrayList<>(), hotm = new ArrayList<>();
            for (JSONObject c : Store.ownedBy(r.store.collects, u.getString("id"))) {
                if (c.getIntValue("kind") == 1) {
                    acts.add(r.store.product(r.store.byId(r.store.products, c.getString("target")), u, null, null));
                } else {
                    hotm.add(r.store.classOut(r.store.byId(r.store.classes, c.getString("target")), u));
                }
            }
            JSONObject o = new JSONObject();
            o.put("activity_collect", acts);
            o.put("hotm_collect", hotm);
            return o;
        });
        a.route("user/del_act_hotm_collect", r -> {
            String userId = r.user().getString("id"), id = r.need("id");
            int kind = r.num("type", 0);
            for (Iterator<JSONObject> it = r.store.collects.iterator(); it.hasNext(); ) {
                JSONObject c = it.next();
                if (c.getString("id").equals(id) && c.getString("user_id").equals(userId) && c.getIntValue("kind") == kind) {
                    it.remove();
                    return null;
                }
            }
            throw no("收藏不存在");
        });
    }

    /** Adds a collection; refused with "已收藏" (the app compares with R.string.has_collection) when present. */
    static void addCollect(Req r, int kind, String target) {
        JSONObject u = r.user();
        if (r.store.collect(u, kind, target) != null) {
            throw no("已收藏");
        }
        JSONObject c = new JSONObject();
        c.put("id", r.store.newId());
        c.put("user_id", u.getString("id"));
        c.put("kind", kind);
        c.put("target", target);
        c.put("time", String.valueOf(Store.now()));
        r.store.collects.add(c);
    }

    /**
     * Sends (records) an SMS code. The app makes the code itself and sends it as tmpl[code] or tmpl[newpwd];
     * without one a 4-6 digit code is made here. ischeke "[is]::msg" refuses with msg when the phone is
     * registered, "[notis]::msg" when it is not.
     */
    private static Object sendSms(Req r) {
        String phone = r.need("mobile");
        checkPhone(phone);
        String check = r.opt("ischeke");
        if (check != null) {
            boolean registered = r.store.userByPhone(phone) != null;
            String msg = check.substring(check.indexOf("::") + 2);
            if (check.startsWith("[is]::") && registered || check.startsWith("[notis]::") && !registered) {
                throw no(msg);
            }
        }
        String code = r.opt("tmpl[code]") != null ? r.opt("tmpl[code]") : r.opt("tmpl[newpwd]");
        if (code == null) {
            code = String.valueOf(ThreadLocalRandom.current().nextInt(1000, 1000000));
        }
        JSONObject m = new JSONObject();
        m.put("mobile", phone);
        m.put("tagname", r.need("tagname"));
        m.put("code", code);
        m.put("time", Store.now());
        r.store.sms.add(m);
        return null;
    }

    private static void checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw no("手机号格式不正确");
        }
    }

    private static JSONObject registered(Req r, String phone) {
        JSONObject u = r.store.userByPhone(phone);
        if (u == null) {
            throw no("用户不存在");
        }
        return u;
    }

    /** Register, password reset and SMS login need a code sent to that phone for that purpose first. */
    private static void smsSent(Req r, String phone, String tagname) {
        for (JSONObject m : r.store.sms) {
            if (m.getString("mobile").equals(phone) && m.getString("tagname").equals(tagname)) {
                return;
            }
        }
        throw no("请先获取验证码");
    }

    private static Object loggedIn(Req r, JSONObject u) {
        if (r.opt("vicetag") != null) {
            u.put("vicetag", r.opt("vicetag"));
        }
        return r.store.userInfo(u);
    }

    private static JSONObject traveller(Req r, JSONObject t) {
        String phone = r.need("phone");
        checkPhone(phone);
        t.put("name", r.need("name"));
        t.put("phone", phone);
        t.put("identity", r.opt("identity") == null ? "" : r.opt("identity"));
        t.put("num", t.getString("identity"));
        return t;
    }

    private static JSONObject owned(Req r, List<JSONObject> list, String missing) {
        return owned(r, list, "id", missing);
    }

    /** The record named by param idKey that belongs to user_id; refused with missing otherwise. */
    private static JSONObject owned(Req r, List<JSONObject> list, String idKey, String missing) {
        String userId = r.user().getString("id");
        JSONObject o = r.store.byId(list, r.need(idKey));
        if (o == null || !o.getString("user_id").equals(userId)) {
            throw no(missing);
        }
        return o;
    }

    /** Removes the user's records whose ids param id lists, comma-separated (the app leaves a trailing comma). */
    private static void removeOwned(Req r, List<JSONObject> list) {
        String userId = r.user().getString("id");
        List<String> ids = java.util.Arrays.asList(r.need("id").split(","));
        list.removeIf(o -> o.getString("user_id").equals(userId) && ids.contains(o.getString("id")));
    }

    private static LocalDate max(LocalDate a, LocalDate b) {
        return a.isAfter(b) ? a : b;
    }

    private static LocalDate min(LocalDate a, LocalDate b) {
        return a.isBefore(b) ? a : b;
    }

    /** "2024-7" -> "2024-07-01" */
    private static String month(String ym) {
        String[] parts = ym.split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 1).toString();
    }
}
