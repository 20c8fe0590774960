// Stand-in for the app's servers (the real ones can't be had): member and temp login, sync, moim,
// news, push-device registration and permission consents, answered from the users, rows and state it keeps. One HTTPS
// server in the process of the tests and launch/AppMain; the README ("Stand-ins") says how it starts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every host of the build's JVM hosts file (-Djdk.net.hosts.file: one loopback address for
 * all the .example hosts, and a "# ports" line) on 443 and the dev ports, with the self-signed key
 * of the trust store (-Djavax.net.ssl.trustStore). Requests are told apart by path alone:
 * <pre>
 * /etc/member/login_for_app_2023.html      form user_id, pwd, frm=json
 *     -> {err_code: 0, user_n, user_id, user_name, auth_key} | {err_code: 1 no such member, 2 wrong password, err_msg}
 * /etc/member/temp_login_for_app_2019.html form or query user_id, work_id (a staff member), frm=json -> the same, for user_id; err_code 3 when work_id is no staff
 * /etc/sync/sync_for_app_2025.html  JSON {user_n, auth_key, kind, ...}
 *     kind bmk|mnt|mts|rdt|rdr + since, rows -> {success, kind, server_time, received, rows changed since `since` (not those just sent)}
 *     kind count + since {kind: time} -> {success, counts {kind: n}, count}
 *     kind using [+ codes [{code}], flag "1" trial | "0" event gift, order_name] -> {success, server_time, list, refused}
 * /api/moim                         JSON task get_invite_info {invite_code} | enter_moim {moim_idx, user_n, name} | get_my_moim_list {user_n, auth_key}
 * /etc/news/news_for_app.html       JSON {since: ms} -> {success, latest_time, list of mynews rows}
 * /api/store_api.html               form task GetGoodsInfoMultiple | GetGoodsInfoSingle | FriendUsingList | CommitPurchaseOrder (StoreApi)
 * /etc/push/push_devices.html       JSON task insert_device {token, user_n, model, os_kind, os_ver, app_ver}
 *                                        | request_notice {user_n, auth_key, token, target_user_n, task, ...} -> {success, count}
 * /apps/forApp_api.xxx             JSON task set_apps_permit {appid, token, permitversion} -> {permittedVersion, permittedDate}
 * /bible365/<name>                  GET -> a plain placeholder card image (CardImages)
 * /audio/VER/VER_UNITCODE.fenvavel  GET -> a placeholder chapter audio file of 1000 + UNITCODE bytes (Mp3Files)
 * </pre>
 * Failures answer {success: false, error_code, error_msg}. State is kept in memory for the process.
 */
public final class AppServer {
    private static final String[] ROW_KINDS = {"bmk", "mnt", "mts", "rdt", "rdr"};
    private static final Map<String, String> ROW_KEY = Map.of("bmk", "bmk_no", "mnt", "mnt_no", "mts", "mnt_no", "rdt", "rdt_no", "rdr", "rdr_no");

    private static List<HttpsServer> servers;
    private static int nextUserN = 1001;
    static final Map<String, JsonObject> members = new LinkedHashMap<>();                  // user_n -> user_n, user_id, pwd, user_name, staff
    private static final Map<String, Set<String>> authKeys = new HashMap<>();              // user_n -> keys given at login
    private static final Map<String, Map<String, Map<String, JsonObject>>> rows = new HashMap<>(); // user_n -> kind -> row key -> row (+ server_time)
    static final Map<String, Map<String, JsonObject>> using = new HashMap<>();             // user_n -> goods code -> {code, kind, ver, free, period, order_name}
    private static final Map<String, Set<String>> events = new HashMap<>();                // event order_name -> goods codes it gives
    private static final Map<String, JsonObject> moims = new LinkedHashMap<>();            // moim_idx -> moim_idx, moim_name, owner_user_n, invite_code, members
    private static final List<JsonObject> news = new ArrayList<>();                        // mynews rows + time (ms)
    private static final Map<String, JsonObject> devices = new LinkedHashMap<>();          // push token -> device
    private static final Map<String, List<JsonObject>> permits = new HashMap<>();          // push token -> the permission consents it sent

    private AppServer() {}

    /**
     * Starts the server once per process and loads stubs/server/users.json (or -Dstandin.users).
     * Robolectric loads test classes again in its sandbox: every public method runs in the copy of
     * the class path's own loader, so that one server and one state serve all callers.
     */
    public static void start() {
        if (inMainCopy(AppServer.class, "start") != HERE) return;
        synchronized (AppServer.class) {
            if (servers != null) return;
            try {
                Map<String, Object> cfg = hostsFile();
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
                KeyStore ks = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
                char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
                try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) { ks.load(in, pw); }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, pw);
                ssl.init(kmf.getKeyManagers(), null, null);
                // Robolectric puts Conscrypt first among the JVM's security providers; the JDK's TLS, which
                // this server uses, fails to set up its EC tables through it: set them up without it first
                Provider conscrypt = Security.getProvider("Conscrypt");
                List<Provider> order = List.of(Security.getProviders());
                if (conscrypt != null) Security.removeProvider(conscrypt.getName());
                try {
                    ssl.createSSLEngine();
                } finally {
                    if (conscrypt != null) Security.insertProviderAt(conscrypt, order.indexOf(conscrypt) + 1);
                }
                List<HttpsServer> started = new ArrayList<>();
                for (Object port : (List<?>) cfg.get("ports")) {
                    HttpsServer s = HttpsServer.create(new InetSocketAddress((InetAddress) cfg.get("address"), (Integer) port), 0);
                    s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    s.createContext("/", AppServer::handle);
                    s.createContext("/bible365/", CardImages::handle);
                    s.createContext("/audio/", Mp3Files::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-" + port); t.setDaemon(true); return t; }));
                    s.start();
                    started.add(s);
                }
                servers = started;
                load(System.getProperty("standin.users", "stubs/server/users.json"));
            } catch (Exception e) {
                throw new IllegalStateException("server stand-in did not start (is the build's target/hosts set by -Djdk.net.hosts.file?)", e);
            }
        }
    }

    /**
     * Loads a JSON file of {"users": [{user_id, pwd, user_name, staff}], "moims": [{moim_idx, moim_name,
     * owner_user_id, invite_code}], "news": [mynews rows], "events": [{order_name, codes}]}.
     */
    private static void load(String file) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        synchronized (AppServer.class) {
            for (JsonElement u : array(data, "users")) {
                JsonObject o = u.getAsJsonObject();
                addUser(str(o, "user_id"), str(o, "pwd"), str(o, "user_name"), o.has("staff") && o.get("staff").getAsBoolean());
            }
            for (JsonElement m : array(data, "moims")) {
                JsonObject o = m.getAsJsonObject().deepCopy(), owner = member("user_id", str(o, "owner_user_id"));
                if (owner == null) throw new IOException("moim " + str(o, "moim_idx") + ": no member " + str(o, "owner_user_id"));
                o.add("owner_user_n", owner.get("user_n"));
                JsonArray joined = new JsonArray();
                joined.add(owner.get("user_n"));
                o.add("members", joined);
                moims.put(str(o, "moim_idx"), o);
            }
            for (JsonElement n : array(data, "news")) {
                JsonObject o = n.getAsJsonObject().deepCopy();
                o.addProperty("time", System.currentTimeMillis());
                news.add(o);
            }
            for (JsonElement e : array(data, "events")) {
                Set<String> codes = events.computeIfAbsent(str(e.getAsJsonObject(), "order_name"), k -> new HashSet<>());
                for (JsonElement c : array(e.getAsJsonObject(), "codes")) codes.add(c.getAsString());
            }
        }
    }

    /** Adds a member (or changes its password and name); returns its user_n. */
    public static String addUser(String userId, String pwd, String userName, boolean staff) {
        Object d = inMainCopy(AppServer.class, "addUser", userId, pwd, userName, staff);
        if (d != HERE) return (String) d;
        synchronized (AppServer.class) {
            JsonObject m = member("user_id", userId);
            if (m == null) {
                m = new JsonObject();
                m.addProperty("user_n", "" + nextUserN++);
                m.addProperty("user_id", userId);
                members.put(str(m, "user_n"), m);
            }
            m.addProperty("pwd", pwd);
            m.addProperty("user_name", userName);
            m.addProperty("staff", staff);
            return str(m, "user_n");
        }
    }

    // ---------------------------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply;
        int status = 200;
        try {
            synchronized (AppServer.class) {
                switch (ex.getRequestURI().getPath()) {
                    case "/etc/member/login_for_app_2023.html": reply = login(form(ex.getRequestURI().getRawQuery(), body)); break;
                    case "/etc/member/temp_login_for_app_2019.html": reply = tempLogin(form(ex.getRequestURI().getRawQuery(), body)); break;
                    case "/etc/sync/sync_for_app_2025.html": reply = sync(json(body)); break;
                    case "/api/moim": reply = moim(json(body)); break;
                    case "/etc/news/news_for_app.html": reply = news(json(body)); break;
                    case "/etc/push/push_devices.html": reply = push(json(body)); break;
                    case "/apps/forApp_api.xxx": reply = appsApi(json(body)); break;
                    case "/api/store_api.html": reply = StoreApi.handle(form(ex.getRequestURI().getRawQuery(), body)); break;
                    default: status = 404; reply = fail(404, "no such page: " + ex.getRequestURI().getPath());
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = fail(400, "bad request: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static JsonObject login(Map<String, String> q) {
        JsonObject m = member("user_id", q.getOrDefault("user_id", ""));
        if (m == null) return loginFail(1, "no such member");
        if (!str(m, "pwd").equals(q.getOrDefault("pwd", ""))) return loginFail(2, "password does not match");
        return loginReply(m);
    }

    private static JsonObject tempLogin(Map<String, String> q) {
        JsonObject staff = member("user_id", q.getOrDefault("work_id", ""));
        if (staff == null || !staff.get("staff").getAsBoolean()) return loginFail(3, "work_id is not a staff member");
        JsonObject m = member("user_id", q.getOrDefault("user_id", ""));
        return m == null ? loginFail(1, "no such member") : loginReply(m);
    }

    private static JsonObject loginReply(JsonObject m) {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) key.append(String.format("%02x", x));
        authKeys.computeIfAbsent(str(m, "user_n"), k -> new HashSet<>()).add(key.toString());
        JsonObject r = new JsonObject();
        r.addProperty("err_code", 0);
        r.addProperty("err_msg", "");
        for (String f : new String[]{"user_n", "user_id", "user_name"}) r.add(f, m.get(f));
        r.addProperty("auth_key", key.toString());
        return r;
    }

    private static JsonObject loginFail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("err_code", code);
        r.addProperty("err_msg", msg);
        return r;
    }

    private static JsonObject sync(JsonObject q) {
        String userN = str(q, "user_n");
        if (!authorized(q)) return fail(401, "not logged in");
        String kind = str(q, "kind"), now = now(0);
        JsonObject r = ok();
        r.addProperty("kind", kind);
        r.addProperty("server_time", now);
        Map<String, Map<String, JsonObject>> mine = rows.computeIfAbsent(userN, k -> new HashMap<>());
        if (kind.equals("count")) {
            JsonObject counts = new JsonObject();
            int all = 0;
            for (String k : ROW_KINDS) {
                String since = q.has("since") ? str(q.getAsJsonObject("since"), k) : "";
                int n = (int) mine.getOrDefault(k, Map.of()).values().stream().filter(row -> str(row, "server_time").compareTo(since) >= 0).count();
                counts.addProperty(k, n);
                all += n;
            }
            r.add("counts", counts);
            r.addProperty("count", all);
            return r;
        }
        if (kind.equals("using")) return using(userN, q, r);
        String keyName = ROW_KEY.get(kind);
        if (keyName == null) return fail(400, "unknown kind: " + kind);
        Map<String, JsonObject> table = mine.computeIfAbsent(kind, k -> new HashMap<>());
        Set<String> sent = new HashSet<>();
        for (JsonElement e : array(q, "rows")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            String key = str(row, keyName);
            if (key.isEmpty()) continue;
            row.addProperty("server_time", now);
            table.put(key, row);
            sent.add(key);
        }
        // ">=": a row stored later within the same second as server_time comes again next time
        String since = str(q, "since");
        JsonArray out = new JsonArray();
        table.values().stream().filter(row -> !sent.contains(str(row, keyName)) && str(row, "server_time").compareTo(since) >= 0)
                .sorted(Comparator.comparing(row -> str(row, "server_time"))).forEach(out::add);
        r.addProperty("received", sent.size());
        r.add("rows", out);
        return r;
    }

    /**
     * The goods a member holds; for a good the store sells (with its own kind and version), a free trial (30 days)
     * once per member and good, an event gift only for the codes of an event this server holds.
     */
    private static JsonObject using(String userN, JsonObject q, JsonObject r) {
        Map<String, JsonObject> mine = using.computeIfAbsent(userN, k -> new LinkedHashMap<>());
        String flag = str(q, "flag"), orderName = str(q, "order_name");
        JsonArray refused = new JsonArray();
        for (JsonElement e : array(q, "codes")) {
            String code = str(e.getAsJsonObject(), "code");
            JsonObject had = mine.get(code);
            JsonObject entry = StoreApi.usingEntry(code);
            if (entry != null && flag.equals("1") && had == null) {
                entry.addProperty("free", "YES");
                entry.addProperty("period", now(30));
            } else if (entry != null && flag.equals("0") && events.getOrDefault(orderName, Set.of()).contains(code) && (had == null || str(had, "free").equals("YES"))) {
                entry.addProperty("free", "NO");
                entry.addProperty("period", "");
                entry.addProperty("order_name", orderName);
            } else {
                refused.add(code);
                continue;
            }
            mine.put(code, entry);
        }
        JsonArray list = new JsonArray();
        mine.values().forEach(list::add);
        r.add("list", list);
        r.add("refused", refused);
        return r;
    }

    private static JsonObject moim(JsonObject q) {
        JsonObject r = ok();
        switch (str(q, "task")) {
            case "get_invite_info": {
                JsonObject m = moims.values().stream().filter(x -> str(x, "invite_code").equals(str(q, "invite_code"))).findFirst().orElse(null);
                if (m == null) return fail(2101, "no moim has this invitation");
                JsonObject owner = members.get(str(m, "owner_user_n"));
                JsonObject info = new JsonObject();
                info.addProperty("name", owner == null ? "" : str(owner, "user_name"));
                info.addProperty("moim_name", str(m, "moim_name"));
                info.addProperty("user_n", str(m, "owner_user_n"));
                info.addProperty("moim_idx", str(m, "moim_idx"));
                r.add("info", info);
                return r;
            }
            case "enter_moim": {
                JsonObject m = moims.get(str(q, "moim_idx"));
                if (m == null) return fail(2102, "no such moim");
                if (!members.containsKey(str(q, "user_n"))) return fail(2103, "no such member");
                JsonArray joined = m.getAsJsonArray("members");
                if (joined.contains(q.get("user_n"))) return fail(2202, "already a member of this moim");
                joined.add(str(q, "user_n"));
                return r;
            }
            case "get_my_moim_list": {
                if (!authorized(q)) return fail(401, "not logged in");
                JsonArray list = new JsonArray();
                for (JsonObject m : moims.values()) {
                    if (!m.getAsJsonArray("members").contains(q.get("user_n"))) continue;
                    JsonObject o = new JsonObject();
                    o.add("moim_idx", m.get("moim_idx"));
                    o.add("moim_name", m.get("moim_name"));
                    list.add(o);
                }
                r.add("list", list);
                return r;
            }
            default: return fail(400, "unknown task: " + str(q, "task"));
        }
    }

    private static JsonObject news(JsonObject q) {
        long since = q.has("since") ? q.get("since").getAsLong() : 0, latest = since;
        JsonArray list = new JsonArray();
        for (JsonObject n : news) {
            long t = n.get("time").getAsLong();
            if (t <= since) continue;
            list.add(n);
            latest = Math.max(latest, t);
        }
        JsonObject r = ok();
        r.addProperty("latest_time", latest);
        r.add("list", list);
        return r;
    }

    private static JsonObject push(JsonObject q) {
        JsonObject r = ok();
        switch (str(q, "task")) {
            case "insert_device": {
                if (str(q, "token").isEmpty()) return fail(400, "no token");
                JsonObject d = q.deepCopy();
                d.remove("task");
                d.addProperty("update_time", now(0));
                devices.put(str(q, "token"), d);
                return r;
            }
            case "request_notice": {
                if (!authorized(q)) return fail(401, "not logged in");
                int count = 0;
                for (Map.Entry<String, JsonObject> d : devices.entrySet()) {
                    if (!str(d.getValue(), "user_n").equals(str(q, "target_user_n")) || d.getKey().equals(str(q, "token"))) continue;
                    count++;
                }
                r.addProperty("count", count);
                return r;
            }
            default: return fail(400, "unknown task: " + str(q, "task"));
        }
    }

    // ---------------------------------------------------------------------------------------

    /** The apps API: "set_apps_permit" records a device's consent to the permissions of a permit version. */
    private static JsonObject appsApi(JsonObject q) {
        if (!"set_apps_permit".equals(str(q, "task"))) return fail(1, "unknown task");
        JsonObject consent = new JsonObject();
        consent.addProperty("permittedVersion", str(q, "permitversion"));
        consent.addProperty("permittedDate", now(0));
        permits.computeIfAbsent(str(q, "token"), k -> new ArrayList<>()).add(consent);
        return consent;
    }

    /** How many permission consents the device with this push token has sent. */
    public static int permitCount(String token) {
        Object d = inMainCopy(AppServer.class, "permitCount", token);
        if (d != HERE) return (Integer) d;
        synchronized (AppServer.class) {
            return permits.getOrDefault(token, List.of()).size();
        }
    }

    private static boolean authorized(JsonObject q) {
        return authKeys.getOrDefault(str(q, "user_n"), Set.of()).contains(str(q, "auth_key"));
    }

    private static JsonObject member(String field, String value) {
        return members.values().stream().filter(m -> str(m, field).equals(value)).findFirst().orElse(null);
    }

    static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        return r;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("error_code", code);
        r.addProperty("error_msg", msg);
        return r;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** Fields of a query string and a form body. */
    private static Map<String, String> form(String query, String body) {
        Map<String, String> f = new HashMap<>();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static String now(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    /** The address and ports the build wrote into the JVM hosts file. */
    private static Map<String, Object> hostsFile() throws IOException {
        Map<String, Object> cfg = new HashMap<>();
        List<Integer> ports = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("#") && f.length > 1 && f[1].equals("ports")) {
                for (int i = 2; i < f.length; i++) ports.add(Integer.parseInt(f[i]));
            } else if (f.length == 2 && f[1].endsWith(".example") && !cfg.containsKey("address")) {
                cfg.put("address", InetAddress.getByName(f[0]));
            }
        }
        cfg.put("ports", ports);
        return cfg;
    }

    static final Object HERE = new Object();

    /** HERE in the class path loader's copy of owner; in another copy, runs owner's method in that one and returns its result. */
    static Object inMainCopy(Class<?> owner, String method, Object... args) {
        ClassLoader main = ClassLoader.getSystemClassLoader();
        if (owner.getClassLoader() == main) return HERE;
        try {
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) types[i] = args[i] instanceof Boolean ? boolean.class : args[i].getClass();
            return Class.forName(owner.getName(), true, main).getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
