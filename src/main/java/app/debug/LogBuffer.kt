/*
 * Holds the global debug-log state: a switch limited to dev builds, the collected entries and a
 * shared lock.
 */
package app.debug

import app.format.AppConfig
import java.util.concurrent.locks.ReentrantLock

object LogBuffer {
    val isEnabled: Boolean
        get() = AppConfig.isDevBuild() && enabled
    var enabled: Boolean = false

    val entries = mutableListOf<DebugItem>()
    val lock = ReentrantLock()
}
