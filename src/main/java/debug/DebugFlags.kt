package debug

import android.content.pm.ApplicationInfo
import com.blankj.utilcode.util.Utils

/** Whether the app runs as a debug build, which turns on the extra trace logging. */
object DebugFlags {

    private val debuggable: Boolean by lazy {
        try {
            (Utils.getApp().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: RuntimeException) {
            // Utils is not initialised yet
            false
        }
    }

    @JvmStatic
    fun isEnabled(): Boolean = debuggable

    /** The cache key of the log filter applied first at start. */
    @JvmStatic
    fun primaryFilterKey(): String = "cache_key_log_filter"

    /** The cache key of the second log filter applied at start. */
    @JvmStatic
    fun secondaryFilterKey(): String = "cache_key_log_filter_secondary"
}
