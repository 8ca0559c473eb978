/*
 * A stand-in for the backend's local printer calls, part of BackendStandIn: a tablet uploads the
 * printers saved on it with its auto print settings (printer.api.PrinterApi.uploadLocalPrinterSetting,
 * through PrinterRepository.uploadLocalPrinterSetting) and asks for the back office's copy of them
 * (queryLocalPrinterInfo, for the printers page's sync). The copy is kept per shop and device (the
 * device_brand and device_model the tablet sends) as it was uploaded; the back office's own edits
 * of a printer are made to that copy (localPrinters gives it, as the live list). A device that never
 * uploaded gets an empty copy. The currency symbol print setting (getCurrencySymbolPrintSetting) is
 * the shop setting "currency_symbol_print_setting" as put in, {} when none was.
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
    private final Map<String, LocalPrinters> copies = new ConcurrentHashMap<>();

    private static String key(String shopId, String deviceBrand, String deviceModel) {
        return shopId + "/" + deviceBrand + "/" + deviceModel;
    }

    /** The copy held for a shop's device, or null when that device never uploaded. */
    public LocalPrinters localPrinters(String shopId, String deviceBrand, String deviceModel) {
        return copies.get(key(shopId, deviceBrand, deviceModel));
    }

    void clear() {
        copies.clear();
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
        server.route("GET", "calrilio/printer/v1/printer_setting/currency_symbol_print_setting/{shop_id}", call ->
                Reply.ok(server.shopSetting(call.pathParams.get("shop_id"), "currency_symbol_print_setting", Map.of())));
    }
}
