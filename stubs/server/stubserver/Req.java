/*
 * Part of the backend stand-in (see ApiServer): the params and files of one request, with the lookups
 * every endpoint needs.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Req {
    final Store store;
    final Map<String, String> params;
    final Map<String, ApiServer.Upload> files;

    Req(Store store, Map<String, String> params, Map<String, ApiServer.Upload> files) {
        this.store = store;
        this.params = params;
        this.files = files;
    }

    /** The trimmed value, or null when absent or blank. */
    String opt(String key) {
        String v = params.get(key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    String need(String key) {
        String v = opt(key);
        if (v == null) {
            throw ApiServer.no("缺少参数：" + key);
        }
        return v;
    }

    int num(String key, int def) {
        try {
            return Integer.parseInt(opt(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A coordinate the app sent, or null (missing, unparsable or 0). */
    Double coord(String key) {
        try {
            double d = Double.parseDouble(opt(key));
            return d == 0 ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The logged-in user named by user_id (or another key): refused when missing or unknown. */
    JSONObject user(String key) {
        String id = opt(key);
        if (id == null) {
            throw ApiServer.no("请先登录");
        }
        JSONObject u = store.byId(store.users, id);
        if (u == null) {
            throw ApiServer.no("用户不存在");
        }
        return u;
    }

    JSONObject user() {
        return user("user_id");
    }

    /** The user when user_id names one, else null (for lists that only mark the user's own state). */
    JSONObject viewer() {
        String id = opt("user_id");
        return id == null ? null : store.byId(store.users, id);
    }
}
