package config

import app.network2.UrlManager

/**
 * The web addresses handed out by the server's global configuration (ConfigStore): the base of the
 * app's web pages and the back office, and the pages under them.
 */
object RemoteConfig {

    private fun withSlash(url: String): String = if (url.isEmpty() || url.endsWith("/")) url else "$url/"

    /** The base address of the app's web pages, ending in '/'; empty before the configuration came. */
    @JvmStatic
    fun getWebBaseUrl(): String =
        withSlash(UrlManager.getDomain("web_page").ifEmpty { getConfigValue("web_page") })

    /** The web page at [path] under [getWebBaseUrl]. */
    @JvmStatic
    fun getFullUrl(path: String): String = getWebBaseUrl() + path.removePrefix("/")

    /** The web page of the workbench entry [name] ("product", "shift", "settings", ...). */
    @JvmStatic
    fun getPageRoute(name: String): String = getFullUrl("pages/$name")

    /** The back office's address. */
    @JvmStatic
    fun getBackOfficeUrl(): String = withSlash(UrlManager.getDomain("back_office"))

    /** The back office's page of shift records. */
    @JvmStatic
    fun shiftRecordsLink(): String = getBackOfficeUrl() + "shift/records"

    /** The configuration value [key] as text; empty when missing. */
    @JvmStatic
    fun getConfigValue(key: String): String = ConfigStore.config()[key]?.toString().orEmpty()
}
