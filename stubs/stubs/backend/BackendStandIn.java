/*
 * A stand-in for the app's backend server (the hosts that
 * com.fensaren.project_common.net.NetworkManager and app.network2.NetworkConfig name), for runs and
 * tests on this machine. The real server can't be had, so this is a plain HTTP server on 127.0.0.1
 * (the JDK's com.sun.net.httpserver) that answers the app's Retrofit calls from what it holds
 * (shops, accounts, staff PINs, issued tokens, configuration values, each shop's and supplier's
 * settings), all put in by a test or by the start command, and from what each request sends. It
 * holds no canned answers: an unknown account, a wrong password or PIN and an unknown token are
 * answered as such.
 *
 * Start it with BackendStandIn.start() (or shared(), one per JVM): it listens on a free port and
 * sets the system property "calrilio.backend.url" (URL_PROPERTY) to its base URL, which
 * NetworkManager.backendUrl() gives in place of the hosts the code names. Replies use the app's
 * envelope {"code": 0 or an error code, "msg": ..., "data": ...}; a request whose token the server
 * doesn't hold gets HTTP 401 with code 401.
 *
 * Later areas add their calls with route(method, path, handler); "{name}" in a path matches one
 * segment, handed to the handler in Call.pathParams. The shop configuration that the app loads
 * after login is answered by ShopConfigRoutes. The server keeps one set of orders per shop
 * (OrderStore), which every order call reads and changes: placing orders and adding dishes to them
 * and their open-priced dishes (OrderRoutes), the checkout's bills, their payment and tips
 * (CheckoutRoutes), the home's ongoing orders (HomeRoutes, with its call-waiter requests and stock
 * list), the order lists, cancel, refund and the unclosed-orders check (OrderListRoutes), an
 * order's print content (PrinterRoutes, with the tablets' local printers), and the shop's tables,
 * whose states come from the orders at them, and its bar tabs, each an order (TableRoutes). The
 * companies' gift cards are answered by GiftCardRoutes, the customer display's setting by
 * CdsRoutes, the shops' CRM customers (their tags, addresses, taxpayers and wallets, top-ups by the
 * supplier's rules) and the invoices issued for orders by CrmRoutes, the shifts, cash box,
 * attendance, card transactions' tips and settlements by ShiftRoutes. The backend's real-time
 * connection is answered by RealtimeChannel, a websocket endpoint beside this server (the system
 * property "calrilio.backend.ws.url" points the app's connection at it), which tells each shop's
 * connected devices what the changes of the data held here imply.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class BackendStandIn {

    /** The system property that points the app's base URLs at this server. */
    public static final String URL_PROPERTY = "calrilio.backend.url";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_TOKEN_INVALID = 401;
    public static final int CODE_NOT_FOUND = 404;
    /** Wrong password or PIN, or an account the server doesn't hold. */
    public static final int CODE_INCORRECT_ACCOUNT = 10001;
    public static final int CODE_PIN_INVALID = 10002;

    /** One shop (store) as the server holds it. */
    public static final class Shop {
        public final String shopId;
        public final String shopName;
        public final String supplierId;
        public final String country;
        public boolean pinLoginSupported;
        /** The shop's time zone (e.g. "Europe/Paris"), null when none is set, and its clock format. */
        public String timezone;
        public boolean twelveHourSchedule;

        Shop(String shopId, String shopName, String supplierId, String country, boolean pinLoginSupported) {
            this.shopId = shopId;
            this.shopName = shopName;
            this.supplierId = supplierId;
            this.country = country;
            this.pinLoginSupported = pinLoginSupported;
        }
    }

    /** One staff member: an account with a password, a PIN, or both. */
    public static final class Staff {
        public final String userId;
        public final String account;
        public final String password;
        public final String pin;
        public final String shopId;
        public final String nickname;
        public final List<String> permissions;

        Staff(String userId, String account, String password, String pin, String shopId, String nickname, List<String> permissions) {
            this.userId = userId;
            this.account = account;
            this.password = password;
            this.pin = pin;
            this.shopId = shopId;
            this.nickname = nickname;
            this.permissions = permissions;
        }
    }

    /** One request as received, with its parsed body and the parameters of its path. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> pathParams;
        public final Map<String, String> headers;
        public final JsonElement body;
        /** The staff member whose token the request carries, or null. */
        public Staff staff;

        Call(String method, String path, Map<String, String> query, Map<String, String> pathParams, Map<String, String> headers, JsonElement body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.pathParams = pathParams;
            this.headers = headers;
            this.body = body;
        }

        /** The first of the given body (or query) fields that is present, as a string; null if none. */
        public String param(String... names) {
            for (String name : names) {
                if (body != null && body.isJsonObject()) {
                    JsonElement value = body.getAsJsonObject().get(name);
                    if (value != null && !value.isJsonNull()) {
                        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
                    }
                }
                if (query.containsKey(name)) {
                    return query.get(name);
                }
            }
            return null;
        }
    }

    /** A reply: the HTTP status and the envelope's code, message and data. */
    public static final class Reply {
        public final int status;
        public final int code;
        public final String msg;
        public final Object data;
        /** A body sent as it is, with no envelope (a delivery platform's own answer, or a PNG image's bytes), or null. */
        public final Object body;

        public Reply(int status, int code, String msg, Object data) {
            this.status = status;
            this.code = code;
            this.msg = msg;
            this.data = data;
            this.body = null;
        }

        private Reply(int status, Object body) {
            this.status = status;
            this.code = CODE_SUCCESS;
            this.msg = null;
            this.data = null;
            this.body = body;
        }

        /** [body] as the whole answer, as a delivery platform's server sends it. */
        public static Reply raw(int status, Object body) {
            return new Reply(status, body);
        }

        public static Reply ok(Object data) {
            return new Reply(200, CODE_SUCCESS, "success", data);
        }

        public static Reply error(int code, String msg) {
            return new Reply(200, code, msg, null);
        }
    }

    /** Answers one route. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean needsToken;
        final Handler handler;

        Route(String method, String path, boolean needsToken, Handler handler) {
            this.method = method;
            this.segments = trim(path).split("/");
            this.needsToken = needsToken;
            this.handler = handler;
        }

        Map<String, String> match(String method, String path) {
            if (!this.method.equalsIgnoreCase(method)) return null;
            String[] parts = trim(path).split("/");
            if (parts.length != segments.length) return null;
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params.put(segment.substring(1, segment.length() - 1), decode(parts[i]));
                } else if (!segment.equals(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer server;
    private final Map<String, Shop> shops = new ConcurrentHashMap<>();
    private final List<Staff> staff = new CopyOnWriteArrayList<>();
    private final Map<String, Staff> sessions = new ConcurrentHashMap<>();
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Call> received = new CopyOnWriteArrayList<>();
    private final Map<String, Object> config = new ConcurrentHashMap<>();
    /** Settings by owner ("shop:", "supplier:" or "country:" and its id), then by name. */
    private final Map<String, Map<String, Object>> settings = new ConcurrentHashMap<>();
    /** The one store of orders, per shop, that every order call reads and changes (OrderStore). */
    final OrderStore store = new OrderStore(this);
    /** The shops' table groups and tables, and their bar tabs (TableRoutes). */
    public final TableRoutes tables = new TableRoutes(this, store);
    /** The delivery platforms' accounts and the backend's delivery records (DeliveryPlatformRoutes). */
    public final DeliveryPlatformRoutes delivery = new DeliveryPlatformRoutes();
    /** The orders' bills at checkout and the tips entered on them (CheckoutRoutes). */
    public final CheckoutRoutes checkout = new CheckoutRoutes(store);
    /** The shop's online payment channels and the payments made on them (OnlinePayRoutes). */
    public final OnlinePayRoutes onlinePay = new OnlinePayRoutes();
    /** The orders on the order lists: in-store history, unpaid orders, sub-orders (OrderListRoutes). */
    public final OrderListRoutes orders = new OrderListRoutes(store);
    /** The orders placed at the till and the dishes added to them (OrderRoutes). */
    public final OrderRoutes orderTaking = new OrderRoutes(store);
    /** The companies' gift cards and the card numbers sent to buyers (GiftCardRoutes). */
    public final GiftCardRoutes giftCards = new GiftCardRoutes();
    /** The printers each tablet uploaded, the back office's copy of them (PrinterRoutes). */
    public final PrinterRoutes printers = new PrinterRoutes(store);
    /** Each shop's customer display setting (CdsRoutes). */
    public final CdsRoutes cds = new CdsRoutes();
    /** The shops' CRM customers and tags, and the invoices issued (CrmRoutes). */
    public final CrmRoutes crm = new CrmRoutes();
    /** Each shop's shifts, cash box, attendance, card transactions and settlements (ShiftRoutes). */
    public final ShiftRoutes shifts = new ShiftRoutes();
    /** The real-time endpoint that the shops' devices connect to (RealtimeChannel). */
    public final RealtimeChannel realtime;

    private BackendStandIn(HttpServer server) throws IOException {
        this.server = server;
        this.realtime = RealtimeChannel.start(this);
        addLoginRoutes();
        ShopConfigRoutes.addTo(this);
        HomeRoutes.addTo(this);
        delivery.addTo(this);
        checkout.addTo(this);
        onlinePay.addTo(this);
        orders.addTo(this);
        orderTaking.addTo(this);
        giftCards.addTo(this);
        printers.addTo(this);
        tables.addTo(this);
        cds.addTo(this);
        crm.addTo(this);
        shifts.addTo(this);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** Starts a server on a free port of 127.0.0.1 and points the app at it. */
    public static BackendStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        BackendStandIn standIn = new BackendStandIn(server);
        server.start();
        System.setProperty(URL_PROPERTY, standIn.baseUrl());
        System.setProperty(RealtimeChannel.URL_PROPERTY, standIn.realtime.url());
        return standIn;
    }

    private static BackendStandIn shared;

    /**
     * The one stand-in of this JVM, started on first use. The app builds its Retrofit clients once
     * per process from the base URL it reads then, so tests share this server and call reset()
     * between them.
     */
    public static synchronized BackendStandIn shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        System.setProperty(URL_PROPERTY, shared.baseUrl());
        System.setProperty(RealtimeChannel.URL_PROPERTY, shared.realtime.url());
        return shared;
    }

    /**
     * Forgets every shop, staff member, token (dropping the real-time connections made with them),
     * configuration value, setting, order, table and received request; the calls added with route()
     * and openRoute() stay.
     */
    public void reset() {
        shops.clear();
        staff.clear();
        sessions.clear();
        realtime.closeAll();
        config.clear();
        settings.clear();
        store.clear();
        tables.clear();
        delivery.clear();
        checkout.clear();
        onlinePay.clear();
        orders.clear();
        orderTaking.clear();
        giftCards.clear();
        printers.clear();
        cds.clear();
        crm.clear();
        shifts.clear();
        received.clear();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        if (baseUrl().equals(System.getProperty(URL_PROPERTY))) {
            System.clearProperty(URL_PROPERTY);
        }
        if (realtime.url().equals(System.getProperty(RealtimeChannel.URL_PROPERTY))) {
            System.clearProperty(RealtimeChannel.URL_PROPERTY);
        }
        realtime.shutDown();
    }

    // ---- what the server holds ------------------------------------------------------------

    public Shop addShop(String shopId, String shopName, String supplierId, String country, boolean pinLoginSupported) {
        Shop shop = new Shop(shopId, shopName, supplierId, country, pinLoginSupported);
        shops.put(shopId, shop);
        return shop;
    }

    /** An account that logs in with a password; permissions as the app checks them (e.g. "login"). */
    public Staff addAccount(String account, String password, String shopId, String nickname, String... permissions) {
        Staff member = new Staff(UUID.randomUUID().toString(), account, password, null, shopId, nickname, List.of(permissions));
        staff.add(member);
        return member;
    }

    /** A staff member who logs in with a PIN on a shop's device. */
    public Staff addStaffPin(String shopId, String pin, String nickname, String... permissions) {
        Staff member = new Staff(UUID.randomUUID().toString(), null, null, pin, shopId, nickname, List.of(permissions));
        staff.add(member);
        return member;
    }

    /** The PIN of an account's holder, who then also logs in and clocks in with it on the shop's devices. */
    public Staff putAccountPin(String account, String pin) {
        Staff member = findAccount(account);
        Staff withPin = new Staff(member.userId, member.account, member.password, pin, member.shopId, member.nickname, member.permissions);
        staff.set(staff.indexOf(member), withPin);
        return withPin;
    }

    /** A value of the global configuration (config.ConfigStore), e.g. "domains" or "locate". */
    public void putConfig(String key, Object value) {
        config.put(key, value);
    }

    /**
     * One setting of a shop as the server holds it, by the name ShopConfigRoutes answers it under
     * (e.g. "shop_setting", "sms_setting", "menu"): an object or list in the JSON form
     * of the call's answer. A setting never put in is answered empty. The shop's connected devices
     * are told of the settings that RealtimeChannel names.
     */
    public void putShopSetting(String shopId, String name, Object value) {
        settings.computeIfAbsent("shop:" + shopId, k -> new ConcurrentHashMap<>()).put(name, value);
        realtime.settingPut("shop:" + shopId, name);
    }

    /** One setting of a supplier (company), e.g. "company_setting" or "top_up_rules". */
    public void putSupplierSetting(String supplierId, String name, Object value) {
        settings.computeIfAbsent("supplier:" + supplierId, k -> new ConcurrentHashMap<>()).put(name, value);
        realtime.settingPut("supplier:" + supplierId, name);
    }

    /** The delivery platforms the server offers in a country (e.g. [{"enum": ..., "name": ...}]). */
    public void putDeliveryPlatforms(String country, List<?> platforms) {
        settings.computeIfAbsent("country:" + country, k -> new ConcurrentHashMap<>()).put("delivery_platforms", platforms);
    }

    Object deliveryPlatforms(String country) {
        return settings.getOrDefault("country:" + country, Map.of()).getOrDefault("delivery_platforms", List.of());
    }

    Object shopSetting(String shopId, String name, Object empty) {
        return settings.getOrDefault("shop:" + shopId, Map.of()).getOrDefault(name, empty);
    }

    Object supplierSetting(String supplierId, String name, Object empty) {
        return settings.getOrDefault("supplier:" + supplierId, Map.of()).getOrDefault(name, empty);
    }

    Shop shop(String shopId) {
        return shopId == null ? null : shops.get(shopId);
    }

    /** Every shop the server holds. */
    java.util.Collection<Shop> shops() {
        return shops.values();
    }

    /** Whether the server holds a shop of this supplier. */
    boolean holdsSupplier(String supplierId) {
        for (Shop shop : shops.values()) {
            if (shop.supplierId != null && shop.supplierId.equals(supplierId)) return true;
        }
        return false;
    }

    /** The staff members of a shop, in the order they were put in. */
    List<Staff> staffOfShop(String shopId) {
        List<Staff> members = new ArrayList<>();
        for (Staff member : staff) {
            if (member.shopId.equals(shopId)) members.add(member);
        }
        return members;
    }

    /** Signs a staff member in as login does: the token the server now holds for them. */
    public String signIn(Staff member) {
        return issueToken(member);
    }

    /** Drops every token the server issued, so the next call that sends one is refused. */
    public void revokeAllTokens() {
        sessions.clear();
    }

    public void revokeToken(String token) {
        sessions.remove(token);
    }

    public List<String> issuedTokens() {
        return new ArrayList<>(sessions.keySet());
    }

    /** The staff member whose token [token] is, or null when the server holds no such token. */
    Staff staffOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The requests received so far, oldest first. */
    public List<Call> received() {
        return Collections.unmodifiableList(received);
    }

    /** Adds a call that needs a valid token ("Authorization: Bearer ..."). */
    public void route(String method, String path, Handler handler) {
        routes.add(0, new Route(method, path, true, handler));
    }

    /** Adds a call that is answered without a token. */
    public void openRoute(String method, String path, Handler handler) {
        routes.add(0, new Route(method, path, false, handler));
    }

    // ---- the login calls (app.api.user.UserApi, ShopApi's PIN-login support) -----------------

    private void addLoginRoutes() {
        openRoute("POST", "base/config/all/global_version", call -> Reply.ok(new LinkedHashMap<>(config)));
        openRoute("POST", "o2oms/user/v2/login", call -> {
            String account = call.param("account", "username", "user_name", "email", "phone");
            String password = call.param("password", "pwd");
            Staff member = findAccount(account);
            if (member == null || !passwordMatches(member.password, password)) {
                return Reply.error(CODE_INCORRECT_ACCOUNT, "incorrect account or password");
            }
            return Reply.ok(userInfo(member, issueToken(member)));
        });
        openRoute("POST", "o2oms/user/v2/pin_login", call -> {
            String pin = call.param("pin_code", "pin", "code", "password");
            String shopId = call.param("shop_id", "shopId");
            for (Staff member : staff) {
                if (member.pin != null && member.pin.equals(pin) && member.shopId.equals(shopId)) {
                    return Reply.ok(userInfo(member, issueToken(member)));
                }
            }
            return Reply.error(CODE_PIN_INVALID, "pin code invalid");
        });
        route("POST", "o2oms/user/v2/logout", call -> {
            sessions.remove(tokenOf(call));
            return Reply.ok(null);
        });
        route("POST", "o2oms/user/v2/account/pwd/validate", call -> {
            String password = call.param("password", "pwd");
            return passwordMatches(call.staff.password, password)
                    ? Reply.ok(true)
                    : Reply.error(CODE_INCORRECT_ACCOUNT, "incorrect password");
        });
        route("POST", "o2oms/device/v2/login", call -> {
            Shop shop = shops.get(firstNonNull(call.param("shop_id", "shopId"), call.staff.shopId));
            if (shop == null) return Reply.error(CODE_NOT_FOUND, "shop not found");
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("token", tokenOf(call));
            device.put("user", user(call.staff, shop));
            return Reply.ok(device);
        });
        route("GET", "o2oms/merchant/v1/login/pin_login_support/{shop_id}", call -> {
            Shop shop = shops.get(call.pathParams.get("shop_id"));
            if (shop == null) return Reply.error(CODE_NOT_FOUND, "shop not found");
            Map<String, Object> support = new LinkedHashMap<>();
            support.put("is_support", shop.pinLoginSupported);
            return Reply.ok(support);
        });
    }

    private Staff findAccount(String account) {
        if (account == null) return null;
        for (Staff member : staff) {
            if (account.equals(member.account)) return member;
        }
        return null;
    }

    /** The app may send the password as typed or as its MD5 hex digest. */
    private static boolean passwordMatches(String stored, String sent) {
        if (stored == null || sent == null) return false;
        return stored.equals(sent) || md5(stored).equalsIgnoreCase(sent);
    }

    private String issueToken(Staff member) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, member);
        return token;
    }

    private Map<String, Object> userInfo(Staff member, String token) {
        Shop shop = shops.get(member.shopId);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("token", token);
        info.put("user", user(member, shop));
        info.put("shop_support_pin_code_login", shop != null && shop.pinLoginSupported);
        return info;
    }

    private static Map<String, Object> user(Staff member, Shop shop) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("user_id", member.userId);
        user.put("username", member.account);
        user.put("nickname", member.nickname);
        user.put("shop_id", member.shopId);
        user.put("shop_name", shop == null ? null : shop.shopName);
        user.put("supplier_id", shop == null ? null : shop.supplierId);
        user.put("country", shop == null ? null : shop.country);
        user.put("permissions", member.permissions);
        return user;
    }

    // ---- what the calls share --------------------------------------------------------------

    /** The shop the call names (shop_id), else that of the staff member whose token it carries. */
    static String shopOf(Call call) {
        String shopId = call.param("shop_id");
        if (shopId != null && !shopId.isEmpty()) return shopId;
        return call.staff == null ? null : call.staff.shopId;
    }

    /** {"items": one page of [all], "total"}: by the call's page_num (or page, from 1) and page_size ([size] when absent). */
    static Map<String, Object> page(Call call, List<?> all, int size) {
        int pageSize = Math.max(0, (int) number(call.param("page_size"), size));
        int num = Math.max(1, (int) number(call.param("page_num", "page"), 1));
        int from = Math.min(all.size(), (num - 1) * pageSize);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("items", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        answer.put("total", all.size());
        return answer;
    }

    /** The same, with all of [all] on the page when the call names no page_size. */
    static Map<String, Object> page(Call call, List<?> all) {
        return page(call, all, all.size());
    }

    /** A body field sent as a list or as one value; empty when not sent. */
    static List<String> strings(Call call, String name) {
        List<String> values = new ArrayList<>();
        JsonElement value = call.body != null && call.body.isJsonObject() ? call.body.getAsJsonObject().get(name) : null;
        if (value != null && value.isJsonArray()) {
            for (JsonElement each : value.getAsJsonArray()) values.add(each.getAsString());
        } else if (call.param(name) != null && !call.param(name).isEmpty()) {
            values.add(call.param(name));
        }
        return values;
    }

    /** [value] as a whole number ("12" or "12.0"); [fallback] when it is null or no number. */
    static long number(String value, long fallback) {
        try {
            return value == null ? fallback : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = trim(exchange.getRequestURI().getRawPath());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.isEmpty() ? "" : values.get(0)));
            String text = readAll(exchange.getRequestBody());
            JsonElement body = text.isBlank() ? null : parseJson(text);

            Reply reply = null;
            for (Route route : routes) {
                Map<String, String> params = route.match(exchange.getRequestMethod(), path);
                if (params == null) continue;
                Call call = new Call(exchange.getRequestMethod(), path, query, params, headers, body);
                received.add(call);
                call.staff = sessions.get(tokenOf(call));
                if (route.needsToken) {
                    if (call.staff == null) {
                        reply = new Reply(401, CODE_TOKEN_INVALID, "token invalid", null);
                        break;
                    }
                }
                reply = route.handler.handle(call);
                break;
            }
            if (reply == null) {
                received.add(new Call(exchange.getRequestMethod(), path, query, Map.of(), headers, body));
                reply = new Reply(404, CODE_NOT_FOUND, "no such call: " + exchange.getRequestMethod() + " /" + path, null);
            }
            send(exchange, reply);
        } catch (Exception e) {
            send(exchange, new Reply(500, 500, String.valueOf(e), null));
        }
    }

    private void send(HttpExchange exchange, Reply reply) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", reply.code);
        envelope.put("msg", reply.msg);
        envelope.put("data", reply.data);
        byte[] bytes = reply.body instanceof byte[] image ? image
                : gson.toJson(reply.body != null ? reply.body : envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.body instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String tokenOf(Call call) {
        String auth = call.headers.get("authorization");
        if (auth != null && !auth.isBlank()) {
            return auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
        }
        String token = firstNonNull(call.headers.get("token"), call.headers.get("x-token"));
        return token == null ? "" : token.trim();
    }

    private static JsonElement parseJson(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            // A form body (a=b&c=d) becomes an object of its fields.
            JsonObject object = new JsonObject();
            parseQuery(text).forEach(object::addProperty);
            return object;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) out.put(decode(pair), "");
            else out.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String trim(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String firstNonNull(String a, String b) {
        return a != null ? a : b;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
