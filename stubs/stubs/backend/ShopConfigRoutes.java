/*
 * A stand-in for the backend's shop configuration calls, part of BackendStandIn: the calls the app
 * makes after login to load a shop's configuration (module_common's ShopUtil.loadShopConfigWithRetry
 * and LoadShopConfigs, through the repositories of com.fensaren.data to the Retrofit interfaces
 * app.shop.net.ShopSettingApi / app.shop.api.ShopApi, app.crm.api.CrmApi,
 * dish.DishApi, app.evlatra.PrintApi, api.CheckoutService's dictionary, printer.api.PrinterApi, inventory.api.InventoryApi, api.PayDeviceApi,
 * api.BarTabApi's setting, fenvetix.api.FenveTixApi's setting and network.api.ConfigApiService). Each answer comes from what the stand-in holds for the shop or
 * supplier asked for (BackendStandIn.putShopSetting / putSupplierSetting / putDeliveryPlatforms, the
 * Shop's own fields, the caller's permissions); a setting never put in is answered empty ({} or an empty list), a shop or
 * supplier the server doesn't hold as not found. A call that names no shop or supplier is answered
 * for the caller's own shop.
 */
package stubs.backend;

import stubs.backend.BackendStandIn.Call;
import stubs.backend.BackendStandIn.Reply;
import stubs.backend.BackendStandIn.Shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopConfigRoutes {

    private ShopConfigRoutes() {
    }

    static void addTo(BackendStandIn server) {
        // ShopSettingApi.queryShopDetailItem / queryShopsItemDetail: the shop itself.
        server.route("POST", "o2oms/merchant/v3/shop/detail/query", call -> forShop(server, call, shop -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("shop_id", shop.shopId);
            item.put("supplier_id", shop.supplierId);
            item.put("name", shop.shopName);
            item.put("timezone", shop.timezone);
            item.put("is_12_hour_schedule", shop.twelveHourSchedule);
            return Reply.ok(item);
        }));
        // ShopSettingApi.getStoreInfo: the shop's time zone.
        server.route("GET", "calrilio/merchant_operation/v1/operate_setting/store_info/{shop_id}", call -> forShop(server, call, shop -> {
            Map<String, Object> zone = new LinkedHashMap<>();
            zone.put("timezone", shop.timezone);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("shop_id", shop.shopId);
            info.put("timezone", shop.timezone == null ? null : zone);
            info.put("is_12_hour_schedule", shop.twelveHourSchedule);
            return Reply.ok(info);
        }));
        // ShopSettingApi.getUserPermission: what the caller may do in the shop.
        server.route("GET", "o2oms/user/v2/permission/query", call -> forShop(server, call, shop -> {
            Map<String, Object> permission = new LinkedHashMap<>();
            permission.put("items", shop.shopId.equals(call.staff.shopId) ? call.staff.permissions : List.of());
            return Reply.ok(permission);
        }));

        // The shop's settings, each as it was put in.
        shopSetting(server, "GET", "o2oms/merchant/v2/shop_setting/{shop_id}", "shop_setting");
        shopSetting(server, "GET", "calrilio/merchant_operation/v1/merchant/shop/query/{shop_id}", "full_setting");
        shopSetting(server, "GET", "calrilio/merchant_operation/v1/sms_setting/{shop_id}", "sms_setting");
        shopSetting(server, "GET", "distribution/b/v1/org/org_setting/by_shop/{shop_id}", "org_setting");
        shopSetting(server, "GET", "calrilio/merchant_operation/v1/attendance_setting/comprehensive/detail/{shop_id}", "attendance_comprehensive_setting");
        shopSetting(server, "GET", "calrilio/merchant_operation/v1/attendance_setting/get_by_shop/{shop_id}", "attendance_setting");
        shopSetting(server, "GET", "calrilio/merchant_operation/v1/op_dishes_setting/{shop_id}", "dish_setting");
        // The settings the home page reads when it opens (NewHomeViewModel, ShiftViewModel,
        // ShopUtil's loaders): operation, delivery, call-waiter, shift, e-invoice, online-order
        // status and bar tab settings.
        shopSetting(server, "GET", "calrilio/merchant_operation/v1/operate_setting/{shop_id}", "operate_setting");
        shopSetting(server, "GET", "o2oms/merchant/v2/delivery_setting/{shop_id}", "delivery_setting");
        shopSetting(server, "GET", "o2oms/merchant/v2/call_waiter_setting/{shop_id}", "call_waiter_setting");
        shopSetting(server, "GET", "calrilio/merchant_operation/v1/operate_setting/shift_setting/{shop_id}", "shift_setting");
        shopSetting(server, "GET", "calrilio/merchant_operation/v1/operate_setting/e_invoice_setting/{shop_id}", "e_invoice_setting");
        shopSetting(server, "GET", "calrilio/merchant_operation/b/v1/online_order_setting/status_setting/{shop_id}", "online_order_status_setting");
        // BarTabApi.getBarTabSetting: ?shop_id=...
        shopSetting(server, "GET", "calrilio/merchant_operation/bar_tab/v1/setting", "bar_tab_setting");
        // PrintApi.getCloudAutoPrintSetting: {"auto_print_conditions": [...]}, the conditions put in.
        shopList(server, "GET", "calrilio/printer/v1/printer_setting/cloud/auto_print/{shop_id}", "auto_print_conditions", "cloud_auto_print");
        shopSetting(server, "GET", "calrilio/printer/v1/store_receipts_template_setting/{shop_id}", "receipt_template");
        shopSetting(server, "POST", "calrilio/printer/v1/cloud_printer/list", "cloud_printers");

        // PayDeviceApi.getPayDeviceListCall: {"device_list": [...]}, the payment terminals put in for
        // the shop under "pay_devices_<platform>_<method>" (e.g. pay_devices_ipos_pays_spin).
        server.route("GET", "calrilio/merchant_operation/device_manage/v1/pay_device/list", call -> forShop(server, call, shop ->
                Reply.ok(listOf("device_list", server.shopSetting(shop.shopId,
                        "pay_devices_" + named(call, "platform") + "_" + named(call, "method"), List.of())))));
        // PayDeviceApi.getWanPayDeviceList: the shop's WAN terminals (GHL and the like), put in under
        // "wan_pay_devices_<platform>_<method>" (e.g. wan_pay_devices_ghl_ecr).
        server.route("GET", "calrilio/merchant_operation/device_manage/v1/pay_device/wan/list", call -> forShop(server, call, shop ->
                Reply.ok(listOf("device_list", server.shopSetting(shop.shopId,
                        "wan_pay_devices_" + named(call, "platform") + "_" + named(call, "method"), List.of())))));

        // The shop's lists, answered as {"items": [...]} (BaseListModel and the list models).
        shopList(server, "POST", "calrilio/inventory/v1/unit_conversion/list", "items", "unit_conversions");
        // ShopSettingApi.queryShopVersions: {"shop_id"} -> the shop's subscribed versions put in under
        // "shop_versions" (MainViewModel.refreshVersionState reads their expiry).
        shopList(server, "POST", "sms/mpms/v1/shop_version/list", "items", "shop_versions");
        // ShopSettingApi.queryDeliveryPlatforms: {"country"} -> the platforms put in for that country
        // (the caller's shop's country when none is named).
        server.route("POST", "calrilio/delivery/v1/country/thirdparty_platform/query", call -> {
            String country = named(call, "country");
            if (country == null) {
                Shop own = server.shop(call.staff.shopId);
                country = own == null ? null : own.country;
            }
            return Reply.ok(listOf("platform_list", server.deliveryPlatforms(country)));
        });
        // DishApi.fetchExtraOptions: the extras of one type, "option" or "needing".
        server.route("POST", "calrilio/dishes/b/v1/extra_option/order/list", call -> forShop(server, call, shop -> {
            String type = call.param("type");
            return Reply.ok(listOf("items", server.shopSetting(shop.shopId, "extra_" + type, List.of())));
        }));
        // DishApi.fetchNewMenuDishes / DishMenuApi.fetchMenuDishes: the shop's menu (its categories,
        // each with its dishes_list) as put in with putShopSetting(shop, "menu", ...), and when the
        // app is to ask again ("menu_next_update_ttl", in ms). A shop whose menu was never put in is
        // answered "not found" (the app then keeps the dishes it has).
        server.route("POST", "calrilio/dishes/b/v1/shop/menu/dishes/all", call -> forShop(server, call, shop -> {
            Object menu = server.shopSetting(shop.shopId, "menu", null);
            if (menu == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "menu not found");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("items", menu);
            answer.put("next_update_ttl", server.shopSetting(shop.shopId, "menu_next_update_ttl", null));
            return Reply.ok(answer);
        }));
        // CheckoutService.getRecommendedList: {"operate_values"} -> {"items": [{"dict_values": [{desc, remark}]}]}, one item
        // for each value asked (comma-separated), the entries put in for the shop under "dict_<value>"
        // (e.g. dict_default_discount_amount: the calculator's suggested amounts, or its precision and span).
        server.route("POST", "base/dict/query", call -> forShop(server, call, shop -> {
            List<Object> items = new ArrayList<>();
            for (String value : String.valueOf(named(call, "operate_values")).split(",")) {
                items.add(Map.of("dict_values", server.shopSetting(shop.shopId, "dict_" + value.trim(), List.of())));
            }
            return Reply.ok(listOf("items", items));
        }));
        // ConfigApiService.checkUpgradePopup: the upgrade rule put in for the shop, if any.
        server.route("GET", "base/config/upgrade_popup/check_popup", call -> forShop(server, call, shop -> {
            Object rule = server.shopSetting(shop.shopId, "upgrade_popup_rule", null);
            Map<String, Object> popup = new LinkedHashMap<>();
            popup.put("is_hit", rule != null);
            popup.put("rule", rule);
            return Reply.ok(popup);
        }));

        // The supplier's (company's) settings.
        supplierSetting(server, "GET", "o2oms/merchant/v1/supplier_manage/{supplier_id}", "supplier_manage");
        supplierSetting(server, "GET", "calrilio/merchant_operation/v1/company_setting/{company_id}", "company_setting");
        // CrmApi top-up rules: {"company_id"} -> {"items": [...]}.
        server.route("POST", "crm/marketing/top_up/b/v1/top_up_rule/list", call -> forSupplier(server, call, supplierId ->
                Reply.ok(listOf("items", server.supplierSetting(supplierId, "top_up_rules", List.of())))));
    }

    private interface ShopAnswer {
        Reply answer(Shop shop) throws Exception;
    }

    private interface SupplierAnswer {
        Reply answer(String supplierId) throws Exception;
    }

    private static void shopSetting(BackendStandIn server, String method, String path, String name) {
        server.route(method, path, call -> forShop(server, call, shop ->
                Reply.ok(server.shopSetting(shop.shopId, name, Map.of()))));
    }

    private static void shopList(BackendStandIn server, String method, String path, String field, String name) {
        server.route(method, path, call -> forShop(server, call, shop ->
                Reply.ok(listOf(field, server.shopSetting(shop.shopId, name, List.of())))));
    }

    private static void supplierSetting(BackendStandIn server, String method, String path, String name) {
        server.route(method, path, call -> forSupplier(server, call, supplierId ->
                Reply.ok(server.supplierSetting(supplierId, name, Map.of()))));
    }

    /** The shop the call names (in its path, query or body), else the caller's own shop. */
    private static Reply forShop(BackendStandIn server, Call call, ShopAnswer answer) throws Exception {
        String shopId = named(call, "shop_id", "shopId");
        Shop shop = server.shop(shopId == null ? call.staff.shopId : shopId);
        if (shop == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
        return answer.answer(shop);
    }

    /** The supplier the call names, else that of the caller's own shop. */
    private static Reply forSupplier(BackendStandIn server, Call call, SupplierAnswer answer) throws Exception {
        String supplierId = named(call, "supplier_id", "company_id");
        if (supplierId == null) {
            Shop own = server.shop(call.staff.shopId);
            supplierId = own == null ? null : own.supplierId;
        }
        if (supplierId == null || !server.holdsSupplier(supplierId)) {
            return Reply.error(BackendStandIn.CODE_NOT_FOUND, "supplier not found");
        }
        return answer.answer(supplierId);
    }

    private static String named(Call call, String... names) {
        for (String name : names) {
            String value = call.pathParams.get(name);
            if (value == null) value = call.param(name);
            if (value != null && !value.isBlank()) return value;
        }
        return null;
    }

    private static Map<String, Object> listOf(String field, Object items) {
        Map<String, Object> list = new LinkedHashMap<>();
        list.put(field, items);
        return list;
    }
}
