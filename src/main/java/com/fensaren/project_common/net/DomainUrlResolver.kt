/*
 * Reads the "domains" map from ConfigStore and returns the host stored under the given key.
 */
package com.fensaren.project_common.net

import com.google.gson.internal.LinkedTreeMap
import config.ConfigStore
import ui.AppLogger
import org.json.JSONObject

object DomainUrlResolver {

    /**
     * Looks up the host for keyDomain in the "domains" config; returns "" if absent.
     */
    fun resolveDomain(keyDomain: String): String {
        try {
            val jsonDomains = ConfigStore.config().get("domains")
            AppLogger.info("url-manager %s", jsonDomains)
            // Only a Gson LinkedTreeMap is accepted. Any other type, a missing key, an empty host
            // or a thrown exception all end at the empty-string return, so callers must treat ""
            // as not found.
            if (jsonDomains is LinkedTreeMap<*, *>) {
                val host = JSONObject(jsonDomains).optString(keyDomain)
                if (!host.isNullOrEmpty()) {
                    return host
                }
            }
        } catch (e: Exception) {
            AppLogger.error("url-manager, json parse exception === %s", e.message.toString())
        }
        return ""
    }
}
