/*
 * A stand-in for the backend's order-taking calls, part of BackendStandIn: placing a POS order
 * (app.evlatra.OrderApi.createPosOrder, through com.fensaren.data.order.repository.OrderRepository
 * .orderCreate) and adding dishes to an open order (OrderApi.addDishesToPosOrder). Each order placed
 * goes to the one store of orders (OrderStore: UNPAID, its dishes priced from the shop's menu, each
 * round a sub-order, all in one open bill) under the ids the server gives it, and each round's body
 * is kept as it was sent (placed), so a test reads back what the app sent. An order with no dishes
 * is refused, and dishes a test marked sold out (soldOut) come back as the order's failed dishes
 * with the out-of-stock code, as the server answers them; nothing is kept then. A kitchen-receipt
 * print (o2oms/dishes_order/v2/order/print, OrderRepository.printOrder) is kept for an order the
 * store holds. The open-priced dishes of an order (OrderApi.getOpenPriceList) are listed from the
 * store, none when it has no open-priced dish. An order's operation log (OrderApi.getOrderLogs) lists
 * its rounds: its placing, then each round of dishes added, by whom and when. A placed dish returned
 * (the table API's dishes/return) leaves the order's bill (OrderStore.returnDish).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OrderRoutes {

    /** The server's code for dishes that are out of stock (with failed_dishes_items). */
    public static final int CODE_OUT_OF_STOCK = 30017;
    /** The server's code for a request it can't take (here: an order with no dishes). */
    public static final int CODE_BAD_REQUEST = 400;

    /** An order the server took: its ids and the body it was placed with, then each added round. */
    public static final class PlacedOrder {
        public final String shopId;
        public final String orderId;
        /** The sub-orders' ids, one per round of dishes (the first is the order's own). */
        public final List<String> subOrderIds = new CopyOnWriteArrayList<>();
        /** Each round's request body, as sent. */
        public final List<Map<String, Object>> rounds = new CopyOnWriteArrayList<>();

        PlacedOrder(String shopId, String orderId) {
            this.shopId = shopId;
            this.orderId = orderId;
        }

        /** The dishes of every round, as sent (dish_id, sku_id, quantity, ...). */
        @SuppressWarnings("unchecked")
        public List<Map<String, Object>> dishes() {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> round : rounds) {
                Object items = round.get("dishes_items");
                if (items instanceof List) {
                    for (Object item : (List<Object>) items) all.add((Map<String, Object>) item);
                }
            }
            return all;
        }
    }

    private final OrderStore store;
    private final Map<String, Set<String>> soldOut = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> kitchenPrints = new CopyOnWriteArrayList<>();

    OrderRoutes(OrderStore store) {
        this.store = store;
    }

    /** Marks [dishId] sold out in [shopId]: an order with it is answered with the out-of-stock code. */
    public void soldOut(String shopId, String dishId) {
        soldOut.computeIfAbsent(shopId, k -> ConcurrentHashMap.newKeySet()).add(dishId);
    }

    /** The orders placed so far (the store's orders with rounds sent by the app), oldest first. */
    public List<PlacedOrder> placed() {
        List<PlacedOrder> placed = new ArrayList<>();
        for (OrderStore.Order order : store.all()) {
            if (order.rounds.isEmpty()) continue;
            PlacedOrder view = new PlacedOrder(order.shopId, order.id);
            for (com.google.gson.JsonElement sub : order.array("sub_orders")) {
                view.subOrderIds.add(sub.getAsJsonObject().get("id").getAsString());
            }
            view.rounds.addAll(order.rounds);
            placed.add(view);
        }
        return placed;
    }

    /** The kitchen-receipt print requests so far (shop_id, order_id, order_type), oldest first. */
    public List<Map<String, Object>> kitchenPrints() {
        return new ArrayList<>(kitchenPrints);
    }

    void clear() {
        kitchenPrints.clear();
        soldOut.clear();
    }

    void addTo(BackendStandIn server) {
        server.openRoute("POST", "calrilio/order/b/v3/pos/create", this::create);
        server.openRoute("POST", "calrilio/order/b/v3/pos/add_dishes", this::addDishes);
        server.openRoute("POST", "o2oms/dishes_order/v2/order/print", this::printKitchenReceipt);
        // TableApi.returnDishesRequest (TableRepository.returnDishes): ?shop_id&sub_order_id&dish_id (the
        // dish line's id)&num&reason&other_reason&pin_code -> {"food_back_record_id"}; a line not held, returned
        // already or paid, or a wrong number, is refused.
        server.openRoute("POST", "calrilio/merchant_operation/table/v1/dishes/return", call -> {
            String num = call.param("num");
            String recordId = store.returnDish(call.param("shop_id"), String.valueOf(call.param("sub_order_id")),
                    String.valueOf(call.param("dish_id")), num == null ? 0L : OrderStore.number(new com.google.gson.JsonPrimitive(num)));
            if (recordId == null) return Reply.error(CODE_BAD_REQUEST, "dish can't be returned");
            return Reply.ok(Map.of("food_back_record_id", recordId));
        });
        // OrderApi.getOrderLogs: {shop_id, order_id} -> {"items": the order's rounds, its placing and
        // each round of dishes added, with who ordered it and when}.
        server.openRoute("POST", "calrilio/order/b/v3/order/operation_log/list", call -> {
            OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonElement each : order.held("sub_orders")) {
                JsonObject round = each.getAsJsonObject();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("action", items.isEmpty() ? "create" : "add_dishes");
                item.put("content", OrderStore.string(round, "id"));
                item.put("operator", OrderStore.string(round, "order_by"));
                item.put("operate_at", OrderStore.number(round.get("create_at")));
                items.add(item);
            }
            return Reply.ok(Map.of("items", items));
        });
        // OrderApi.getOpenPriceList: ?order_id&shop_id -> {"items": the order's open-priced dishes}.
        server.openRoute("GET", "calrilio/order/b/v3/order/open_price/list", call -> {
            OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonElement sub : order.array("sub_orders")) {
                JsonElement dishes = sub.getAsJsonObject().get("dishes_items");
                if (dishes == null || !dishes.isJsonArray()) continue;
                for (JsonElement each : dishes.getAsJsonArray()) {
                    JsonObject dish = each.getAsJsonObject();
                    if (!"true".equals(OrderStore.string(dish, "is_open_price"))) continue;
                    JsonObject fare = dish.getAsJsonObject("fare");
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", OrderStore.string(dish, "id"));
                    item.put("spu_name", OrderStore.string(dish, "spu_name"));
                    item.put("sku_name", OrderStore.string(dish, "sku_name"));
                    item.put("quantity", OrderStore.number(dish.get("quantity")));
                    item.put("price", OrderStore.number(fare.get("item_sale_price")));
                    item.put("is_change_price", OrderStore.number(fare.get("item_sale_price")) != OrderStore.number(fare.get("origin_sale_price")));
                    items.add(item);
                }
            }
            return Reply.ok(Map.of("items", items));
        });
    }

    private Reply create(Call call) {
        String shopId = call.param("shop_id");
        Reply refused = check(call, shopId);
        if (refused != null) return refused;
        OrderStore.Order order = store.place(shopId, call.body.getAsJsonObject(), call.staff, call.param("type"));
        return Reply.ok(ids(order.id, order.array("sub_orders").get(0).getAsJsonObject().get("id").getAsString()));
    }

    private Reply addDishes(Call call) {
        OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
        if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
        Reply refused = check(call, order.shopId);
        if (refused != null) return refused;
        return Reply.ok(ids(order.id, store.addRound(order, call.body.getAsJsonObject())));
    }

    /**
     * Kept when the store holds the order, and a print task for it goes to the shop's devices;
     * an unknown order is not found.
     */
    private Reply printKitchenReceipt(Call call) {
        OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
        if (order == null) {
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
        }
        kitchenPrints.add(bodyOf(call));
        store.realtime().printTask(order, call.staff == null ? "" : call.staff.userId);
        return Reply.ok(null);
    }

    /**
     * Another device's staff member [operatorId] asks the server to print [orderId] of [shopId]: a
     * print task for it goes to the shop's devices. Returns the task's id, null for an unknown order.
     */
    public String print(String shopId, String orderId, String operatorId) {
        OrderStore.Order order = store.find(shopId, orderId);
        return order == null ? null : store.realtime().printTask(order, operatorId);
    }

    /** Null when the dishes can be taken; else the refusal (no dishes, or some sold out). */
    private Reply check(Call call, String shopId) {
        JsonArray items = null;
        if (call.body != null && call.body.isJsonObject()) {
            JsonElement value = call.body.getAsJsonObject().get("dishes_items");
            if (value != null && value.isJsonArray()) items = value.getAsJsonArray();
        }
        if (items == null || items.size() == 0) {
            return Reply.error(CODE_BAD_REQUEST, "no dishes");
        }
        Set<String> out = soldOut.get(shopId);
        List<Map<String, Object>> failed = new ArrayList<>();
        if (out != null) {
            for (JsonElement e : items) {
                if (!e.isJsonObject()) continue;
                JsonObject item = e.getAsJsonObject();
                JsonElement dishId = item.get("dish_id");
                if (dishId != null && !dishId.isJsonNull() && out.contains(dishId.getAsString())) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    JsonElement itemId = item.get("item_id");
                    f.put("item_id", itemId == null || itemId.isJsonNull() ? "" : itemId.getAsString());
                    failed.add(f);
                }
            }
        }
        if (!failed.isEmpty()) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("failed_dishes_items", failed);
            return new Reply(200, CODE_OUT_OF_STOCK, "out of stock", data);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> bodyOf(Call call) {
        if (call.body == null || !call.body.isJsonObject()) return new LinkedHashMap<>();
        return new Gson().fromJson(call.body, LinkedHashMap.class);
    }

    private static Map<String, Object> ids(String orderId, String subOrderId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", orderId);
        data.put("sub_order_id", subOrderId);
        return data;
    }
}
