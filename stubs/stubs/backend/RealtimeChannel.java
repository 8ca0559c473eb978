/*
 * A stand-in for the backend's real-time server (the Centrifugo endpoint that
 * app.events.AppWebSocketManager connects to through centrifuge-java), part of BackendStandIn: a
 * websocket endpoint on 127.0.0.1 (Java-WebSocket's server) that speaks the Centrifuge client
 * protocol (its protobuf commands and replies, the message classes centrifuge-java carries) as far
 * as the app uses it. A connect is taken when the token in its data (as the app sends it:
 * {"token", "device", "version"}) is one the stand-in issued, as the HTTP calls check theirs, and is
 * answered with the staff member's shop's channel in the reply's data ({"channel": ...}), which
 * the app subscribes to; an unknown token closes the connection as invalid (no reconnect).
 * Subscribing to another shop's channel is refused; the server pings each connection, as the
 * connect reply says. The system property "calrilio.backend.ws.url" (URL_PROPERTY) points the
 * app's connection here in place of the hosts the code names; reset() drops every connection with
 * the tokens.
 *
 * What it publishes comes from changes of the stand-in's data, to the devices connected for the
 * shop they concern, as AppWebSocketManager.handleMessage parses them (PublishDataModel: msgType,
 * bizId, customDataType, customData): an order placed or put in for the shop (NewOrder:DineIn, or
 * NewOnlineOrder:SelfDelivery / SelfPickup by its type), a round of dishes added to it or new
 * sub-orders put in for it (NewOrder:SubOrder, type 100002), an order paid or cancelled, or an
 * online order moved on a step (Order:Update), an online or delivery order put in (NewOnlineOrder:SelfDelivery, SelfPickup,
 * Delivery or ThirdParty), a waiter call put in or handled (FenveTix:Notify / Handle), a print task
 * for an order the stand-in was asked to print (Printer:LocalPrint:Print, type 100012), a table
 * group put in (TableGroup:Update), and the shop's menu, dish setting, extra options, operate
 * setting, full setting (with its payment setting), delivery setting, online order status setting
 * and its supplier's top-up rules when put in (see SETTING_MESSAGES).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import io.github.centrifugal.centrifuge.internal.protocol.Protocol;
import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RealtimeChannel extends WebSocketServer {

    /** The system property that points the app's real-time connection at this endpoint. */
    public static final String URL_PROPERTY = "calrilio.backend.ws.url";

    /** Seconds between the server's pings, as the connect reply tells the client. */
    private static final int PING_SECONDS = 25;
    /** Centrifuge's disconnect code for an invalid token, after which the client doesn't reconnect. */
    private static final int CLOSE_INVALID_TOKEN = 3500;
    private static final int ERROR_UNAUTHORIZED = 101;
    private static final int ERROR_PERMISSION_DENIED = 103;
    private static final int ERROR_NOT_AVAILABLE = 108;

    /** The message each setting's change is published as, by the setting's name (extra_* too). */
    private static final Map<String, String> SETTING_MESSAGES = Map.of(
            "menu", "CalriLio:ShopMenuUpdate",
            "dish_setting", "CalriLio:DishesSetting:Update",
            "extra_", "CalriLio:ExtraOptionList:Update",
            "operate_setting", "CalriLio:OperationSetting:Update",
            "full_setting", "CalriLio:PaymentSetting:Update",
            "delivery_setting", "CalriLio:ThirdPartyDeliverySetting:Update",
            "online_order_status_setting", "CalriLio:OnlineOrderStatusSetting:Update",
            "top_up_rules", "CalriLio:TopUpRule:Update");

    /** One device's connection: who connected (its client name), its shop's channel, whether it listens. */
    private static final class Session {
        volatile BackendStandIn.Staff staff;
        volatile String name = "";
        volatile String channel = "";
        volatile boolean subscribed;
    }

    private final BackendStandIn server;
    private final Gson gson = new Gson();
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService pings = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "realtime-stand-in-pings");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger nextTask = new AtomicInteger(1);

    private RealtimeChannel(BackendStandIn server) {
        super(new InetSocketAddress("127.0.0.1", 0), List.of(new Draft_6455(Collections.emptyList(),
                List.of(new org.java_websocket.protocols.Protocol("centrifuge-protobuf")))));
        this.server = server;
    }

    /** Starts the endpoint on a free port of 127.0.0.1. */
    static RealtimeChannel start(BackendStandIn server) throws IOException {
        RealtimeChannel channel = new RealtimeChannel(server);
        channel.setDaemon(true);
        channel.setReuseAddr(true);
        channel.start();
        try {
            if (!channel.started.await(10, TimeUnit.SECONDS)) throw new IOException("the real-time endpoint did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        channel.pings.scheduleAtFixedRate(channel::ping, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
        return channel;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/connection/websocket";
    }

    /** The client names of the devices connected for [shopId] and listening to its channel. */
    public List<String> listening(String shopId) {
        List<String> names = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (conn.isOpen() && session != null && session.subscribed && session.channel.equals(channelOf(shopId))) names.add(session.name);
        }
        return names;
    }

    /** Drops every connection: the tokens they were taken with are forgotten. */
    void closeAll() {
        for (WebSocket conn : getConnections()) conn.close(CLOSE_INVALID_TOKEN, "invalid token");
    }

    void shutDown() {
        pings.shutdownNow();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- what the stand-in's changes publish ----------------------------------------------------

    /** A new order held for its shop: placed at a till or by a table, or put in. */
    void orderPlaced(OrderStore.Order order) {
        String type = order.type();
        publish(order.shopId, type.equals("merchant-delivered") ? "CalriLio:NewOnlineOrder:SelfDelivery"
                : type.equals("self_pick_up") ? "CalriLio:NewOnlineOrder:SelfPickup" : "CalriLio:NewOrder:DineIn", order.id, null, null);
    }

    /** A new sub-order of [order] (a round of dishes, or one waiting for the shop to accept it). */
    void subOrderPlaced(OrderStore.Order order, String subOrderId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", order.id);
        data.put("table_id", order.tableId());
        data.put("subOrderId", subOrderId);
        publish(order.shopId, "CalriLio:NewOrder:SubOrder", order.id, 100002, data);
    }

    /** [order] paid or cancelled. */
    void orderUpdated(OrderStore.Order order) {
        orderUpdated(order.shopId, order.id);
    }

    /** The order [orderId] of [shopId] changed: paid or cancelled, or an online order moved on a step. */
    void orderUpdated(String shopId, String orderId) {
        publish(shopId, "CalriLio:Order:Update", orderId, null, null);
    }

    /** What a put changed of [order]: held anew, new sub-orders waiting, or closed. */
    void orderPut(OrderStore.Order order, boolean placed, String statusBefore, int waitingBefore) {
        JsonArray waiting = order.waiting();
        int count = waiting.size();
        if (placed) {
            orderPlaced(order);
        } else if (count > waitingBefore) {
            subOrderPlaced(order, OrderStore.string(waiting.get(count - 1).getAsJsonObject(), "id"));
        } else if (!order.isOpen() && !order.status().equals(statusBefore)) {
            orderUpdated(order);
        }
    }

    /** An online order the backend holds for [shopId]: the app's own ("calrilio"), by how it is delivered, or a platform's. */
    void onlineOrderPut(String shopId, String orderId, String platform, String deliveryMethod) {
        String type = !"calrilio".equals(platform) ? "ThirdParty"
                : "self_delivery".equals(deliveryMethod) ? "SelfDelivery"
                : "self_pick_up".equals(deliveryMethod) ? "SelfPickup" : "Delivery";
        publish(shopId, "CalriLio:NewOnlineOrder:" + type, orderId, null, null);
    }

    /** A table's call for a waiter put in ([handled] false) or handled. */
    void callChanged(String shopId, String recordId, boolean handled) {
        publish(shopId, handled ? "CalriLio:FenveTix:Handle" : "CalriLio:FenveTix:Notify", recordId, null, null);
    }

    /** A table group of [shopId] put in. */
    void tableGroupPut(String shopId, String groupId) {
        publish(shopId, "CalriLio:TableGroup:Update", groupId, null, null);
    }

    /** A setting put in for a shop or a supplier ([owner] "shop:" or "supplier:" and its id), published to its shops. */
    void settingPut(String owner, String name) {
        String type = SETTING_MESSAGES.get(name.startsWith("extra_") ? "extra_" : name);
        if (type == null) return;
        String id = owner.substring(owner.indexOf(':') + 1);
        if (owner.startsWith("shop:")) {
            publish(id, type, id, null, null);
            return;
        }
        for (BackendStandIn.Shop shop : server.shops()) {
            if (id.equals(shop.supplierId)) publish(shop.shopId, type, id, null, null);
        }
    }

    /**
     * A print task for [order], asked for by the staff member [operatorId] on a tablet: the shop's
     * devices print it on their local printers. Returns the task's id.
     */
    String printTask(OrderStore.Order order, String operatorId) {
        String taskId = "T" + nextTask.getAndIncrement();
        String type = order.type();
        boolean online = type.equals("merchant-delivered") || type.equals("self_pick_up");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", order.id);
        data.put("table_id", order.tableId());
        data.put("tableNumber", order.tableNum());
        data.put("order_type", online ? "online" : "in_store");
        data.put("sub_type", type.equals("in-store") ? "in_store" : type.equals("take-away") ? "take_away"
                : type.equals("merchant-delivered") ? "self_delivery" : type);
        data.put("receiptType", "order");
        data.put("trigger_source", "merchant");
        data.put("operator_id", operatorId);
        data.put("device_type", "tablet");
        data.put("taskId", taskId);
        data.put("isInternalMessage", false);
        publish(order.shopId, "CalriLio:Printer:LocalPrint:Print", order.id, 100012, data);
        return taskId;
    }

    private void publish(String shopId, String msgType, String bizId, Integer customDataType, Object customData) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("msgType", msgType);
        message.put("bizId", bizId);
        if (customDataType != null) {
            message.put("customDataType", customDataType);
            message.put("customData", gson.toJson(customData));
        }
        String channel = channelOf(shopId);
        byte[] push = delimited(Protocol.Reply.newBuilder().setPush(Protocol.Push.newBuilder().setChannel(channel)
                .setPub(Protocol.Publication.newBuilder().setData(ByteString.copyFromUtf8(gson.toJson(message))))).build());
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && session.subscribed && session.channel.equals(channel)) send(conn, push);
        }
    }

    // ---- the protocol -------------------------------------------------------------------------

    private static String channelOf(String shopId) {
        return "shop:" + shopId;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Session());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    /** The client sends binary frames only. */
    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    /** One frame of the client's commands, each length-delimited; the replies go back in one frame. */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        byte[] bytes = new byte[frame.remaining()];
        frame.get(bytes);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (in.available() > 0 && conn.isOpen()) {
                Protocol.Reply reply = answer(conn, conn.getAttachment(), Protocol.Command.parseDelimitedFrom(in));
                if (reply != null) reply.writeDelimitedTo(out);
            }
        } catch (IOException e) {
            conn.close(org.java_websocket.framing.CloseFrame.PROTOCOL_ERROR, "bad request");
            return;
        }
        if (out.size() > 0) send(conn, out.toByteArray());
    }

    private Protocol.Reply answer(WebSocket conn, Session session, Protocol.Command command) {
        // An empty command is the client's pong.
        if (command.getId() == 0) return null;
        Protocol.Reply.Builder reply = Protocol.Reply.newBuilder().setId(command.getId());
        if (command.hasConnect()) {
            BackendStandIn.Staff staff = server.staffOf(tokenIn(command.getConnect().getData()));
            if (staff == null) {
                conn.close(CLOSE_INVALID_TOKEN, "invalid token");
                return null;
            }
            session.staff = staff;
            session.name = command.getConnect().getName();
            session.channel = channelOf(staff.shopId);
            return reply.setConnect(Protocol.ConnectResult.newBuilder()
                    .setClient(UUID.randomUUID().toString())
                    .setVersion("stand-in")
                    .setData(ByteString.copyFromUtf8(gson.toJson(Map.of("channel", session.channel))))
                    .setPing(PING_SECONDS)).build();
        }
        if (session.staff == null) return error(reply, ERROR_UNAUTHORIZED, "unauthorized");
        if (command.hasSubscribe()) {
            if (!session.channel.equals(command.getSubscribe().getChannel())) return error(reply, ERROR_PERMISSION_DENIED, "permission denied");
            session.subscribed = true;
            return reply.setSubscribe(Protocol.SubscribeResult.getDefaultInstance()).build();
        }
        if (command.hasUnsubscribe()) {
            session.subscribed = false;
            return reply.setUnsubscribe(Protocol.UnsubscribeResult.getDefaultInstance()).build();
        }
        if (command.hasPing()) return reply.setPing(Protocol.PingResult.getDefaultInstance()).build();
        return error(reply, ERROR_NOT_AVAILABLE, "not available");
    }

    private static Protocol.Reply error(Protocol.Reply.Builder reply, int code, String message) {
        return reply.setError(Protocol.Error.newBuilder().setCode(code).setMessage(message)).build();
    }

    /** The token of the connect data ({"token": ...}), "" when there is none. */
    private static String tokenIn(ByteString data) {
        try {
            JsonElement token = JsonParser.parseString(data.toStringUtf8()).getAsJsonObject().get("token");
            return token == null || token.isJsonNull() ? "" : token.getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** An empty reply is the server's ping. */
    private void ping() {
        byte[] ping = delimited(Protocol.Reply.getDefaultInstance());
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && session.staff != null) send(conn, ping);
        }
    }

    private static void send(WebSocket conn, byte[] bytes) {
        try {
            conn.send(bytes);
        } catch (WebsocketNotConnectedException e) {
            // Closed meanwhile: nothing to tell it.
        }
    }

    private static byte[] delimited(Protocol.Reply reply) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            reply.writeDelimitedTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
