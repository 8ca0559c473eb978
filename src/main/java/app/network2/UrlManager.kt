/*
 * Looks up a URL by key in the "domains" entry of the app config. It returns an empty string when
 * the entry is absent or not a map, when the key is missing or blank, or when parsing throws.
 */
package app.network2

import config.ConfigStore
import ui.AppLogger
import com.google.gson.internal.LinkedTreeMap
import org.json.JSONObject

object UrlManager {
    fun getDomain(keyDomain: String): String {
        try {
            val domainString = ConfigStore.AppConfigHolder.getConfig()["domains"]
            AppLogger.debug("url-manager %s", domainString)
            // Gson turns JSON objects into LinkedTreeMap, so only a map-shaped entry is read.
            if (domainString is LinkedTreeMap<*, *>) {
                val domainsObjects = JSONObject(domainString)
                // optString gives "" for a missing key, which then falls through to the empty
                // result.
                val url = domainsObjects.optString(keyDomain)
                if (!url.isNullOrEmpty()) {
                    return url
                }
            }
        } catch (e: Exception) {
            AppLogger.error("url-manager, json parse exception === %s", e.message.toString())
        }

        return ""
    }
}
