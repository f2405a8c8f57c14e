// Stand-in for the account part of the game's server: registrations, logins and login types,
// kept in memory.
package host;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountApi {

    /** One account and what was issued to it by its last login or registration. */
    private static final class Account {
        String uid;
        String username;
        String password;
        String token;
        String time;
        String ltime;
        String ltoken;
    }

    private static final Map<String, Account> BY_NAME = new ConcurrentHashMap<>();
    private static final Map<String, Account> BY_UID = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_UID = new AtomicInteger(10001);

    private AccountApi() {
    }

    static void register() {
        StubServer.on("user/reg", p -> {
            synchronized (AccountApi.class) {
                String name = p.get("username");
                if (BY_NAME.containsKey(name)) {
                    throw new StubServer.Refusal(1001, "账号已存在");
                }
                Account a = new Account();
                a.uid = String.valueOf(NEXT_UID.getAndIncrement());
                a.username = name;
                a.password = p.get("password");
                BY_NAME.put(name, a);
                BY_UID.put(a.uid, a);
                return issue(a);
            }
        });
        StubServer.on("user/login", p -> {
            Account a = BY_NAME.get(String.valueOf(p.get("username")));
            if (a == null) {
                throw new StubServer.Refusal(1002, "账号不存在");
            }
            if (!a.password.equals(p.get("password"))) {
                throw new StubServer.Refusal(1003, "密码错误");
            }
            return issue(a);
        });
        StubServer.on("user/quicklogin", p -> {
            Account a = BY_NAME.get(String.valueOf(p.get("username")));
            if (a == null || !a.uid.equals(p.get("uid")) || !a.ltime.equals(p.get("ltime")) || !a.ltoken.equals(p.get("qltoken"))) {
                throw new StubServer.Refusal(1004, "登录已失效，请重新登录");
            }
            return issue(a);
        });
        // guest (1), Facebook (5) and Google (6)
        StubServer.on("user/logintype", p -> json("{\"login_info\":[{\"id\":1},{\"id\":5},{\"id\":6}]}"));
    }

    /** True when uid's last login or registration issued this session token. */
    public static boolean issued(String uid, String token) {
        Account a = uid == null ? null : BY_UID.get(uid);
        return a != null && token != null && token.equals(a.token);
    }

    /** Forgets every account (for tests). */
    public static void reset() {
        BY_NAME.clear();
        BY_UID.clear();
    }

    private static synchronized JSONObject issue(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.time = String.valueOf(System.currentTimeMillis() / 1000);
        a.ltime = a.time;
        a.ltoken = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = json("{}");
        try {
            data.put("uid", a.uid).put("username", a.username).put("token", a.token)
                    .put("time", a.time).put("ltime", a.ltime).put("ltoken", a.ltoken).put("mobile", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
