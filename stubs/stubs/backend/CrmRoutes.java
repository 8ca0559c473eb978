/*
 * A stand-in for the backend's CRM calls, part of BackendStandIn (app.crm.api.CrmApi, through
 * com.fensaren.data.crm.repository.CRMRepository): each shop's customers and customer tags, and the
 * invoices issued for its orders. A customer (phone, name, e-mail, member card, tag ids, delivery
 * addresses with one default, taxpayer details, wallet balance) is made by the create call or by
 * addCustomer; it is answered with its tags in full, looked up by phone (the caller-ID listener's
 * CRMRepository.customerDetailFromPhone), by user id or by member card (a card nobody holds is
 * answered with an empty customer), and listed a page at a time, narrowed by a keyword in the name
 * or phone. The server's rules: a phone (41001) or member card (41006) the shop already holds is
 * refused on create, as is a tag name (41003); an address added or edited as the default replaces
 * the old default, and a delete of an address the customer hasn't got changes nothing; a top-up
 * needs a shift open at the shop (28008) and raises the wallet by the rule's amount and its amount
 * rewards (the supplier setting "top_up_rules"), or by the amount sent when no rule is named (the
 * company's top-up setting is the supplier setting "top_up_setting"); an order invoiced twice is
 * refused (41007), and each invoice is kept with its buyer and order and answered with its number.
 * A customer's orders are the shop's orders of the one store (OrderStore) placed for them.
 * A customer's coupons are put in with putCoupons; the coupon list answers those not yet used, and a
 * coupon saved with a bill is used once the bill is paid (CheckoutRoutes).
 * The calls go with a staff's token; a shop is the one the call names, else the staff's.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Handler;
import stubs.backend.BackendStandIn.Reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CrmRoutes {

    public static final int CODE_REPEAT_PHONE = 41001;
    public static final int CODE_REPEAT_TAG = 41003;
    public static final int CODE_REPEAT_MEMBER_CARD = 41006;
    public static final int CODE_REPEAT_INVOICING = 41007;
    public static final int CODE_SHIFT_NOT_OPEN = 28008;

    private final Gson gson = new Gson();
    /** Each shop's customers, oldest first; its tags; the invoices issued, by shop. */
    private final Map<String, List<JsonObject>> customers = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> tags = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> invoices = new LinkedHashMap<>();
    /** Each customer's coupons by user id, oldest first, each with whether it was used. */
    private final Map<String, List<JsonObject>> coupons = new LinkedHashMap<>();
    private int lastUser;
    private int lastTag;
    private int lastAddress;
    private int lastInvoice;
    private BackendStandIn server;

    /** Adds a customer of [shopId] with [phone]; answers with the user id it was given. */
    public synchronized String addCustomer(String shopId, String phone, String name) {
        JsonObject customer = new JsonObject();
        customer.addProperty("name", name);
        customer.addProperty("phone", phone);
        return create(shopId, customer).get("user_id").getAsString();
    }

    /** Sets one field of a customer as the server holds it (e.g. "wallet", "member_card", "taxpayer_info_list"). */
    public synchronized void put(String userId, String field, Object value) {
        find(userId).add(field, gson.toJsonTree(value));
    }

    /** A copy of the customer [userId] as the server holds it, or null. */
    public synchronized JsonObject customer(String userId) {
        JsonObject customer = find(userId);
        return customer == null ? null : customer.deepCopy();
    }

    /** Copies of [shopId]'s customers, oldest first. */
    public synchronized List<JsonObject> customers(String shopId) {
        return copies(customers.get(shopId));
    }

    /** Adds a tag to [shopId]'s tags; answers with its id. */
    public synchronized String addTag(String shopId, String name, String color) {
        JsonObject tag = new JsonObject();
        tag.addProperty("id", "t-" + ++lastTag);
        tag.addProperty("name", name);
        tag.addProperty("color", color);
        tag.addProperty("shop_id", shopId);
        tags.computeIfAbsent(shopId, k -> new ArrayList<>()).add(tag);
        return tag.get("id").getAsString();
    }

    /** Copies of [shopId]'s tags, in the order they were made, each with the fields it was made with. */
    public synchronized List<JsonObject> tags(String shopId) {
        return copies(tags.get(shopId));
    }

    /** Adds a delivery address (its fields as the app sends them) to a customer; answers with its id. */
    public synchronized String addDeliveryAddress(String userId, Object address) {
        return addAddress(find(userId), gson.toJsonTree(address).getAsJsonObject());
    }

    /** Copies of the invoices issued for [shopId]'s orders, oldest first. */
    public synchronized List<JsonObject> invoices(String shopId) {
        return copies(invoices.get(shopId));
    }

    /**
     * Gives the customer [userId] the coupons [held], unused, each as the coupon list answers it: its user
     * coupon id and the coupon (id, title, discount_type "fixed" or "percent", discount_rule).
     */
    public synchronized void putCoupons(String userId, Object... held) {
        for (Object each : held) {
            JsonObject coupon = gson.toJsonTree(each).getAsJsonObject();
            coupon.addProperty("used", false);
            coupons.computeIfAbsent(userId, k -> new ArrayList<>()).add(coupon);
        }
    }

    /** Copies of the customer [userId]'s coupons, each with whether it was used. */
    public synchronized List<JsonObject> coupons(String userId) {
        return copies(coupons.get(userId));
    }

    /** The user coupons of [sent] (a bill's saved coupon list) are used. */
    synchronized void useCoupons(JsonElement sent) {
        for (JsonElement each : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
            for (List<JsonObject> held : coupons.values()) {
                for (JsonObject coupon : held) {
                    if (java.util.Objects.equals(string(coupon, "id"), string(each.getAsJsonObject(), "id"))) coupon.addProperty("used", true);
                }
            }
        }
    }

    synchronized void clear() {
        coupons.clear();
        customers.clear();
        tags.clear();
        invoices.clear();
        lastUser = lastTag = lastAddress = lastInvoice = 0;
    }

    void addTo(BackendStandIn server) {
        this.server = server;
        crm("GET", "crm/v1/crm_user/user_info/{phone}", call -> {
            String shopId = call.param("shop_id");
            if (server.shop(shopId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            JsonObject customer = byField(shopId, "phone", call.pathParams.get("phone"));
            if (customer == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
            return Reply.ok(answer(customer));
        });
        crm("GET", "crm/v1/crm_user/detail", call -> {
            String card = call.param("member_card");
            if (card != null) {
                JsonObject customer = byField(BackendStandIn.shopOf(call), "member_card", card);
                if (customer != null) return Reply.ok(answer(customer));
                JsonObject nobody = new JsonObject();
                nobody.addProperty("user_id", "");
                nobody.addProperty("member_card", card);
                return Reply.ok(nobody);
            }
            JsonObject customer = own(call, call.param("user_id"));
            if (customer == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
            return Reply.ok(answer(customer));
        });
        crm("POST", "crm/v1/crm_user/create", call -> {
            String shopId = BackendStandIn.shopOf(call);
            if (server.shop(shopId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            JsonObject sent = call.body.getAsJsonObject();
            if (byField(shopId, "phone", string(sent, "phone")) != null) return Reply.error(CODE_REPEAT_PHONE, "phone exists");
            if (byField(shopId, "member_card", string(sent, "member_card")) != null) {
                return Reply.error(CODE_REPEAT_MEMBER_CARD, "member card exists");
            }
            return Reply.ok(answer(create(shopId, sent)));
        });
        crm("POST", "crm/v1/crm_user/list", call -> {
            String shopId = BackendStandIn.shopOf(call);
            if (server.shop(shopId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            String words = call.param("key_word");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject customer : customers.getOrDefault(shopId, List.of())) {
                String name = string(customer, "name");
                String phone = string(customer, "phone");
                if (words == null || words.isBlank()
                        || (name != null && name.toLowerCase().contains(words.trim().toLowerCase()))
                        || (phone != null && phone.contains(words.trim()))) {
                    found.add(answer(customer));
                }
            }
            return Reply.ok(BackendStandIn.page(call, found, 20));
        });
        // A customer's orders (the caller-ID dialog's list): the shop's orders placed for them (the
        // order's consignee_info.user_id, as the order screen sends it), from the one store of orders.
        crm("GET", "crm/v1/crm_user/order/query", call -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (OrderStore.Order order : server.store.of(BackendStandIn.shopOf(call))) {
                if (!order.text("consignee_info.user_id").equals(call.param("user_id"))) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("order_id", order.id);
                item.put("order_type", order.type());
                item.put("order_amount", OrderStore.total(order));
                item.put("visit_date", OrderStore.number(order.record.get("create_at")));
                items.add(item);
            }
            return Reply.ok(Map.of("items", items, "total", items.size()));
        });
        crm("POST", "crm/v1/crm_user/taxpayer/update", call -> {
            JsonObject customer = own(call, call.param("user_id"));
            if (customer == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
            customer.add("taxpayer_info_list", call.body.getAsJsonObject().get("taxpayer_info_list"));
            return Reply.ok(null);
        });
        addAddressRoutes();
        crm("POST", "crm/v1/user_tag/option/list", call -> Reply.ok(BackendStandIn.page(call, copies(tags.get(BackendStandIn.shopOf(call))), 60)));
        crm("POST", "crm/v1/user_tag/create", call -> {
            String shopId = BackendStandIn.shopOf(call);
            String name = call.param("name");
            if (name == null || name.isBlank()) return Reply.error(OrderRoutes.CODE_BAD_REQUEST, "name is required");
            for (JsonObject tag : tags.getOrDefault(shopId, List.of())) {
                if (name.equals(string(tag, "name"))) return Reply.error(CODE_REPEAT_TAG, "tag exists");
            }
            JsonObject tag = call.body.getAsJsonObject().deepCopy();
            tag.addProperty("id", "t-" + ++lastTag);
            tags.computeIfAbsent(shopId, k -> new ArrayList<>()).add(tag);
            return Reply.ok(true);
        });
        // The customer's coupons not yet used, a page at a time.
        crm("POST", "crm/marketing/coupon/v1/user_coupon/list", call -> {
            String userId = call.param("user_id");
            if (own(call, userId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
            List<JsonObject> unused = new ArrayList<>();
            for (JsonObject coupon : coupons.getOrDefault(userId, List.of())) {
                if (!coupon.get("used").getAsBoolean()) unused.add(coupon.deepCopy());
            }
            return Reply.ok(BackendStandIn.page(call, unused, 20));
        });
        crm("POST", "crm/marketing/top_up/b/v1/create", this::topUp);
        // The company's top-up setting (whether the cashier may top up): the supplier setting "top_up_setting".
        crm("GET", "crm/marketing/top_up/b/v1/top_up_setting/company/{company_id}", call -> {
            String companyId = call.pathParams.get("company_id");
            if (!server.holdsSupplier(companyId)) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "company not found");
            return Reply.ok(server.supplierSetting(companyId, "top_up_setting", Map.of()));
        });
        crm("POST", "crm/v1/invoice/b/issue", call -> {
            JsonObject sent = call.body.getAsJsonObject();
            return issue(BackendStandIn.shopOf(call), string(sent, "order_id"), sent.get("taxpayer_info"), sent);
        });
        crm("POST", "calrilio/third/connect/v1/invoices/{shop_id}/create", call -> {
            JsonObject sent = call.body.getAsJsonObject();
            return issue(call.pathParams.get("shop_id"), string(sent, "order_id"), sent.get("customer"), sent);
        });
    }

    private void addAddressRoutes() {
        crm("POST", "crm/v1/crm_user/delivery_address/add", call -> {
            JsonObject customer = own(call, call.param("user_id"));
            if (customer == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
            for (JsonElement address : call.body.getAsJsonObject().getAsJsonArray("delivery_address")) {
                addAddress(customer, address.getAsJsonObject().deepCopy());
            }
            return Reply.ok(true);
        });
        // Each address sent takes the place of the one with its id; all ids must be held.
        crm("POST", "crm/v1/crm_user/delivery_address/update", call -> {
            JsonObject customer = own(call, call.param("user_id"));
            if (customer == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
            JsonArray held = customer.getAsJsonArray("delivery_address");
            JsonArray sent = call.body.getAsJsonObject().getAsJsonArray("delivery_address");
            for (JsonElement address : sent) {
                if (indexOf(held, string(address.getAsJsonObject(), "id")) < 0) {
                    return Reply.error(BackendStandIn.CODE_NOT_FOUND, "address not found");
                }
            }
            for (JsonElement element : sent) {
                JsonObject address = element.getAsJsonObject().deepCopy();
                int at = indexOf(held, string(address, "id"));
                if (!address.has("is_default")) address.add("is_default", held.get(at).getAsJsonObject().get("is_default"));
                held.set(at, address);
                settleDefault(held, address);
            }
            return Reply.ok(true);
        });
        crm("POST", "crm/v1/crm_user/delivery_address/del", call -> {
            JsonObject customer = own(call, call.param("user_id"));
            if (customer == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
            JsonArray held = customer.getAsJsonArray("delivery_address");
            JsonArray ids = call.body.getAsJsonObject().getAsJsonArray("address_ids");
            for (JsonElement id : ids) {
                if (indexOf(held, id.getAsString()) < 0) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "address not found");
            }
            for (JsonElement id : ids) held.remove(indexOf(held, id.getAsString()));
            settleDefault(held, null);
            return Reply.ok(true);
        });
    }

    /** A top-up of a customer's wallet by a rule of the shop's supplier, or by the amount sent. */
    private Reply topUp(Call call) {
        BackendStandIn.Shop shop = server.shop(BackendStandIn.shopOf(call));
        if (shop == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
        if (server.shifts.ongoing(shop.shopId) == null) return Reply.error(CODE_SHIFT_NOT_OPEN, "shift is not open");
        JsonObject customer = own(call, call.param("customer_id"));
        if (customer == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
        String amountSent = call.param("amount");
        long amount = amountSent == null ? 0 : (long) Double.parseDouble(amountSent);
        long credit = amount;
        String ruleId = call.param("rule_id");
        if (ruleId != null && !ruleId.isEmpty()) {
            JsonObject rule = null;
            for (JsonElement each : gson.toJsonTree(server.supplierSetting(shop.supplierId, "top_up_rules", List.of())).getAsJsonArray()) {
                if (ruleId.equals(string(each.getAsJsonObject(), "id"))) rule = each.getAsJsonObject();
            }
            if (rule == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "no such rule");
            if (rule.get("amount").getAsLong() != amount) return Reply.error(OrderRoutes.CODE_BAD_REQUEST, "amount does not match the rule");
            if (rule.has("reward_items")) {
                for (JsonElement reward : rule.getAsJsonArray("reward_items")) {
                    if ("amount".equals(string(reward.getAsJsonObject(), "type"))) credit += reward.getAsJsonObject().get("amount").getAsLong();
                }
            }
        } else if (amount <= 0) {
            return Reply.error(OrderRoutes.CODE_BAD_REQUEST, "no amount");
        }
        customer.addProperty("wallet", customer.get("wallet").getAsLong() + credit);
        return Reply.ok(null);
    }

    private Reply issue(String shopId, String orderId, JsonElement buyer, JsonObject sent) {
        if (server.shop(shopId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
        if (orderId == null) return Reply.error(OrderRoutes.CODE_BAD_REQUEST, "order_id is required");
        List<JsonObject> issued = invoices.computeIfAbsent(shopId, k -> new ArrayList<>());
        for (JsonObject invoice : issued) {
            if (orderId.equals(string(invoice, "order_id"))) return Reply.error(CODE_REPEAT_INVOICING, "repeated invoicing");
        }
        JsonObject invoice = sent.deepCopy();
        invoice.addProperty("shop_id", shopId);
        invoice.addProperty("invoice_id", "inv-" + ++lastInvoice);
        invoice.add("customer", buyer);
        issued.add(invoice);
        return Reply.ok(Map.of("invoice_id", string(invoice, "invoice_id")));
    }

    /** A call of this area: needs a token, and one call at a time changes what is held. */
    private void crm(String method, String path, Handler handler) {
        server.route(method, path, call -> {
            synchronized (this) {
                return handler.handle(call);
            }
        });
    }

    /** Keeps [sent]'s fields as the customer's and gives it an id, its tags and addresses. */
    private JsonObject create(String shopId, JsonObject sent) {
        JsonObject customer = sent.deepCopy();
        customer.addProperty("user_id", "u-" + ++lastUser);
        customer.addProperty("shop_id", shopId);
        if (!customer.has("company_id") && server.shop(shopId) != null) customer.addProperty("company_id", server.shop(shopId).supplierId);
        customer.addProperty("register_time", System.currentTimeMillis());
        customer.addProperty("wallet", 0L);
        if (!customer.has("tag_ids")) customer.add("tag_ids", new JsonArray());
        if (!customer.has("taxpayer_info_list")) customer.add("taxpayer_info_list", new JsonArray());
        JsonArray addresses = customer.has("delivery_address") ? customer.getAsJsonArray("delivery_address") : new JsonArray();
        customer.add("delivery_address", new JsonArray());
        for (JsonElement address : addresses) addAddress(customer, address.getAsJsonObject());
        customers.computeIfAbsent(shopId, k -> new ArrayList<>()).add(customer);
        return customer;
    }

    private String addAddress(JsonObject customer, JsonObject address) {
        JsonArray held = customer.getAsJsonArray("delivery_address");
        address.addProperty("id", "a-" + ++lastAddress);
        held.add(address);
        settleDefault(held, address);
        return string(address, "id");
    }

    /** One default address: [chosen] if it is marked so, else the one held, else the first. */
    private static void settleDefault(JsonArray addresses, JsonObject chosen) {
        JsonObject keep = chosen != null && isDefault(chosen) ? chosen : null;
        for (JsonElement each : addresses) {
            if (keep == null && isDefault(each.getAsJsonObject())) keep = each.getAsJsonObject();
        }
        if (keep == null && addresses.size() > 0) keep = addresses.get(0).getAsJsonObject();
        for (JsonElement each : addresses) each.getAsJsonObject().addProperty("is_default", each == keep);
    }

    private static boolean isDefault(JsonObject address) {
        JsonElement flag = address.get("is_default");
        return flag != null && !flag.isJsonNull() && flag.getAsBoolean();
    }

    /** The customer as the calls answer it: with its tags in full. */
    private JsonObject answer(JsonObject customer) {
        JsonObject answer = customer.deepCopy();
        JsonArray full = new JsonArray();
        for (JsonElement id : customer.getAsJsonArray("tag_ids")) {
            for (JsonObject tag : tags.getOrDefault(string(customer, "shop_id"), List.of())) {
                if (id.getAsString().equals(string(tag, "id"))) {
                    JsonObject shown = new JsonObject();
                    shown.add("id", tag.get("id"));
                    shown.add("name", tag.get("name"));
                    shown.add("color", tag.get("color"));
                    full.add(shown);
                }
            }
        }
        answer.add("tags", full);
        return answer;
    }

    /** The customer [userId] of the call's shop, or null. */
    private JsonObject own(Call call, String userId) {
        JsonObject customer = find(userId);
        return customer != null && BackendStandIn.shopOf(call).equals(string(customer, "shop_id")) ? customer : null;
    }

    private JsonObject find(String userId) {
        for (List<JsonObject> shopCustomers : customers.values()) {
            for (JsonObject customer : shopCustomers) {
                if (string(customer, "user_id").equals(userId)) return customer;
            }
        }
        return null;
    }

    /** The shop's customer whose [field] is [value]; null for none, or for a null or empty value. */
    private JsonObject byField(String shopId, String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonObject customer : customers.getOrDefault(shopId, List.of())) {
            if (value.equals(string(customer, field))) return customer;
        }
        return null;
    }

    private static int indexOf(JsonArray addresses, String id) {
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getAsJsonObject().get("id").getAsString().equals(id)) return i;
        }
        return -1;
    }

    private static List<JsonObject> copies(List<JsonObject> held) {
        List<JsonObject> out = new ArrayList<>();
        if (held != null) for (JsonObject each : held) out.add(each.deepCopy());
        return out;
    }

    private static String string(JsonObject object, String name) {
        JsonElement field = object.get(name);
        return field == null || field.isJsonNull() ? null : field.getAsString();
    }
}
