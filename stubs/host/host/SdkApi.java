// Stand-in for the SDK part of the game's server: activation, login verification, version check,
// orders, purchase verification and reports, kept in memory.
package host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkApi {

    /** The newest app version the version check answers (the app's own is 1); tests raise it. */
    public static volatile int newestVersion = 1;

    /** Every report that arrived (rolenamechange, gamelevelchange, gamegiftuse, remote_log) as "action?params". */
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    /** One order: its number, user, the install that asked (its openudid), amount, item and the purchase that credited it. */
    public static final class Order {
        public final String number;
        public final String uid;
        public final String openudid;
        public final int amount;
        public final String sku;
        public final int type;
        /** Token of the purchase that credited the order; null before. */
        public volatile String creditedBy;

        Order(String number, String uid, String openudid, int amount, String sku, int type) {
            this.number = number;
            this.uid = uid;
            this.openudid = openudid;
            this.amount = amount;
            this.sku = sku;
            this.type = type;
        }
    }

    /** Orders by number. */
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();

    /** The price list: amount, item type (0 one-time, 1 monthly) and sku. */
    private static final Object[][] PRICES = {
            {6, 0, "com.heartsnet.cch.gptwo.coin6"},
            {30, 0, "com.heartsnet.cch.gptwo.coin30"},
            {68, 0, "com.heartsnet.cch.gptwo.coin68"},
            {128, 0, "com.heartsnet.cch.gptwo.coin128"},
            {328, 0, "com.heartsnet.cch.gptwo.coin328"},
            {648, 0, "com.heartsnet.cch.gptwo.coin648"},
            {30, 1, "com.heartsnet.cch.gptwo.month30"},
    };

    /** SDK user ids by "from:platform user id". */
    private static final Map<String, String> USERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_USER = new AtomicInteger(500001);
    private static final AtomicInteger NEXT_ORDER = new AtomicInteger(1);

    private SdkApi() {
    }

    static void register() {
        StubServer.on("init/active", p -> new JSONArray().put(obj("bugly", "1")));
        StubServer.on("loginverify", SdkApi::verifyLogin);
        StubServer.on("appupdate", p -> obj("version_code", newestVersion, "version_name", "1." + newestVersion,
                "url", "http://api.example/download/app.apk", "description", "新版本"));
        StubServer.on("payorder", SdkApi::createOrder);
        StubServer.on("pay", SdkApi::verifyPurchase);
        for (String action : new String[]{"rolenamechange", "gamelevelchange", "gamegiftuse", "remote_log"}) {
            StubServer.on(action, p -> {
                reports.add(action + "?" + p);
                return null;
            });
        }
    }

    private static Object verifyLogin(Map<String, String> p) throws StubServer.Refusal {
        String from = String.valueOf(p.get("from"));
        String platformUid;
        if ("zaltevel".equals(from)) {
            if (!AccountApi.issued(p.get("uid"), p.get("token"))) {
                throw new StubServer.Refusal(2001, "登录验证失败");
            }
            platformUid = p.get("uid");
        } else if ("google".equals(from) && !isEmpty(p.get("id_token"))) {
            // HTGoogle sends an empty id: the signed-in account is its email
            platformUid = p.get("account_name");
        } else if ("facebook".equals(from) && !isEmpty(p.get("access_token"))) {
            platformUid = p.get("id");
        } else {
            throw new StubServer.Refusal(2001, "登录验证失败");
        }
        String userId = USERS.computeIfAbsent(from + ":" + platformUid, k -> String.valueOf(NEXT_USER.getAndIncrement()));
        return obj("user_id", userId, "platform_user_id", platformUid, "platform_id", from,
                "token", "sdk-" + userId + "-" + System.nanoTime(), "custom", "");
    }

    private static Object createOrder(Map<String, String> p) throws StubServer.Refusal {
        int amount;
        try {
            amount = Integer.parseInt(p.get("amount"));
        } catch (RuntimeException e) {
            throw new StubServer.Refusal(3001, "金额错误");
        }
        int type = "1".equals(p.get("pay_type")) ? 1 : 0;
        for (Object[] price : PRICES) {
            if ((Integer) price[0] == amount && (Integer) price[1] == type) {
                Order order = new Order("HT" + System.currentTimeMillis() + NEXT_ORDER.getAndIncrement(),
                        p.get("uid"), String.valueOf(p.get("openudid")), amount, (String) price[2], type);
                orders.put(order.number, order);
                return obj("order_number", order.number, "server_id", p.get("psid") == null ? "" : p.get("psid"),
                        "data", obj("sku", order.sku, "type", type, "amount", amount));
            }
        }
        throw new StubServer.Refusal(3002, "没有对应金额的计费点");
    }

    /**
     * Purchase verification (HTChannel.doPayVerify): credits an order it issued, once, when the purchase
     * is in state purchased (0) for the order's sku; the same purchase verified again (a replay, or the
     * owned purchase queried again) gets the same answer. The request carries no uid, so the order's
     * user is the install that asked for it (the openudid public parameter).
     */
    private static synchronized Object verifyPurchase(Map<String, String> p) throws StubServer.Refusal {
        Order order = orders.get(String.valueOf(p.get("order_number")));
        if (order == null) {
            throw new StubServer.Refusal(4001, "订单不存在");
        }
        if (!order.openudid.equals(p.get("openudid"))) {
            throw new StubServer.Refusal(4002, "不是本用户的订单");
        }
        if (!"0".equals(p.get("purchase_state")) || !order.sku.equals(p.get("sku"))) {
            throw new StubServer.Refusal(4003, "购买无效");
        }
        if (order.creditedBy != null && !order.creditedBy.equals(p.get("token"))) {
            throw new StubServer.Refusal(4004, "订单已到账");
        }
        order.creditedBy = p.get("token");
        return obj("order_number", order.number, "amount", order.amount);
    }

    /** A JSON object of the given keys and values. */
    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
