/*
 * A stand-in for the backend's customer display (CDS) calls, part of BackendStandIn: the shop's
 * display setting (callservice.CalculatorHelper.getCDSSetting, through CDSRepository.getCDSSetting)
 * and its update (updateCDSSetting: the fields it names, taken from its update_content). The
 * setting is kept per shop as the updates (or a test, with putDisplaySetting) put it in; a shop
 * with none set yet is answered with an empty one. A shop the server doesn't hold is not found.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import stubs.backend.BackendStandIn.Reply;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CdsRoutes {

    private final Gson gson = new Gson();
    private final Map<String, Map<String, Object>> settings = new ConcurrentHashMap<>();

    /** Holds [shopId]'s display setting (carousels, half_screen_pictures, is_display_info, ...). */
    public void putDisplaySetting(String shopId, Map<String, Object> displaySetting) {
        settings.put(shopId, new LinkedHashMap<>(displaySetting));
    }

    /** The display setting held for [shopId], or null when none was set. */
    public Map<String, Object> displaySetting(String shopId) {
        return settings.get(shopId);
    }

    void clear() {
        settings.clear();
    }

    void addTo(BackendStandIn server) {
        server.route("GET", "o2oms/merchant/v1/cds_setting/{shop_id}", call -> {
            String shopId = call.pathParams.get("shop_id");
            if (server.shop(shopId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("shop_id", shopId);
            answer.put("display_setting", settings.getOrDefault(shopId, Map.of()));
            return Reply.ok(answer);
        });
        server.route("POST", "o2oms/merchant/v1/cds_setting/update", call -> {
            String shopId = call.param("shop_id");
            if (server.shop(shopId) == null) return Reply.error(BackendStandIn.CODE_NOT_FOUND, "shop not found");
            JsonObject body = call.body.getAsJsonObject();
            JsonElement content = body.get("update_content");
            JsonElement fields = body.get("fields");
            if (content == null || !content.isJsonObject() || fields == null || !fields.isJsonArray()) {
                return Reply.error(BackendStandIn.CODE_NOT_FOUND, "nothing to update");
            }
            for (JsonElement field : fields.getAsJsonArray()) {
                if ("display_setting".equals(field.getAsString())) {
                    JsonElement value = content.getAsJsonObject().get("display_setting");
                    if (value != null && value.isJsonObject()) {
                        Map<String, Object> setting = gson.fromJson(value, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
                        settings.put(shopId, setting);
                    }
                }
            }
            return Reply.ok(null);
        });
    }
}
