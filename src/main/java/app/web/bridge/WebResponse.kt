/*
 * Wraps optional data in a JSONObject, adds code and msg, logs the result and returns it.
 */
package app.web.bridge

import ui.AppLogger
import org.json.JSONObject

/**
 * Builds the JSON response returned to the web page.
 */
fun packResponseData(
    code: Int = 0,
    msg: String = "",
    data: Map<String, Any?>? = null,
): JSONObject {
    val item =
        if (data == null) {
            JSONObject()
        } else {
            JSONObject(LinkedHashMap(data))
        }

    // These are put after the data is copied in, so they override any code or msg keys in data.
    item.put("code", code)
    item.put("msg", msg)
    AppLogger.log("===Web page=== packResponseData: $item")

    return item
}
