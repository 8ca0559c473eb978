/*
 * Publishes each scan's data as an EventModel under a fixed event name on a shared flow for
 * collectors.
 */
package app.scan

import app.ext.emitAndAwait
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object GhlPayScanTracker {
    val events = MutableSharedFlow<EventModel>()
    suspend fun trackScan(data: String) {
        events.emitAndAwait(EventModel("event_rennofen_scan_checkout", data))
    }
}
