/*
 * The common parameters of every request of the app's API clients (NetworkManager): the device,
 * app version, platform, language and time zone as headers, and a request id. An API method names
 * its server with the "url_key" header (e.g. "url_key:domain_api_disoo"): the host stored under
 * that key in the "domains" configuration (DomainUrlResolver) takes the place of the base URL's
 * host; with no such host, or while NetworkManager.backendUrl() points the app at another server,
 * the URL stays as built. The url_key header itself is not sent.
 */
package interceptor

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.fensaren.project_common.net.DomainUrlResolver
import com.fensaren.project_common.net.NetworkManager
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class ParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
            .header("x-device-id", DeviceUtils.getUniqueDeviceId().orEmpty())
            .header("x-request-id", UUID.randomUUID().toString().replace("-", ""))
            .header("x-app-version", AppUtils.getAppVersionName().orEmpty())
            .header("x-platform", "android")
            .header("x-language", Locale.getDefault().toLanguageTag())
            .header("x-timezone", TimeZone.getDefault().id)

        val urlKey = original.header(URL_KEY)
        if (urlKey != null) {
            builder.removeHeader(URL_KEY)
            resolveUrl(original.url, urlKey)?.let { builder.url(it) }
        }
        return chain.proceed(builder.build())
    }

    /**
     * The URL moved to the host configured under urlKey, or null to keep it. The stored value may
     * be a bare host ("api.example.com") or a URL with its scheme.
     */
    private fun resolveUrl(url: HttpUrl, urlKey: String): HttpUrl? {
        if (NetworkManager.backendUrl() != null) return null
        val domain = DomainUrlResolver.resolveDomain(urlKey).trim()
        if (domain.isEmpty()) return null
        val target = (if (domain.contains("://")) domain else "https://$domain").toHttpUrlOrNull()
            ?: return null
        return url.newBuilder()
            .scheme(target.scheme)
            .host(target.host)
            .port(target.port)
            .build()
    }

    private companion object {
        const val URL_KEY = "url_key"
    }
}
