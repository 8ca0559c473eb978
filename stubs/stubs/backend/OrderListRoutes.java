/*
 * A stand-in for the backend's order-list calls, part of BackendStandIn: the in-store order
 * history (app.evlatra.OrderApi.getOrderHistoryList) and the unpaid parent orders and sub-orders
 * (OrderApi.queryParentOrders / querySubOrders), each through com.fensaren.data.order.repository.
 * OrderRepository's paging sources. Each answer comes from the one store of orders (OrderStore:
 * the orders placed at the till, and those put in with putOrder in the JSON form of a list item:
 * order_id, sub_order_id, order_type, status, table_num, pick_up_code, payment_method,
 * pay_channels, create_at, ...), for the shop asked for, each as a list item with its total,
 * filtered by what the request sends (status, keyword, order_type, payment_method, pay_channels,
 * start_time, end_time; a filter not sent takes every order) and cut into the page asked for
 * (page_num, page_size), with the total of the orders that pass; and counts them by status
 * (OrderApi.countMerchantSubOrders), and counts the shop's open orders (OrderApi.
 * checkUnclosedOrders). It also refunds a whole order (OrderApi.refundOrder): a paid order of the
 * shop becomes REFUNDED and the refund is kept as sent; an order it doesn't hold, or one not paid,
 * is refused. It refunds one paid bill of an order (OrderApi.refundBill): each payment named gives
 * back what is asked of it, which is refused (code 12011) above what it took less what it gave back
 * before; a bill given back in full is of type "refund", and the order is REFUNDED once every paid
 * bill is, else stays PAID; its paid_status is "refunded" or "partially_refunded"; the refunds are
 * kept as sent. It cancels an unpaid order (OrderApi.cancelOrder): the order becomes CANCELLED and
 * the cancellation is kept as sent; one it doesn't hold, or one already paid, cancelled or
 * refunded, is refused. It urges an order (OrderApi.urgeOrder): the order's flag is_urge becomes
 * true and its id is kept; one it doesn't hold is refused.
 */
package stubs.backend;

import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OrderListRoutes {

    private final OrderStore store;
    private final List<Map<String, Object>> refunds = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> cancels = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> billRefunds = new CopyOnWriteArrayList<>();
    private final List<String> urges = new CopyOnWriteArrayList<>();

    OrderListRoutes(OrderStore store) {
        this.store = store;
    }

    /** An order of [shopId], as its list item (field names as the server sends them), put into the store. */
    public void putOrder(String shopId, Map<String, Object> item) {
        store.put(shopId, text(item.get("order_id")), item);
    }

    /** The whole-order refunds received, each as sent (order_id, refund_reason, ...). */
    public List<Map<String, Object>> refunds() {
        return new ArrayList<>(refunds);
    }

    /** The bill refunds received, each as sent (bill_id, refund_type, refund_transaction_list, ...). */
    public List<Map<String, Object>> billRefunds() {
        return new ArrayList<>(billRefunds);
    }

    /** The cancellations received, each as sent (order_id, reason_enum, reason_message, granter_pin_code). */
    public List<Map<String, Object>> cancels() {
        return new ArrayList<>(cancels);
    }

    /** The ids of the orders urged, oldest first. */
    public List<String> urges() {
        return new ArrayList<>(urges);
    }

    /** The status the server now holds for [orderId] of [shopId]; null if it holds no such order. */
    public String statusOf(String shopId, String orderId) {
        OrderStore.Order order = store.find(shopId, orderId);
        return order == null ? null : order.status();
    }

    void clear() {
        refunds.clear();
        cancels.clear();
        billRefunds.clear();
        urges.clear();
    }

    void addTo(BackendStandIn server) {
        // OrderApi.getOrderHistoryList: paid, cancelled and refunded orders (the in-store history).
        server.openRoute("POST", "calrilio/order/b/v3/order/history/list", this::page);
        // OrderApi.queryParentOrders: the unpaid orders.
        server.openRoute("POST", "o2oms/dishes_order/b/v2/parent_order/query", this::page);
        // OrderApi.querySubOrders: the sub-orders waiting for confirmation.
        server.openRoute("POST", "o2oms/dishes_order/b/v2/sub_order/query", this::page);
        // OrderApi.countMerchantSubOrders: how many of the shop's sub-orders have the status asked
        // for (the unpaid list's count of sub-orders waiting for confirmation).
        server.openRoute("POST", "o2oms/dishes_order/b/v2/sub_order/count", call -> {
            String shopId = call.param("shop_id");
            String status = call.param("status");
            int total = 0;
            for (OrderStore.Order order : store.of(shopId)) {
                if (status == null || status.equals(order.status())) total++;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("total", total);
            return Reply.ok(data);
        });
        // OrderApi.refundOrder: the refund of a whole paid order.
        server.openRoute("POST", "calrilio/order/b/v1/refund_order", this::refund);
        // OrderApi.refundBill: the refund of one paid bill of an order.
        server.openRoute("POST", "calrilio/order/b/v2/bill/refund", this::refundBill);
        // OrderApi.cancelOrder: the cancellation of an unpaid order, with its reason.
        server.openRoute("POST", "calrilio/order/b/v3/order/cancel", this::cancel);
        // OrderApi.urgeOrder: the kitchen reminded of an order, which is marked urged.
        server.openRoute("POST", "calrilio/order/b/v3/order/urge", call -> {
            OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            JsonObject flag = order.record.get("flag") instanceof JsonObject held ? held : new JsonObject();
            flag.addProperty("is_urge", true);
            order.record.add("flag", flag);
            urges.add(order.id);
            return Reply.ok(null);
        });
        // OrderApi.checkUnclosedOrders: how many of the shop's orders are still open.
        server.openRoute("GET", "calrilio/order/b/v3/order/check_unclosed_orders/{shop_id}", call -> {
            int open = 0;
            for (OrderStore.Order order : store.of(call.pathParams.get("shop_id"))) {
                if (order.isOpen()) open++;
            }
            return Reply.ok(Map.of("unclosed_orders_count", open));
        });
    }

    private Reply cancel(Call call) {
        OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
        if (order == null) {
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
        }
        if (!"UNPAID".equals(order.status())) {
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order can't be cancelled");
        }
        Map<String, Object> sent = new LinkedHashMap<>();
        for (String field : new String[]{"order_id", "reason_enum", "reason_message", "granter_pin_code"}) {
            String value = call.param(field);
            if (value != null) sent.put(field, value);
        }
        cancels.add(sent);
        order.record.addProperty("status", "CANCELLED");
        store.realtime().orderUpdated(order);
        return Reply.ok(null);
    }

    private Reply refund(Call call) {
        OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
        if (order == null) {
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
        }
        if (!"PAID".equals(order.status())) {
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order can't be refunded");
        }
        order.record.addProperty("status", "REFUNDED");
        Map<String, Object> sent = new LinkedHashMap<>();
        for (String field : new String[]{"order_id", "refund_reason", "refund_reason_other", "is_return_inventory",
                "is_refund_tips", "refund_channel", "bill_id", "granter_pin_code"}) {
            String value = call.param(field);
            if (value != null) sent.put(field, value);
        }
        refunds.add(sent);
        return Reply.ok(null);
    }

    private synchronized Reply refundBill(Call call) {
        OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
        if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
        JsonObject bill = null;
        for (JsonElement each : order.array("bill_list")) {
            if (OrderStore.string(each.getAsJsonObject(), "id").equals(call.param("bill_id"))) bill = each.getAsJsonObject();
        }
        if (bill == null || !"paid".equals(OrderStore.string(bill, "status")) || "refund".equals(OrderStore.string(bill, "type"))) {
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "bill can't be refunded");
        }
        JsonElement asked = call.body.getAsJsonObject().get("refund_transaction_list");
        Map<JsonObject, long[]> giveBack = new LinkedHashMap<>();
        for (JsonElement each : asked != null && asked.isJsonArray() ? asked.getAsJsonArray() : new JsonArray()) {
            JsonObject refund = each.getAsJsonObject();
            for (JsonElement held : bill.has("transaction_list") ? bill.getAsJsonArray("transaction_list") : new JsonArray()) {
                JsonObject transaction = held.getAsJsonObject();
                if (!OrderStore.string(transaction, "trans_id").equals(OrderStore.string(refund, "trans_id"))) continue;
                long amount = OrderStore.number(refund.get("refund_amount"));
                long tips = OrderStore.number(refund.get("refund_tips_amount"));
                JsonElement details = transaction.get("tips_details");
                long paidTips = details != null && details.isJsonObject() ? OrderStore.number(details.getAsJsonObject().get("amount")) : 0L;
                if (amount + OrderStore.number(transaction.get("refunded_amount")) > OrderStore.number(transaction.get("amount"))
                        || tips + OrderStore.number(transaction.get("refunded_tips_amount")) > paidTips) {
                    return Reply.error(12011, "refund amount above what was paid");
                }
                giveBack.put(transaction, new long[]{amount, tips, paidTips});
            }
        }
        if (giveBack.isEmpty()) return Reply.error(12011, "refund amount above what was paid");
        long billRefunded = 0;
        boolean whole = true;
        for (Map.Entry<JsonObject, long[]> each : giveBack.entrySet()) {
            JsonObject transaction = each.getKey();
            long amount = OrderStore.number(transaction.get("refunded_amount")) + each.getValue()[0];
            long tips = OrderStore.number(transaction.get("refunded_tips_amount")) + each.getValue()[1];
            transaction.addProperty("refunded_amount", amount);
            transaction.addProperty("refunded_tips_amount", tips);
            transaction.addProperty("is_already_refunded", amount >= OrderStore.number(transaction.get("amount")) && tips >= each.getValue()[2]);
        }
        for (JsonElement held : bill.getAsJsonArray("transaction_list")) {
            billRefunded += OrderStore.number(held.getAsJsonObject().get("refunded_amount")) + OrderStore.number(held.getAsJsonObject().get("refunded_tips_amount"));
            whole &= held.getAsJsonObject().has("is_already_refunded") && held.getAsJsonObject().get("is_already_refunded").getAsBoolean();
        }
        JsonObject refundInfo = new JsonObject();
        refundInfo.addProperty("refund_amount", billRefunded);
        refundInfo.addProperty("status", whole ? "refunded" : "partially_refunded");
        refundInfo.addProperty("refund_reason", call.param("refund_reason"));
        bill.add("refund_info", refundInfo);
        if (whole) bill.addProperty("type", "refund");
        boolean orderRefunded = true;
        for (JsonElement each : order.array("bill_list")) {
            orderRefunded &= !"paid".equals(OrderStore.string(each.getAsJsonObject(), "status")) || "refund".equals(OrderStore.string(each.getAsJsonObject(), "type"));
        }
        order.record.addProperty("status", orderRefunded ? "REFUNDED" : "PAID");
        order.record.addProperty("paid_status", orderRefunded ? "refunded" : "partially_refunded");
        billRefunds.add(OrderStore.map(call.body.getAsJsonObject()));
        return Reply.ok(null);
    }

    /** The paid bills of an order's [detail] that a refund may take (refund_bill_list), each with its total. */
    static void addRefundBills(JsonObject detail) {
        JsonArray refundable = new JsonArray();
        JsonElement bills = detail.get("bill_list");
        for (JsonElement each : bills != null && bills.isJsonArray() ? bills.getAsJsonArray() : new JsonArray()) {
            if (!"paid".equals(OrderStore.string(each.getAsJsonObject(), "status"))) continue;
            JsonObject bill = each.getAsJsonObject().deepCopy();
            if (!bill.has("total")) bill.addProperty("total", OrderStore.billTotal(bill));
            if (!bill.has("is_only_refund_by_entire_bill")) bill.addProperty("is_only_refund_by_entire_bill", false);
            // Each dish line with its specs and its amount, as the server sends them.
            for (JsonElement dish : bill.has("dishes_item_list") ? bill.getAsJsonArray("dishes_item_list") : new JsonArray()) {
                JsonObject line = dish.getAsJsonObject();
                if (!line.has("spec_list")) line.add("spec_list", new JsonArray());
                JsonObject fare = line.has("fare") ? line.getAsJsonObject("fare") : new JsonObject();
                if (!fare.has("sub_total")) fare.addProperty("sub_total", (OrderStore.number(fare.get("item_sale_price"))
                        + OrderStore.number(fare.get("item_price_tax"))) * OrderStore.number(line.get("quantity")));
                line.add("fare", fare);
            }
            refundable.add(bill);
        }
        if (!detail.has("refund_bill_list")) detail.add("refund_bill_list", refundable);
    }

    private Reply page(Call call) {
        String shopId = call.param("shop_id");
        List<String> status = BackendStandIn.strings(call, "status");
        List<String> types = BackendStandIn.strings(call, "order_type");
        List<String> methods = BackendStandIn.strings(call, "payment_method");
        List<String> channels = BackendStandIn.strings(call, "pay_channels");
        String keyword = call.param("keyword");
        long start = BackendStandIn.number(call.param("start_time"), Long.MIN_VALUE);
        long end = BackendStandIn.number(call.param("end_time"), Long.MAX_VALUE);
        List<Map<String, Object>> passed = new ArrayList<>();
        for (OrderStore.Order order : store.all()) {
            if (shopId != null && !shopId.equals(order.shopId)) continue;
            Map<String, Object> item = OrderStore.map(OrderStore.item(order));
            if (!status.isEmpty() && !status.contains(text(item.get("status")))) continue;
            if (!types.isEmpty() && !types.contains(text(item.get("order_type")))) continue;
            if (!methods.isEmpty() && !methods.contains(text(item.get("payment_method")))) continue;
            if (!channels.isEmpty() && !overlaps(channels, item.get("pay_channels"))) continue;
            long createAt = BackendStandIn.number(text(item.get("create_at")), 0L);
            if (createAt < start || createAt > end) continue;
            if (keyword != null && !keyword.isEmpty() && !matches(keyword, item)) continue;
            passed.add(item);
        }
        return Reply.ok(BackendStandIn.page(call, passed, 20));
    }

    /** The keyword is part of the order's id, table number or pick-up code (any case). */
    private static boolean matches(String keyword, Map<String, Object> item) {
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String field : new String[]{"order_id", "table_num", "pick_up_code"}) {
            if (text(item.get(field)).toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    private static boolean overlaps(List<String> wanted, Object held) {
        if (!(held instanceof List)) return false;
        for (Object channel : (List<?>) held) {
            if (wanted.contains(text(channel))) return true;
        }
        return false;
    }

    private static String text(Object value) {
        if (value == null) return "";
        if (value instanceof Number && ((Number) value).doubleValue() == Math.rint(((Number) value).doubleValue())) {
            return String.valueOf(((Number) value).longValue());
        }
        return value.toString();
    }
}
