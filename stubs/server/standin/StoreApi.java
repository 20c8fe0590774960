// Stand-in for the store API (CC.StoreApiPath()) that StoreWeb posts its tasks to; part of AppServer,
// which routes the path here. The goods it sells and its coupons come from stubs/server/store.json (or -Dstandin.store).
package standin;

import com.android.billingclient.api.BillingClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form posts with apps_id, os_kind, app_ver, version and task:
 * <pre>
 * GetGoodsInfoMultiple  user_n, codeset "_ALL_" or codes "a,b" -> {success, GoodsInfo {code: goods}}
 * GetGoodsInfoSingle    user_n, code                           -> {success, GoodsInfo goods}
 * FriendUsingList       user_n, friend_user_n -> {success, able_list {code: goods the friend may be given}, no_able_list {code: goods the friend holds}}
 * CommitPurchaseOrder   order_user_n, order_no, receipt_key | coupon_no + bcu_idx -> {success, order_kind MySelf|Friend, user_n (receiver), order_no}
 * </pre>
 * Goods are {code, kind bible|audio|ebook|bundle, vers (a version; a bundle's goods codes, comma separated), title,
 * subtitle, kindname, thumb, enable, price, dftPrice {currency: price}, talent (0 free; else the price step), product_id}.
 * An order is opened by the store page's side (openOrder: the page is remote, so a test plays it). A free good
 * commits with receipt_key "FreeIssued"; a paid one with the purchase token of a purchase Google Play reported
 * paid (the billing stand-in's BillingClient.isPaid), each token once, or with a coupon of store.json's "coupons"
 * [{coupon_no, bcu_idx, code}] for that good, each coupon once. A committed order puts its goods (a bundle's: each
 * of them) in the receiver's using list, the one the sync kind "using" keeps and returns.
 */
public final class StoreApi {
    private static Map<String, JsonObject> goods;                                  // code -> goods
    private static Map<String, JsonObject> coupons;                                // coupon_no -> coupon_no, bcu_idx, code (+ used)
    private static final Map<String, JsonObject> orders = new LinkedHashMap<>();  // order_no -> order_no, order_user_n, user_n, code, receipt_key, state open|done
    private static int nextOrderNo = 1;

    private StoreApi() {}

    /** Opens an order for code, bought by orderUserN for receiverUserN (the same member for oneself); returns its order_no. */
    public static String openOrder(String orderUserN, String code, String receiverUserN) {
        Object d = AppServer.inMainCopy(StoreApi.class, "openOrder", orderUserN, code, receiverUserN);
        if (d != AppServer.HERE) return (String) d;
        synchronized (AppServer.class) {
            JsonObject o = new JsonObject();
            o.addProperty("order_no", "ORD" + (nextOrderNo++));
            o.addProperty("order_user_n", orderUserN);
            o.addProperty("user_n", receiverUserN);
            o.addProperty("code", code);
            o.addProperty("state", "open");
            orders.put(AppServer.str(o, "order_no"), o);
            return AppServer.str(o, "order_no");
        }
    }

    /** The state of an order (open, done), "" when there is no such order. */
    public static String orderState(String orderNo) {
        Object d = AppServer.inMainCopy(StoreApi.class, "orderState", orderNo);
        if (d != AppServer.HERE) return (String) d;
        synchronized (AppServer.class) {
            return AppServer.str(orders.get(orderNo), "state");
        }
    }

    /** Answers one post (AppServer holds its lock). */
    static JsonObject handle(Map<String, String> q) {
        load();
        if (!"BIBLE".equals(q.get("apps_id"))) return AppServer.fail(400, "unknown apps_id: " + q.get("apps_id"));
        String task = q.getOrDefault("task", "");
        JsonObject r = AppServer.ok();
        switch (task) {
            case "GetGoodsInfoMultiple": {
                JsonObject all = new JsonObject();
                String codeset = q.getOrDefault("codeset", "_ALL_");
                for (JsonObject g : goods.values()) {
                    if (codeset.equals("_ALL_") || ("," + codeset + ",").contains("," + AppServer.str(g, "code") + ",")) all.add(AppServer.str(g, "code"), g.deepCopy());
                }
                r.add("GoodsInfo", all);
                return r;
            }
            case "GetGoodsInfoSingle": {
                JsonObject g = goods.get(q.getOrDefault("code", ""));
                if (g == null) return AppServer.fail(3001, "no such goods");
                r.add("GoodsInfo", g.deepCopy());
                return r;
            }
            case "FriendUsingList": {
                if (AppServer.members.get(q.getOrDefault("friend_user_n", "")) == null) return AppServer.fail(3002, "no such member");
                Map<String, JsonObject> held = AppServer.using.getOrDefault(q.get("friend_user_n"), Map.of());
                JsonObject able = new JsonObject(), noAble = new JsonObject();
                for (JsonObject g : goods.values()) {
                    if (g.get("talent").getAsInt() == 0) continue;
                    JsonObject h = held.get(AppServer.str(g, "code"));
                    if (h == null || AppServer.str(h, "free").equals("YES")) able.add(AppServer.str(g, "code"), g.deepCopy());
                    else noAble.add(AppServer.str(g, "code"), g.deepCopy());
                }
                r.add("able_list", able);
                r.add("no_able_list", noAble);
                return r;
            }
            case "CommitPurchaseOrder": {
                JsonObject o = orders.get(q.getOrDefault("order_no", ""));
                if (o == null || !AppServer.str(o, "order_user_n").equals(q.get("order_user_n"))) return AppServer.fail(3003, "no such order");
                if (AppServer.str(o, "state").equals("done")) return AppServer.fail(3004, "order already committed");
                JsonObject g = goods.get(AppServer.str(o, "code"));
                String receipt = q.getOrDefault("receipt_key", "");
                if (q.containsKey("coupon_no")) {
                    JsonObject c = coupons.get(q.get("coupon_no"));
                    if (c == null || !AppServer.str(c, "bcu_idx").equals(q.get("bcu_idx")) || !AppServer.str(c, "code").equals(AppServer.str(g, "code"))) return AppServer.fail(3005, "no such coupon");
                    if (c.has("used")) return AppServer.fail(3007, "coupon already used");
                    c.addProperty("used", AppServer.str(o, "order_no"));
                } else if (g.get("talent").getAsInt() == 0 && AppServer.str(g, "price").equals("0") ? !receipt.equals("FreeIssued")
                        : !BillingClient.isPaid(receipt) || orders.values().stream().anyMatch(x -> receipt.equals(AppServer.str(x, "receipt_key")))) {
                    return AppServer.fail(3006, "not paid");
                }
                Map<String, JsonObject> mine = AppServer.using.computeIfAbsent(AppServer.str(o, "user_n"), k -> new LinkedHashMap<>());
                for (String code : (AppServer.str(g, "kind").equals("bundle") ? AppServer.str(g, "vers") : AppServer.str(g, "code")).split(",")) {
                    JsonObject entry = usingEntry(code);
                    entry.addProperty("free", "NO");
                    entry.addProperty("period", "");
                    entry.addProperty("order_name", AppServer.str(g, "title"));
                    mine.put(code, entry);
                }
                o.addProperty("state", "done");
                if (!q.containsKey("coupon_no")) o.addProperty("receipt_key", receipt);
                r.addProperty("order_kind", AppServer.str(o, "user_n").equals(AppServer.str(o, "order_user_n")) ? "MySelf" : "Friend");
                r.addProperty("user_n", AppServer.str(o, "user_n"));
                r.addProperty("order_no", AppServer.str(o, "order_no"));
                return r;
            }
            default: return AppServer.fail(400, "unknown task: " + task);
        }
    }

    /** The using-list entry {code, kind, ver} of a good the store sells (an e-book's ver is its code), null for any other code. */
    static JsonObject usingEntry(String code) {
        load();
        JsonObject g = goods.get(code), entry = new JsonObject();
        if (g == null) return null;
        entry.addProperty("code", code);
        entry.addProperty("kind", AppServer.str(g, "kind"));
        entry.addProperty("ver", AppServer.str(g, "kind").equals("ebook") ? code : AppServer.str(g, "vers"));
        return entry;
    }

    private static void load() {
        if (goods != null) return;
        try {
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.store", "stubs/server/store.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
            goods = new LinkedHashMap<>();
            for (JsonElement e : data.getAsJsonArray("goods")) goods.put(AppServer.str(e.getAsJsonObject(), "code"), e.getAsJsonObject());
            coupons = new LinkedHashMap<>();
            for (JsonElement e : data.getAsJsonArray("coupons")) coupons.put(AppServer.str(e.getAsJsonObject(), "coupon_no"), e.getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
