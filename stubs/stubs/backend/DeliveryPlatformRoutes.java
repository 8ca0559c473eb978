/*
 * A stand-in for the delivery platforms' servers and the backend's delivery calls, part of
 * BackendStandIn: GoFood's (dralarel) phone login (app.dralarel.api.DralaRelApi: an OTP texted to
 * the merchant's phone, exchanged for a token, then the merchant's and the user's configuration),
 * a restaurant's orders (listing, accepting, rejecting with a reason) and the backend's copy of them
 * (the list pages and details the app pushes), a restaurant's open status and closing or reopening it (the merchant's uuid is the restaurant's
 * id, as the app sends it), the backend's record of the platform merchant bound to a shop
 * (app.delivery.api2.DeliveryApi.uploadThirdPartyShopInfo) and the platforms' service status per
 * country (DeliveryApi.getPlatformServiceStatus), and the delivery orders the backend holds for a
 * shop (addDeliveryOrder: the platforms' and the app's own online orders, "calrilio"): the
 * unclosed list a page at a time with each status's count (the app's own open ones are also among
 * the home's ongoing orders, HomeRoutes), an order's detail, moving the app's own
 * orders on a step (accepted, ready, handed over), a platform order's status updates, cancelling
 * with a remark, the receipt and kitchen-label print requests, and each shop's third-party delivery
 * setting (putDeliverySetting: its delivery service's status and its platforms; closing the
 * service), and the shop's closed delivery orders as the online and third-party order history
 * lists them. The platform calls answer in the platform's own
 * body (no envelope), from the merchants the stand-in holds (addGoFoodMerchant); the codes it
 * "texts" are random and kept per phone (otpSentTo), as the merchant would read them.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Reply;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeliveryPlatformRoutes {

    /** One GoFood merchant account: the phone it logs in with, its merchant id and its outlet. */
    public static final class GoFoodMerchant {
        public final String phone;
        public final String uuid;
        public final String restaurantId;
        public final String outletName;
        /** The restaurant's open status as GoFood reports it ("OPEN", "FORCE_CLOSED", ...). */
        public volatile String openStatus = "OPEN";
        /** When a temporarily closed restaurant opens again (ISO-8601), or null. */
        public volatile String nextOpen;

        GoFoodMerchant(String phone, String uuid, String restaurantId, String outletName) {
            this.phone = phone;
            this.uuid = uuid;
            this.restaurantId = restaurantId;
            this.outletName = outletName;
        }
    }

    /** One GoFood order of a restaurant, as GoFood holds it; [version] goes up with each change. */
    public static final class GoFoodOrder {
        public final String id;
        public final String restaurantId;
        public final List<String> items;
        public volatile String status;
        public volatile int version = 1;
        /** The reason code the merchant gave when rejecting it, or null. */
        public volatile String cancelReason;

        GoFoodOrder(String id, String restaurantId, String status, List<String> items) {
            this.id = id;
            this.restaurantId = restaurantId;
            this.status = status;
            this.items = items;
        }

        Map<String, Object> toJson() {
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("id", id);
            order.put("restaurant_id", restaurantId);
            order.put("status", status);
            order.put("version", version);
            order.put("items", items);
            return order;
        }
    }

    /**
     * One delivery order of a shop as the backend keeps it: its platform, status, delivery method
     * ("platform_delivery", "self_delivery", "self_pick_up"), the meal number shown for it and its
     * dish lines (name, quantity, unit price in minor units).
     */
    public static final class DeliveryOrder {
        public final String shopId;
        public final String orderId;
        public final String platform;
        public final String deliveryMethod;
        public final String mealNumber;
        public final long orderAt;
        public final List<Map<String, Object>> items = new CopyOnWriteArrayList<>();
        public volatile String status;
        /** The remark given when the order was cancelled, or null. */
        public volatile String cancelRemark;
        /** How many times the order's receipt print was asked for. */
        public volatile int printRequests;
        /** How many times its kitchen labels were sent to the shop's cloud printers. */
        public volatile int labelPrintRequests;
        /** When the customer asked to pick the order up or have it delivered (epoch milliseconds); 0 for now. */
        public volatile long expectedAt;
        /** When a new order must be accepted by (epoch milliseconds); 0 for none. */
        public volatile long acceptedDeadlineAt;

        DeliveryOrder(String shopId, String orderId, String platform, String status, String deliveryMethod,
                      String mealNumber, long orderAt) {
            this.shopId = shopId;
            this.orderId = orderId;
            this.platform = platform;
            this.status = status;
            this.deliveryMethod = deliveryMethod;
            this.mealNumber = mealNumber;
            this.orderAt = orderAt;
        }

        /** A dish line of [quantity] at [price] each. */
        public DeliveryOrder addItem(String name, int quantity, long price) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", orderId + "-" + (items.size() + 1));
            item.put("name", name);
            item.put("quantity", String.valueOf(quantity));
            item.put("fare", Map.of("price", price));
            items.add(item);
            return this;
        }

        /** The pick-up or delivery time the customer asked for. */
        public DeliveryOrder expectedAt(long expectedAt) {
            this.expectedAt = expectedAt;
            return this;
        }

        /** The time by which the shop must accept the order. */
        public DeliveryOrder acceptedDeadlineAt(long acceptedDeadlineAt) {
            this.acceptedDeadlineAt = acceptedDeadlineAt;
            return this;
        }

        int dishesQuantity() {
            int quantity = 0;
            for (Map<String, Object> item : items) quantity += Integer.parseInt((String) item.get("quantity"));
            return quantity;
        }

        long total() {
            long total = 0;
            for (Map<String, Object> item : items) {
                @SuppressWarnings("unchecked") Map<String, Object> fare = (Map<String, Object>) item.get("fare");
                total += Integer.parseInt((String) item.get("quantity")) * ((Number) fare.get("price")).longValue();
            }
            return total;
        }

        Map<String, Object> listItem() {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("order_id", orderId);
            row.put("platform", platform);
            row.put("platform_order_id", orderId);
            row.put("status", status);
            row.put("delivery_method", deliveryMethod);
            row.put("meal_number", mealNumber);
            row.put("dishes_quantity", dishesQuantity());
            row.put("amount_display", total());
            row.put("order_at", orderAt);
            if (acceptedDeadlineAt > 0) row.put("accepted_deadline_at", acceptedDeadlineAt);
            return row;
        }

        /** The order as the home lists it among the shop's ongoing orders (HomeRoutes). */
        Map<String, Object> homeItem() {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("order_id", orderId);
            row.put("order_type", "self_pick_up".equals(deliveryMethod) ? "self_pick_up" : "merchant-delivered");
            row.put("pick_up_code", mealNumber);
            row.put("is_table_order", false);
            row.put("origin", platform);
            row.put("dishes_num", dishesQuantity());
            row.put("total_price", total());
            return row;
        }

        Map<String, Object> detail() {
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("order_id", orderId);
            detail.put("platform_order_id", orderId);
            detail.put("platform", platform);
            detail.put("status", status);
            detail.put("delivery_method", deliveryMethod);
            detail.put("meal_number", mealNumber);
            detail.put("remark", cancelRemark);
            detail.put("fare", Map.of("total_price", total()));
            Map<String, Object> times = new LinkedHashMap<>();
            times.put("order_at", orderAt);
            if (expectedAt > 0) times.put("self_pick_up".equals(deliveryMethod) ? "pick_up_at" : "delivered_at", expectedAt);
            detail.put("times", times);
            detail.put("is_pick_up_now", expectedAt == 0);
            Map<String, Object> dishes = new LinkedHashMap<>();
            dishes.put("items", new ArrayList<>(items));
            dishes.put("total", dishesQuantity());
            detail.put("dishes_item_info", dishes);
            return detail;
        }
    }

    /** The statuses of an order that is still open, in the order the app's tabs count them. */
    private static final List<String> UNCLOSED = List.of("to_accept", "upcoming", "preparing", "ready", "out_of_delivery");

    /** The backend's code for an order that is no longer in the status a step or update needs. */
    public static final int CODE_ORDER_STATUS_CHANGED = 22006;

    /**
     * A shop's third-party delivery setting (the delivery service's status, "activated" or
     * "closed", and the platforms the shop takes orders from, each with its status), as the app
     * queries and updates it (app.api.SessionService).
     */
    public static final class DeliverySetting {
        public volatile String serviceStatus;
        /** Each platform's code, name and status, in the order they were put. */
        public final List<Map<String, Object>> supportPlatforms = new CopyOnWriteArrayList<>();

        DeliverySetting(String serviceStatus) {
            this.serviceStatus = serviceStatus;
        }

        /** A platform the shop can log in to, in [status] ("activated", "closed", ...). */
        public DeliverySetting addPlatform(String platform, String name, String status) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("platform", platform);
            item.put("platform_name", name);
            item.put("status", status);
            supportPlatforms.add(item);
            return this;
        }

        Map<String, Object> toJson() {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("service_status", serviceStatus);
            data.put("support_platform", new ArrayList<>(supportPlatforms));
            return data;
        }
    }

    /** The backend's code for a print asked of a shop that has no cloud printer. */
    public static final int CODE_NO_CLOUD_PRINTER = 27005;

    private final Map<String, DeliveryOrder> deliveryOrders = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, GoFoodOrder> goFoodOrders = new ConcurrentHashMap<>();
    /** The GoFood order details the backend was handed, by order id: the last one pushed. */
    private final Map<String, Map<String, Object>> pushedDetails = new ConcurrentHashMap<>();
    private final Map<String, GoFoodMerchant> goFoodMerchants = new ConcurrentHashMap<>();
    /** The last code texted to each phone, and the OTP token that goes with it. */
    private final Map<String, String> otpByPhone = new ConcurrentHashMap<>();
    private final Map<String, String> phoneByOtpToken = new ConcurrentHashMap<>();
    /** The GoFood merchants signed in, by the access token they were given. */
    private final Map<String, GoFoodMerchant> goFoodSessions = new ConcurrentHashMap<>();
    private volatile GoFoodMerchant lastSignedIn;
    private final List<Map<String, Object>> boundMerchants = new CopyOnWriteArrayList<>();
    private final Map<String, List<Map<String, Object>>> serviceStatus = new ConcurrentHashMap<>();
    /** Each shop's third-party delivery setting: its delivery service status and its platforms. */
    private final Map<String, DeliverySetting> deliverySettings = new ConcurrentHashMap<>();
    /** The server these calls are part of, which tells the shop's devices of a new order. */
    private BackendStandIn server;

    DeliveryPlatformRoutes() {
    }

    /** A GoFood merchant account that logs in with [phone]. */
    public GoFoodMerchant addGoFoodMerchant(String phone, String uuid, String restaurantId, String outletName) {
        GoFoodMerchant merchant = new GoFoodMerchant(phone, uuid, restaurantId, outletName);
        goFoodMerchants.put(phone, merchant);
        return merchant;
    }

    /** The GoFood merchant account that logs in with [phone], or null. */
    public GoFoodMerchant byPhone(String phone) {
        return goFoodMerchants.get(phone);
    }

    /** A GoFood order of the restaurant [restaurantId] (a merchant's uuid) in [status]. */
    public GoFoodOrder addGoFoodOrder(String restaurantId, String orderId, String status, List<String> items) {
        GoFoodOrder order = new GoFoodOrder(orderId, restaurantId, status, items);
        goFoodOrders.put(orderId, order);
        return order;
    }

    public GoFoodOrder goFoodOrder(String orderId) {
        return goFoodOrders.get(orderId);
    }

    /** The last detail of [orderId] the app pushed to the backend (its fields as sent), or null. */
    public Map<String, Object> pushedDetail(String orderId) {
        return pushedDetails.get(orderId);
    }

    /**
     * A delivery order the backend holds for [shopId], placed [orderAt] (epoch milliseconds); the
     * list shows a shop's orders oldest first. The shop's connected devices are told of it.
     */
    public DeliveryOrder addDeliveryOrder(String shopId, String orderId, String platform, String status,
                                          String deliveryMethod, String mealNumber, long orderAt) {
        DeliveryOrder order = new DeliveryOrder(shopId, orderId, platform, status, deliveryMethod, mealNumber, orderAt);
        deliveryOrders.put(orderId, order);
        server.realtime.onlineOrderPut(shopId, orderId, platform, deliveryMethod);
        return order;
    }

    public DeliveryOrder deliveryOrder(String orderId) {
        return deliveryOrders.get(orderId);
    }

    /** Sets [shopId]'s delivery setting: its delivery service in [serviceStatus], no platforms yet. */
    public DeliverySetting putDeliverySetting(String shopId, String serviceStatus) {
        DeliverySetting setting = new DeliverySetting(serviceStatus);
        deliverySettings.put(shopId, setting);
        return setting;
    }

    /** [shopId]'s delivery setting, or null when none was put. */
    public DeliverySetting deliverySetting(String shopId) {
        return deliverySettings.get(shopId);
    }

    /** The last login code GoFood texted to [phone], or null when none was asked for. */
    public String otpSentTo(String phone) {
        return otpByPhone.get(phone);
    }

    /** The platform merchants the backend was told a shop is bound to, oldest first. */
    public List<Map<String, Object>> boundMerchants() {
        return Collections.unmodifiableList(boundMerchants);
    }

    /** One platform's service status ("normal", "abnormal", ...) in a country. */
    public void putServiceStatus(String country, String platform, String status) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("country", country);
        item.put("platform", platform);
        item.put("status", status);
        List<Map<String, Object>> items = serviceStatus.computeIfAbsent(country, c -> new CopyOnWriteArrayList<>());
        items.removeIf(it -> platform.equals(it.get("platform")));
        items.add(item);
    }

    void clear() {
        goFoodMerchants.clear();
        otpByPhone.clear();
        phoneByOtpToken.clear();
        goFoodSessions.clear();
        lastSignedIn = null;
        goFoodOrders.clear();
        pushedDetails.clear();
        boundMerchants.clear();
        serviceStatus.clear();
        deliveryOrders.clear();
        deliverySettings.clear();
    }

    void addTo(BackendStandIn server) {
        this.server = server;
        // DralaRelApi.requestLoginOtp: texts a code to a phone the platform knows.
        server.openRoute("POST", "goid/login/request", call -> {
            String phone = call.param("phone_number");
            if (phone == null || !goFoodMerchants.containsKey(phone)) {
                return goFoodError("unauthorized", "phone number not registered");
            }
            String otp = String.format("%06d", random.nextInt(1_000_000));
            String otpToken = UUID.randomUUID().toString();
            otpByPhone.put(phone, otp);
            phoneByOtpToken.put(otpToken, phone);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("otp_token", otpToken);
            return Reply.raw(200, Map.of("data", data));
        });
        // DralaRelApi.fetchAuthToken / validateToken: the texted code for a token.
        server.openRoute("POST", "goid/token", call -> {
            JsonObject data = objectField(call.body, "data");
            String otpToken = string(data, "otp_token");
            String otp = string(data, "otp");
            String phone = otpToken == null ? null : phoneByOtpToken.get(otpToken);
            if (phone == null || otp == null || !otp.equals(otpByPhone.get(phone))) {
                return goFoodError("invalid_otp", "the code is wrong or expired");
            }
            phoneByOtpToken.remove(otpToken);
            GoFoodMerchant merchant = goFoodMerchants.get(phone);
            String accessToken = UUID.randomUUID().toString();
            goFoodSessions.put(accessToken, merchant);
            lastSignedIn = merchant;
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("access_token", accessToken);
            token.put("refresh_token", UUID.randomUUID().toString());
            return Reply.raw(200, token);
        });
        // DralaRelApi.getMerchantConfig: the signed-in merchant's id and order acceptance mode.
        server.openRoute("GET", "mocha/v3/merchants/config", call -> {
            GoFoodMerchant merchant = signedIn(call);
            if (merchant == null) return goFoodError("unauthorized", "not signed in");
            Map<String, Object> option = new LinkedHashMap<>();
            option.put("title", "Auto");
            option.put("selected", true);
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("uuid", merchant.uuid);
            config.put("acceptance_mode", Map.of("options", List.of(option)));
            return Reply.raw(200, config);
        });
        // DralaRelApi.getUserConfig: the signed-in user's merchant (restaurant) and outlet name.
        server.openRoute("GET", "mocha/v3/users/config", call -> {
            GoFoodMerchant merchant = signedIn(call);
            if (merchant == null) return goFoodError("unauthorized", "not signed in");
            Map<String, Object> outlet = new LinkedHashMap<>();
            outlet.put("id", merchant.restaurantId);
            outlet.put("outlet_name", merchant.outletName);
            return Reply.raw(200, Map.of("merchant", outlet));
        });
        // DralaRelApi.getRestaurantOpenStatus: a restaurant's open status.
        server.openRoute("GET", "mocha/v3/restaurants/{restaurant_id}/open_status", call -> {
            GoFoodMerchant merchant = byRestaurant(call.pathParams.get("restaurant_id"));
            if (merchant == null) return goFoodError("not_found", "restaurant not found");
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("status", merchant.openStatus);
            status.put("next_open", merchant.nextOpen);
            return Reply.raw(200, Map.of("open_status", status));
        });
        // DralaRelApi.updateRestaurant: closes a restaurant (for a number of minutes or until a
        // time, or until reopened) or opens it again. Only the merchant's own restaurant.
        server.openRoute("PATCH", "mocha/v3/restaurants/{restaurant_id}", call -> {
            GoFoodMerchant merchant = byRestaurant(call.pathParams.get("restaurant_id"));
            if (merchant == null) return goFoodError("forbidden", "You are not authorised");
            boolean close = "true".equals(call.param("force_close"));
            String minutes = call.param("temporary_close_duration_in_minutes");
            String until = call.param("temporary_close_until_at");
            if (!close) {
                merchant.openStatus = "OPEN";
                merchant.nextOpen = null;
            } else if (minutes != null || until != null) {
                merchant.openStatus = "FORCE_CLOSED_TEMPORARILY";
                merchant.nextOpen = until != null ? until
                        : java.time.OffsetDateTime.now(java.time.ZoneOffset.ofHours(7))
                                .plusMinutes((long) Double.parseDouble(minutes))
                                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssx"));
            } else {
                merchant.openStatus = "FORCE_CLOSED";
                merchant.nextOpen = null;
            }
            return Reply.raw(200, Map.of());
        });
        // DralaRelApi.getOrderList: a page of a restaurant's orders in one status.
        server.openRoute("GET", "mocha/v3/orders", call -> {
            String restaurant = call.query.get("restaurant_id");
            String status = call.query.get("status");
            List<Map<String, Object>> page = new ArrayList<>();
            for (GoFoodOrder order : goFoodOrders.values()) {
                if (order.restaurantId.equals(restaurant) && order.status.equals(status)) page.add(order.toJson());
            }
            return Reply.raw(200, Map.of("data", page));
        });
        // DralaRelApi.getOrderDetails
        server.openRoute("GET", "mocha/v3/orders/{order_id}", call -> {
            GoFoodOrder order = goFoodOrders.get(call.pathParams.get("order_id"));
            if (order == null) return Reply.raw(401, Map.of("errors", List.of(Map.of("code", "unauthorized"))));
            return Reply.raw(200, Map.of("data", order.toJson()));
        });
        // DralaRelApi.acceptMerchantOrder: only an order awaiting acceptance.
        server.openRoute("PUT", "mocha/v3/orders/{order_id}/accept", call -> {
            GoFoodOrder order = goFoodOrders.get(call.pathParams.get("order_id"));
            if (order == null || !"AWAITING_ACCEPTANCE".equals(order.status)) {
                return goFoodError("invalid_state", "the order can't be accepted");
            }
            order.status = "ONGOING";
            order.version++;
            return Reply.raw(200, Map.of());
        });
        // DralaRelApi.cancelOrder: rejects an order awaiting acceptance, with a reason code.
        server.openRoute("PUT", "mocha/v3/orders/{order_id}/cancel", call -> {
            GoFoodOrder order = goFoodOrders.get(call.pathParams.get("order_id"));
            String reason = call.param("cancel_reason_code");
            if (order == null || !"AWAITING_ACCEPTANCE".equals(order.status)) {
                return goFoodError("invalid_state", "the order can't be rejected");
            }
            if (reason == null || reason.isBlank()) return goFoodError("invalid_request", "no reason");
            order.status = "CANCELLED";
            order.cancelReason = reason;
            order.version++;
            return Reply.raw(200, Map.of());
        });
        // DralaRelApi.pushOrderList: a page of GoFood's list as text; the backend asks for the
        // details of the orders it holds no detail of at that version.
        server.openRoute("POST", "o2oms/delivery/v1/dralarel/order/list/push/{shop_id}/{status}", call -> {
            List<Map<String, Object>> wanted = new ArrayList<>();
            JsonElement page = call.body != null && call.body.isJsonPrimitive()
                    ? com.google.gson.JsonParser.parseString(call.body.getAsString()) : call.body;
            JsonElement data = page != null && page.isJsonObject() ? page.getAsJsonObject().get("data") : null;
            if (data != null && data.isJsonArray()) {
                for (JsonElement element : data.getAsJsonArray()) {
                    JsonObject order = element.getAsJsonObject();
                    String id = order.get("id").getAsString();
                    int version = order.get("version").getAsInt();
                    Map<String, Object> held = pushedDetails.get(id);
                    if (held == null || !String.valueOf(version).equals(String.valueOf(held.get("version")))) {
                        Map<String, Object> ask = new LinkedHashMap<>();
                        ask.put("order_id", id);
                        ask.put("version", version);
                        wanted.add(ask);
                    }
                }
            }
            return Reply.ok(Map.of("req_order_list", wanted));
        });
        // DralaRelApi.pushOrderDetail: an order's detail as GoFood gave it.
        server.openRoute("POST", "o2oms/delivery/v1/dralarel/order/detail/push", call -> {
            String orderId = call.param("platform_order_id");
            if (orderId == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "no order id");
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("shop_id", call.param("shop_id"));
            detail.put("version", call.param("version"));
            detail.put("force", call.param("force"));
            detail.put("origin_data", call.param("origin_data"));
            pushedDetails.put(orderId, detail);
            return Reply.ok(null);
        });
        // DeliveryApi.uploadThirdPartyShopInfo: the platform merchant a shop logged in to.
        server.openRoute("POST", "calrilio/delivery/v1/third_party_merchant/shop_info/upload", call -> {
            String merchantId = call.param("third_party_platform_merchant_id");
            if (merchantId == null || merchantId.isBlank()) {
                return Reply.error(BackendStandIn.CODE_NOT_FOUND, "no merchant id");
            }
            Map<String, Object> binding = new LinkedHashMap<>();
            binding.put("platform", call.param("platform"));
            binding.put("shop_id", call.param("shop_id"));
            binding.put("merchant_id", merchantId);
            binding.put("merchant_name", call.param("third_party_platform_merchant_name"));
            boundMerchants.add(binding);
            return Reply.ok(null);
        });
        // DeliveryApi.getPlatformServiceStatus: each platform's service status in a country.
        server.openRoute("GET", "o2oms/delivery/v1/platform/service_status/{country}", call -> {
            List<Map<String, Object>> items = serviceStatus.getOrDefault(call.pathParams.get("country"), List.of());
            return Reply.ok(Map.of("items", new ArrayList<>(items)));
        });
        addOrderRoutes(server);
        addLabelRoute(server);
        addSettingRoutes(server);
    }

    /** The shop's third-party delivery setting (app.api.SessionService). */
    private void addSettingRoutes(BackendStandIn server) {
        // getDeliverySetting: the setting of the shop named, when the call's staff belongs to it.
        server.route("POST", "calrilio/delivery/v1/shop/third_party_delivery_setting/query", call -> {
            DeliverySetting setting = ownSetting(call);
            if (setting == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "delivery setting not found");
            return Reply.ok(setting.toJson());
        });
        // updateDeliverySetting: the fields named in "fields" take their values from
        // "third_party_delivery_setting" (the app sends the service status).
        server.route("POST", "calrilio/delivery/v1/shop/third_party_delivery_setting/update", call -> {
            DeliverySetting setting = ownSetting(call);
            if (setting == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "delivery setting not found");
            List<String> fields = strings(call.body, "fields");
            JsonElement values = call.body.getAsJsonObject().get("third_party_delivery_setting");
            if (fields == null || values == null || !values.isJsonObject()) {
                return Reply.error(OrderRoutes.CODE_BAD_REQUEST, "fields and third_party_delivery_setting are required");
            }
            JsonObject given = values.getAsJsonObject();
            if (fields.contains("service_status") && given.has("service_status")) {
                setting.serviceStatus = given.get("service_status").getAsString();
            }
            return Reply.ok(null);
        });
    }

    private DeliverySetting ownSetting(Call call) {
        String shopId = call.param("shop_id");
        if (shopId == null || (call.staff != null && !call.staff.shopId.equals(shopId))) return null;
        return deliverySettings.get(shopId);
    }

    /** The backend's own record of a shop's delivery orders (app.delivery.api2.DeliveryApi). */
    private void addOrderRoutes(BackendStandIn server) {
        // DeliveryApi.getUnclosedOrders: a page of the shop's open orders in the statuses and on
        // the platforms asked for, matching the keywords (meal number or order id), after the
        // order anchor_id names; with each status's count over all of them.
        server.route("POST", "o2oms/delivery/v1/order/unclosed/list", call -> {
            List<DeliveryOrder> matching = unclosed(call, true);
            String anchor = call.param("anchor_id");
            int start = 0;
            if (anchor != null && !anchor.isEmpty()) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).orderId.equals(anchor)) start = i + 1;
                }
            }
            String size = call.param("page_size");
            int pageSize = size == null ? 20 : (int) Double.parseDouble(size);
            int end = Math.min(matching.size(), start + pageSize);
            List<Map<String, Object>> page = new ArrayList<>();
            for (DeliveryOrder order : matching.subList(start, end)) page.add(order.listItem());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("anchor_id", end < matching.size() ? matching.get(end - 1).orderId : "");
            data.put("total", matching.size());
            data.put("items", page);
            data.put("order_status_quantity", quantities(unclosed(call, false)));
            return Reply.ok(data);
        });
        // OrderApi.getDeliveryOrderHistory: the shop's delivery orders in the statuses asked for
        // (the order history's completed and cancelled ones), either the platforms' orders
        // (is_only_thirdparty) or the app's own online orders, narrowed by keyword, delivery
        // method and order time, newest first, a page (page_num, page_size) at a time.
        server.route("POST", "calrilio/delivery/b/v1/order/history/list", call -> {
            String shopId = call.param("shop_id");
            boolean thirdParty = Boolean.parseBoolean(call.param("is_only_thirdparty"));
            List<String> statuses = strings(call.body, "status_list");
            List<String> methods = strings(call.body, "delivery_method");
            String keyword = call.param("keyword");
            String start = call.param("start_time");
            String end = call.param("end_time");
            List<DeliveryOrder> matching = new ArrayList<>();
            for (DeliveryOrder order : deliveryOrders.values()) {
                if (!order.shopId.equals(shopId)) continue;
                if (thirdParty == "calrilio".equals(order.platform)) continue;
                if (statuses != null && !statuses.contains(order.status)) continue;
                if (methods != null && !methods.contains(order.deliveryMethod)) continue;
                if (keyword != null && !keyword.isBlank()
                        && !order.mealNumber.contains(keyword.trim()) && !order.orderId.contains(keyword.trim())) continue;
                if (start != null && order.orderAt < (long) Double.parseDouble(start)) continue;
                if (end != null && order.orderAt > (long) Double.parseDouble(end)) continue;
                matching.add(order);
            }
            matching.sort((a, b) -> Long.compare(b.orderAt, a.orderAt));
            String num = call.param("page_num");
            String size = call.param("page_size");
            int pageSize = size == null ? 20 : (int) Double.parseDouble(size);
            int from = Math.min(matching.size(), ((num == null ? 1 : (int) Double.parseDouble(num)) - 1) * pageSize);
            List<Map<String, Object>> page = new ArrayList<>();
            for (DeliveryOrder order : matching.subList(from, Math.min(matching.size(), from + pageSize))) {
                page.add(order.listItem());
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("items", page);
            data.put("total", matching.size());
            return Reply.ok(data);
        });
        // DeliveryApi.getUnclosedOrderCount: each status's count of the shop's open orders.
        server.route("POST", "o2oms/delivery/v1/order/unclosed/count", call ->
                Reply.ok(quantities(unclosed(call, false))));
        // DeliveryApi.getOrderDetail
        server.route("GET", "o2oms/delivery/v1/order/detail/{order_id}", call -> {
            DeliveryOrder order = ownOrder(call, call.pathParams.get("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            return Reply.ok(order.detail());
        });
        // DeliveryApi.submitNextStep: the app's own order moves on from the status the app saw
        // it in: accepted, prepared, then handed over (picked up, or out for delivery, then
        // delivered); the shop's devices are told of each step.
        server.route("POST", "calrilio/delivery/b/v1/order/next_step", call -> {
            DeliveryOrder order = ownOrder(call, call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            String from = call.param("status");
            if (from == null || !from.equals(order.status)) {
                return Reply.error(CODE_ORDER_STATUS_CHANGED, "The order status has changed");
            }
            switch (from) {
                case "to_accept": order.status = "preparing"; break;
                case "preparing": order.status = "ready"; break;
                case "ready": order.status = "self_pick_up".equals(order.deliveryMethod) ? "completed" : "out_of_delivery"; break;
                case "out_of_delivery": order.status = "completed"; break;
                default: return Reply.error(CODE_ORDER_STATUS_CHANGED, "The order can't move on");
            }
            server.realtime.orderUpdated(order.shopId, order.orderId);
            return Reply.ok(null);
        });
        // DeliveryApi.updateOrderStatus / updateOrderAction: accepting, marking ready or
        // cancelling (with a remark) an order that is still open.
        server.route("POST", "o2oms/delivery/v1/order/{action}/update", call -> {
            DeliveryOrder order = ownOrder(call, call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            String action = call.pathParams.get("action");
            String needed;
            String next;
            switch (action) {
                case "accept": needed = "to_accept"; next = "preparing"; break;
                case "ready": needed = "preparing"; next = "ready"; break;
                case "cancel": needed = null; next = "cancelled"; break;
                default: return Reply.error(BackendStandIn.CODE_NOT_FOUND, "unknown action " + action);
            }
            if (!UNCLOSED.contains(order.status) || (needed != null && !needed.equals(order.status))) {
                return Reply.error(CODE_ORDER_STATUS_CHANGED, "The order status has changed");
            }
            order.status = next;
            if ("cancel".equals(action)) order.cancelRemark = call.param("remark");
            return Reply.ok(null);
        });
        // DeliveryApi.printOrder: the order's receipts printed by the shop's cloud printers.
        server.route("POST", "o2oms/delivery/v1/order/print", call -> {
            DeliveryOrder order = ownOrder(call, call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            order.printRequests++;
            return Reply.ok(null);
        });
    }

    /**
     * PrintApi.printDeliveryLabel: a delivery order's kitchen labels printed by the shop's cloud
     * printers (the shop setting "cloud_printers"); with none, the backend's "no cloud printer" code.
     */
    private void addLabelRoute(BackendStandIn server) {
        server.route("POST", "calrilio/delivery/b/v1/printer/label/print", call -> {
            DeliveryOrder order = ownOrder(call, call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            Object printers = server.shopSetting(order.shopId, "cloud_printers", List.of());
            if (!(printers instanceof List) || ((List<?>) printers).isEmpty()) {
                return Reply.error(CODE_NO_CLOUD_PRINTER, "No cloud printer");
            }
            order.labelPrintRequests++;
            return Reply.ok(null);
        });
    }

    /** The app's own online orders of [shopId] still open, oldest first, as the home lists them. */
    List<Map<String, Object>> homeOrders(String shopId) {
        List<DeliveryOrder> open = new ArrayList<>();
        for (DeliveryOrder order : deliveryOrders.values()) {
            if (order.shopId.equals(shopId) && "calrilio".equals(order.platform) && UNCLOSED.contains(order.status)) open.add(order);
        }
        open.sort((a, b) -> Long.compare(a.orderAt, b.orderAt));
        List<Map<String, Object>> items = new ArrayList<>();
        for (DeliveryOrder order : open) items.add(order.homeItem());
        return items;
    }

    /** The calling shop's order [orderId], or null. */
    private DeliveryOrder ownOrder(Call call, String orderId) {
        DeliveryOrder order = orderId == null ? null : deliveryOrders.get(orderId);
        if (order == null) return null;
        String shopId = call.staff != null ? call.staff.shopId : call.param("shop_id");
        return order.shopId.equals(shopId) ? order : null;
    }

    /**
     * The shop's open orders on the platforms the call names, matching its keywords, oldest first;
     * with [byStatus], only those in the statuses it names.
     */
    private List<DeliveryOrder> unclosed(Call call, boolean byStatus) {
        String shopId = call.param("shop_id");
        List<String> platforms = strings(call.body, "platform_list");
        List<String> statuses = strings(call.body, "status_list");
        List<String> methods = strings(call.body, "delivery_method");
        String keywords = call.param("keywords");
        List<DeliveryOrder> matching = new ArrayList<>();
        for (DeliveryOrder order : deliveryOrders.values()) {
            if (!order.shopId.equals(shopId) || !UNCLOSED.contains(order.status)) continue;
            if (platforms != null && !platforms.contains(order.platform)) continue;
            if (byStatus && statuses != null && !statuses.contains(order.status)) continue;
            if (methods != null && !methods.contains(order.deliveryMethod)) continue;
            if (keywords != null && !keywords.isBlank()
                    && !order.mealNumber.contains(keywords.trim()) && !order.orderId.contains(keywords.trim())) continue;
            matching.add(order);
        }
        matching.sort((a, b) -> Long.compare(a.orderAt, b.orderAt));
        return matching;
    }

    private static Map<String, Object> quantities(List<DeliveryOrder> orders) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String status : UNCLOSED) counts.put(status, 0);
        for (DeliveryOrder order : orders) counts.merge(order.status, 1, Integer::sum);
        Map<String, Object> quantity = new LinkedHashMap<>();
        quantity.put("quantity_in_to_accept", counts.get("to_accept"));
        quantity.put("quantity_in_upcoming", counts.get("upcoming"));
        quantity.put("quantity_in_preparing", counts.get("preparing"));
        quantity.put("quantity_in_ready", counts.get("ready"));
        quantity.put("quantity_in_out_of_delivery", counts.get("out_of_delivery"));
        quantity.put("total", orders.size());
        return quantity;
    }

    /** A list of strings in the body, or null when the body has none. */
    private static List<String> strings(JsonElement body, String name) {
        if (body == null || !body.isJsonObject()) return null;
        JsonElement field = body.getAsJsonObject().get(name);
        if (field == null || !field.isJsonArray()) return null;
        List<String> values = new ArrayList<>();
        for (JsonElement value : field.getAsJsonArray()) values.add(value.getAsString());
        return values;
    }

    /** The merchant whose access token the call carries; without one, the one signed in last. */
    private GoFoodMerchant signedIn(Call call) {
        String auth = call.headers.get("authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            GoFoodMerchant merchant = goFoodSessions.get(auth.substring(7).trim());
            if (merchant != null) return merchant;
        }
        return lastSignedIn;
    }

    private GoFoodMerchant byRestaurant(String restaurantId) {
        for (GoFoodMerchant merchant : goFoodMerchants.values()) {
            if (merchant.uuid.equals(restaurantId)) return merchant;
        }
        return null;
    }

    private static Reply goFoodError(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        return Reply.raw(200, Map.of("errors", List.of(error)));
    }

    private static JsonObject objectField(JsonElement body, String name) {
        if (body == null || !body.isJsonObject()) return null;
        JsonElement field = body.getAsJsonObject().get(name);
        return field != null && field.isJsonObject() ? field.getAsJsonObject() : null;
    }

    private static String string(JsonObject object, String name) {
        if (object == null) return null;
        JsonElement field = object.get(name);
        return field == null || field.isJsonNull() ? null : field.getAsString();
    }
}
