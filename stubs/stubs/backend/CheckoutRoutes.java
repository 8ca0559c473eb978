/*
 * A stand-in for the backend's checkout calls, part of BackendStandIn: the order's bills as the
 * checkout loads them (app.evlatra.OrderApi.getCheckoutOrderDetail, and the order itself through
 * getPosOrderDetail / getTableOrderDetail / getOrderDetailV4, one of its sub-orders through
 * getSubOrderDetail, through com.fensaren.data.order.repository.OrderRepository) and the tips entered on a paid bill's
 * transaction (api.CheckoutService.orderTipsEnterWithTransaction), and a bill paid
 * (api.CheckoutService.billCheckout); and the shop's payment setting that the bill lists its payment
 * options from (app.shop.net.ShopSettingApi.getPaymentConfiguration). The orders are those of the
 * one store (OrderStore): placed at the till, or put in with putCheckoutOrder (in the JSON form of
 * the call's answer) for the shop they were put in for; the detail is the order's record with its
 * amounts worked out from its dishes where none were put in. An order the store doesn't hold, or
 * one asked for by another shop, is answered as not found. The tips and the bill payments sent are
 * kept, in the order they came (tipsEntered, billPayments). A payment of a bill that the order
 * doesn't hold open is refused (code 12009, order status abnormal), one of no amount (code 12011,
 * order amount error). Each payment is kept on its bill (payment_info_list), which the order's paid
 * and unpaid amounts count, and listed as its transaction (transaction_list: its id, checkout record,
 * channel and amount; tips entered on it stand in its tips_details); the payments that cover the
 * bill, or one marked its last, close that bill in the order held, and the order (PAID, with the
 * payment's method and channel) once all its bills are paid. Each payment is held in its order as a
 * checkout record (its amount, change, method, cashier and the bill's dishes), which the order's
 * checkout record list answers (api.CheckoutService.getCheckoutHistory).
 * The order's bills as the app split or changed them
 * (api.CheckoutService.saveSplitBill) take the place of its open bills, each with its dishes' shares
 * and saved fees, which its amount counts (its coupon taken off, and used at the CRM once the bill is
 * paid); a stale edit is refused (code 12038, bill changed).
 * A held order's new sub-orders are accepted one by one or all at once, or all rejected
 * (OrderApi.confirmSubOrder, batchConfirmSubOrders, batchCancelSubOrders).
 * The receipt of a payment sent by SMS (api.CheckoutService.sendSmsReceipt) is kept (smsReceipts);
 * one of a checkout record the server didn't issue is refused as not found, one with no phone
 * number as a parameter error (code 400).
 */
package stubs.backend;

import stubs.backend.BackendStandIn.Reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CheckoutRoutes {

    private final OrderStore store;
    private final Map<String, Object> paymentSettings = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> tips = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> payments = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> smsReceipts = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> batchSubOrders = new CopyOnWriteArrayList<>();
    private final Set<String> issuedRecords = ConcurrentHashMap.newKeySet();
    private int checkoutRecords;

    CheckoutRoutes(OrderStore store) {
        this.store = store;
    }

    /** The checkout detail of [orderId] in [shopId] (its bills, their dishes and fares), put into the store. */
    public void putCheckoutOrder(String shopId, String orderId, Object detail) {
        store.put(shopId, orderId, detail);
    }

    /** The payment setting of [shopId]: its pay channels (pay_channel_list), dual price and the rest. */
    public void putPaymentSetting(String shopId, Object setting) {
        paymentSettings.put(shopId, setting);
    }

    /** The bill payments taken so far, each as it was sent (its fields as JSON), oldest first. */
    public List<Map<String, Object>> billPayments() {
        return Collections.unmodifiableList(new ArrayList<>(payments));
    }

    /** The tips entered so far: bill_transaction_id, amount and shop_id of each, oldest first. */
    public List<Map<String, Object>> tipsEntered() {
        return Collections.unmodifiableList(new ArrayList<>(tips));
    }

    /** The SMS receipts sent so far: checkout_record_id, order_id, phone_number and shop_id of each. */
    public List<Map<String, Object>> smsReceipts() {
        return Collections.unmodifiableList(new ArrayList<>(smsReceipts));
    }

    /** The batch sub-order calls so far: action (confirm or cancel), order_id and sub_order_list of each. */
    public List<Map<String, Object>> batchSubOrders() {
        return Collections.unmodifiableList(new ArrayList<>(batchSubOrders));
    }

    void clear() {
        batchSubOrders.clear();
        tips.clear();
        payments.clear();
        smsReceipts.clear();
        issuedRecords.clear();
        paymentSettings.clear();
        checkoutRecords = 0;
    }

    void addTo(BackendStandIn server) {
        // OrderApi.getCheckoutOrderDetail: the order's bills for checkout (a bar tab's order is paid
        // from its pre-auth from then on, TableRoutes.beginCheckout); getPosOrderDetail and
        // getTableOrderDetail: the same order as the bill's header reads it; getOrderDetailV4: the
        // same order with its sub-orders (the order detail, its label print).
        for (String path : List.of("calrilio/order/b/v3/checkout_order/detail/{order_id}", "calrilio/order/b/v4/order/detail/{order_id}",
                "calrilio/order/b/v3/order/pos/detail/{order_id}", "calrilio/order/b/v3/order/table_order/detail/{order_id}")) {
            server.openRoute("GET", path, call -> {
                OrderStore.Order order = store.find(call.param("shop_id"), call.pathParams.get("order_id"));
                if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
                if (path.startsWith("calrilio/order/b/v3/checkout_order")) server.tables.beginCheckout(order);
                return Reply.ok(store.detail(order));
            });
        }
        // OrderApi.getSubOrderDetail / getPhoneSubOrderDetail: one sub-order of a held order, with
        // its order's id and the order's pick-up code where the sub-order carries none.
        server.openRoute("GET", "calrilio/order/b/v3/sub_order/detail/{sub_order_id}", call -> {
            for (OrderStore.Order order : store.of(call.param("shop_id"))) {
                for (String list : List.of("sub_orders", "new_sub_orders")) {
                    JsonElement subs = order.record.get(list);
                    for (JsonElement sub : subs != null && subs.isJsonArray() ? subs.getAsJsonArray() : new com.google.gson.JsonArray()) {
                        JsonObject detail = sub.getAsJsonObject().deepCopy();
                        if (!call.pathParams.get("sub_order_id").equals(OrderStore.string(detail, "id"))) continue;
                        detail.addProperty("parent_order_id", order.id);
                        if (!detail.has("pick_up_code")) detail.addProperty("pick_up_code", order.text("pick_up_code"));
                        return Reply.ok(detail);
                    }
                }
            }
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "sub order not found");
        });
        // OrderApi.confirmSubOrder: a new sub-order of a held order is accepted; it moves from the
        // order's new_sub_orders to its his_sub_orders (what the order detail reloads).
        server.openRoute("POST", "o2oms/dishes_order/b/v2/sub_order/confirm", call -> {
            String subOrderId = call.param("sub_order_id");
            String shopId = call.param("shop_id");
            for (OrderStore.Order order : store.all()) {
                if (shopId != null && !shopId.equals(order.shopId)) continue;
                JsonElement newOnes = order.record.get("new_sub_orders");
                if (newOnes == null || !newOnes.isJsonArray()) continue;
                for (JsonElement sub : newOnes.getAsJsonArray()) {
                    JsonElement id = sub.getAsJsonObject().get("id");
                    if (id != null && !id.isJsonNull() && id.getAsString().equals(subOrderId)) {
                        newOnes.getAsJsonArray().remove(sub);
                        order.array("his_sub_orders").add(sub);
                        return Reply.ok(null);
                    }
                }
            }
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "sub order not found");
        });
        // OrderApi.batchConfirmSubOrders / batchCancelSubOrders: the listed new sub-orders of a held
        // order are all accepted (moved to its his_sub_orders, as one confirm does) or all rejected
        // (taken out of its new_sub_orders); the sub-orders sent are kept (batchSubOrders).
        for (String action : List.of("confirm", "cancel")) {
            server.openRoute("POST", "o2oms/dishes_order/b/v2/sub_order/batch_" + action, call -> {
                OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
                if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
                List<String> ids = new ArrayList<>();
                call.body.getAsJsonObject().getAsJsonArray("sub_order_list").forEach(id -> ids.add(id.getAsString()));
                batchSubOrders.add(Map.of("action", action, "order_id", call.param("order_id"), "sub_order_list", ids));
                JsonElement newOnes = order.record.get("new_sub_orders");
                if (newOnes == null || !newOnes.isJsonArray()) return Reply.ok(null);
                JsonElement history = order.array("his_sub_orders");
                List<JsonElement> held = new ArrayList<>();
                newOnes.getAsJsonArray().forEach(held::add);
                for (JsonElement sub : held) {
                    JsonElement id = sub.getAsJsonObject().get("id");
                    if (id == null || id.isJsonNull() || !ids.contains(id.getAsString())) continue;
                    newOnes.getAsJsonArray().remove(sub);
                    if (action.equals("confirm")) history.getAsJsonArray().add(sub);
                }
                return Reply.ok(null);
            });
        }
        // CheckoutService.orderTipsEnterWithTransaction: tips entered on a transaction.
        server.openRoute("POST", "calrilio/order/b/v3/checkout_record/tips/enter_with_transaction", call -> {
            String transactionId = call.param("bill_transaction_id");
            String amount = call.param("amount");
            if (transactionId == null || transactionId.isEmpty() || amount == null) {
                return Reply.error(BackendStandIn.CODE_NOT_FOUND, "no transaction");
            }
            Map<String, Object> entered = new LinkedHashMap<>();
            entered.put("bill_transaction_id", transactionId);
            entered.put("amount", Long.parseLong(amount));
            entered.put("shop_id", call.param("shop_id"));
            tips.add(entered);
            // The tips stand on the transaction of the order's bill that they were entered on.
            for (OrderStore.Order order : store.of(call.param("shop_id"))) {
                for (JsonElement bill : order.array("bill_list")) {
                    for (JsonElement each : bill.getAsJsonObject().has("transaction_list") ? bill.getAsJsonObject().getAsJsonArray("transaction_list") : new JsonArray()) {
                        if (!transactionId.equals(OrderStore.string(each.getAsJsonObject(), "trans_id"))) continue;
                        JsonObject details = new JsonObject();
                        details.addProperty("amount", Long.parseLong(amount));
                        each.getAsJsonObject().add("tips_details", details);
                    }
                }
            }
            return Reply.ok(null);
        });
        // ShopSettingApi.getPaymentConfiguration: the payment setting put in for the shop.
        server.openRoute("GET", "calrilio/merchant_operation/v1/payment_setting/{shop_id}", call -> {
            Object setting = paymentSettings.get(call.pathParams.get("shop_id"));
            return setting == null ? Reply.error(BackendStandIn.CODE_NOT_FOUND, "no payment setting") : Reply.ok(setting);
        });
        // CheckoutService.sendSmsReceipt: the receipt of a payment sent to a phone number.
        server.openRoute("POST", "calrilio/order/b/v3/checkout_record/sms_receipt/send", call -> {
            String record = call.param("checkout_record_id");
            String phone = call.param("phone_number");
            if (record == null || !issuedRecords.contains(record)) {
                return Reply.error(BackendStandIn.CODE_NOT_FOUND, "checkout record not found");
            }
            if (phone == null || phone.trim().isEmpty()) {
                return Reply.error(400, "phone_number is required");
            }
            Map<String, Object> sent = new LinkedHashMap<>();
            for (String field : List.of("checkout_record_id", "order_id", "phone_number", "shop_id")) {
                sent.put(field, call.param(field));
            }
            smsReceipts.add(sent);
            return Reply.ok(null);
        });
        // CheckoutService.getCheckoutHistory: the order's checkout records, one a payment, oldest first.
        server.openRoute("POST", "calrilio/order/b/v3/checkout_record/list", call -> {
            OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            JsonArray records = order.array("checkout_records");
            return Reply.ok(Map.of("items", records, "total", records.size()));
        });
        // CheckoutService.billCheckout: a payment of one bill of an order.
        server.openRoute("POST", "calrilio/order/b/v3/bill/checkout", call -> {
            OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            return payBill(order, call);
        });
        // CheckoutService.saveSplitBill: the order's bills as the app split or changed them.
        server.openRoute("POST", "calrilio/order/b/v3/bill/split/save", call -> {
            OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            return saveBills(order, call.body.getAsJsonObject());
        });
    }

    /**
     * [sent]'s bill_list takes the place of [order]'s open bills: each bill with the share of each
     * dish line it takes (share_quantity), its package fee, cost additions and saved fees
     * (fee_save_info), under its id when that is one of the open bills', else a new one. An edit
     * made before the bills last changed (edit_at), or naming a dish line no open bill holds, is
     * refused as the bills changed (code 12038).
     */
    private synchronized Reply saveBills(OrderStore.Order order, JsonObject sent) {
        if (BackendStandIn.number(OrderStore.string(sent, "edit_at"), 0) < BackendStandIn.number(order.text("bill_update_at"), 0)) {
            return Reply.error(12038, "bill changed");
        }
        Map<String, JsonObject> open = new LinkedHashMap<>();
        Map<String, JsonObject> lines = new LinkedHashMap<>();
        JsonArray kept = new JsonArray();
        for (JsonElement each : order.array("bill_list")) {
            JsonObject bill = each.getAsJsonObject();
            String status = OrderStore.string(bill, "status");
            if (!status.equals("created") && !status.equals("ongoing")) {
                kept.add(bill);
                continue;
            }
            open.put(OrderStore.string(bill, "id"), bill);
            for (JsonElement line : bill.getAsJsonArray("dishes_item_list")) lines.put(OrderStore.string(line.getAsJsonObject(), "id"), line.getAsJsonObject());
        }
        if (open.isEmpty()) return Reply.error(12038, "bill changed");
        JsonObject first = open.values().iterator().next();
        for (JsonElement each : sent.getAsJsonArray("bill_list")) {
            JsonObject item = each.getAsJsonObject();
            JsonObject former = open.remove(OrderStore.string(item, "bill_id"));
            JsonObject bill = new JsonObject();
            bill.addProperty("id", former == null ? store.newId("B") : OrderStore.string(former, "id"));
            bill.addProperty("status", "created");
            JsonObject fare = (former == null ? first : former).getAsJsonObject("fare").deepCopy();
            fare.addProperty("package_fee", OrderStore.number(item.get("package_fee")));
            bill.add("fare", fare);
            JsonArray dishes = new JsonArray();
            for (JsonElement dish : item.getAsJsonArray("dishes")) {
                JsonObject line = lines.get(OrderStore.string(dish.getAsJsonObject(), "id"));
                if (line == null) return Reply.error(12038, "bill changed");
                JsonObject share = dish.getAsJsonObject().getAsJsonObject("share_quantity");
                JsonObject taken = line.deepCopy();
                taken.add("share_quantity", share);
                taken.addProperty("quantity", (OrderStore.number(share.get("numerator")) + OrderStore.number(share.get("denominator")) - 1) / Math.max(1, OrderStore.number(share.get("denominator"))));
                dishes.add(taken);
            }
            bill.add("dishes_item_list", dishes);
            for (String fees : List.of("cost_additions", "fee_save_info")) {
                if (item.has(fees)) bill.add(fees, item.get(fees));
            }
            kept.add(bill);
        }
        order.record.add("bill_list", kept);
        order.record.addProperty("bill_update_at", System.currentTimeMillis());
        return Reply.ok(null);
    }

    synchronized Reply payBill(OrderStore.Order order, BackendStandIn.Call call) {
        JsonObject bill = null;
        JsonElement bills = order.record.get("bill_list");
        String billId = call.param("bill_id");
        if (bills != null && bills.isJsonArray()) {
            for (JsonElement each : bills.getAsJsonArray()) {
                JsonObject candidate = each.getAsJsonObject();
                JsonElement id = candidate.get("id");
                if (id != null && !id.isJsonNull() && id.getAsString().equals(billId)) {
                    bill = candidate;
                }
            }
        }
        JsonElement status = bill == null ? null : bill.get("status");
        if (bill == null || status == null || status.isJsonNull() || "paid".equals(status.getAsString())) {
            return Reply.error(12009, "order status abnormal");
        }
        String amount = call.param("amount");
        if (amount == null || amount.isEmpty() || Long.parseLong(amount) <= 0) {
            return Reply.error(12011, "order amount error");
        }
        Map<String, Object> payment = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : call.body.getAsJsonObject().entrySet()) {
            payment.put(field.getKey(), field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue().toString());
        }
        payments.add(payment);
        JsonObject paid = new JsonObject();
        paid.addProperty("pay_channel", call.param("payment_channel"));
        paid.addProperty("payment_form", call.param("payment_method"));
        paid.addProperty("amount", Long.parseLong(amount));
        paid.addProperty("tips_amount", BackendStandIn.number(call.param("tips_amount"), 0));
        if (!(bill.get("payment_info_list") instanceof JsonArray)) bill.add("payment_info_list", new JsonArray());
        bill.getAsJsonArray("payment_info_list").add(paid);
        String record = "record-" + (++checkoutRecords);
        // The payment as the order detail lists it on its bill (transaction_list): refundable, open to tips.
        JsonObject transaction = paid.deepCopy();
        transaction.addProperty("trans_id", record + "-trans");
        transaction.addProperty("checkout_record_id", record);
        transaction.addProperty("status", "settled");
        transaction.addProperty("allow_refund", true);
        transaction.addProperty("allow_edit", true);
        transaction.addProperty("create_at", System.currentTimeMillis());
        if (!(bill.get("transaction_list") instanceof JsonArray)) bill.add("transaction_list", new JsonArray());
        bill.getAsJsonArray("transaction_list").add(transaction);
        bill.addProperty("checkout_record_id", record);
        boolean billClosed = "true".equals(call.param("is_last_checkout")) || OrderStore.billPaid(bill) >= OrderStore.billTotal(bill);
        if (billClosed) {
            bill.addProperty("status", "paid");
            // The coupon saved with the bill is used at the CRM once the bill is paid.
            if (bill.get("fee_save_info") instanceof JsonObject fees) store.crm().useCoupons(fees.get("coupon"));
        } else {
            bill.addProperty("status", "ongoing");
        }
        boolean orderClosed = true;
        for (JsonElement each : bills.getAsJsonArray()) {
            JsonElement eachStatus = each.getAsJsonObject().get("status");
            orderClosed &= eachStatus != null && !eachStatus.isJsonNull() && "paid".equals(eachStatus.getAsString());
        }
        if (orderClosed) {
            order.record.addProperty("status", "PAID");
            order.record.addProperty("payment_method", call.param("payment_method"));
            order.array("pay_channels").add(call.param("payment_channel"));
            order.record.addProperty("pay_time", System.currentTimeMillis());
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        issuedRecords.add(record);
        order.array("checkout_records").add(checkoutRecord(record, bill, paid, call));
        if (orderClosed) store.realtime().orderUpdated(order);
        answer.put("checkout_record_id", record);
        answer.put("is_bill_close", billClosed);
        answer.put("is_order_close", orderClosed);
        return Reply.ok(answer);
    }

    /** Payment [id] ([paid]) of [bill] as the checkout record list shows it: amount, change, method, cashier, the bill's dishes. */
    private static JsonObject checkoutRecord(String id, JsonObject bill, JsonObject paid, BackendStandIn.Call call) {
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("create_at", System.currentTimeMillis());
        JsonObject fare = new JsonObject();
        fare.addProperty("display_total", BackendStandIn.number(call.param("amount"), 0));
        fare.addProperty("change_total", BackendStandIn.number(call.param("change_amount"), 0));
        record.add("fare", fare);
        JsonArray payments = new JsonArray();
        payments.add(paid.deepCopy());
        record.add("payment_info_list", payments);
        JsonObject operator = new JsonObject();
        operator.addProperty("id", call.staff == null ? "" : call.staff.userId);
        operator.addProperty("nickname", call.staff == null ? "" : call.staff.nickname);
        record.add("operator_info", operator);
        JsonElement dishes = bill.get("dishes_item_list");
        record.add("dishes_item_list", dishes == null ? new JsonArray() : dishes.deepCopy());
        return record;
    }
}
