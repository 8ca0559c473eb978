/*
 * Holds the app's global configuration, which the server hands out at base/config/all/global_version
 * ("domains", "expiration_reminder", locale settings, ...). init() starts the fetch; events()
 * tells "success" or "failure" once it ends (replayed to a late collector such as the splash
 * screen). Values put locally with put() stand beside the fetched ones.
 */
package config

import com.fensaren.project_common.net.NetworkManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import network.api.ConfigApiService
import java.util.concurrent.ConcurrentHashMap

object ConfigStore {
    private val values = ConcurrentHashMap<String, Any>()
    private val events = MutableSharedFlow<Any?>(replay = 1, extraBufferCapacity = 4)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The version of the configuration held, sent with the next fetch. */
    @Volatile
    private var version: Any = 0

    fun init() {
        scope.launch {
            val ok = try {
                val api = NetworkManager.apiRetrofit.create(ConfigApiService::class.java)
                val response = api.postGlobalVersion(mapOf("version" to version))
                val data = response.data
                if (response.code == 0 && data != null) {
                    data.forEach { (key, value) -> values[key] = value }
                    data["version"]?.let { version = it }
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            events.emit(if (ok) "success" else "failure")
        }
    }

    fun events(): SharedFlow<Any?> = events

    fun config(): Map<String, Any> = values

    fun put(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    /** The same configuration as read by the older callers. */
    object AppConfigHolder {
        fun getConfig(): Map<String, Any> = values

        fun getConfigMap(): Map<String, Any> = values

        /** The locale settings of the configuration, or null before any was fetched. */
        fun getAppConfig(): AppConfigModel? {
            if (values.isEmpty()) return null
            val gson = Gson()
            return gson.fromJson(gson.toJson(values), AppConfigModel::class.java)
        }
    }

    data class AppConfigModel(
        val locate: String? = null,
        @SerializedName("default_language_code")
        val defaultLanguageCode: String? = null,
    )
}
