/*
 * Keeps two boolean switches in PreferenceStore under fixed keys, using the application context.
 * One is the new-printer log flag, which is off by default, and the other is the local auto-print
 * trigger, which is on by default. Each toggle reads the current value and writes its negation.
 */
package app.printer.tag2

import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import preference.PreferenceStore

object PrinterLog {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var logTag: String = ""

    suspend fun isLogOpen() =
        PreferenceStore.get(Utils.getApp(), "cache_key_is_open_new_printer_log", false)

    suspend fun toggleLog() {
        val logOpen = isLogOpen()
        PreferenceStore.put(Utils.getApp(), "cache_key_is_open_new_printer_log", !logOpen)
    }

    suspend fun getAutoPrintLocalTrigger() =
        PreferenceStore.get(Utils.getApp(), "key_auto_print_local_trigger", true)

    /**
     * Returns the value that was just stored.
     */
    suspend fun toggleAutoPrintLocalTrigger(): Boolean {
        val autoPrint = getAutoPrintLocalTrigger()
        PreferenceStore.put(Utils.getApp(), "key_auto_print_local_trigger", !autoPrint)
        return !autoPrint
    }

}
