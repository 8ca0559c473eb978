/*
 * A stand-in for the backend's CRM customer lookup, part of BackendStandIn: a customer looked up by
 * phone in a shop (app.crm.api.CrmApi.getCustomerByPhone, through CRMRepository.customerDetailFromPhone,
 * which the caller-ID listener uses for each call it hears). The customers are those a test puts in
 * with addCustomer; a phone the shop has no customer for, or a shop the server doesn't hold, is not
 * found.
 */
package stubs.backend;

import stubs.backend.BackendStandIn.Reply;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CrmRoutes {

    /** Each shop's customers, by phone. */
    private final Map<String, Map<String, Map<String, Object>>> customers = new ConcurrentHashMap<>();

    /** Adds a customer of [shopId] with [phone]; answers with the user id it was given. */
    public String addCustomer(String shopId, String phone, String name) {
        Map<String, Map<String, Object>> shopCustomers = customers.computeIfAbsent(shopId, id -> new ConcurrentHashMap<>());
        String userId = "crm-user-" + (shopCustomers.size() + 1) + "-" + shopId;
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("user_id", userId);
        customer.put("name", name);
        customer.put("phone", phone);
        customer.put("shop_id", shopId);
        shopCustomers.put(phone, customer);
        return userId;
    }

    void clear() {
        customers.clear();
    }

    void addTo(BackendStandIn server) {
        server.route("GET", "crm/v1/crm_user/user_info/{phone}", call -> {
            String shopId = call.param("shop_id");
            if (server.shop(shopId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            Map<String, Object> customer = customers.getOrDefault(shopId, Map.of()).get(call.pathParams.get("phone"));
            if (customer == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "customer not found");
            return Reply.ok(customer);
        });
    }
}
