/*
 * A stand-in for the backend's local printer calls, part of BackendStandIn: a tablet uploads the
 * printers saved on it with its auto print settings (printer.api.PrinterApi.uploadLocalPrinterSetting,
 * through PrinterRepository.uploadLocalPrinterSetting) and asks for the back office's copy of them
 * (queryLocalPrinterInfo, for the printers page's sync). The copy is kept per shop and device (the
 * device_brand and device_model the tablet sends) as it was uploaded; the back office's own edits
 * of a printer are made to that copy (localPrinters gives it, as the live list). A device that never
 * uploaded gets an empty copy. The currency symbol print setting (getCurrencySymbolPrintSetting) is
 * the shop setting "currency_symbol_print_setting" as put in, {} when none was.
 * A receipt's print content (order/b/v3/printer/print_content/query, PrinterRepository
 * .queryContentAndPrint) is the back office's rendering of an order: the one a test put in
 * (putPrintContent: the order's fields in maps, its dishes and the like in lists), else the order
 * of the one store of orders (OrderStore) with its table and dishes ("order": order_id, order_no,
 * order_type, table_name, number_of_diners, total; "dishes": spu_id, sku_id, name, quantity); when
 * the app names print_spu_ids, each list keeps only the items of those SPUs (spu_id). Every content
 * query is kept as it was sent (contentQueries). An order neither put in nor held is not found. A receipt
 * template's detail (printer/v2/receipts_template/detail) is the template put in for the shop and
 * template type (putReceiptTemplate: its template_type and rows); a type with none is not found.
 * Opening the cash drawers on a shop's cloud printers (cloud_printer/open_box) is kept as the shop
 * asked (drawerOpens). A print task's state (local_printer/print_task/update: pending as a pushed
 * print message is taken, then printing, printed or failed) is kept as sent (taskStates).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import stubs.backend.BackendStandIn.Reply;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PrinterRoutes {

    /** One device's copy: its printers (as uploaded: sn, name, update_at, ...) and auto print settings. */
    public static final class LocalPrinters {
        public final List<Map<String, Object>> printers = new CopyOnWriteArrayList<>();
        public volatile String autoPrintSetting = "";
    }

    private final Gson gson = new Gson();
    private final OrderStore store;
    private final Map<String, LocalPrinters> copies = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> contents = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> templates = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> contentQueries = new CopyOnWriteArrayList<>();
    private final List<String> drawerOpens = new CopyOnWriteArrayList<>();
    private final List<List<String>> taskStates = new CopyOnWriteArrayList<>();

    PrinterRoutes(OrderStore store) {
        this.store = store;
    }

    private static String key(String shopId, String deviceBrand, String deviceModel) {
        return shopId + "/" + deviceBrand + "/" + deviceModel;
    }

    /** The copy held for a shop's device, or null when that device never uploaded. */
    public LocalPrinters localPrinters(String shopId, String deviceBrand, String deviceModel) {
        return copies.get(key(shopId, deviceBrand, deviceModel));
    }

    /** Holds the back office's print content of [orderId] in [shopId]. */
    public void putPrintContent(String shopId, String orderId, Map<String, Object> content) {
        contents.put(shopId + "/" + orderId, content);
    }

    /** Holds [shopId]'s receipt template of [templateType] (its rows, as the detail call answers them). */
    public void putReceiptTemplate(String shopId, String templateType, Map<String, Object> template) {
        templates.put(shopId + "/" + templateType, template);
    }

    /** The print content queries received so far, oldest first, each as sent. */
    public List<Map<String, Object>> contentQueries() {
        return List.copyOf(contentQueries);
    }

    /** The shops whose cloud printers' drawers were asked to open, oldest first. */
    public List<String> drawerOpens() {
        return List.copyOf(drawerOpens);
    }

    /** The print task states received so far, oldest first, each as [task_id, status]. */
    public List<List<String>> taskStates() {
        return List.copyOf(taskStates);
    }

    void clear() {
        taskStates.clear();
        drawerOpens.clear();
        copies.clear();
        contents.clear();
        templates.clear();
        contentQueries.clear();
    }

    @SuppressWarnings("unchecked")
    private Reply printContent(BackendStandIn.Call call) {
        Map<String, Object> query = call.body != null && call.body.isJsonObject()
                ? gson.fromJson(call.body, new TypeToken<LinkedHashMap<String, Object>>() {}.getType())
                : new LinkedHashMap<>();
        contentQueries.add(query);
        Map<String, Object> content = contents.get(call.param("shop_id") + "/" + call.param("order_id"));
        OrderStore.Order order = store.find(call.param("shop_id"), call.param("order_id"));
        if (content == null && order != null) content = content(order);
        if (content == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "order not found");
        Object spuIds = query.get("print_spu_ids");
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : content.entrySet()) {
            Object value = entry.getValue();
            if (spuIds instanceof List && value instanceof List) {
                List<Object> kept = new java.util.ArrayList<>();
                for (Object item : (List<Object>) value) {
                    if (!(item instanceof Map) || ((List<Object>) spuIds).contains(((Map<String, Object>) item).get("spu_id"))) {
                        kept.add(item);
                    }
                }
                value = kept;
            }
            answer.put(entry.getKey(), value);
        }
        return Reply.ok(answer);
    }

    /** The print content of a held order: its table and its dishes. */
    private static Map<String, Object> content(OrderStore.Order order) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("order_id", order.id);
        fields.put("order_no", order.id);
        fields.put("order_type", order.type());
        fields.put("table_name", order.tableNum());
        fields.put("number_of_diners", OrderStore.number(order.record.get("number_of_diners")));
        fields.put("total", OrderStore.total(order));
        List<Map<String, Object>> dishes = new java.util.ArrayList<>();
        for (JsonElement sub : order.held("sub_orders")) {
            JsonElement items = sub.getAsJsonObject().get("dishes_items");
            if (items == null || !items.isJsonArray()) continue;
            for (JsonElement each : items.getAsJsonArray()) {
                com.google.gson.JsonObject dish = each.getAsJsonObject();
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("spu_id", OrderStore.string(dish, "spu_id"));
                line.put("sku_id", OrderStore.string(dish, "sku_id"));
                line.put("name", OrderStore.string(dish, "name").isEmpty() ? OrderStore.string(dish, "spu_name") : OrderStore.string(dish, "name"));
                line.put("quantity", OrderStore.number(dish.get("quantity")));
                dishes.add(line);
            }
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("order", fields);
        content.put("dishes", dishes);
        return content;
    }

    void addTo(BackendStandIn server) {
        server.route("POST", "calrilio/printer/v1/local_printer/printer_info/upload", call -> {
            String shopId = call.param("shop_id");
            if (shopId == null || shopId.isBlank()) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            LocalPrinters copy = new LocalPrinters();
            JsonElement list = call.body.getAsJsonObject().get("printer_list");
            if (list != null && list.isJsonArray()) {
                List<Map<String, Object>> printers = gson.fromJson(list, new TypeToken<List<Map<String, Object>>>() {}.getType());
                copy.printers.addAll(printers);
            }
            String autoPrintSetting = call.param("auto_print_setting_origin_data");
            copy.autoPrintSetting = autoPrintSetting == null ? "" : autoPrintSetting;
            copies.put(key(shopId, call.param("device_brand"), call.param("device_model")), copy);
            return Reply.ok(null);
        });
        server.route("POST", "calrilio/printer/v1/local_printer/printer_info/query", call -> {
            LocalPrinters copy = localPrinters(call.param("shop_id"), call.param("device_brand"), call.param("device_model"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("auto_print_setting_origin_data", copy == null ? "" : copy.autoPrintSetting);
            info.put("printer_list", copy == null ? List.of() : copy.printers);
            return Reply.ok(info);
        });
        server.route("POST", "calrilio/order/b/v3/printer/print_content/query", this::printContent);
        server.route("POST", "calrilio/printer/v1/local_printer/print_task/update", call -> {
            String taskId = call.param("task_id");
            if (taskId == null || taskId.isBlank()) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "task not found");
            String status = call.param("status");
            taskStates.add(List.of(taskId, status == null ? "" : status));
            return Reply.ok(null);
        });
        server.route("POST", "calrilio/printer/v1/cloud_printer/open_box", call -> {
            String shopId = call.param("shop_id");
            if (shopId == null || shopId.isBlank()) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            drawerOpens.add(shopId);
            return Reply.ok(null);
        });
        server.route("POST", "calrilio/printer/v2/receipts_template/detail", call -> {
            Map<String, Object> template = templates.get(call.param("shop_id") + "/" + call.param("template_type"));
            if (template == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "template not found");
            return Reply.ok(template);
        });
        server.route("GET", "calrilio/printer/v1/printer_setting/currency_symbol_print_setting/{shop_id}", call ->
                Reply.ok(server.shopSetting(call.pathParams.get("shop_id"), "currency_symbol_print_setting", Map.of())));
    }
}
