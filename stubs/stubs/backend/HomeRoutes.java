/*
 * A stand-in for the backend's calls of the home's jobs, part of BackendStandIn: the home's ongoing
 * orders and their counts (app.evlatra.OrderApi's processing calls), the call-waiter requests
 * (fenvetix.api.FenveTixApi) and the stock list (inventory.api.InventoryApi). The ongoing orders
 * are the open orders of the one store (OrderStore: placed at the till, or put in by a test, with
 * addOngoingOrder among them) and the app's own open online orders, as DeliveryPlatformRoutes holds
 * them (its delivery calls and these read and change the same record). The rest of what the server holds is put in by a test or by the
 * start command through the static methods below (a shop's call-waiter requests and stock, a
 * supplier's warehouses); it is kept with the shop's or supplier's settings, so
 * BackendStandIn.reset() forgets it. Each call is answered from what is held and changes it as the
 * real server would: handling a request marks it handled by the staff member whose token the call
 * carries; an unknown request is answered as not found. A request put in or handled is told to the
 * shop's connected devices (RealtimeChannel).
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeRoutes {

    private static final String CALLS = "call_waiter_records";
    private static final String STOCK = "stock_items";
    private static final String WAREHOUSES = "warehouses";

    private HomeRoutes() {
    }

    // ---- what the server holds -------------------------------------------------------------

    /**
     * An order in progress, put into the store; orderType as the app names it ("in-store",
     * "take-away", "merchant-delivered", "self_pick_up"), totalPrice in the currency's smallest unit.
     */
    public static void addOngoingOrder(BackendStandIn server, String shopId, String orderId, String orderType,
                                       String tableNum, long totalPrice) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("status", "UNPAID");
        order.put("order_type", orderType);
        order.put("table_num", tableNum);
        order.put("total_price", totalPrice);
        order.put("is_table_order", "in-store".equals(orderType));
        server.store.put(shopId, orderId, order);
    }

    /** The shop's open orders as the home lists them. */
    private static List<Map<String, Object>> ongoing(BackendStandIn server, String shopId) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (OrderStore.Order order : server.store.of(shopId)) {
            if (!order.isOpen()) continue;
            JsonObject item = OrderStore.item(order);
            if (!item.has("is_table_order")) item.addProperty("is_table_order", "in-store".equals(order.type()));
            items.add(OrderStore.map(item));
        }
        items.addAll(server.delivery.homeOrders(shopId));
        return items;
    }

    /**
     * A table's call for a waiter, unhandled; callTimes counts the table's calls since the request
     * opened. Returns the request's id.
     */
    public static String addCallRecord(BackendStandIn server, String shopId, String tableNum, String requestOption, int callTimes) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("record_id", UUID.randomUUID().toString());
        record.put("shop_id", shopId);
        record.put("table_num", tableNum);
        record.put("request_option", requestOption);
        record.put("create_at", System.currentTimeMillis());
        record.put("status", "unhandled");
        record.put("call_times", callTimes);
        record.put("handler_name", null);
        list(server, "shop:" + shopId, CALLS).add(record);
        server.realtime.callChanged(shopId, (String) record.get("record_id"), false);
        return (String) record.get("record_id");
    }

    /** Another device's staff member [handlerName] handles the request; the shop's devices are told. */
    public static void handleCallRecord(BackendStandIn server, String shopId, String recordId, String handlerName) {
        mark(server, shopId, callRecord(server, shopId, recordId), "handled", handlerName);
    }

    /** The request as the server holds it now (its status, who handled it), or null. */
    public static Map<String, Object> callRecord(BackendStandIn server, String shopId, String recordId) {
        for (Map<String, Object> record : list(server, "shop:" + shopId, CALLS)) {
            if (recordId.equals(record.get("record_id"))) return record;
        }
        return null;
    }

    /** One stock item of a shop, in a warehouse; type is "material" or "product". */
    public static void addStockItem(BackendStandIn server, String shopId, String warehouseId, String id, String name,
                                    String type, String unit, double available) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("name", name);
        item.put("type", type);
        item.put("stock_unit", unit);
        item.put("available_num", available);
        item.put("warehouse_id", warehouseId);
        list(server, "shop:" + shopId, STOCK).add(item);
    }

    /** A warehouse of a supplier (company). */
    public static void addWarehouse(BackendStandIn server, String supplierId, String id, String name) {
        Map<String, Object> warehouse = new LinkedHashMap<>();
        warehouse.put("id", id);
        warehouse.put("name", name);
        list(server, "supplier:" + supplierId, WAREHOUSES).add(warehouse);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(BackendStandIn server, String owner, String name) {
        Object held = owner.startsWith("shop:")
                ? server.shopSetting(owner.substring(5), name, null)
                : server.supplierSetting(owner.substring(9), name, null);
        if (held == null) {
            List<Map<String, Object>> created = new CopyOnWriteArrayList<>();
            if (owner.startsWith("shop:")) server.putShopSetting(owner.substring(5), name, created);
            else server.putSupplierSetting(owner.substring(9), name, created);
            return created;
        }
        return (List<Map<String, Object>>) held;
    }

    // ---- the calls -------------------------------------------------------------------------

    static void addTo(BackendStandIn server) {
        // OrderApi.getProcessingOrderCount: {shop_id} -> the shop's ongoing orders counted by type.
        server.route("POST", "calrilio/order/b/v4/order/processing/count", call -> {
            Map<String, Object> counts = new LinkedHashMap<>();
            counts.put("dine_in", 0);
            counts.put("take_away", 0);
            counts.put("delivery", 0);
            counts.put("pick_up", 0);
            for (Map<String, Object> order : ongoing(server, BackendStandIn.shopOf(call))) {
                String key = countKey(String.valueOf(order.get("order_type")));
                if (key != null) counts.put(key, (Integer) counts.get(key) + 1);
            }
            return Reply.ok(counts);
        });
        // OrderApi.getProcessingOrderList: the shop's ongoing orders, by order_type and by a keyword
        // (table number or order id) when given, paged.
        server.route("POST", "calrilio/order/b/v4/order/processing/list", call -> {
            String type = call.param("order_type");
            String keyword = call.param("keyword");
            List<Map<String, Object>> matching = new ArrayList<>();
            for (Map<String, Object> order : ongoing(server, BackendStandIn.shopOf(call))) {
                if (type != null && !type.isEmpty() && !type.equals(order.get("order_type"))) continue;
                if (keyword != null && !keyword.isEmpty()
                        && !String.valueOf(order.get("table_num")).contains(keyword)
                        && !String.valueOf(order.get("order_id")).contains(keyword)) continue;
                matching.add(order);
            }
            return Reply.ok(BackendStandIn.page(call, matching));
        });

        // FenveTixApi.listCallRecords: {shop_id, status, page_num, page_size} -> {items, total}, newest first.
        server.route("POST", "o2oms/dishes_table/v2/call_waiter_record/list/query", call -> {
            String shopId = BackendStandIn.shopOf(call);
            String status = call.param("status");
            List<Map<String, Object>> matching = new ArrayList<>();
            for (Map<String, Object> record : list(server, "shop:" + shopId, CALLS)) {
                if (status == null || status.isEmpty() || status.equals(record.get("status"))) matching.add(0, record);
            }
            return Reply.ok(BackendStandIn.page(call, matching));
        });
        // FenveTixApi.updateCallRecord: {shop_id, record_id, status} marks one request.
        server.route("POST", "o2oms/dishes_table/v2/call_waiter_record/update", call -> {
            Map<String, Object> record = callRecord(server, BackendStandIn.shopOf(call), String.valueOf(call.param("record_id")));
            if (record == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "record not found");
            mark(server, BackendStandIn.shopOf(call), record, call.param("status") == null ? "handled" : call.param("status"), call.staff.nickname);
            return Reply.ok(null);
        });
        // FenveTixApi.batchHandleCallRecords: {shop_id, record_ids: [...]} marks each held one handled.
        server.route("POST", "o2oms/dishes_table/v2/call_waiter_record/batch_handle", call -> {
            String shopId = BackendStandIn.shopOf(call);
            JsonElement ids = call.body == null ? null : call.body.getAsJsonObject().get("record_ids");
            if (ids == null || !ids.isJsonArray()) return Reply.error(400, "record_ids missing");
            for (JsonElement id : ids.getAsJsonArray()) {
                Map<String, Object> record = callRecord(server, shopId, id.getAsString());
                if (record != null) mark(server, shopId, record, "handled", call.staff.nickname);
            }
            return Reply.ok(null);
        });
        // FenveTixApi.getCallRecordDetail: one request of the caller's shop.
        server.route("GET", "o2oms/dishes_table/v2/call_waiter_record/query/{record_id}", call -> {
            Map<String, Object> record = callRecord(server, call.staff.shopId, call.pathParams.get("record_id"));
            return record == null ? Reply.error(BackendStandIn.CODE_NOT_FOUND, "record not found") : Reply.ok(record);
        });

        // InventoryApi.fetchInventoryList: the shop's stock, by warehouse, type and name when given.
        server.route("POST", "calrilio/inventory/v1/inventory/list", call -> {
            String warehouse = call.param("warehouse_id");
            String type = call.param("type");
            String name = call.param("name");
            List<Map<String, Object>> matching = new ArrayList<>();
            for (Map<String, Object> item : list(server, "shop:" + BackendStandIn.shopOf(call), STOCK)) {
                if (warehouse != null && !warehouse.isEmpty() && !warehouse.equals(item.get("warehouse_id"))) continue;
                if (type != null && !type.isEmpty() && !type.equals(item.get("type"))) continue;
                if (name != null && !name.isEmpty()
                        && !String.valueOf(item.get("name")).toLowerCase().contains(name.toLowerCase())) continue;
                matching.add(item);
            }
            return Reply.ok(BackendStandIn.page(call, matching));
        });
        // InventoryApi.fetchWarehouseList: {company_id} -> the supplier's warehouses.
        server.route("POST", "calrilio/inventory/v1/warehouse/list", call -> {
            String supplierId = call.param("company_id");
            if (supplierId == null || supplierId.isEmpty()) supplierId = ownSupplier(server, call);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("items", list(server, "supplier:" + supplierId, WAREHOUSES));
            return Reply.ok(answer);
        });
        // InventoryApi.fetchSupplierShopInfo: {supplier_id, shop_name, shop_id} -> the supplier's shops.
        server.route("POST", "o2oms/merchant/v2/supplier_shop/simple_info/list", call -> {
            String supplierId = call.param("supplier_id");
            if (supplierId == null || supplierId.isEmpty()) supplierId = ownSupplier(server, call);
            List<Map<String, Object>> shops = new ArrayList<>();
            for (BackendStandIn.Shop shop : server.shops()) {
                if (supplierId == null || !supplierId.equals(shop.supplierId)) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("shop_id", shop.shopId);
                item.put("shop_name", shop.shopName);
                shops.add(item);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("items", shops);
            return Reply.ok(answer);
        });
    }

    /** The field of OngoingOrderCountModel that counts an order type. */
    private static String countKey(String orderType) {
        switch (orderType) {
            case "in-store": return "dine_in";
            case "take-away": return "take_away";
            case "merchant-delivered": return "delivery";
            case "self_pick_up": return "pick_up";
            default: return null;
        }
    }

    /** Marks [record] of [shopId] [status], handled by [handlerName]; the shop's devices are told of a handled one. */
    private static void mark(BackendStandIn server, String shopId, Map<String, Object> record, String status, String handlerName) {
        record.put("status", status);
        record.put("handler_name", "handled".equals(status) ? handlerName : null);
        if ("handled".equals(status)) server.realtime.callChanged(shopId, (String) record.get("record_id"), true);
    }

    private static String ownSupplier(BackendStandIn server, Call call) {
        BackendStandIn.Shop own = server.shop(call.staff.shopId);
        return own == null ? null : own.supplierId;
    }
}
