/*
 * A stand-in for the backend's checkout calls, part of BackendStandIn: the order's bills as the
 * checkout loads them (app.evlatra.OrderApi.getCheckoutOrderDetail, and the order itself through
 * getPosOrderDetail / getTableOrderDetail, through
 * com.fensaren.data.order.repository.OrderRepository) and the tips entered on a paid bill's
 * transaction (api.CheckoutService.orderTipsEnterWithTransaction). Each answer comes from what the
 * stand-in holds: the checkout orders put in with putCheckoutOrder (in the JSON form of the call's
 * answer), for the shop they were put in for; an order it doesn't hold, or one asked for by another
 * shop, is answered as not found. The tips sent are kept, in the order they came (tipsEntered).
 */
package stubs.backend;

import stubs.backend.BackendStandIn.Reply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CheckoutRoutes {

    /** A checkout order the server holds: the shop it belongs to and its detail. */
    private static final class HeldOrder {
        final String shopId;
        final Object detail;

        HeldOrder(String shopId, Object detail) {
            this.shopId = shopId;
            this.detail = detail;
        }
    }

    private final Map<String, HeldOrder> orders = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> tips = new CopyOnWriteArrayList<>();

    CheckoutRoutes() {
    }

    /** The checkout detail of [orderId] in [shopId]: its bills, their dishes and fares. */
    public void putCheckoutOrder(String shopId, String orderId, Object detail) {
        orders.put(orderId, new HeldOrder(shopId, detail));
    }

    /** The tips entered so far: bill_transaction_id, amount and shop_id of each, oldest first. */
    public List<Map<String, Object>> tipsEntered() {
        return Collections.unmodifiableList(new ArrayList<>(tips));
    }

    void clear() {
        orders.clear();
        tips.clear();
    }

    void addTo(BackendStandIn server) {
        // OrderApi.getCheckoutOrderDetail: the order's bills for checkout; getPosOrderDetail and
        // getTableOrderDetail: the same order as the bill's header reads it.
        for (String path : List.of("calrilio/order/b/v3/checkout_order/detail/{order_id}",
                "calrilio/order/b/v3/order/pos/detail/{order_id}", "calrilio/order/b/v3/order/table_order/detail/{order_id}")) {
            server.openRoute("GET", path, call -> {
                HeldOrder order = orders.get(call.pathParams.get("order_id"));
                String shopId = call.param("shop_id");
                if (order == null || (shopId != null && !shopId.equals(order.shopId))) {
                    return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
                }
                return Reply.ok(order.detail);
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
            return Reply.ok(null);
        });
    }
}
