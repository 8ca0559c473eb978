/*
 * The backend stand-in's one store of orders, part of BackendStandIn: every order call (OrderRoutes,
 * CheckoutRoutes, HomeRoutes, OrderListRoutes, PrinterRoutes, TableRoutes) reads and changes the
 * orders held here, per shop. An order is one JSON record in the field names the server sends
 * (order_id, status, order_type, table_id, table_num, number_of_diners, order_by, create_at,
 * sub_orders with their dishes_items, bill_list with each bill's dishes_item_list and fare, ...).
 * An order placed (place) or given more dishes (addRound) is held with each round as a sub-order
 * and its dishes in one open bill, UNPAID; each dish line takes its name and unit price from the
 * shop's menu (the shop setting "menu", as ShopConfigRoutes answers it: categories with their
 * dishes_list and each dish's sku_list), an open-priced dish the price the app sent, and its tax from
 * the rates of the shop setting "taxes" ([{id, rate}], rate in percent) named by the dish's
 * tax_info.tax_ids. A test's order (put) is held as it was put in, merged into the order of that
 * id when there is one. Amounts that are not put in are worked out from the dishes held: unit
 * price x quantity plus the dish's tax, and each bill's package fee; what was paid, from the bills
 * paid and the payments made on the others. An order is open until it is
 * paid, cancelled or refunded. The shop's connected devices are told (RealtimeChannel) of each
 * order placed or put in, each round of dishes added to a held order, and a put that adds
 * sub-orders waiting for confirmation or closes the order.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class OrderStore {

    /** One order as the server holds it. */
    static final class Order {
        final String shopId;
        final String id;
        /** The order's fields, as the server sends them. */
        final JsonObject record = new JsonObject();
        /** Each round of dishes as the app sent it (the order's request bodies), oldest first. */
        final List<Map<String, Object>> rounds = new CopyOnWriteArrayList<>();

        Order(String shopId, String id) {
            this.shopId = shopId;
            this.id = id;
        }

        /** The first of [paths] ("table.table_num" reads a field of an object) that is held, as text; "" if none. */
        String text(String... paths) {
            for (String path : paths) {
                JsonElement value = record;
                for (String name : path.split("\\.")) {
                    value = value != null && value.isJsonObject() ? value.getAsJsonObject().get(name) : null;
                }
                if (value != null && value.isJsonPrimitive()) return value.getAsString();
            }
            return "";
        }

        String status() {
            return text("status");
        }

        String type() {
            return text("order_type", "type");
        }

        String tableId() {
            return text("table_id", "table.table_id");
        }

        String tableNum() {
            return text("table_num", "table.table_num");
        }

        /** Not yet paid, cancelled or refunded. */
        boolean isOpen() {
            String status = status();
            return !status.equals("PAID") && !status.equals("CANCELLED") && !status.equals("REFUNDED");
        }

        JsonArray array(String name) {
            JsonElement value = record.get(name);
            if (value == null || !value.isJsonArray()) {
                value = new JsonArray();
                record.add(name, value);
            }
            return value.getAsJsonArray();
        }

        /** The array [name] as held, an empty one when none is: unlike array, a read that leaves the record unchanged. */
        JsonArray held(String name) {
            return record.get(name) instanceof JsonArray held ? held : new JsonArray();
        }

        /** The sub-orders waiting for confirmation (new_sub_orders), an empty list when none is held. */
        JsonArray waiting() {
            return held("new_sub_orders");
        }

        /** Whether a sub-order waits for confirmation (new_sub_orders). */
        boolean waitsForConfirmation() {
            return waiting().size() > 0;
        }
    }

    private static final Gson GSON = new Gson();
    /** Reads whole numbers as Long (Gson's default reads every number as Double). */
    private static final Gson MAPS = new com.google.gson.GsonBuilder()
            .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final BackendStandIn server;
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    OrderStore(BackendStandIn server) {
        this.server = server;
    }

    void clear() {
        orders.clear();
    }

    /** What tells the shops' devices of the changes (BackendStandIn's real-time endpoint). */
    RealtimeChannel realtime() {
        return server.realtime;
    }

    /** The shops' CRM customers: an order's customer on its bills, the coupons a paid bill uses. */
    CrmRoutes crm() {
        return server.crm;
    }

    /** A new id the server gives (an order's "O", a sub-order's "S", a bill's "B" and a number). */
    String newId(String prefix) {
        return prefix + nextId.getAndIncrement();
    }

    /** The order [orderId] of [shopId] (of any shop when shopId is null), or null. */
    Order find(String shopId, String orderId) {
        for (Order order : orders) {
            if (order.id.equals(orderId) && (shopId == null || shopId.equals(order.shopId))) return order;
        }
        return null;
    }

    /** Every order held, oldest first. */
    List<Order> all() {
        return new ArrayList<>(orders);
    }

    /** The orders of [shopId], oldest first. */
    List<Order> of(String shopId) {
        List<Order> held = new ArrayList<>();
        for (Order order : orders) {
            if (order.shopId.equals(shopId)) held.add(order);
        }
        return held;
    }

    /** Holds [fields] (an object in the JSON form of the calls' answers) as order [orderId] of [shopId], merged into it when held. */
    synchronized Order put(String shopId, String orderId, Object fields) {
        Order order = find(shopId, orderId);
        boolean placed = order == null;
        String status = placed ? "" : order.status();
        int waitingBefore = placed ? 0 : order.waiting().size();
        if (order == null) {
            order = new Order(shopId, orderId);
            orders.add(order);
        }
        for (Map.Entry<String, JsonElement> field : new com.google.gson.GsonBuilder().serializeNulls().create()
                .toJsonTree(fields).getAsJsonObject().entrySet()) {
            order.record.add(field.getKey(), field.getValue());
        }
        order.record.addProperty("order_id", orderId);
        server.realtime.orderPut(order, placed, status, waitingBefore);
        return order;
    }

    /**
     * A new order of [shopId] as the app places it ([body]: type, table_id, number_of_diners,
     * remark, consignee_info (its customer), dishes_items, ...), by [staff] (null when the call carried no token), UNPAID, with
     * the first round of its dishes (none for a bar tab opened with no dishes yet).
     */
    synchronized Order place(String shopId, JsonObject body, BackendStandIn.Staff staff, String type) {
        Order order = new Order(shopId, newId("O"));
        JsonObject record = order.record;
        record.addProperty("order_id", order.id);
        record.addProperty("status", "UNPAID");
        record.addProperty("order_type", type);
        String tableId = string(body, "table_id");
        if (!tableId.isEmpty()) {
            record.addProperty("table_id", tableId);
            record.addProperty("table_num", server.tables.tableNum(shopId, tableId));
        }
        String pickUpCode = string(body, "custom_pick_up_code");
        if (!pickUpCode.isEmpty()) record.addProperty("pick_up_code", pickUpCode);
        if (body.has("number_of_diners")) record.add("number_of_diners", body.get("number_of_diners"));
        if (body.has("bar_tab_id")) record.add("bar_tab_id", body.get("bar_tab_id"));
        if (body.has("consignee_info")) record.add("consignee_info", body.get("consignee_info"));
        record.addProperty("remark", string(body, "remark"));
        record.addProperty("order_by", staff == null ? "" : staff.nickname);
        record.addProperty("user_id", staff == null ? "" : staff.userId);
        record.addProperty("create_at", System.currentTimeMillis());
        JsonElement items = body.get("dishes_items");
        if (items != null && items.isJsonArray() && items.getAsJsonArray().size() > 0) addRound(order, body);
        orders.add(order);
        server.realtime.orderPlaced(order);
        return order;
    }

    /** Adds a round of dishes ([body]'s dishes_items) to [order]: a confirmed sub-order, its dishes in the open bill. Returns the sub-order's id. */
    @SuppressWarnings("unchecked")
    synchronized String addRound(Order order, JsonObject body) {
        String subOrderId = newId("S");
        order.rounds.add(GSON.fromJson(body, java.util.LinkedHashMap.class));
        JsonArray lines = new JsonArray();
        JsonElement items = body.get("dishes_items");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) lines.add(line(order.shopId, subOrderId, lines.size(), item.getAsJsonObject()));
        }
        JsonObject subOrder = new JsonObject();
        subOrder.addProperty("id", subOrderId);
        subOrder.addProperty("parent_order_id", order.id);
        subOrder.addProperty("type", order.type());
        subOrder.addProperty("status", "CONFIRMED");
        subOrder.addProperty("table_num", order.tableNum());
        subOrder.addProperty("order_by", order.text("order_by"));
        subOrder.addProperty("create_at", System.currentTimeMillis());
        subOrder.add("dishes_items", lines);
        order.array("sub_orders").add(subOrder);
        order.array("his_sub_orders").add(subOrder);
        if (lines.size() > 0) {
            openBill(order).getAsJsonArray("dishes_item_list").addAll(lines.deepCopy());
            order.record.addProperty("status", "UNPAID");
        }
        if (orders.contains(order)) server.realtime.subOrderPlaced(order, subOrderId);
        return subOrderId;
    }

    /**
     * Returns (takes back) [num] of dish line [lineId] of sub-order [subOrderId] of [shopId]: that
     * number leaves the line's bill, so the order's amounts and its table's unpaid amount drop, and
     * stands in the sub-order as a returned ("food_back") line; of a line partly returned, what is left and
     * what is returned each keep the share of its amount that their number comes to. Returns the return's record id; null
     * when no such line is held, it was returned already, its bill is paid or [num] is not between
     * 1 and its quantity.
     */
    synchronized String returnDish(String shopId, String subOrderId, String lineId, long num) {
        for (Order order : shopId == null ? all() : of(shopId)) {
            for (JsonElement sub : order.array("his_sub_orders")) {
                if (!subOrderId.equals(string(sub.getAsJsonObject(), "id"))) continue;
                JsonArray lines = sub.getAsJsonObject().getAsJsonArray("dishes_items");
                for (JsonElement each : lines == null ? new JsonArray() : lines) {
                    JsonObject line = each.getAsJsonObject();
                    long quantity = number(line.get("quantity"));
                    if (!lineId.equals(string(line, "id"))) continue;
                    if (!"normal".equals(string(line, "status")) || num < 1 || num > quantity) return null;
                    for (JsonElement bill : order.array("bill_list")) {
                        JsonArray billLines = bill.getAsJsonObject().getAsJsonArray("dishes_item_list");
                        for (int i = 0; billLines != null && i < billLines.size(); i++) {
                            JsonObject billLine = billLines.get(i).getAsJsonObject();
                            if (!lineId.equals(string(billLine, "id"))) continue;
                            if ("paid".equals(string(bill.getAsJsonObject(), "status"))) return null;
                            if (num == quantity) billLines.remove(i);
                            else billLine.addProperty("quantity", quantity - num);
                            split(billLine, null, quantity - num, quantity);
                            break;
                        }
                    }
                    JsonObject returned = line;
                    if (num < quantity) {
                        returned = line.deepCopy();
                        returned.addProperty("id", newId("R"));
                        lines.add(returned);
                        line.addProperty("quantity", quantity - num);
                        split(line, returned, quantity - num, quantity);
                    }
                    returned.addProperty("quantity", num);
                    returned.addProperty("status", "food_back");
                    return newId("F");
                }
            }
        }
        return null;
    }

    /**
     * Leaves [line] (a dish line of [of] in all) the share of its amount (fare.sub_total) that [number] of them come to;
     * [returned], its returned copy when given, takes the rest.
     */
    private static void split(JsonObject line, JsonObject returned, long number, long of) {
        if (line.get("fare") instanceof JsonObject fare && fare.has("sub_total")) {
            long whole = number(fare.get("sub_total")), left = whole * number / of;
            fare.addProperty("sub_total", left);
            if (returned != null) returned.getAsJsonObject("fare").addProperty("sub_total", whole - left);
        }
    }

    /** The bill of [order] still open (created or ongoing), a new one when there is none. */
    private JsonObject openBill(Order order) {
        for (JsonElement bill : order.array("bill_list")) {
            String status = string(bill.getAsJsonObject(), "status");
            if (status.equals("created") || status.equals("ongoing")) return bill.getAsJsonObject();
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("id", newId("B"));
        bill.addProperty("status", "created");
        JsonObject fare = new JsonObject();
        fare.addProperty("package_fee", 0);
        fare.addProperty("is_sale_price_inclusive_tax", false);
        bill.add("fare", fare);
        bill.add("dishes_item_list", new JsonArray());
        order.array("bill_list").add(bill);
        return bill;
    }

    /** One dish line of a sub-order, from a dish as the app sent it and the shop's menu. */
    private JsonObject line(String shopId, String subOrderId, int index, JsonObject sent) {
        String dishId = string(sent, "dish_id");
        String skuId = string(sent, "sku_id");
        JsonObject dish = menuDish(shopId, dishId);
        JsonObject sku = null;
        if (dish != null && dish.get("sku_list") != null && dish.get("sku_list").isJsonArray()) {
            for (JsonElement each : dish.getAsJsonArray("sku_list")) {
                if (sku == null || skuId.equals(string(each.getAsJsonObject(), "id"))) sku = each.getAsJsonObject();
                if (skuId.equals(string(each.getAsJsonObject(), "id"))) break;
            }
        }
        long menuPrice = sku == null ? 0L : number(sku.get("sale_price"));
        boolean openPrice = sent.has("is_open_price") && sent.get("is_open_price").getAsBoolean();
        long price = openPrice && sent.has("open_price") && !sent.get("open_price").isJsonNull() ? number(sent.get("open_price")) : menuPrice;
        long tax = tax(shopId, dish, price);
        long quantity = number(sent.get("quantity"));
        String name = dish == null ? dishId : string(dish, "name");
        JsonObject line = new JsonObject();
        line.addProperty("id", subOrderId + "-" + (index + 1));
        line.addProperty("item_id", string(sent, "item_id"));
        line.addProperty("spu_id", dish == null || string(dish, "spu_id").isEmpty() ? dishId : string(dish, "spu_id"));
        line.addProperty("spu_name", name);
        line.addProperty("name", name);
        line.addProperty("sku_id", skuId);
        line.addProperty("quantity", quantity);
        line.addProperty("sub_order_id", subOrderId);
        line.addProperty("status", "normal");
        line.addProperty("is_open_price", openPrice);
        for (String field : new String[]{"remark", "seat_number", "weight", "is_takeaway"}) {
            if (sent.has(field) && !sent.get(field).isJsonNull()) line.add(field, sent.get(field));
        }
        JsonObject fare = new JsonObject();
        fare.addProperty("item_sale_price", price);
        fare.addProperty("sale_price", price);
        fare.addProperty("origin_sale_price", menuPrice);
        fare.addProperty("item_price_tax", tax);
        fare.addProperty("sub_total", (price + tax) * quantity);
        line.add("fare", fare);
        return line;
    }

    /** The dish [dishId] of the shop's menu, or null. */
    private JsonObject menuDish(String shopId, String dishId) {
        JsonElement menu = GSON.toJsonTree(server.shopSetting(shopId, "menu", List.of()));
        if (!menu.isJsonArray()) return null;
        for (JsonElement category : menu.getAsJsonArray()) {
            JsonElement dishes = category.getAsJsonObject().get("dishes_list");
            if (dishes == null || !dishes.isJsonArray()) continue;
            for (JsonElement dish : dishes.getAsJsonArray()) {
                if (dishId.equals(string(dish.getAsJsonObject(), "id"))) return dish.getAsJsonObject();
            }
        }
        return null;
    }

    /** The tax on [price] of [dish]: the rates of the shop's taxes that its tax_info names. */
    private long tax(String shopId, JsonObject dish, long price) {
        JsonElement info = dish == null ? null : dish.get("tax_info");
        JsonElement ids = info != null && info.isJsonObject() ? info.getAsJsonObject().get("tax_ids") : null;
        if (ids == null || !ids.isJsonArray()) return 0L;
        double tax = 0;
        for (JsonElement each : GSON.toJsonTree(server.shopSetting(shopId, "taxes", List.of())).getAsJsonArray()) {
            JsonObject rate = each.getAsJsonObject();
            if (ids.getAsJsonArray().contains(new JsonPrimitive(string(rate, "id")))) {
                tax += price * Double.parseDouble(string(rate, "rate")) / 100;
            }
        }
        return Math.round(tax);
    }

    // ---- amounts and the answers' shapes ----------------------------------------------------

    /** {receivable, paid, dishes quantity} of [order], from its bills' dishes (or its sub-orders' when it has no bill). */
    static long[] amounts(Order order) {
        long receivable = 0;
        long paid = 0;
        long dishes = 0;
        JsonElement bills = order.record.get("bill_list");
        if (bills != null && bills.isJsonArray() && bills.getAsJsonArray().size() > 0) {
            for (JsonElement each : bills.getAsJsonArray()) {
                JsonObject bill = each.getAsJsonObject();
                receivable += billTotal(bill);
                dishes += lines(bill.get("dishes_item_list"))[1];
                paid += billPaid(bill);
            }
        } else {
            JsonElement subOrders = order.record.get("sub_orders");
            if (subOrders != null && subOrders.isJsonArray()) {
                for (JsonElement sub : subOrders.getAsJsonArray()) {
                    long[] lines = lines(sub.getAsJsonObject().get("dishes_items"));
                    receivable += lines[0];
                    dishes += lines[1];
                }
            }
        }
        return new long[]{receivable, paid, dishes};
    }

    /**
     * What [bill] comes to: its dishes with their tax, its package fee and its service fee, and what was saved with it
     * (its cost additions, and in fee_save_info its charges and tips less its order and special discounts and its coupon).
     */
    static long billTotal(JsonObject bill) {
        JsonElement fare = bill.get("fare");
        long total = lines(bill.get("dishes_item_list"))[0] + (fare != null && fare.isJsonObject() ? number(fare.getAsJsonObject().get("package_fee")) : 0L);
        JsonElement serviceFee = fare != null && fare.isJsonObject() ? fare.getAsJsonObject().get("service_fee") : null;
        if (serviceFee != null && serviceFee.isJsonObject()) total += number(serviceFee.getAsJsonObject().get("amount"));
        JsonObject fees = bill.get("fee_save_info") instanceof JsonObject saved ? saved : new JsonObject();
        for (JsonElement charges : new JsonElement[]{bill.get("cost_additions"), fees.get("additional_cost")}) {
            for (JsonElement each : charges != null && charges.isJsonArray() ? charges.getAsJsonArray() : new JsonArray()) total += number(each.getAsJsonObject().get("amount"));
        }
        if (fees.get("tips") instanceof JsonObject tips) total += number(tips.get("amount"));
        return Math.max(total - discount(fees.get("discount"), bill.get("dishes_item_list")) - specialDiscounts(fees.get("special_discount"), bill.get("dishes_item_list")) - coupon(fees.get("coupon"), bill.get("dishes_item_list")), 0L);
    }

    /**
     * The coupon saved with a bill (the first of its list): "fixed", its discount; "percent", its discount_percent (a
     * fraction: 0.1 is 10 %) times the dishes before tax, rounded half up, as the bill takes it. Never more than those dishes.
     */
    private static long coupon(JsonElement saved, JsonElement lines) {
        if (!(saved instanceof JsonArray list) || list.size() == 0 || !(list.get(0).getAsJsonObject().get("coupon") instanceof JsonObject coupon)) return 0L;
        JsonObject rule = coupon.get("discount_rule") instanceof JsonObject given ? given : new JsonObject();
        long base = 0;
        for (JsonElement each : lines != null && lines.isJsonArray() ? lines.getAsJsonArray() : new JsonArray()) {
            JsonObject fare = each.getAsJsonObject().getAsJsonObject("fare");
            base += share(each.getAsJsonObject(), fare == null ? 0L : number(fare.get("item_sale_price")));
        }
        long amount = string(coupon, "discount_type").equals("percent")
                ? BigDecimal.valueOf(rule.has("discount_percent") ? rule.get("discount_percent").getAsDouble() : 0.0).multiply(BigDecimal.valueOf(base)).setScale(0, RoundingMode.HALF_UP).longValue()
                : number(rule.get("discount"));
        return Math.min(Math.max(amount, 0L), base);
    }

    /**
     * The special discounts saved with a bill (fee_save_info's special_discount), each on the dish line it names (id):
     * "special_discount_amount" takes its value off each item it was put on (quantity), never more than the item's
     * price; a rate takes that percentage of the price for the share it was put on (share_quantity).
     */
    private static long specialDiscounts(JsonElement saved, JsonElement lines) {
        long total = 0;
        for (JsonElement each : saved instanceof JsonArray list ? list : new JsonArray()) {
            JsonObject entry = each.getAsJsonObject();
            if (!(entry.get("origin_special_discount") instanceof JsonObject discount)) continue;
            long price = 0;
            for (JsonElement line : lines instanceof JsonArray all ? all : new JsonArray()) {
                JsonObject dish = line.getAsJsonObject();
                if (string(dish, "id").equals(string(entry, "id")) && dish.get("fare") instanceof JsonObject fare) price = number(fare.get("item_sale_price"));
            }
            double value = string(discount, "value").isBlank() ? 0 : Double.parseDouble(string(discount, "value").replace(',', '.'));
            boolean amount = string(discount, "type").equals("special_discount_amount");
            double part = !amount && entry.get("share_quantity") instanceof JsonObject share
                    ? (double) number(share.get("numerator")) / Math.max(1, number(share.get("denominator"))) : number(entry.get("quantity"));
            total += Math.round((amount ? Math.min((long) value, price) : price * value / 100) * part);
        }
        return total;
    }

    /**
     * The order discount saved as typed (its type and calculator_output): "amount", the amount typed
     * (the digits, scaled down by the places after decimal_position, plus diff_money); "percent",
     * that percentage (in hundredths of the decimal places) of the dishes before tax. Never more than those dishes.
     */
    private static long discount(JsonElement saved, JsonElement lines) {
        if (!(saved instanceof JsonObject discount) || !(discount.get("calculator_output") instanceof JsonObject typed)) return 0L;
        long base = 0;
        for (JsonElement each : lines != null && lines.isJsonArray() ? lines.getAsJsonArray() : new JsonArray()) {
            JsonObject fare = each.getAsJsonObject().getAsJsonObject("fare");
            base += share(each.getAsJsonObject(), fare == null ? 0L : number(fare.get("item_sale_price")));
        }
        String digits = string(typed, "calculator_value").replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return 0L;
        int position = (int) number(typed.get("decimal_position"));
        long value = Long.parseLong(digits) / (long) Math.pow(10, position >= 0 && position < digits.length() ? digits.length() - position : 0);
        long amount = string(discount, "discount_type").equals("percent")
                ? Math.round(Long.parseLong(digits) * 0.01 / Math.pow(10, number(typed.get("decimal_places"))) * base)
                : value + number(typed.get("diff_money"));
        return Math.min(Math.max(amount, 0L), base);
    }

    /** [unit] for the share of [line] that its bill takes (share_quantity), else for its whole quantity. */
    private static long share(JsonObject line, long unit) {
        if (!(line.get("share_quantity") instanceof JsonObject share)) return unit * number(line.get("quantity"));
        return Math.round((double) unit * number(share.get("numerator")) / Math.max(1, number(share.get("denominator"))));
    }

    /** What was paid of [bill]: all of it once it is paid, else the payments made on it (payment_info_list). */
    static long billPaid(JsonObject bill) {
        if ("paid".equals(string(bill, "status"))) return billTotal(bill);
        long paid = 0;
        JsonElement payments = bill.get("payment_info_list");
        for (JsonElement each : payments != null && payments.isJsonArray() ? payments.getAsJsonArray() : new JsonArray()) {
            paid += number(each.getAsJsonObject().get("amount"));
        }
        return paid;
    }

    /** {Σ (unit price + tax) x quantity, Σ quantity} of dish lines. */
    private static long[] lines(JsonElement lines) {
        long total = 0;
        long quantity = 0;
        if (lines == null || !lines.isJsonArray()) return new long[]{0, 0};
        for (JsonElement each : lines.getAsJsonArray()) {
            JsonObject line = each.getAsJsonObject();
            long q = number(line.get("quantity"));
            JsonElement fare = line.get("fare");
            if (fare != null && fare.isJsonObject()) {
                total += share(line, number(fare.getAsJsonObject().get("item_sale_price")) + number(fare.getAsJsonObject().get("item_price_tax")));
            }
            quantity += q;
        }
        return new long[]{total, quantity};
    }

    /** What [order] comes to: the total put in, else worked out from its dishes. */
    static long total(Order order) {
        JsonElement put = order.record.get("total_price");
        return put != null && put.isJsonPrimitive() ? number(put) : amounts(order)[0];
    }

    /** What is left to pay of [order] (nothing once it is closed). */
    static long unpaid(Order order) {
        return order.isOpen() ? total(order) - amounts(order)[1] : 0L;
    }

    /**
     * The order's detail (checkout, POS and table order detail): its record with the fields each caller reads under its own name,
     * and the customer it was placed for (consignee_info's user, with the name the CRM holds) on each of its bills (crm_user).
     */
    JsonObject detail(Order order) {
        JsonObject detail = order.record.deepCopy();
        detail.addProperty("id", order.id);
        detail.addProperty("order_id", order.id);
        putIfAbsent(detail, "type", order.type());
        putIfAbsent(detail, "order_type", order.type());
        putIfAbsent(detail, "table_id", order.tableId());
        putIfAbsent(detail, "table_num", order.tableNum());
        if (!detail.has("table") && !order.tableId().isEmpty()) {
            JsonObject table = new JsonObject();
            table.addProperty("table_id", order.tableId());
            table.addProperty("table_num", order.tableNum());
            detail.add("table", table);
        }
        if (!detail.has("sub_order_list") && detail.has("sub_orders")) detail.add("sub_order_list", detail.get("sub_orders"));
        if (!detail.has("quantity") && detail.has("number_of_diners")) {
            JsonObject quantity = new JsonObject();
            quantity.add("number_of_diners", detail.get("number_of_diners"));
            detail.add("quantity", quantity);
        }
        if (!detail.has("times") && detail.has("create_at")) {
            JsonObject times = new JsonObject();
            times.add("create_at", detail.get("create_at"));
            detail.add("times", times);
        }
        // What was paid (the order detail's payments, its reprint): one pay record a payment, from its checkout record.
        if (!detail.has("payment") && detail.get("checkout_records") instanceof JsonArray records && records.size() > 0) {
            JsonObject offline = new JsonObject();
            JsonArray payRecords = new JsonArray();
            JsonArray payAmounts = new JsonArray();
            for (JsonElement each : records) {
                JsonObject record = each.getAsJsonObject();
                JsonObject fare = record.getAsJsonObject("fare");
                JsonObject payRecord = new JsonObject();
                payRecord.add("checkout_record_id", record.get("id"));
                payRecord.add("amount", fare.get("display_total"));
                payRecord.add("payable_amount", fare.get("display_total"));
                payRecord.add("change_amount", fare.get("change_total"));
                payRecord.add("pay_amount_infos", record.get("payment_info_list"));
                payRecords.add(payRecord);
                payAmounts.addAll(record.getAsJsonArray("payment_info_list"));
            }
            offline.add("pay_records", payRecords);
            offline.add("pay_amount_infos", payAmounts);
            JsonObject payment = new JsonObject();
            payment.addProperty("payment_method", "offline");
            payment.add("offline_payment", offline);
            detail.add("payment", payment);
        }
        if (!detail.has("fare")) {
            long[] amounts = amounts(order);
            JsonObject fare = new JsonObject();
            fare.addProperty("dishes_total", amounts[0]);
            fare.addProperty("receivable_total", amounts[0]);
            fare.addProperty("pay_in_total", amounts[1]);
            fare.addProperty("unpaid_total", unpaid(order));
            detail.add("fare", fare);
        }
        // A bar tab's order paid from its pre-auth: what its checkout comes to (bar_tab_info.checkout_info).
        if (detail.get("bar_tab_info") instanceof JsonObject tab && tab.get("checkout_info") instanceof JsonObject checkout) {
            checkout.addProperty("dishes_sub_total", amounts(order)[0]);
            checkout.addProperty("payable_amount", unpaid(order));
        }
        JsonObject customer = crm().customer(order.text("consignee_info.user_id"));
        if (customer != null && detail.get("bill_list") instanceof JsonArray bills) {
            JsonObject user = new JsonObject();
            user.add("user_id", customer.get("user_id"));
            user.add("name", customer.get("name"));
            for (JsonElement bill : bills) bill.getAsJsonObject().add("crm_user", user);
        }
        OrderListRoutes.addRefundBills(detail);
        return detail;
    }

    /** The order as a list item (order lists, the home's ongoing orders): its plain fields, with its total, what is unpaid and its dishes' count. */
    static JsonObject item(Order order) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, JsonElement> field : order.record.entrySet()) {
            JsonElement value = field.getValue();
            boolean plain = value.isJsonPrimitive() || value.isJsonNull();
            if (value.isJsonArray()) {
                plain = true;
                for (JsonElement each : value.getAsJsonArray()) plain &= each.isJsonPrimitive();
            }
            if (plain) item.add(field.getKey(), value);
        }
        putIfAbsent(item, "order_type", order.type());
        putIfAbsent(item, "table_num", order.tableNum());
        putIfAbsent(item, "table_id", order.tableId());
        if (!item.has("total_price")) item.addProperty("total_price", total(order));
        if (!item.has("unpaid_amount")) item.addProperty("unpaid_amount", unpaid(order));
        if (!item.has("dishes_num")) item.addProperty("dishes_num", amounts(order)[2]);
        JsonElement subOrders = order.record.get("sub_orders");
        if (!item.has("sub_order_id") && subOrders != null && subOrders.isJsonArray() && subOrders.getAsJsonArray().size() > 0) {
            item.add("sub_order_id", subOrders.getAsJsonArray().get(0).getAsJsonObject().get("id"));
        }
        return item;
    }

    /** [object] (a list item, say) as a map of plain values, its whole numbers as Long. */
    static Map<String, Object> map(JsonObject object) {
        return MAPS.fromJson(object, new com.google.gson.reflect.TypeToken<java.util.LinkedHashMap<String, Object>>() {}.getType());
    }

    private static void putIfAbsent(JsonObject object, String name, String value) {
        if (!object.has(name) && !value.isEmpty()) object.addProperty(name, value);
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    static long number(JsonElement value) {
        if (value == null || !value.isJsonPrimitive()) return 0L;
        try {
            return Math.round(value.getAsDouble());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
