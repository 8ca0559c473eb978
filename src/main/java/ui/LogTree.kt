package ui

import android.util.Log

/**
 * Where [AppLogger] writes: a planted tree writes each line it finds loggable. This one writes to
 * the Android log; a subclass may turn lines off ([isLoggable]) or send them elsewhere ([log]).
 */
open class LogTree {

    /** Whether a line of [priority] (android.util.Log levels) under [tag] is written. */
    open fun isLoggable(priority: Int, tag: String?): Boolean = true

    /** Writes one line. */
    open fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val text = if (t == null) message else message + "\n" + Log.getStackTraceString(t)
        Log.println(priority, tag ?: AppLogger.DEFAULT_TAG, text)
    }
}
