// Stand-in for the app's backend server: a small working HTTP server on loopback, fed by seed.json.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final long SMS_LIFE_MS = 120_000;
    static final int NEWS_PAGE = 5;

    private final HttpServer http;
    private final PrivateKey key;
    private final SecureRandom rnd = new SecureRandom();
    private final JsonObject seed, txt;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), filials = new LinkedHashMap<>(),
            models = new LinkedHashMap<>(), mods = new HashMap<>(), modelOfMod = new HashMap<>(), dealers = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>(), secrets = new HashMap<>(), states = new HashMap<>(),
            codes = new HashMap<>(), lastSms = new HashMap<>();
    private final Map<String, Object[]> sms = new HashMap<>(), payments = new HashMap<>(), files = new HashMap<>();
    private final Map<String, byte[]> contracts = new HashMap<>();
    private final Map<String, JsonObject> signatures = new HashMap<>();
    /**
     * Users, orders, files, codes and signatures live only in these in-memory maps and in the
     * parsed seed, and nothing is written back. Stopping the server loses every change, and the
     * next start begins again from seed.json.
     */
    private int nextOrderId = 1001;

    /** An error answered with its status and a message in the request's language. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String key) { super(key); this.status = status; }
    }

    /** One request: raw path, query and form parameters, headers and body. */
    static final class Req {
        HttpExchange ex; String path, lang, token, host; byte[] body; Map<String, String> q;
        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : GSON.fromJson(s, JsonObject.class);
        }
        String h(String name) { String v = ex.getRequestHeaders().getFirst(name); return v == null ? "" : v; }
    }

    /** A reply with its own content type (HTML pages, files, pictures, redirects). */
    static final class Out {
        final int status; final String type; final byte[] data; final String[] headers;
        Out(int status, String type, byte[] data, String... headers) { this.status = status; this.type = type; this.data = data; this.headers = headers; }
    }

    private StubServer(int port) throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/rsa_private_pkcs8.b64")) {
            key = Media.key(new String(readAll(in), StandardCharsets.US_ASCII));
        }
        txt = seed.getAsJsonObject("txt");
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(s(e, "login"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("filials")) filials.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("models")) {
            models.put(s(e, "id"), e.getAsJsonObject());
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("mods")) {
                mods.put(s(m, "id"), m.getAsJsonObject());
                modelOfMod.put(s(m, "id"), e.getAsJsonObject());
            }
        }
        for (JsonElement r : seed.getAsJsonArray("regions"))
            for (JsonElement d : r.getAsJsonObject().getAsJsonArray("dealers")) dealers.put(s(d, "id"), d.getAsJsonObject());
        for (JsonElement o : seed.getAsJsonArray("orders")) orders.add(o.getAsJsonObject());
        // The server binds to the loopback address only, so only programs on this machine can
        // reach it. Port 0 lets the system pick a free port, which url() then reads back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** The last SMS code sent to this phone number or login (there is no SMS gateway). */
    public synchronized String lastSmsCode(String phoneOrUser) { return lastSms.get(phoneOrUser); }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.path = ex.getRequestURI().getPath();
        r.lang = r.h("lang_code").startsWith("uz") ? "uz" : "ru";
        r.token = r.h("oauth2_token");
        r.host = r.h("Host").isEmpty() ? url().substring(7, url().length() - 1) : r.h("Host");
        r.body = readAll(ex.getRequestBody());
        Object res;
        try {
            r.q = params(ex.getRequestURI().getRawQuery());
            if (r.h("Content-Type").startsWith("application/x-www-form-urlencoded"))
                r.q.putAll(params(new String(r.body, StandardCharsets.UTF_8)));
            res = route(r);
        } catch (Fail f) {
            res = new Out(f.status, "text/plain; charset=utf-8", t(txt.get(f.getMessage()), r.lang).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            res = new Out(400, "text/plain; charset=utf-8", (t(txt.get("bad"), r.lang) + ": " + e).getBytes(StandardCharsets.UTF_8));
        }
        Out out = res instanceof Out ? (Out) res
                : res == null ? new Out(200, "text/plain", new byte[0])
                : res instanceof String ? new Out(200, "text/plain; charset=utf-8", ((String) res).getBytes(StandardCharsets.UTF_8))
                : new Out(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", out.type);
        for (int i = 0; i + 1 < out.headers.length; i += 2) ex.getResponseHeaders().set(out.headers[i], out.headers[i + 1]);
        ex.sendResponseHeaders(out.status, out.data.length == 0 ? -1 : out.data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.data);
        }
    }

    private Object route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/jsp/template/")) return terms(r);
        if (p.startsWith("/pay/")) return payPage(r);
        switch (p.startsWith("/b/ap/stream/") ? p.substring(12) : p) {
            case "/oneid/login": return loginPage(r);
            case "/b/core/m$oauth2_gen_params": return genParams(r);
            case "/b/core/m$oauth2_callback": return callback(r);
            case "/b/core/m$oauth2_token": return token(r);
            case "/b/core/m$load_image": return image(r);
            case "/ph$user_info": return r.h("BiruniUpload").isEmpty() ? userInfo(r) : upload(r);
            case "/ph$user_info_save": return userInfoSave(r);
            case "/ph&filials": return filialList();
            case "/ph&dealers": return regions(r);
            case "/ph&stock_queues": return stockQueues(r);
            case "/ph&model_stock_queues": return modelStockQueues(r);
            case "/ph&models": return modelList(r);
            case "/ph&dealer_stocks": return dealerStocks(r);
            case "/ph&get_news": return news(r);
            case "/ph$save_file": return saveFile(r);
            case "/download": return download(r);
            case "/ph$account_model": return accountModel(r);
            case "/ph$save_feedback": return saveFeedback(r);
            case "/ph$delete_order": return deleteOrder(r);
            case "/ph$cancel_order": return cancelOrder(r);
            case "/ph$order_save": return orderSave(r);
            case "/ph$payment_url": return paymentUrl(r);
            case "/util/sms_sender": return smsSend(r);
            case "/ph$check_confirm_code": return smsCheck(r);
            case "/ph$load_orders": return loadOrders(r);
            case "/order_exchange/contract": return requestContract(r);
            case "/uzavto_contract/generate": return generate(r);
            case "/uzavto_contract/hash": return hash(r);
            case "/uzavto_contract/load": return new Out(200, "application/pdf", pdfOf(byCode(r)));
            case "/uzavto_contract/sign": return sign(r);
            case "/uzavto_contract/verify_sign": return verifySign(r);
            default: throw new Fail(404, "nf");
        }
    }

    // ---------------------------------------------------------------- sign-in (OneID-like)

    private Object genParams(Req r) {
        String secret = random(16), state = random(8);
        secrets.put(secret, "");
        states.put(state, secret);
        // The login page is served under the other loopback name, so the app's web view sees the
        // API host (or the redirect_uri host) only when the redirect arrives.
        String h = r.host, lh = h.startsWith("127.0.0.1") ? "localhost" + h.substring(9)
                : h.startsWith("localhost") ? "127.0.0.1" + h.substring(9) : h;
        JsonObject o = new JsonObject();
        o.addProperty("secret_key", Media.encrypt(key, secret));
        o.addProperty("url", "http://" + lh + "/oneid/login?client_id=app&state=" + state
                + "&redirect_uri=" + enc("http://" + h + "/b/core/m$oauth2_callback"));
        return o;
    }

    private Object loginPage(Req r) {
        String state = r.q.getOrDefault("state", ""), back = r.q.getOrDefault("redirect_uri", ""), error = "";
        if (!states.containsKey(state) || back.isEmpty()) throw new Fail(400, "bad");
        if (r.q.containsKey("login")) {
            JsonObject u = users.get(r.q.get("login"));
            // The login and password are compared with the plain-text pair in seed.json, and no
            // outside identity service is asked. A wrong pair only redraws the form with an error
            // line.
            if (u != null && s(u, "password").equals(r.q.get("password"))) {
                String code = random(8);
                codes.put(code, state + " " + s(u, "login"));
                return new Out(302, "text/plain", new byte[0], "Location",
                        back + (back.contains("?") ? "&" : "?") + "code=" + code + "&state=" + state);
            }
            error = "<p style='color:red'>Неверный логин или пароль / Login yoki parol noto'g'ri</p>";
        }
        return html("OneID", "<h3>OneID</h3>" + error + "<form method='post' action='/oneid/login'>"
                + "<input type='hidden' name='state' value='" + esc(state) + "'><input type='hidden' name='redirect_uri' value='" + esc(back) + "'>"
                + "<p><input name='login' placeholder='Логин / Login'></p><p><input name='password' type='password' placeholder='Пароль / Parol'></p>"
                + "<p><button type='submit'>Войти / Kirish</button></p></form>");
    }

    private Object callback(Req r) {
        String c = codes.remove(r.q.getOrDefault("code", ""));
        if (c == null) throw new Fail(400, "bad");
        String[] sl = c.split(" ");
        String secret = states.remove(sl[0]);
        if (secret == null) throw new Fail(400, "bad");
        secrets.put(secret, sl[1]);
        return html("OneID", "<h3>OK</h3><p>Вход выполнен / Kirish bajarildi</p>");
    }

    private Object token(Req r) {
        String secret = new String(r.body, StandardCharsets.UTF_8).trim().replace("\"", "");
        String login = secrets.get(secret);
        if (login == null || login.isEmpty()) throw new Fail(401, "login");
        secrets.remove(secret);
        String t = random(20);
        tokens.put(t, login);
        return t;
    }

    private JsonObject user(Req r) {
        String login = tokens.get(r.token);
        if (login == null) throw new Fail(401, "auth");
        return users.get(login);
    }

    // ---------------------------------------------------------------- profile and files

    private Object userInfo(Req r) {
        JsonObject u = user(r), o = new JsonObject();
        o.addProperty("name", s(u, "name"));
        o.addProperty("inn", s(u, "inn"));
        o.addProperty("phone_number", s(u, "phone"));
        o.addProperty("email", s(u, "email"));
        o.addProperty("user_type", t(txt.get("kind_" + s(u, "kind")), r.lang));
        o.addProperty("user_kind", s(u, "kind"));
        o.add("legal", u.get("legal"));
        return o;
    }

    private Object userInfoSave(Req r) {
        JsonObject u = user(r), b = r.json(), legal = new JsonObject();
        if (!"L".equals(s(u, "kind"))) throw new Fail(400, "state");
        for (String k : new String[]{"director_name", "established_date", "bank_account", "bank_code", "bank_name", "oked"})
            legal.addProperty(k, s(b, k));
        u.add("legal", legal);
        return null;
    }

    private Object upload(Req r) {
        JsonObject u = user(r), o = new JsonObject();
        String sha = Media.hex("SHA-1", r.body);
        files.put(s(u, "login") + "/" + sha, new Object[]{r.h("filename"), r.h("Content-Type"), r.body});
        o.addProperty("sha", sha);
        return o;
    }

    private Object saveFile(Req r) {
        JsonObject u = user(r), b = r.json();
        Object[] f = files.get(s(u, "login") + "/" + s(b, "sha"));
        String kind = "I".equals(s(b, "type")) ? "inn" : "P".equals(s(b, "type")) ? "passport" : null;
        if (f == null || kind == null) throw new Fail(400, "bad");
        u.addProperty(kind + "_sha", s(b, "sha"));
        u.addProperty(kind + "_file_name", (String) f[0]);
        return null;
    }

    private Object download(Req r) {
        JsonObject u = user(r);
        Object[] f = files.get(s(u, "login") + "/" + r.q.getOrDefault("sha", ""));
        if (f == null) throw new Fail(404, "nf");
        String type = ((String) f[1]).isEmpty() ? "application/octet-stream" : (String) f[1];
        return new Out(200, type, (byte[]) f[2], "Content-Disposition", "attachment; filename=\"" + enc((String) f[0]) + "\"");
    }

    private Object accountModel(Req r) {
        JsonObject u = user(r), o = new JsonObject();
        for (String k : new String[]{"inn_sha", "inn_file_name", "passport_sha", "passport_file_name"}) o.addProperty(k, s(u, k));
        o.addProperty("order_confirm_avail", s(u, "confirm"));
        return o;
    }

    // ---------------------------------------------------------------- catalogue

    private Object filialList() {
        JsonArray a = new JsonArray();
        for (JsonObject f : filials.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("filial_id", s(f, "id"));
            o.addProperty("state", s(f, "state"));
            o.addProperty("photo_sha", "filial-" + s(f, "id"));
            a.add(o);
        }
        return a;
    }

    private Object modelList(Req r) {
        String fid = s(r.json(), "filial_id");
        JsonArray a = new JsonArray();
        for (JsonObject m : models.values()) {
            if (!s(m, "f").equals(fid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("model_id", s(m, "id"));
            o.addProperty("name", s(m, "name"));
            o.addProperty("short_text", t(m.get("text"), r.lang));
            o.addProperty("photo_sha", s(m, "id"));
            JsonArray ms = new JsonArray(), cs = new JsonArray();
            for (JsonElement md : m.getAsJsonArray("mods")) ms.add(modification(md.getAsJsonObject(), r.lang));
            for (JsonElement c : m.getAsJsonArray("colors")) cs.add(color(m, c.getAsString(), r.lang));
            o.add("modifications", ms);
            o.add("colors", cs);
            photos(o, m);
            a.add(o);
        }
        return a;
    }

    private void photos(JsonObject o, JsonObject m) {
        for (String k : new String[]{"in", "ex"}) {
            JsonArray a = new JsonArray();
            for (int i = 1; i <= m.get(k).getAsInt(); i++) a.add(s(m, "id") + "-" + k + i);
            o.add(k.equals("in") ? "interior_photos" : "exterior_photos", a);
        }
    }

    private JsonObject modification(JsonObject md, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("modification_id", s(md, "id"));
        o.addProperty("name", s(md, "name"));
        o.addProperty("price", s(md, "price"));
        o.addProperty("producing", s(md, "producing"));
        o.addProperty("descriptions", t(md.get("d"), lang));
        o.add("options", md.getAsJsonObject("o").get(lang));
        o.addProperty("fuel_consumption", s(md, "fuel"));
        o.addProperty("acceleration", s(md, "acc"));
        o.addProperty("transmission", t(md.get("tr"), lang));
        o.addProperty("horsepower", s(md, "hp"));
        return o;
    }

    private JsonObject color(JsonObject model, String cid, String lang) {
        JsonArray c = seed.getAsJsonObject("colors").getAsJsonArray(cid);
        JsonObject o = new JsonObject();
        o.addProperty("color_id", cid);
        o.addProperty("name", t(c.get(1), lang));
        o.addProperty("hex", c.get(0).getAsString());
        o.addProperty("photo_sha", s(model, "id") + "-" + cid);
        return o;
    }

    private boolean serves(JsonObject dealer, String fid) {
        return dealer != null && dealer.getAsJsonArray("f").contains(new JsonPrimitive(fid));
    }

    private Object regions(Req r) {
        String fid = s(r.json(), "filial_id");
        JsonArray a = new JsonArray();
        for (JsonElement re : seed.getAsJsonArray("regions")) {
            JsonArray ds = new JsonArray();
            for (JsonElement de : re.getAsJsonObject().getAsJsonArray("dealers")) {
                JsonObject d = de.getAsJsonObject(), o = new JsonObject();
                if (!serves(d, fid)) continue;
                o.addProperty("dealer_id", s(d, "id"));
                o.addProperty("name", s(d, "name"));
                o.addProperty("address", t(d.get("addr"), r.lang));
                o.addProperty("phone_number", s(d, "ph"));
                o.add("lat_lng", d.get("ll"));
                ds.add(o);
            }
            if (ds.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("region_id", s(re, "id"));
            o.addProperty("name", t(re.getAsJsonObject().get("name"), r.lang));
            o.add("dealers", ds);
            a.add(o);
        }
        return a;
    }

    /** Stock of a modification and colour summed over the dealers of a filial. */
    private int stock(String fid, String mid, String cid, String onlyDealer) {
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("stock")) {
            JsonArray s = e.getAsJsonArray();
            if (s.get(1).getAsString().equals(mid) && s.get(2).getAsString().equals(cid) && serves(dealers.get(s.get(0).getAsString()), fid)
                    && (onlyDealer == null || onlyDealer.equals(s.get(0).getAsString()))) n += s.get(3).getAsInt();
        }
        return n;
    }

    /** The row of seed table "stock" [dealer, mod, colour, n] or "queues" [mod, colour, n, date] that starts with these keys. */
    private JsonArray row(String table, String... keys) {
        rows:
        for (JsonElement e : seed.getAsJsonArray(table)) {
            for (int i = 0; i < keys.length; i++) if (!e.getAsJsonArray().get(i).getAsString().equals(keys[i])) continue rows;
            return e.getAsJsonArray();
        }
        return null;
    }

    private static void add(JsonArray row, int i, int d) { row.set(i, new JsonPrimitive(Math.max(0, row.get(i).getAsInt() + d))); }

    private JsonArray stockRows(JsonObject m, String fid) {
        JsonArray a = new JsonArray();
        if (!s(m, "f").equals(fid)) return a;
        for (JsonElement md : m.getAsJsonArray("mods"))
            for (JsonElement c : m.getAsJsonArray("colors")) {
                String mid = s(md, "id"), cid = c.getAsString();
                int st = stock(fid, mid, cid, null);
                JsonArray q = row("queues", mid, cid);
                if (st == 0 && q == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("modification_id", mid);
                o.addProperty("color_id", cid);
                o.addProperty("stock", String.valueOf(st));
                o.addProperty("queue", q == null ? "0" : q.get(2).getAsString());
                o.addProperty("expect_date", q == null ? "" : q.get(3).getAsString());
                a.add(o);
            }
        return a;
    }

    private Object stockQueues(Req r) {
        String fid = s(r.json(), "filial_id");
        JsonArray a = new JsonArray();
        for (JsonObject m : models.values()) {
            if (!s(m, "f").equals(fid)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("model_id", s(m, "id"));
            o.add("data", stockRows(m, fid));
            a.add(o);
        }
        return a;
    }

    private Object modelStockQueues(Req r) {
        JsonObject b = r.json(), m = models.get(s(b, "model_id"));
        return m == null ? new JsonArray() : stockRows(m, s(b, "filial_id"));
    }

    private Object dealerStocks(Req r) {
        JsonObject b = r.json();
        JsonArray a = new JsonArray();
        for (JsonObject d : dealers.values()) {
            int n = stock(s(b, "filial_id"), s(b, "modification_id"), s(b, "color_id"), s(d, "id"));
            if (n == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("dealer_id", s(d, "id"));
            o.addProperty("stock", String.valueOf(n));
            a.add(o);
        }
        return a;
    }

    private Object news(Req r) {
        if (!r.token.isEmpty()) user(r);
        JsonObject b = r.json();
        int page = Math.max(1, Integer.parseInt(s(b, "page_no").isEmpty() ? "1" : s(b, "page_no"))), i = 0;
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonArray n = e.getAsJsonArray();
            if (!n.get(0).getAsString().equals(s(b, "filial_id")) || i++ / NEWS_PAGE != page - 1) continue;
            JsonObject o = new JsonObject();
            o.addProperty("title", t(n.get(2), r.lang));
            o.addProperty("text", t(n.get(3), r.lang));
            o.addProperty("created_on", n.get(1).getAsString());
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- orders

    private JsonObject order(JsonObject u, String id) {
        for (JsonObject o : orders) if (s(o, "order_id").equals(id) && s(o, "user").equals(s(u, "login"))) return o;
        throw new Fail(404, "nf");
    }

    private JsonObject byCode(Req r) {
        JsonObject u = user(r);
        String code = r.q.containsKey("contract_code") ? r.q.get("contract_code") : s(r.json(), "contract_code");
        for (JsonObject o : orders) if (s(o, "contract_code").equals(code) && s(o, "user").equals(s(u, "login"))) return o;
        throw new Fail(404, "nf");
    }

    private static void need(boolean ok) { if (!ok) throw new Fail(400, "state"); }

    private Object loadOrders(Req r) {
        JsonObject u = user(r);
        String fid = s(r.json(), "filial_id");
        JsonArray a = new JsonArray();
        for (JsonObject o : orders) if (s(o, "user").equals(s(u, "login")) && s(o, "filial_id").equals(fid)) a.add(render(o, r.lang));
        return a;
    }

    private JsonObject render(JsonObject o, String lang) {
        JsonObject m = modelOfMod.get(s(o, "mod")), d = dealers.get(s(o, "dealer_id")), r = o.deepCopy();
        r.remove("user");
        r.remove("mod");
        r.remove("color");
        r.addProperty("model_id", s(m, "id"));
        r.addProperty("model_name", s(m, "name"));
        r.addProperty("photo_sha", s(m, "id") + "-" + s(o, "color"));
        r.add("modification", modification(mods.get(s(o, "mod")), lang));
        r.add("color", color(m, s(o, "color"), lang));
        photos(r, m);
        r.addProperty("dealer_name", d == null ? "" : s(d, "name"));
        String st = s(o, "state");
        if ("C".equals(s(o, "kind")) && txt.has("hint_" + st)) {
            r.addProperty("hint", t(txt.get("hint_" + st), lang));
            r.addProperty("hint_class", "D".equals(st) || "N".equals(st) ? "alert-warning" : "alert-success");
        }
        return r;
    }

    private Object orderSave(Req r) {
        JsonObject u = user(r), b = r.json();
        if ("L".equals(s(u, "kind"))) for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("legal").entrySet())
            if (e.getValue().getAsString().isEmpty()) throw new Fail(400, "legal");
        String fid = s(b, "filial_id"), mid = s(b, "modification_id"), cid = s(b, "color_id"), did = s(b, "dealer_id"), id = s(b, "order_id");
        JsonObject m = modelOfMod.get(mid);
        if (m == null || !s(m, "f").equals(fid) || !m.getAsJsonArray("colors").contains(new JsonPrimitive(cid))
                || !did.isEmpty() && !serves(dealers.get(did), fid)) throw new Fail(400, "bad");
        JsonObject o;
        if (id.isEmpty()) {
            o = new JsonObject();
            id = String.valueOf(++nextOrderId);
            o.addProperty("order_id", id);
            o.addProperty("user", s(u, "login"));
            o.addProperty("filial_id", fid);
            o.addProperty("kind", "C");
            o.addProperty("state", "D");
            // The order date comes from this server's clock, formatted as day.month.year.
            o.addProperty("order_date", new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
            orders.add(0, o);
        } else {
            o = order(u, id);
            need("C".equals(s(o, "kind")) && !"Y".equals(s(o, "contract_approved")) && s(o, "filial_id").equals(fid));
            if ("Y".equals(s(o, "contract_generated"))) o.addProperty("contract_generated", "N");
        }
        o.addProperty("mod", mid);
        o.addProperty("color", cid);
        o.addProperty("dealer_id", did);
        o.addProperty("price", s(mods.get(mid), "price"));
        JsonObject res = new JsonObject();
        res.addProperty("order_id", id);
        return res;
    }

    private Object requestContract(Req r) {
        JsonObject o = order(user(r), s(r.json(), "order_id"));
        need("C".equals(s(o, "kind")) && "D".equals(s(o, "state")) && !s(o, "dealer_id").isEmpty());
        o.addProperty("state", "N");
        o.addProperty("contract_code", "K-" + s(o, "order_id"));
        o.addProperty("code", "Z-" + s(o, "order_id"));
        o.addProperty("contract_generated", "N");
        return null;
    }

    private Object generate(Req r) {
        JsonObject o = byCode(r), u = user(r), m = modelOfMod.get(s(o, "mod"));
        need("C".equals(s(o, "kind")) && !"Y".equals(s(o, "contract_approved")));
        List<String> lines = new ArrayList<>();
        lines.add("Contract " + s(o, "contract_code") + " for order No " + s(o, "order_id") + " of " + s(o, "order_date"));
        lines.add("Seller: " + s(filials.get(s(o, "filial_id")), "name") + ", dealer " + s(dealers.get(s(o, "dealer_id")), "name"));
        lines.add("Buyer: " + s(u, "name") + ", TIN " + s(u, "inn"));
        lines.add("Car: " + s(m, "name") + ", " + s(mods.get(s(o, "mod")), "name") + ", colour " + t(color(m, s(o, "color"), "uz").get("name"), "uz"));
        lines.add("Price: " + s(o, "price") + " UZS");
        contracts.put(s(o, "contract_code"), Media.pdf(lines));
        o.addProperty("contract_generated", "Y");
        return null;
    }

    private byte[] pdfOf(JsonObject o) {
        byte[] pdf = "Y".equals(s(o, "contract_generated")) ? contracts.get(s(o, "contract_code")) : null;
        if (pdf == null) throw new Fail(404, "nf");
        return pdf;
    }

    private Object hash(Req r) {
        String hex = Media.hex("SHA-256", pdfOf(byCode(r)));
        JsonObject o = new JsonObject();
        o.addProperty("digestHexB64", b64(hex));
        o.addProperty("success", true);
        o.addProperty("digestHex", hex);
        return o;
    }

    /** Takes the buyer's PKCS#7 (Base64); it must carry the contract's hex digest as its content. */
    private Object sign(Req r) {
        JsonObject o = byCode(r), u = user(r), d = dealers.get(s(o, "dealer_id"));
        need("C".equals(s(o, "kind")) && !"Y".equals(s(o, "contract_approved")));
        String hex = Media.hex("SHA-256", pdfOf(o)), code = s(o, "contract_code");
        byte[] pkcs7 = Base64.getMimeDecoder().decode(s(r.json(), "data"));
        // This only looks for the contract's SHA-256 hex text somewhere in the decoded bytes.
        // Unlike a PKCS#7 verifier, it checks no signature value, certificate chain or validity
        // period, so any Base64 blob that contains that text passes.
        if (!Media.contains(pkcs7, hex.getBytes(StandardCharsets.US_ASCII))) throw new Fail(400, "sign");
        // The buyer's certificate serial is the first 16 hex digits of the blob's SHA-1,
        // upper-cased. The subject is built from the seed user, not read from any certificate
        // inside the PKCS#7.
        signatures.put(code + "B", signature(Media.hex("SHA-1", pkcs7).substring(0, 16).toUpperCase(),
                "CN=" + s(u, "name") + ", UID=" + s(u, "inn") + ", C=UZ", b64(hex)));
        // The dealer countersigns at once: this stand-in plays the dealer's side too.
        signatures.put(code + "S", signature(Media.hex("SHA-1", (code + s(d, "id")).getBytes(StandardCharsets.UTF_8)).substring(0, 16).toUpperCase(),
                "CN=" + s(d, "name") + ", C=UZ", b64(hex)));
        o.addProperty("contract_approved", "Y");
        o.addProperty("dealer_approved", "Y");
        o.addProperty("paid_amount", "0");
        o.addProperty("remain_amount", s(o, "price"));
        JsonArray st = row("stock", s(o, "dealer_id"), s(o, "mod"), s(o, "color")), q = row("queues", s(o, "mod"), s(o, "color"));
        // Taking a car from stock lowers the count in the parsed seed row itself, so later stock
        // answers see the change. cancelOrder adds the car back for orders in state R.
        if (st != null && st.get(3).getAsInt() > 0) {
            add(st, 3, -1);
            o.addProperty("state", "R");
            return null;
        }
        // With no queue row yet for this modification and colour, a row with count 0 and an empty
        // date is added to the seed. add() then makes it 1, so the first queued buyer gets
        // queue_no 1.
        if (q == null) seed.getAsJsonArray("queues").add(q = GSON.fromJson("[\"" + s(o, "mod") + "\",\"" + s(o, "color") + "\",0,\"\"]", JsonArray.class));
        add(q, 2, 1);
        o.addProperty("state", "Q");
        o.addProperty("queue_no", q.get(2).getAsString());
        o.addProperty("expect_date", q.get(3).getAsString());
        return null;
    }

    private JsonObject signature(String serial, String subject, String doc) {
        JsonObject sid = new JsonObject(), cert = new JsonObject(), signer = new JsonObject(), info = new JsonObject(), v = new JsonObject();
        sid.addProperty("subjectSerialNumber", serial);
        cert.addProperty("serialNumber", serial);
        cert.addProperty("subjectName", subject);
        // Every certificate here names this same fixed issuer. The signing time is the server
        // clock when the record is built, not a time carried in the signed data.
        cert.addProperty("issuerName", "CN=Stand-in CA, OU=Signing Service, O=Stand-in Certification Centre, L=Tashkent, E=ca@stub.example, C=UZ");
        JsonArray certs = new JsonArray(), signers = new JsonArray();
        certs.add(cert);
        signer.add("signerId", sid);
        signer.addProperty("signingTime", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
        signer.add("certificate", certs);
        signers.add(signer);
        info.add("signers", signers);
        info.addProperty("documentBase64", doc);
        v.add("pkcs7Info", info);
        return v;
    }

    private Object verifySign(Req r) {
        JsonObject v = signatures.get(s(byCode(r), "contract_code") + r.q.getOrDefault("sign_type", ""));
        if (v == null) throw new Fail(404, "nf");
        return v;
    }

    private Object paymentUrl(Req r) {
        JsonObject u = user(r), b = r.json(), o = order(u, s(b, "order_id"));
        need("C".equals(s(o, "kind")) && "Y".equals(s(o, "contract_approved")));
        long amount, remain = Long.parseLong(s(o, "remain_amount"));
        try {
            amount = Long.parseLong(s(b, "pay_amount").replace(" ", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || amount > remain) throw new Fail(400, "amount");
        String pid = random(10);
        payments.put(pid, new Object[]{o, amount, r.lang});
        return "http://" + r.host + "/pay/" + pid;
    }

    private Object payPage(Req r) {
        Object[] p = payments.get(r.path.substring(5));
        JsonArray tx = txt.getAsJsonObject("pay").getAsJsonArray(p == null ? r.lang : (String) p[2]);
        if (p == null) return html(tx.get(0).getAsString(), "<h3>" + tx.get(7).getAsString() + "</h3>");
        JsonObject o = (JsonObject) p[0];
        long amount = (Long) p[1], remain = Long.parseLong(s(o, "remain_amount"));
        String card = r.q.getOrDefault("card", "").replaceAll("[ -]", ""), msg = "";
        if (r.q.containsKey("card")) {
            // Any 16 digits and an expiry shaped like MM/YY or MMYY pass; the month is not
            // range-checked. No check digit, expiry date or balance is tested and nothing is
            // charged: only the order's paid and remaining amounts change.
            if ("C".equals(s(o, "kind")) && card.matches("\\d{16}") && r.q.getOrDefault("expiry", "").matches("\\d\\d/?\\d\\d") && amount <= remain) {
                payments.remove(r.path.substring(5));
                long paid = Long.parseLong(s(o, "paid_amount")) + amount;
                o.addProperty("paid_amount", String.valueOf(paid));
                o.addProperty("remain_amount", String.valueOf(remain - amount));
                if (remain == amount) {
                    o.addProperty("state", "R".equals(s(o, "state")) ? "T" : "P");
                    // The VIN is built here, not issued by any registry: "UZT", the upper-cased
                    // modification id, then the order id padded to 11 digits. For example, order
                    // 1002 ends in 00000001002.
                    if ("T".equals(s(o, "state"))) o.addProperty("vin_code", "UZT" + s(o, "mod").toUpperCase() + String.format("%011d", Long.parseLong(s(o, "order_id"))));
                }
                return html(tx.get(0).getAsString(), "<h3>" + tx.get(5).getAsString() + "</h3><p>" + amount + " UZS</p>");
            }
            msg = "<p style='color:red'>" + tx.get(6).getAsString() + "</p>";
        }
        return html(tx.get(0).getAsString(), "<h3>" + tx.get(0).getAsString() + " " + s(o, "order_id") + "</h3>" + msg
                + "<p>" + s(modelOfMod.get(s(o, "mod")), "name") + "</p><p>" + tx.get(1).getAsString() + ": <b>" + amount + " UZS</b></p>"
                + "<form method='post'><p>" + tx.get(2).getAsString() + "<br><input name='card' inputmode='numeric'></p><p>"
                + tx.get(3).getAsString() + "<br><input name='expiry'></p><p><button type='submit'>" + tx.get(4).getAsString() + "</button></p></form>");
    }

    private Object smsSend(Req r) {
        JsonObject u = user(r), b = r.json(), o = order(u, s(b, "order_id"));
        need("C".equals(s(o, "kind")));
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        sms.put(s(u, "login") + "|" + s(o, "order_id") + "|" + s(b, "confirm_kind"), new Object[]{code, System.currentTimeMillis() + SMS_LIFE_MS});
        lastSms.put(s(u, "phone"), code);
        lastSms.put(s(u, "login"), code);
        // The code is not sent anywhere. It is printed to standard output and kept for
        // lastSmsCode, so whoever runs the server reads it from there.
        System.out.println("SMS to " + s(u, "phone") + " (" + s(u, "login") + "), order " + s(o, "order_id") + ": code " + code);
        return null;
    }

    /** Seconds the current code of this order and kind still lives; 0 when there is none. */
    private long smsLeft(JsonObject u, String orderId, String kind) {
        Object[] c = sms.get(s(u, "login") + "|" + orderId + "|" + kind);
        return c == null ? 0 : Math.max(0, ((Long) c[1] - System.currentTimeMillis() + 999) / 1000);
    }

    private Object smsCheck(Req r) {
        JsonObject u = user(r), b = r.json();
        return String.valueOf(smsLeft(u, s(order(u, s(b, "order_id")), "order_id"), s(b, "confirm_kind")));
    }

    private Object cancelOrder(Req r) {
        JsonObject u = user(r), b = r.json(), o = order(u, s(b, "order_id"));
        need("C".equals(s(o, "kind")));
        if ("Y".equals(s(u, "confirm"))) {
            String k = s(u, "login") + "|" + s(o, "order_id") + "|C";
            if (smsLeft(u, s(o, "order_id"), "C") == 0 || !sms.get(k)[0].equals(s(b, "confirm_code"))) throw new Fail(400, "sms");
            sms.remove(k);
        }
        String st = s(o, "state");
        JsonArray sr = row("stock", s(o, "dealer_id"), s(o, "mod"), s(o, "color")), q = row("queues", s(o, "mod"), s(o, "color"));
        if ("R".equals(st) && sr != null) add(sr, 3, 1);
        if ("Q".equals(st) && q != null) add(q, 2, -1);
        o.addProperty("kind", "H");
        o.addProperty("state", "C");
        o.addProperty("note", s(b, "cancelled_note"));
        return null;
    }

    private Object deleteOrder(Req r) {
        JsonObject o = order(user(r), s(r.json(), "order_id"));
        need("C".equals(s(o, "kind")) && "D".equals(s(o, "state")));
        orders.remove(o);
        return null;
    }

    private Object saveFeedback(Req r) {
        JsonObject b = r.json(), o = order(user(r), s(b, "order_id"));
        int rate = Integer.parseInt(s(b, "feedback_rate"));
        if (rate < 1 || rate > 5) throw new Fail(400, "bad");
        o.addProperty("feedback_rate", String.valueOf(rate));
        o.addProperty("feedback_note", s(b, "feedback_note"));
        return null;
    }

    // ---------------------------------------------------------------- pages and pictures

    private Object terms(Req r) {
        String[] p = r.path.substring("/jsp/template/".length()).split("/");
        JsonObject f = filials.get(p[0]);
        if (f == null || p.length != 2 || !p[1].startsWith("terms_") || !p[1].endsWith(".html")) throw new Fail(404, "nf");
        JsonArray t = seed.getAsJsonObject("terms").getAsJsonArray(p[1].startsWith("terms_uz") ? "uz" : "ru");
        StringBuilder sb = new StringBuilder("<h2>" + esc(t.get(0).getAsString()) + "</h2><p><b>" + esc(s(f, "name")) + "</b></p><ol>");
        for (int i = 1; i < t.size(); i++) sb.append("<li><p>").append(esc(t.get(i).getAsString())).append("</p></li>");
        return html(t.get(0).getAsString(), sb.append("</ol>").toString());
    }

    /** A plain picture per sha: the car colour for "<model>-<colour>" shas, else a colour from the sha's digest. */
    private Object image(Req r) throws IOException {
        String sha = r.q.getOrDefault("sha", "");
        int w = Math.min(2000, Math.max(1, Integer.parseInt(r.q.getOrDefault("width", "400"))));
        int h = Math.min(2000, Math.max(1, Integer.parseInt(r.q.getOrDefault("height", "400"))));
        // No stored photos are served. A sha whose last dash-separated part is a seed colour id
        // gets that colour; any other sha gets the colour formed by the first six hex digits of
        // its SHA-1. The same sha and size therefore always draw the same picture.
        JsonArray c = seed.getAsJsonObject("colors").getAsJsonArray(sha.substring(sha.lastIndexOf('-') + 1));
        int rgb = c != null ? Integer.parseInt(c.get(0).getAsString().substring(1), 16)
                : Integer.parseInt(Media.hex("SHA-1", sha.getBytes(StandardCharsets.UTF_8)).substring(0, 6), 16);
        return new Out(200, "image/png", Media.png(w, h, rgb));
    }

    private static Out html(String title, String body) {
        return new Out(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
                + esc(title) + "</title><style>body{font-family:sans-serif;font-size:18px;line-height:1.7;margin:16px}</style></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- small helpers

    /** A text in the given language when the element holds {"ru":..,"uz":..}, else the element itself. */
    static String t(JsonElement e, String lang) {
        return e == null || e.isJsonNull() ? "" : e.isJsonObject() ? e.getAsJsonObject().get(lang).getAsString() : e.getAsString();
    }

    static String s(JsonElement o, String k) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return Media.hex("SHA-256", b).substring(0, bytes * 2);
    }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Map<String, String> params(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
