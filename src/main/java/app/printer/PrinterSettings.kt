/*
 * Reads from CacheStore whether printing is enabled, returning true when nothing is stored under
 * cache_key_is_open_printer.
 */
package app.printer

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.CacheStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object PrinterSettings {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    var cacheKey = ""

    // 读取是否开启打印机功能的缓存配置，默认开启
    suspend fun isPrinterEnabled(): Boolean {
        val ctx = Utils.getApp()
        return CacheStore.getBoolean(
            ctx,
            "cache_key_is_open_printer",
            true
        )
    }
}
