/*
 * A stand-in for the backend's online payment calls, part of BackendStandIn (app.payment.api.
 * PaymentApi, through com.fensaren.data.online_pay.repository.OnlinePayRepository): the shop's
 * payment channels for a pay type ("merchantQRCode": the customer scans the code the device shows;
 * "customerQRCode": the device scans the customer's code), a payment created for an order on one
 * channel, and the payment's result as the device polls it. Each answer comes from what the
 * stand-in holds: the channels put in with putChannels, the payments created (kept, in the order they
 * came: created()), and the customer's side of each payment as a test plays it (customerPaid,
 * customerPaymentFailed). A merchant QR payment answers with the address of its code on this
 * server; a payment with the customer's code answers that the code was taken. Until the customer
 * has paid, the result is "paying". A pre-checkout (PaymentApi.preCheckout) is a record of an open
 * bill of an order in the order store and the amount to pay on it (none of an order not held, code
 * 12009 for a bill not open, 12011 for no amount); once the customer paid a payment made with it,
 * that amount is kept on the bill as a checkout of it is (CheckoutRoutes), and the result tells
 * whether the order is finished as the order store holds it. A merchant QR payment's code is
 * served at its address as a PNG of a QR code (ZXing) of its order, pre-checkout and amount, each
 * payment's at an address of its own.
 */
package stubs.backend;

import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Reply;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public final class OnlinePayRoutes {

    /** One payment created: its order, channel, pre-checkout and the customer's side of it. */
    public static final class Payment {
        public final String orderId;
        public final String methodId;
        public final String preCheckoutId;
        public final String authorizationCode;
        volatile String status = "paying";
        volatile String failReason;

        Payment(String orderId, String methodId, String preCheckoutId, String authorizationCode) {
            this.orderId = orderId;
            this.methodId = methodId;
            this.preCheckoutId = preCheckoutId;
            this.authorizationCode = authorizationCode;
        }
    }

    /** Channels by shop and pay type ("shop:type"). */
    private final Map<String, List<Map<String, Object>>> channels = new ConcurrentHashMap<>();
    private final List<Payment> payments = new CopyOnWriteArrayList<>();
    /** The pre-checkouts by record id: the call that asked for each (its shop, order, bill, amount and staff). */
    private final Map<String, Call> preCheckouts = new ConcurrentHashMap<>();
    /** The merchant QR payments by the number of their code's address, which no later payment takes again. */
    private final Map<String, Payment> codes = new ConcurrentHashMap<>();
    private final AtomicInteger lastCode = new AtomicInteger();
    private volatile BackendStandIn server;

    OnlinePayRoutes() {
    }

    /** The channels of [shopId] for [payType]: method_id, name, logo and icon of each. */
    public void putChannels(String shopId, String payType, List<Map<String, Object>> list) {
        channels.put(shopId + ":" + payType, new ArrayList<>(list));
    }

    /** The payments created so far, oldest first. */
    public List<Payment> created() {
        return Collections.unmodifiableList(new ArrayList<>(payments));
    }

    /** The customer paid the last payment of [orderId]: its pre-checkout's amount is paid on the bill. */
    public void customerPaid(String orderId) {
        Payment payment = last(orderId);
        Call pre = preCheckouts.get(payment.preCheckoutId);
        OrderStore.Order order = pre == null ? null : server.store.find(pre.param("shop_id"), orderId);
        if (order == null) throw new IllegalStateException("no pre-checkout of order " + orderId);
        JsonObject paid = pre.body.getAsJsonObject().deepCopy();
        paid.addProperty("payment_channel", payment.methodId);
        paid.addProperty("payment_method", "online_pay");
        Call checkout = new Call("POST", "online_pay", Map.of(), Map.of(), Map.of(), paid);
        checkout.staff = pre.staff;
        Reply reply = server.checkout.payBill(order, checkout);
        if (reply.code != BackendStandIn.CODE_SUCCESS) throw new IllegalStateException(reply.msg);
        payment.status = "paid_finish";
    }

    /** The customer's payment of [orderId] was refused, for [reason]. */
    public void customerPaymentFailed(String orderId, String reason) {
        Payment payment = last(orderId);
        payment.failReason = reason;
        payment.status = "paid_fail";
    }

    private Payment last(String orderId) {
        for (int i = payments.size() - 1; i >= 0; i--) {
            if (payments.get(i).orderId.equals(orderId)) return payments.get(i);
        }
        throw new IllegalStateException("no payment of order " + orderId);
    }

    void clear() {
        channels.clear();
        payments.clear();
        preCheckouts.clear();
        codes.clear();
    }

    void addTo(BackendStandIn server) {
        this.server = server;
        // PaymentApi.getPaymentChannels: the shop's channels for a pay type.
        server.openRoute("GET", "calrilio/merchant_operation/v1/payment_setting/payment_channel/{shop_id}", call -> {
            List<Map<String, Object>> list = channels.get(call.pathParams.get("shop_id") + ":" + call.param("channel_type"));
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("items", list == null ? List.of() : list);
            return Reply.ok(page);
        });
        // PaymentApi.createOnlinePay: a payment of the order on one channel.
        server.openRoute("POST", "o2oms/dishes_order/v2/online_pay/create", call -> {
            String orderId = call.param("order_id");
            String methodId = call.param("platform_method_id");
            if (orderId == null || orderId.isEmpty() || methodId == null || methodId.isEmpty()) {
                return Reply.error(BackendStandIn.CODE_NOT_FOUND, "no order or channel");
            }
            String code = value(call, "authorization_code");
            Payment payment = new Payment(orderId, methodId, value(call, "pre_checkout_id"), code);
            payments.add(payment);
            Map<String, Object> created = new LinkedHashMap<>();
            if (code.isEmpty()) {
                created.put("return_type", "qr_code");
                String number = String.valueOf(lastCode.incrementAndGet());
                codes.put(number, payment);
                created.put("return_value", this.server.baseUrl() + "online_pay/qr/" + number);
            } else {
                created.put("return_type", "payment_code");
                created.put("return_value", code);
            }
            return Reply.ok(created);
        });
        // The code of a merchant QR payment (its return_value): a PNG of a QR code of the payment.
        server.openRoute("GET", "online_pay/qr/{number}", call -> {
            Payment payment = codes.get(call.pathParams.get("number"));
            if (payment == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "no payment");
            Call pre = preCheckouts.get(payment.preCheckoutId);
            String text = "order_id=" + payment.orderId + "&pre_checkout_id=" + payment.preCheckoutId
                    + "&amount=" + (pre == null ? "" : value(pre, "amount"));
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Reply.raw(200, png.toByteArray());
        });
        // PaymentApi.preCheckout: the amount to pay on an open bill of the order.
        server.openRoute("POST", "calrilio/order/b/v3/order/pre_checkout", call -> {
            OrderStore.Order order = server.store.find(call.param("shop_id"), call.param("order_id"));
            if (order == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
            JsonObject bill = null;
            for (com.google.gson.JsonElement each : order.array("bill_list")) {
                if (value(call, "bill_id").equals(OrderStore.string(each.getAsJsonObject(), "id"))) bill = each.getAsJsonObject();
            }
            String status = OrderStore.string(bill, "status");
            if (!status.equals("created") && !status.equals("ongoing")) return Reply.error(12009, "order status abnormal");
            if (BackendStandIn.number(call.param("amount"), 0) <= 0) return Reply.error(12011, "order amount error");
            String id = "pre-" + (preCheckouts.size() + 1);
            preCheckouts.put(id, call);
            return Reply.ok(Map.of("pre_checkout_record_id", id, "once_amount", BackendStandIn.number(call.param("amount"), 0)));
        });
        // PaymentApi.queryDirectPayResult: where the order's payment stands.
        server.openRoute("POST", "calrilio/order/b/v3/order/payment/direct_result/query", call -> {
            String orderId = call.param("order_id");
            Payment payment = null;
            for (Payment p : payments) {
                if (p.orderId.equals(orderId) && p.preCheckoutId.equals(value(call, "pre_checkout_id"))) payment = p;
            }
            if (payment == null) {
                return Reply.error(BackendStandIn.CODE_NOT_FOUND, "no payment");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("payment_status", payment.status);
            result.put("fail_reason", payment.failReason);
            OrderStore.Order order = server.store.find(call.param("shop_id"), orderId);
            result.put("is_order_finished", order != null && !order.isOpen());
            return Reply.ok(result);
        });
    }

    private static String value(Call call, String name) {
        String value = call.param(name);
        return value == null ? "" : value;
    }
}
