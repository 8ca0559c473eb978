package tracking

import reporting.ErrorReporter

/** Records the app's log lines and tracked user events through the app's reporter. */
object Tracker {

    /**
     * Logs [data] under [key]. An [internal] entry is a developer trace, written at debug level
     * only; a [report] entry is also kept for upload.
     */
    fun log(key: String, data: Any?, internal: Boolean = false, report: Boolean = false) {
        ErrorReporter.report(key, data, isDebug = internal, upload = report)
    }

    /** Records the user event [event] with its [data] fields; events are kept for upload. */
    fun track(event: String, data: Map<String, Any?>) {
        ErrorReporter.report(event, data, upload = true)
    }

    /** The calling code's stack as text, one frame a line. */
    fun stackTrace(): String = ErrorReporter.stackTrace(1)

    fun getStackTrace(): String = ErrorReporter.stackTrace(1)
}
