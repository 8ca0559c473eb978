package tracking

import android.util.Log
import reporting.ErrorReporter

/** Records user events through the app's reporter, which logs them and keeps them for upload. */
object EventLogger {

    /**
     * Records [event] under its name ([type] when it has none); [priority] is an android.util.Log
     * level: DEBUG and below log at debug level only.
     */
    fun log(event: EventBuilder, priority: Int, type: String) {
        val data = mapOf(
            "type" to type,
            "userId" to event.userId,
            "shopId" to event.shopId,
            "countryCode" to event.countryCode,
            "data" to event.eventData,
        )
        ErrorReporter.report(event.eventName ?: type, data, isDebug = priority <= Log.DEBUG, upload = true)
    }
}
