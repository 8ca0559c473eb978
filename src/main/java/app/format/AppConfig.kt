/*
 * Collects app-wide settings in one singleton: build checks on the package name, a settable region
 * code, and language and locale read from ConfigStore's config on every call, which are empty when
 * no config is loaded.
 */
package app.format

import com.blankj.utilcode.util.AppUtils
import config.ConfigStore

object AppConfig {
    // Variables
    private var regionCode: String = ""

    private val locate: String
        get() = ConfigStore.AppConfigHolder.getAppConfig()?.locate ?: ""

    private var calriLioPrefix = "calrilio"

    fun isDevBuild(): Boolean = AppUtils.getAppPackageName().contains("dev")

    fun isTestBuild(): Boolean {
            val packageName = AppUtils.getAppPackageName()
            // This is a substring match on the package name, so every build that isDevBuild
            // accepts also counts as a test build here.
            return packageName.contains("ph") || packageName.contains("my") || packageName.contains("dev");
        }

    /**
     * An unset or blank region code falls back to GLB.
     */
    fun getRegionCode(): String { return regionCode.ifBlank { "GLB" } }
    fun setRegionCode(value: String) { regionCode = value }

    fun getDefaultLanguage(): String { return ConfigStore.AppConfigHolder.getAppConfig()?.defaultLanguageCode ?: "" }
    fun getLocale(): String { return locate }

    fun getCalriLioPrefix(): String { return calriLioPrefix }

    fun getAppChannel(): String { return TimezoneDateManager.getTimezone() }
}
