package app.log

import reporting.ErrorReporter

/**
 * Business event log: each event goes to [ErrorReporter] to be uploaded, with the operator and
 * shop it concerns. [logDates] asks for the logs of a day to be uploaded while logging is on.
 */
object MBLogUtils {

    @Volatile
    private var enabled = false

    fun isEnabled(): Boolean = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Logs [event] for the operator [employee] of the shop [shopId], with its [params]. */
    fun writeEvent(
        event: String,
        employee: Any? = null,
        shopId: Any? = null,
        params: Map<String, Any?> = emptyMap()
    ) {
        val data = LinkedHashMap<String, Any?>()
        if (employee != null && employee.toString().isNotEmpty()) data["employee"] = employee
        if (shopId != null && shopId.toString().isNotEmpty()) data["shopId"] = shopId
        data.putAll(params)
        ErrorReporter.report(event, data, upload = true)
    }

    /** Asks for the logs written on [date] to be uploaded. */
    fun logDates(date: String?) {
        ErrorReporter.report("LogUpload", mapOf("date" to date), upload = true)
    }
}
