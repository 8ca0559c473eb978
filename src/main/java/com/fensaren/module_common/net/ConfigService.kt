package com.fensaren.module_common.net

import com.fensaren.module_common.model.PrivacyPolicyConfig
import com.fensaren.module_common.model.UserAgreementConfig
import com.google.gson.Gson
import config.ConfigStore

/**
 * The legal pages' entries of the global configuration that ConfigStore fetched from the server
 * (base/config/all/global_version): "user_agreement" and "privacy_policy", each an object with
 * the page's "url". Null while the configuration holds no such entry.
 */
object ConfigService {

    fun userAgreementConfig(): UserAgreementConfig? =
        entry("user_agreement", UserAgreementConfig::class.java)

    fun privacyPolicyConfig(): PrivacyPolicyConfig? =
        entry("privacy_policy", PrivacyPolicyConfig::class.java)

    private fun <T> entry(key: String, type: Class<T>): T? {
        val value = ConfigStore.config()[key] ?: return null
        val gson = Gson()
        return runCatching { gson.fromJson(gson.toJson(value), type) }.getOrNull()
    }
}
