/*
 * Part of the backend stand-in (see ApiServer): orders — user/add_order, my_order, tc_order, check_order, pay/notify,
 * order_status, del_order, and the merchant's user/exchangeTicke.
 * Order status as the app reads it: 0 unpaid, 1 paid (QR shown), 2 exchanged (to review), 3 reviewed,
 * 4 cancelled, 5 refund asked, 6 refunded.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import static stubserver.ApiServer.no;

class OrderApi {

    static void register(ApiServer a) {
        a.route("user/add_order", OrderApi::addOrder);
        a.route("user/my_order", r -> orders(r, false));
        a.route("user/tc_order", r -> orders(r, true));
        a.route("user/check_order", r -> {
            JSONObject o = order(r);
            String payType = r.need("pay_type");
            if (!payType.equals("API_WEIXIN") && !payType.equals("API_ALIPAY")) {
                throw no("不支持的支付方式");
            }
            if (o.getIntValue("status") != 0) {
                throw no("订单状态不正确，无法支付");
            }
            JSONObject payData = new JSONObject();
            payData.put("mch_id", "1000000001");
            payData.put("prepay_id", "wx" + o.getString("order_number"));
            payData.put("alipay_partner", "2088000000000001");
            payData.put("alipay_account", "pay@fanxue.example");
            payData.put("alipay_key", "");
            JSONObject c = new JSONObject();
            c.put("id", o.getIntValue("id"));
            c.put("order_name", o.getString("order_name"));
            c.put("order_number", o.getString("order_number"));
            c.put("pay_price", o.getDoubleValue("pay_price"));
            c.put("pay_order_data", payData);
            c.put("pay_price_url", "partner=\"2088000000000001\"&out_trade_no=\"" + o.getString("order_number")
                    + "\"&subject=\"" + o.getString("order_name") + "\"&total_fee=\"" + Store.money(o.getDoubleValue("pay_price"))
                    + "\"&notify_url=\"" + r.store.baseUrl + "/index.php/pay/notify\"");
            return c;
        });
        // The payment provider's notice that an order was paid (what it posts to notify_url). The providers'
        // stand-ins are in the app and answer unpaid, so only the seed and tests that pay post it.
        a.route("pay/notify", r -> {
            JSONObject o = order(r);
            if (o.getIntValue("status") != 0) {
                throw no("订单状态不正确，无法支付");
            }
            paid(o, "API_ALIPAY".equals(r.opt("pay_type")) ? 2 : 1);
            return null;
        });
        a.route("user/order_status", r -> {
            JSONObject o = order(r);
            int from = o.getIntValue("status"), to = r.num("status", -1);
            if (to == 4 && from == 0) {
                release(r.store, o);
            } else if (to == 5 && from == 1) {
                if (o.getIntValue("is_refund") != 1) {
                    throw no("该门票不支持退票");
                }
                o.put("refund_reason", r.need("reason"));
            } else if (!(to == 3 && from == 2)) {
                throw no("订单当前状态不能进行此操作");
            }
            o.put("status", to);
            return null;
        });
        a.route("user/del_order", r -> {
            JSONObject o = order(r);
            int status = o.getIntValue("status");
            if (status != 2 && status != 3 && status != 4 && status != 6) {
                throw no("该订单当前不能删除");
            }
            o.put("deleted", true);
            return null;
        });
        a.route("user/exchangeTicke", r -> {
            JSONObject u = r.user();
            if (r.store.byId(r.store.merchants, r.need("provider_id")) == null) {
                throw no("商家不存在");
            }
            String code = r.need("tick_number");
            for (JSONObject o : r.store.orders) {
                if (code.equals(o.getString("tick_number")) && o.getString("user_id").equals(u.getString("id"))) {
                    if (o.getIntValue("status") != 1) {
                        throw no(o.getIntValue("status") == 2 || o.getIntValue("status") == 3 ? "该票已兑换" : "该订单不能兑换");
                    }
                    o.put("status", 2);
                    o.put("provider_id", r.need("provider_id"));
                    o.put("exchange_time", Store.now());
                    return null;
                }
            }
            throw no("兑换码无效");
        });
    }

    /**
     * Makes an order from the flattened params ticket_price[i][id]/[num], travel_id[i], redpack_id[0]:
     * total = prices x counts (+ postage), pay = total - red pack; stock is taken. A free order is paid at once.
     */
    private static Object addOrder(Req r) {
        Store s = r.store;
        JSONObject u = r.user();
        JSONObject p = s.byId(s.products, r.need("activity_id"));
        if (p == null) {
            throw no("活动不存在");
        }
        if (p.getIntValue("tt") != 2) {
            throw no("该活动不支持在线购票");
        }
        long useTime = Long.parseLong(r.need("use_time"));
        JSONArray items = new JSONArray();
        double total = 0;
        int people = 0;
        for (int i = 0; r.opt("ticket_price[" + i + "][id]") != null; i++) {
            JSONObject t = s.tickets.get(r.opt("ticket_price[" + i + "][id]"));
            int n = r.num("ticket_price[" + i + "][num]", 0);
            if (t == null || !t.getString("product").equals(p.getString("id"))) {
                throw no("门票不存在");
            }
            if (n <= 0) {
                throw no("门票数量不正确");
            }
            if (t.getIntValue("stock") < n) {
                throw no("库存不足：" + t.getString("title") + "仅剩" + t.getIntValue("stock") + "张");
            }
            JSONObject item = new JSONObject();
            item.put("id", t.getString("id"));
            item.put("ticket_title", t.getString("title"));
            item.put("price", t.getDoubleValue("price"));
            item.put("num", n);
            items.add(item);
            total += t.getDoubleValue("price") * n;
            people += Math.max(1, t.getIntValue("large") + t.getIntValue("small")) * n;
        }
        if (items.isEmpty()) {
            throw no("请选择门票");
        }
        JSONArray travels = new JSONArray();
        for (int i = 0; r.opt("travel_id[" + i + "]") != null; i++) {
            JSONObject t = s.byId(s.travellers, r.opt("travel_id[" + i + "]"));
            if (t == null || !t.getString("user_id").equals(u.getString("id"))) {
                throw no("出行人不存在");
            }
            if (travels.contains(t)) {
                throw no("出行人不能重复");
            }
            travels.add(t.clone());
        }
        boolean goods = "7".equals(p.getString("type")) || "8".equals(p.getString("type"));
        if (p.getIntValue("identity") == 1 && !goods) {
            if (travels.size() != people) {
                throw no("请添加与票数相同的出行人（需要" + people + "位）");
            }
            for (Object t : travels) {
                if (((JSONObject) t).getString("identity").isEmpty()) {
                    throw no("出行人" + ((JSONObject) t).getString("name") + "缺少身份证号");
                }
            }
        }
        String expressId = r.opt("express_id"), expressAddress = "";
        double postage = 0;
        if (expressId != null) {
            JSONObject e = s.byId(s.addresses, expressId);
            if (e == null || !e.getString("user_id").equals(u.getString("id"))) {
                throw no("收货地址不存在");
            }
            expressAddress = e.getString("address");
            postage = total >= p.getDoubleValue("free_express") ? 0 : p.getDoubleValue("express_price");
        }
        JSONArray packs = new JSONArray();
        double discount = 0;
        JSONObject pack = null;
        if (r.opt("redpack_id[0]") != null) {
            pack = s.byId(s.userRedpacks, r.opt("redpack_id[0]"));
            if (pack == null || !pack.getString("user_id").equals(u.getString("id"))) {
                throw no("红包不存在");
            }
            JSONObject out = GrabApi.myRedpack(pack, p.getString("id"));
            if (out.getIntValue("type") != 1 || out.getIntValue("status") != 0 || out.getIntValue("is_use") != 1) {
                throw no("该红包不能用于此订单");
            }
            discount = pack.getDoubleValue("price");
            packs.add(out);
        }
        JSONObject o = new JSONObject();
        String id = s.newId();
        o.put("id", Integer.parseInt(id));
        o.put("user_id", u.getString("id"));
        o.put("order_number", Store.today().toString().replace("-", "") + id);
        o.put("order_name", r.opt("name") == null ? p.getString("name") : r.opt("name"));
        o.put("activity_id", p.getString("id"));
        o.put("activity_type", p.getIntValue("type"));
        o.put("thumb_images", s.img("p" + p.getString("id") + ".png"));
        o.put("address", p.getString("address"));
        o.put("use_time", String.valueOf(useTime));
        o.put("ticket_prices", items);
        o.put("travels", travels);
        o.put("redpack", packs);
        o.put("express_id", expressId == null ? "0" : expressId);
        o.put("express_address", expressAddress);
        o.put("all_price", total + postage);
        o.put("pay_price", Math.max(0, total + postage - discount));
        o.put("is_refund", p.getIntValue("refund"));
        o.put("is_evaluate", 0);
        o.put("pay_type", 0);
        o.put("status", 0);
        o.put("create_time", Store.now());
        JSONObject info = new JSONObject();
        info.put("is_express", p.getString("express"));
        info.put("express_price", p.getString("express_price"));
        info.put("free_express", p.getString("free_express"));
        info.put("is_refund", p.getString("refund"));
        info.put("include", "所选门票");
        info.put("buy_time_rule", "请至少提前一天购买");
        info.put("exchange", "凭订单二维码入场");
        info.put("cancel_rule", p.getIntValue("refund") == 1 ? "使用日期前可申请退票" : "售出后不退不换");
        o.put("ticket_info", info);
        for (Object it : items) {
            JSONObject t = s.tickets.get(((JSONObject) it).getString("id"));
            t.put("stock", t.getIntValue("stock") - ((JSONObject) it).getIntValue("num"));
        }
        if (pack != null) {
            pack.put("used_order", id);
        }
        if (o.getDoubleValue("pay_price") == 0) {
            paid(o, 0);
        }
        s.orders.add(o);
        JSONObject pre = new JSONObject();
        for (String k : new String[] {"id", "order_number", "status", "pay_price", "all_price"}) {
            pre.put(k, o.get(k));
        }
        pre.put("user_id", Integer.parseInt(u.getString("id")));
        return pre;
    }

    private static void paid(JSONObject o, int payType) {
        o.put("status", 1);
        o.put("pay_type", payType);
        o.put("tick_number", String.valueOf(ThreadLocalRandom.current().nextLong(1000000000L, 10000000000L)));
    }

    /** An unpaid order is cancelled: its stock and red pack come back. */
    private static void release(Store s, JSONObject o) {
        for (Object it : o.getJSONArray("ticket_prices")) {
            JSONObject t = s.tickets.get(((JSONObject) it).getString("id"));
            t.put("stock", t.getIntValue("stock") + ((JSONObject) it).getIntValue("num"));
        }
        for (Object rp : o.getJSONArray("redpack")) {
            s.byId(s.userRedpacks, ((JSONObject) rp).getString("id")).remove("used_order");
        }
    }

    /** The user's orders, newest first; order_id picks one. tc_order lists those bought on other platforms. */
    private static Object orders(Req r, boolean otherPlatform) {
        String userId = r.user().getString("id"), id = r.opt("order_id");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : r.store.orders) {
            if (o.getString("user_id").equals(userId) && !o.getBooleanValue("deleted")
                    && o.getBooleanValue("other_platform") == otherPlatform && (id == null || id.equals(o.getString("id")))) {
                list.add(0, o);
            }
        }
        return list;
    }

    private static JSONObject order(Req r) {
        JSONObject u = r.user();
        JSONObject o = r.store.byId(r.store.orders, r.need("order_id"));
        if (o == null || !o.getString("user_id").equals(u.getString("id")) || o.getBooleanValue("deleted")) {
            throw no("订单不存在");
        }
        return o;
    }
}
