/*
 * Publishes PIN-login analytics events as EventModel values on one shared flow, each call
 * suspending in emitAndAwait.
 */
package app.analytics

import app.ext.emitAndAwait
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.flow.MutableSharedFlow

object PinLoginEventTracker {
    /**
     * Created with no replay or buffer, so a collector sees only events emitted after it
     * subscribes.
     */
    val events: MutableSharedFlow<EventModel> = MutableSharedFlow()

    suspend fun trackLoginShown() {
        events.emitAndAwait(EventModel("quickly_switch_pin_login_event_show"))
    }

    suspend fun trackLoginSuccess() {
        events.emitAndAwait(EventModel("quickly_switch_pin_login_event_success"))
    }

    suspend fun trackLoginFailure(errorType: String) {
        events.emitAndAwait(EventModel("quickly_switch_pin_login_event_fail", errorType))
    }
}
